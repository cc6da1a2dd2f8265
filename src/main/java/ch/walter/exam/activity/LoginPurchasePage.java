/*
 * Lets a user choose between buying the whole exam and buying single topics, enter an email
 * address, and start a PayPal or PostFinance payment page for the chosen items. onCreate first
 * builds the model, which is the topic list, the set of selected topic indexes and their price sum
 * in cents. It then builds the views, which read that state, and the checkbox and radio button
 * listeners keep the set, the sum and the price label in step. Each payment page is started for a
 * result, and onActivityResult copies the purchase details into this activity's own launching
 * intent and hands that back to the caller. Text size changes go through a separate page and are
 * applied to every view collected in textViewList.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import ch.walter.exam.R;
import ch.walter.exam.data.EDExam;
import ch.walter.exam.data.EDTopic;
import ch.walter.exam.util.AppVersionDependentRes;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.EmailAddressValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class LoginPurchasePage extends Activity {

  /**
   * ALL_TOPICS prices the purchase at the exam price, SELECTED_TOPICS at the sum of the ticked
   * topics.
   */
  protected static enum PurchaseType { ALL_TOPICS, SELECTED_TOPICS };

  /**
   * Request codes given to startActivityForResult and matched in onActivityResult, so they must
   * stay distinct.
   */
  public static final int RC_CHANGE_TEXT_SIZE = 0;
  public static final int RC_PAYPAL_PAYMENT = 1;
  public static final int RC_POSTFINANCE_PAYMENT = 2;

  /**
   * True when the caller starts a new account, which is also the default when the extra is absent;
   * it fixes the purchase to ALL_TOPICS at start and is forwarded to both payment flows.
   */
  protected boolean createUser;
  protected EDExam exam;
  protected TextView priceTextView;
  protected PurchaseType purchaseType;
  /**
   * Set just before the PostFinance page starts and read back when that page returns, so the same
   * value reaches the caller.
   */
  protected String requestID = "";
  /**
   * Index strings of the currently selected topics; it starts out holding every topic left in
   * topicList.
   */
  protected HashSet<String> selectedTopicIndexSet;
  /**
   * Price sum of the selected topics in cents, kept in step with selectedTopicIndexSet by the
   * checkbox listener.
   */
  protected int topicPriceSum = 0;
  protected ArrayList<EDTopic> topicList;
  protected LinearLayout topicListView;
  protected String userID = "";
  /**
   * Every view whose text size follows the configured size; initViews and createTopicView both add
   * to it, so it must exist before either runs.
   */
  protected ArrayList<TextView> textViewList;

  protected void changeTextSize() {
    // Show the text size selection page
    Intent gotoChangeTextSizePage = new Intent(this, TextSizePage.class);
    // The result comes back under RC_CHANGE_TEXT_SIZE, where the new size is applied only on
    // RESULT_OK.
    startActivityForResult(gotoChangeTextSizePage, RC_CHANGE_TEXT_SIZE);
  }

  /**
   * Appends one row per topic to the layout's topic container, in topicList order, and returns
   * that container.
   */
  protected LinearLayout createTopicListView() {
    // Create the topic list view
    LinearLayout listView = (LinearLayout) findViewById(R.id.topic_list);
    for (final EDTopic topic : topicList)
      listView.addView(createTopicView(topic));
    return listView;
  }

  /**
   * Builds one row, a checkbox with the topic name and a label with its price. Ticking adds the
   * topic index to the selection and its price to the sum, and unticking undoes both, so a topic
   * priced 450 moves the shown total by CHF 4.50 either way.
   */
  protected LinearLayout createTopicView(final EDTopic pTopic) {

    // Create the view for one item of the topic list
    final EDTopic topic = pTopic;
    LinearLayout topicView = (LinearLayout) LinearLayout.inflate(this, R.layout.login_purchase_topic_list_item, null);
    CheckBox topicLabel = (CheckBox) topicView.findViewById(R.id.topic_label);
    topicLabel.setText(topic.getName());
    topicLabel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View buttonView) {
        if (((CheckBox) buttonView).isChecked()) {
          selectedTopicIndexSet.add(topic.getIndex());
          topicPriceSum += topic.getPrice();
        } else {
          selectedTopicIndexSet.remove(topic.getIndex());
          topicPriceSum -= topic.getPrice();
        }
        priceTextView.setText(priceToString(topicPriceSum));
      }
    });
    // Both the checkbox and the price label are registered so that later size changes reach them.
    textViewList.add(topicLabel);
    TextView topicPrice = (TextView) topicView.findViewById(R.id.topic_price);
    topicPrice.setText(priceToString(topic.getPrice()));
    textViewList.add(topicPrice);
    return topicView;
  }

  /**
   * Reads the launching intent's extras. For an existing user, topics that are subscribed and not
   * expired are dropped, so only topics that can still be bought remain.
   */
  protected void initModelData() {
    createUser = getIntent().getBooleanExtra("CREATE_USER", true);
    exam = (EDExam) getIntent().getSerializableExtra("EXAM");
    topicList = exam.getQuestionsList().getTopicList();
    if (createUser)
      purchaseType = PurchaseType.ALL_TOPICS;
    else {
      userID = getIntent().getStringExtra("USER_ID");
      purchaseType = PurchaseType.SELECTED_TOPICS;
      // Remove already subscribed topics from list
      for (int i = topicList.size() - 1; i >= 0; i--) {
        EDTopic topic = topicList.get(i);
        if (topic.isSubscribed() && !topic.isExpired())
          topicList.remove(topic);
      }
    }
    textViewList = new ArrayList<TextView>();
    selectedTopicIndexSet = new HashSet<String>();
    // All remaining topics start selected, so with prices 300 and 450 the sum starts at 750 and
    // the set holds both indexes.
    for (EDTopic topic : topicList) {
      selectedTopicIndexSet.add(topic.getIndex());
      topicPriceSum += topic.getPrice();
    }
  }

  /**
   * Must run after initModelData, since it reads topicList, topicPriceSum and textViewList.
   */
  protected void initViews() {
    // Display the page
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // Android accepts the title feature request above only before content is set, so this order
    // must stay.
    setContentView(R.layout.login_purchase_page);
    // Hide "please wait"-message - is never used
    findViewById(R.id.paypal_initialization_label).setVisibility(View.GONE);
    // Fill in page title according to app version
    ((TextView) findViewById(R.id.title))
      .setText(AppVersionDependentRes.getLoginPurchasePageTitleId());
    // Add the label views to the list of views the text size of which has to be
    // adjusted
    textViewList.add((RadioButton) findViewById(R.id.radio_all_topics));
    textViewList.add((RadioButton) findViewById(R.id.radio_selected_topics));
    textViewList.add((TextView) findViewById(R.id.email_label));
    textViewList.add((TextView) findViewById(R.id.paypal_initialization_label));
    textViewList.add((TextView) findViewById(R.id.price_label));
    textViewList.add((Button) findViewById(R.id.cc_payment_button));
    textViewList.add((Button) findViewById(R.id.paypal_payment_button));
    // The topic rows are built here, and their views add themselves to textViewList as well.
    topicListView = createTopicListView();
    priceTextView = (TextView) findViewById(R.id.price_value);
    textViewList.add(priceTextView);
    // Choose which purchase option elements will be displayed
    if (createUser) {
      // New users see the exam price first, matching the ALL_TOPICS choice made in initModelData.
      priceTextView.setText(priceToString(exam.getPrice()));
    } else {
      // Existing users can only buy single topics, so the choice is hidden and the list is shown
      // with the preselected sum.
      findViewById(R.id.purchase_items_rbg).setVisibility(View.GONE);
      topicListView.setVisibility(View.VISIBLE);
      priceTextView.setText(priceToString(topicPriceSum));
    }
    // Add special listener to email edittext field to properly handle RETURN
    final EditText emailTextEdit = (EditText) findViewById(R.id.email_edit);
    emailTextEdit.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View buttonPad, int keyCode, KeyEvent event) {
        // Only the key-down event is handled, so one press of RETURN hides the keyboard once.
        // Returning true consumes the key, while every other key returns false and is typed
        // normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN
            && keyCode == KeyEvent.KEYCODE_ENTER) {
          // RETURN -> hide keyboard
          InputMethodManager keyboard = (InputMethodManager) getSystemService(
              Context.INPUT_METHOD_SERVICE);
          keyboard.hideSoftInputFromWindow(emailTextEdit.getWindowToken(), 0);
          return true;
        } else {
          return false;
        }
      }
    });
    textViewList.add(emailTextEdit);
    // Update text size
    updateTextSize();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Results of the text size page, the PayPal page and the PostFinance page are told apart by
    // request code.
    switch (requestCode) {
    case RC_CHANGE_TEXT_SIZE:
      // Make sure the text is shown in the selected size
      if (resultCode == RESULT_OK)
        updateTextSize();
      break;
    case RC_PAYPAL_PAYMENT:
      switch (resultCode) {
      // On success the purchase details are written into this activity's own launching intent,
      // which is then handed back to the caller as the result.
      case RESULT_OK:
        // Get entered email address and pass it on as well as the
        // PayPal payment key to the calling activity
        TextView emailEdit = (TextView) findViewById(R.id.email_edit);
        String emailAddress = emailEdit.getText().toString().trim();
        getIntent().putExtra("PAYMENT_TYPE", "PayPal");
        getIntent().putExtra("EMAIL_ADDRESS", emailAddress);
        getIntent().putExtra("EXTRA_PAY_KEY", "EXTRA_PAY_KEY");
        getIntent().putExtra("CREATE_USER", createUser);
        // Handle purchased topics
        ArrayList<String> topicIndexList = new ArrayList<String>();
        // For the whole exam every topic still in topicList is listed; otherwise the selected
        // indexes are listed in the set's iteration order.
        if (purchaseType == PurchaseType.ALL_TOPICS) {
          // Create all topics list (needed for purchasing topic subscriptions)
          for (EDTopic topic : topicList)
            topicIndexList.add(topic.getIndex());
        } else {
          for (String topicIndex : selectedTopicIndexSet)
            topicIndexList.add(topicIndex);
        }
        getIntent().putExtra("TOPIC_INDEX_LIST", topicIndexList);
        getIntent().putExtra("XXX", selectedTopicIndexSet);
        setResult(RESULT_OK, getIntent());
        finish();
        break;
      // A cancel leaves this page open so the user can try again; any other result code is
      // ignored.
      case RESULT_CANCELED:
        // Payment has been canceled
        Toast.makeText(LoginPurchasePage.this,
          "The payment was canceled.", Toast.LENGTH_LONG).show();
        break;
      }
      break;
    case RC_POSTFINANCE_PAYMENT:
      // Every return from PostFinance ends this page with RESULT_OK. The caller tells a close
      // press from a back press by PRESSED_CLOSE, and matches the payment by the requestID created
      // in startPostFinancePayment.
      boolean pressedClose = data.getBooleanExtra("PRESSED_CLOSE", false);
      getIntent().putExtra("PRESSED_CLOSE", pressedClose);
      getIntent().putExtra("PAYMENT_TYPE", "PostFinance");
      getIntent().putExtra("REQUEST_ID", requestID);
      setResult(RESULT_OK, getIntent());
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Model before views, because initViews reads the fields that initModelData sets up.
    initModelData();
    initViews();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.login_purchase_page_options, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    // The only menu item handled here; all others go to the default handling.
    case R.id.change_text_size:
      changeTextSize();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Switching shows the matching price and shows or hides the topic list. The topic selection and
   * its sum are kept, so switching back restores the earlier total.
   */
  public void onRadioButtonClicked(View view) {
    // Test which radio button has been clicked.
    switch(view.getId()) {
    case R.id.radio_all_topics:
      purchaseType = PurchaseType.ALL_TOPICS;
      priceTextView.setText(priceToString(exam.getPrice()));
      topicListView.setVisibility(View.GONE);
      break;
    case R.id.radio_selected_topics:
      purchaseType = PurchaseType.SELECTED_TOPICS;
      priceTextView.setText(priceToString(topicPriceSum));
      topicListView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Formats cents as CHF with two decimals, right-aligned in six characters. For 1250: 12.5
   * becomes 12.500, is cut after two decimals to 12.50, then padded and cut to " 12.50", giving
   * "CHF  12.50". For 5 the result is "CHF   0.05".
   */
  protected String priceToString(int price) {
    // a) Convert int value in cents (Rappen) to decimal value (CHF)
    // b) Make sure value has two decimal places
    String stringValue = Float.toString(price / 100f) + "00";
    // Add leading blanks to have enough room for digits
    stringValue = "      " + stringValue.substring(0, stringValue.indexOf('.') + 3);
    // Keeps the last six characters, which fits values up to 999.99.
    stringValue = stringValue.substring(stringValue.length() - 6);
    // c) add leading Currency Identifier
    return "CHF " + stringValue;
  }

  /**
   * Shows the text in a cancellable dialog whose OK button only closes it.
   */
  protected void showMessage(String text) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(text);
    builder.setCancelable(true);
    builder.setPositiveButton(getResources().getString(R.string.ok), null);
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Checks in this order: a topic purchase with a zero sum is refused, then the email must pass
   * the validator. Only after both checks are the item lists built.
   */
  public void startPayPalPayment(View view) {
    if ((purchaseType == PurchaseType.SELECTED_TOPICS) && (topicPriceSum == 0)) {
      showMessage(getResources().getString(R.string.no_topic_selected));
      return;
    }
    TextView emailEdit = (TextView) findViewById(R.id.email_edit);
    String emailAddress = emailEdit.getText().toString().trim();
    if (!EmailAddressValidator.isValid(emailAddress)) {
      showMessage(getResources().getString(R.string.wrong_email_format));
      return;
    }
    ArrayList<String> itemNameList = new ArrayList<String>();
    ArrayList<Integer> itemPriceList = new ArrayList<Integer>();
    // Names and prices go into two parallel lists, where index i of one matches index i of the
    // other; PayPalWebPayment relies on that pairing.
    if (purchaseType == PurchaseType.ALL_TOPICS) {
      // Complete exam - not just some topics
      itemNameList.add(AppVersionDependentRes.getClubMemebrshipString());
      itemPriceList.add(exam.getPrice());
    } else {
      // Partial exam - items are the exam's topics
      for (EDTopic topic : topicList) {
        if (selectedTopicIndexSet.contains(topic.getIndex())) {
          itemNameList.add(topic.getName());
          itemPriceList.add(topic.getPrice());
        }
      }
    }
    // The email is not sent to PayPal; onActivityResult reads it from the field again once payment
    // succeeds.
    Intent gotoPayPalWebPayment = new Intent(this, PayPalWebPayment.class);
    gotoPayPalWebPayment.putExtra("ITEM_NAME_LIST", itemNameList);
    gotoPayPalWebPayment.putExtra("ITEM_PRICE_LIST", itemPriceList);
    startActivityForResult(gotoPayPalWebPayment, RC_PAYPAL_PAYMENT);
  }

  /**
   * Runs the same checks as startPayPalPayment. On success the PostFinance page gets the amount in
   * cents and every purchase detail it puts into its request.
   */
  public void startPostFinancePayment(View view) {
    if ((purchaseType == PurchaseType.SELECTED_TOPICS) && (topicPriceSum == 0)) {
      showMessage(getResources().getString(R.string.no_topic_selected));
      return;
    }
    TextView emailEdit = (TextView) findViewById(R.id.email_edit);
    String emailAddress = emailEdit.getText().toString().trim();
    if (!EmailAddressValidator.isValid(emailAddress)) {
      showMessage(getResources().getString(R.string.wrong_email_format));
      return;
    }
    int amount;
    ArrayList<String> topicIndexList = new ArrayList<String>();
    if (purchaseType == PurchaseType.ALL_TOPICS) {
      // Complete exam is paid
      amount = exam.getPrice();
      // Create all topics list (needed for purchasing topic subscriptions)
      for (EDTopic topic : topicList)
        topicIndexList.add(topic.getIndex());
    } else {
      // Selected topics exam is paid
      amount = topicPriceSum;
      for (String topicIndex : selectedTopicIndexSet)
        topicIndexList.add(topicIndex);
    }
    // Current time in milliseconds serves as request ID
    requestID = Long.toString(new Date().getTime());
    // requestID has just been set from the current time in milliseconds and is kept in the field
    // so that onActivityResult can return the same value.
    Intent gotoPostFinancePayment = new Intent(this, PostFinancePayment.class);
    gotoPostFinancePayment.putExtra("AMOUNT", amount);
    gotoPostFinancePayment.putExtra("CREATE_USER", createUser);
    gotoPostFinancePayment.putExtra("E_MAIL", emailAddress);
    gotoPostFinancePayment.putExtra("EXAM_ID", exam.getId());
    gotoPostFinancePayment.putExtra("REQUEST_ID", requestID);
    gotoPostFinancePayment.putExtra("SUBMIT_URL", exam.getMobilePFSubmitURL());
    gotoPostFinancePayment.putExtra("TOPIC_INDEX_LIST", topicIndexList);
    gotoPostFinancePayment.putExtra("USER_ID", userID);
    startActivityForResult(gotoPostFinancePayment, RC_POSTFINANCE_PAYMENT);
  }

  /**
   * Sizes of 12 or less are not applied, so the layout's own sizes stay. The title is set
   * separately because it is not in textViewList.
   */
  protected void updateTextSize() {
    // Get the text size and apply it to the title and the registered text views
    int textSize = Config.getConfig().getTextSize();
    if (textSize > 12) {
      ((TextView) findViewById(R.id.title)).setTextSize(textSize);
      for (TextView textView : textViewList)
        textView.setTextSize(textSize);
    }
  }
}
