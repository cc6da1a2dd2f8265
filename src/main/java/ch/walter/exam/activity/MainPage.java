/*
 * Runs the main screen of one exam: it loads the exam named by the launching intent, builds a
 * tappable list of actions (start, resume, topic settings, unregister device, buy modules) and
 * opens the matching page for each tap. For protected exams it checks and refreshes the user's
 * credentials through an AuthenticationServer. This activity is that server's delegate, and
 * ldapRequestCode records which request is outstanding so that userCredentialsReceived and
 * authenticationSeverErrorReceived know how to treat the reply. The rows are kept in three
 * parallel lists that must stay aligned by index. Card payments other than PayPal are confirmed by
 * polling a result server on a background thread, which posts its replies to a Handler on the UI
 * thread.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.walter.authentication.AuthenticationServer;
import ch.walter.authentication.AuthenticationServerDelegate;
import ch.walter.authentication.UserCredentials;
import ch.walter.authentication.UserCredentialsExam;
import ch.walter.authentication.UserCredentialsExamModule;
import ch.walter.exam.R;
import ch.walter.exam.bookmarks.BookmarksList;
import ch.walter.exam.data.EDExam;
import ch.walter.exam.data.EDQuestionsList;
import ch.walter.exam.data.EDTopic;
import ch.walter.exam.statistics.Statistics;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.DataStorage;
import ch.walter.exam.util.FeedbackStatistics;
import ch.walter.exam.util.FilterSettings;
import ch.walter.exam.util.UserSettings;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Implements AuthenticationServerDelegate so replies to every request sent through getLDAPServer()
 * arrive in the two callback methods near the end of the class.
 */
public class MainPage extends Activity implements AuthenticationServerDelegate {
	/**
	 * Shows the rows held in actions, actionIconIDs and actionIds. A position indexes all three
	 * lists at once, so they must always have the same length.
	 */
	protected class ActionsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return actions.size();
		}

		@Override
		public String getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the AID_* constant, not the position. The click listener switches on
			// it, so inserting or removing the resume row at index 1 does not change what the
			// other rows do.
			return actionIds.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row instead of reusing convertView, so invalidateViews()
			// re-creates each row with the current text size.
			LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.a_main_page_item, parent, false);

			ImageView iconView = (ImageView) row.findViewById(R.id.actions_list_item_icon);
			iconView.setImageResource(actionIconIDs.get(position));

			TextView textView = (TextView) row.findViewById(R.id.actions_list_item_label);
			textView.setText(actions.get(position));

			// The size is applied only above 12, so 14 overrides the layout default while 12 or
			// less keeps it. The same rule is used for the title in onCreate.
			if (Config.getConfig().getTextSize() > 12) {
				textView.setTextSize(Config.getConfig().getTextSize());			
			}

			return row;
		}
	}

	/**
	 * Makes one GET request to the payment result URL for a given order id, reads the whole reply
	 * body, and posts it to the handler with arg1 set to MSG_ID_SUCCESS or MSG_ID_ERROR.
	 */
	protected class PFCommunicationThread extends Thread {
		public static final int MSG_ID_ERROR = 0;
		public static final int MSG_ID_SUCCESS = 1;

		/**
		 * Read from Config when the thread object is built, before run() starts.
		 */
		protected final String serverURL = Config.getPfPaymentResultURL();

		protected String requesID;
		protected Handler handler;

		public PFCommunicationThread(String requestID, Handler handler) {
			this.requesID = requestID;
			this.handler = handler;
		}

		public void run() {
			try {
				// For request id "abc" the URL becomes serverURL + "?orderID=abc".
				String requestURL = serverURL + "?orderID="+requesID;
				URL url = new URL(requestURL);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				
				// Reads in 1024-byte chunks until read() returns -1 at end of stream. Each chunk
				// is decoded with the platform default charset and appended.
				byte[] buffer = new byte[1024];
				StringBuilder sb = new StringBuilder();

				BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
				int bytesRead = bis.read(buffer);
				while (bytesRead >= 0) {
					String tempString = new String(buffer, 0, bytesRead);
					sb.append(tempString);
					bytesRead = bis.read(buffer);
				}
				bis.close();

				String response = sb.toString();
				sendRequestSucceeded(response); 

			} catch (MalformedURLException e) {
				// do nothing

			} catch (IOException e) {
				// Only I/O failures reach the handler as MSG_ID_ERROR. The other two catch blocks
				// send no message.
				sendRequestFailed("Verbindung fehlgeschlagen");

			} catch (Exception ex) {
				// do nothing;
			}		
		}

		/**
		 * The message is obtained from the handler, so it is delivered to that handler's thread,
		 * not to this worker thread.
		 */
		protected void sendRequestFailed(String errorMessage) {
			Message msg = handler.obtainMessage();
			msg.arg1 = MSG_ID_ERROR;
			msg.obj = errorMessage;

			handler.sendMessage(msg);
		}

		protected void sendRequestSucceeded(String response) {
			Message msg = handler.obtainMessage();
			msg.arg1 = MSG_ID_SUCCESS;
			msg.obj = response;

			handler.sendMessage(msg);
		}
	}

	/**
	 * Polls for the payment result. Each NOT_FOUND reply starts a new request until
	 * acceptablePeriod has passed since this handler was built. Any other reply is treated as the
	 * new user's login data.
	 */
	protected class PFCommunicationThreadHandler extends Handler {
		protected String requestID = "";
		/**
		 * Set once in the constructor, not per poll, so the period covers all retries together.
		 */
		protected long startTime = 0; // milliseconds
		/**
		 * The default is 60 seconds. onAdditionalModulesPurchase cuts it to 5 seconds when the
		 * purchase page did not report PRESSED_CLOSE.
		 */
		protected long acceptablePeriod = 60*1000; // milliseconds

		public PFCommunicationThreadHandler(String requestID) {
			this.requestID = requestID;
			this.startTime = new java.util.Date().getTime();
		}

		public void handleMessage(Message msg) {
			// Dispatch uses arg1 only; msg.obj carries the error text or the reply body.
			switch (msg.arg1) {
			case PFCommunicationThread.MSG_ID_ERROR:
				handleError(msg);
				break;

			case PFCommunicationThread.MSG_ID_SUCCESS:
				handleSuccess(msg);
				break;

			default:
				break;
			}
		}

		protected void handleError(Message msg) {
		}

		protected void handleSuccess(Message msg) {
			String response = (String)msg.obj;
			// NOT_FOUND means no result exists yet. With a 5000 ms period, a NOT_FOUND at 3000 ms
			// starts a new request at once, with no pause, while one at 5200 ms only dismisses the
			// progress dialog.
			if (response.equals("NOT_FOUND")) {
				long currentTime = new java.util.Date().getTime();
				if (currentTime - startTime < acceptablePeriod) {
					// A fresh thread is built for each retry because a Java Thread can be started
					// only once.
					pfCommunicationThread = new PFCommunicationThread(requestID, this);
					pfCommunicationThread.start();

				} else { // acceptable period has passed
					progressDialog.dismiss();
				}
			} else {
				// response = userId ~ password ~ ...
				String[] userData = response.split("~");
				// Setting the code before sending routes the server's reply to the update branch
				// of userCredentialsReceived. That branch saves the credentials, closes the
				// progress dialog and refreshes the action rows.
				ldapRequestCode = LDAPRC_UPDATE_USER_SETTINGS;
				getLDAPServer().sendGetUserCredentials(exam.getId(), userData[0], userData[1]);
			}
		}

		// getter & setter methods

		public long getAcceptablePeriod() {
			return acceptablePeriod;
		}

		public void setAcceptablePeriod(long acceptablePeriod) {
			this.acceptablePeriod = acceptablePeriod;
		}     
	}

	/**
	 * Row ids for the action list, matched in onItemClick. They are not list positions.
	 */
	public static final int AID_START_TEST = 0;
	public static final int AID_RESUME_TEST = 1;
	public static final int AID_TEST_SETTINGS = 2;
	public static final int AID_UNREGISTER_DEVICE = 3;
	public static final int AID_BUY_ADDITIONAL_MODULES = 4;

	/**
	 * Stored in ldapRequestCode just before each server request. Both delegate callbacks switch on
	 * it to word errors and pick the follow-up step.
	 */
	public static final int LDAPRC_REGISTER_DEVICE = 0;
	public static final int LDAPRC_START_MODULE_SUBSCRIPTION = 1;
	public static final int LDAPRC_UNREGISTER_DEVICE = 2;
	public static final int LDAPRC_UPDATE_USER_SETTINGS = 3;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int RC_CHANGE_TEXT_SIZE = 0;
	public static final int RC_GET_USER_CREDENTIALS = 1;
	public static final int RC_ADDITIONAL_MODULES_PURCHASE = 2;
	public static final int RC_START_TEST = 3;
	public static final int RC_SPLASH = 4;
	public static final int RC_TOPICS_CONFIG = 5;

	/**
	 * Remembers whether the user chose to start an exam or to configure topics, so the flow can
	 * open the right page once credentials or registration finish.
	 */
	public static final int SM_START_EXAM = 0;
	public static final int SM_SELECT_TOPICS = 1;

	/**
	 * Static, so it is shared by all instances. onResume compares it with Config to notice text
	 * size changes made on other pages.
	 */
	protected static int textSize = 14;

	/**
	 * Parallel row lists: index i in each describes the same row. Start is always at index 0, and
	 * when present the buy row is always last, directly after the unregister row.
	 */
	protected ArrayList<Integer> actionIconIDs;
	protected ArrayList<Integer> actionIds;
	protected ArrayList<String> actions;

	protected ListView actionsListView;

	protected EDExam exam;

	/**
	 * Only one request is tracked. Sending a new request before the previous reply arrives
	 * overwrites the code.
	 */
	protected int ldapRequestCode;
	protected AuthenticationServer ldapServer;
	/**
	 * Holds the module name between startModuleSubscription and its reply, where
	 * setUserSettingsSubscriptionStart records the start date.
	 */
	protected String moduleToSubscribe;

	protected PFCommunicationThread pfCommunicationThread;
	protected PFCommunicationThreadHandler pfCommunicationThreadHandler;

	protected ProgressDialog progressDialog;

	protected int startMode;

	protected UserSettings userSettings;

	/**
	 * Runs before onCreate and copies the configured text size into the static field.
	 */
	public MainPage() {
		setTextSize(Config.getConfig().getTextSize());
		moduleToSubscribe = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the views are set up, because the title and the adapter read the exam
		// and the three row lists it creates.
		initModelData();

		// Android requires requestFeature before setContentView; calling it later throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_main_page);
		TextView examTitleView = (TextView)findViewById(R.id.exam_title_label);
		examTitleView.setText(getExam().getName());
		if (Config.getConfig().getTextSize() > 12) {
			examTitleView.setTextSize(Config.getConfig().getTextSize());	
		}

		setActionsListView((ListView)findViewById(R.id.mainPage_actionsList));
		getActionsListView().setAdapter(new ActionsListAdapter());
		getActionsListView().setCacheColorHint(Color.TRANSPARENT);
		getActionsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switches on the row id (an AID_* value) rather than on the position.
				switch ((int)id) {
				case AID_START_TEST:
					startExam();
					break;
				case AID_RESUME_TEST:
					resumeExam();
					break;
				case AID_TEST_SETTINGS:
					selectTopics();
					break;
				case AID_UNREGISTER_DEVICE:
					unregisterDevice();
					break;
				case AID_BUY_ADDITIONAL_MODULES:
					buyAdditionalModules();
					break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled pages change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RC_CHANGE_TEXT_SIZE:
				// Falls back to 14 when the TEXT_SIZE extra is missing.
				setTextSize(data.getIntExtra("TEXT_SIZE", 14));
				// Forces getView to run again for the visible rows so they pick up the new size.
				getActionsListView().invalidateViews();
				TextView examTitleView = (TextView)findViewById(R.id.exam_title_label);
				examTitleView.setTextSize(Config.getConfig().getTextSize());
				break;

			case RC_GET_USER_CREDENTIALS:
				UserCredentials userCredentials = (UserCredentials)data.getSerializableExtra("USER_CREDENTIALS");				
				// checkNewUserCredentials shows its own explanatory dialog when it returns false,
				// so nothing else happens here in that case.
				if (checkNewUserCredentials(userCredentials)) { // if there is at least one valid module
					// Stored filter settings for this exam and its group are cleared before the
					// new credentials are saved and the topic flags rebuilt.
					deleteFilterSettings(exam.getId(), exam.getVersion());

					saveUserSettings(userCredentials);
					updateActionsList();

					// Resumes the page the user originally asked for before the credentials page
					// was shown.
					if (startMode == SM_START_EXAM) {
						showTestMainPage();
					} else { // startMode == SM_SELECT_TOPICS
						showTopicsConfig();
					}
				}
				break;

			case RC_ADDITIONAL_MODULES_PURCHASE:
				onAdditionalModulesPurchase(data);
				break;

			case RC_START_TEST:
				// A RESULT of "LOAD" is passed up: this activity returns the same result to its
				// own caller and finishes.
				if (data.getStringExtra("RESULT").equals("LOAD")) {
					getIntent().putExtra("RESULT", "LOAD");
					setResult(RESULT_OK, getIntent());
					finish();
				}
				break;
			case RC_SPLASH:
				break;
			case RC_TOPICS_CONFIG:
				if (data.getStringExtra("RESULT").equals("LOAD")) {
					getIntent().putExtra("RESULT", "LOAD");
					setResult(RESULT_OK, getIntent());

					finish();
				}
				break;
			}
		}
	}

	/**
	 * Handles a finished module purchase. A PayPal payment is confirmed at once by sending the pay
	 * key to the authentication server. Any other payment is confirmed by polling the payment
	 * result server.
	 */
	protected void onAdditionalModulesPurchase(Intent data) {
		deleteFilterSettings(exam.getId(), exam.getVersion());

		if (data.getStringExtra("PAYMENT_TYPE").equals("PayPal")) {
			Toast.makeText(this, "The payment succeded.", Toast.LENGTH_LONG).show();

			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.checking_settings), true, false);

			// Routes the server reply to the update branch, which saves the refreshed credentials
			// and updates the rows.
			ldapRequestCode = LDAPRC_UPDATE_USER_SETTINGS;

			String payKey = data.getStringExtra("EXTRA_PAY_KEY");
			String eMailAddress = data.getStringExtra("EMAIL_ADDRESS");
			ArrayList<String> topicIndexList = (ArrayList<String>)data.getSerializableExtra("TOPIC_INDEX_LIST");

			// Sends the pay key, e-mail address and purchased topic indices together with this
			// device's id, name and Android version.
			getLDAPServer().sendUpdateUserCredentials(userSettings.getUserId(), exam.getId(), Config.getUniqueID(this), Config.getDeviceName(), Config.getAndroidVersion(), payKey, eMailAddress, topicIndexList);

		} else { // other payment: poll the payment result server
			String requestID = data.getStringExtra("REQUEST_ID");
			boolean pressedClose = data.getBooleanExtra("PRESSED_CLOSE", false);
			// Without a REQUEST_ID nothing is polled and no progress dialog is shown.
			if (requestID != null) {
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.checking_settings), true, false);

				pfCommunicationThreadHandler = new PFCommunicationThreadHandler(requestID); // acceptablePeriod = 1 minute
				// When the purchase page was not closed with its close button, polling gives up
				// after 5 seconds instead of 60.
				if (!pressedClose) {
					pfCommunicationThreadHandler.setAcceptablePeriod(5000L);
				}

				pfCommunicationThread = new PFCommunicationThread(requestID, pfCommunicationThreadHandler);
				pfCommunicationThread.start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.main_page_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		// Only the text size item is handled here; other items go to the superclass, which decides
		// the return value.
		switch (item.getItemId()) {
		case R.id.change_text_size4:
			changeTextSize();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Catches text size changes made on other pages, since they update Config but not the
		// static textSize.
		if (getTextSize() != Config.getConfig().getTextSize()) {
			setTextSize(Config.getConfig().getTextSize());
			getActionsListView().invalidateViews();
			TextView examTitleView = (TextView)findViewById(R.id.exam_title_label);
			examTitleView.setTextSize(Config.getConfig().getTextSize());
		}

		// Re-adds the resume row at index 1 after a test has saved progress. Index 1 always
		// exists, because the start and test settings rows are always present.
		if (actionIds.get(1) != AID_RESUME_TEST) {
			if (Statistics.savedDataExists(this, exam.getId(), exam.getVersion())) {
				actionIds.add(1, AID_RESUME_TEST);
				actions.add(1, getResourceString(R.string.resume_test));
				actionIconIDs.add(1, R.drawable.a_main_page_item_icon_resume);

				((BaseAdapter)actionsListView.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/**
	 * Appends the buy row only when at least one topic is unsubscribed. The row is always added
	 * last, and updateActionsList and the unregister reply both rely on that.
	 */
	protected void addBuyAdditionalModulesAction() {
		/* add the buy action only if there are unsubscribed modules */
		boolean hasUnsubscribedModules = false;
		EDQuestionsList modules = exam.getQuestionsList();
		for (int i = 0; i < modules.getTopicsCount(); i++) {
			if (!modules.getTopic(i).isSubscribed()) {
				hasUnsubscribedModules = true;
				break;
			}
		}

		if (hasUnsubscribedModules) {
			actionIds.add(AID_BUY_ADDITIONAL_MODULES);
			actions.add(getResourceString(R.string.buy_additional_modules));
			actionIconIDs.add(R.drawable.a_main_page_item_icon_buy);
		}
	}

	protected void buyAdditionalModules() {
		if (isNetworkAvailable()) {
			/* update subscription info in exam topics list */
			ArrayList<EDTopic> questionsList = exam.getQuestionsList().getTopicList();
			UserCredentialsExam protectionInfo = userSettings.getExam();
			for (int i = 0; i < questionsList.size(); i++) {
				EDTopic topic = questionsList.get(i);
				// A topic counts as subscribed only if some module's name equals its topic id; the
				// first match supplies the expiry data.
				topic.setSubscribed(false); // default value
				for (UserCredentialsExamModule topicInfo : protectionInfo.getModulesList()) {
					if (topicInfo.getName().equals(topic.getTopicID())) {
						topic.setSubscribed(true);
						topic.setExpired(topicInfo.isExpired());
						topic.setExpirationDateString(topicInfo.getExpirationDateString());

						break;
					}
				}
			}

			// The purchase page returns under RC_ADDITIONAL_MODULES_PURCHASE and is handled by
			// onAdditionalModulesPurchase.
			Intent intent = new Intent(this, LoginPurchasePage.class);
			intent.putExtra("CREATE_USER", false);
			intent.putExtra("EXAM", exam);
			intent.putExtra("USER_ID", userSettings.getUserId());
			startActivityForResult(intent, RC_ADDITIONAL_MODULES_PURCHASE);

		} else {
			showMessage(getResources().getString(R.string.connection_failed));
		}
	}

	private void changeTextSize() {
		Intent intent = new Intent(this, TextSizePage.class);
		startActivityForResult(intent, RC_CHANGE_TEXT_SIZE);
	}

	protected boolean checkDeviceId(String deviceId) {
		// An empty device id means the subscription is not bound to any device yet and is
		// accepted. Otherwise it must equal this device's unique id.
		return "".equals(deviceId) || Config.getUniqueID(this).equals(deviceId);
	}

	/**
	 * Looks for the credentials entry whose name matches this exam's id, ignoring case, and the
	 * first match decides. It returns true only if that entry's device id passes checkDeviceId and
	 * at least one of its modules has not expired. In every other case it shows a dialog naming
	 * the user and returns false.
	 */
	protected boolean checkNewUserCredentials(UserCredentials userCredentials) {
		for (int i = 0; i < userCredentials.getExamsList().size(); i++) {
			UserCredentialsExam exam = userCredentials.getExamsList().get(i);

			// check exam name
			if (this.exam.getId().equalsIgnoreCase(exam.getName())) {
				// check device id 
				String deviceId = exam.getDeviceId(); 
				if (checkDeviceId(deviceId)) {
					// check if there is at least one module which is not expired
					for (UserCredentialsExamModule module : exam.getModulesList()) {
						if (!module.isExpired()) {
							return true; // valid
						}
					}
					// The __USER_NAME__ placeholder in the resource text is replaced with the user
					// id.
					showMessage(getResourceString(R.string.the_exam_subscription_of_the_user_has_expired).replace("__USER_NAME__", userCredentials.getUserId()));
					return false;

				} else { // deviceIDs don't match
					showMessage(getResourceString(R.string.the_user_has_registered_another_device_for_the_exam).replace("__USER_NAME__", userCredentials.getUserId()));
					return false;
				}
			}
		}

		showMessage(getResourceString(R.string.the_user_has_no_access_to_this_exam).replace("__USER_NAME__", userCredentials.getUserId()));
		return false;
	}

	/**
	 * Filter settings are deleted for a whole group of exams: every id in the EDriver list, or
	 * every id in both truck lists when the exam belongs to either of them. For each id the shared
	 * DataStorage folder is switched so the delete acts on that exam's folder.
	 */
	protected void deleteFilterSettings(String examID, String version) {
		String folderName = DataStorage.getExamDataStorage().getFolderName();
		
		if (Config.getEDriverExamIDList().contains(examID)) {
			for (String eID : Config.getEDriverExamIDList()) {
				DataStorage.getExamDataStorage().setFolderName(eID);
				FilterSettings.Builder.deleteFilterSettings(this, eID, version);
			}

		} else if ((Config.getEDriverTruckExamIDList().contains(examID)) ||
				(Config.getEDriverTruckCZVExamIDList().contains(examID))) {
			for (String eID : Config.getEDriverTruckExamIDList()) {
				DataStorage.getExamDataStorage().setFolderName(eID);
				FilterSettings.Builder.deleteFilterSettings(this, eID, version);
			}
			for (String eID : Config.getEDriverTruckCZVExamIDList()) {
				DataStorage.getExamDataStorage().setFolderName(eID);
				FilterSettings.Builder.deleteFilterSettings(this, eID, version);
			}

		} else {
			FilterSettings.Builder.deleteFilterSettings(this, examID, version);
		}
		
		// Restores the folder that was active on entry, so later reads use this exam's storage
		// again.
		DataStorage.getExamDataStorage().setFolderName(folderName);
	}

	protected void deleteUserSettings(UserSettings userSettings) {
		// Removes every stored user settings entry through the builder.
		UserSettings.Builder.deleteAllUserSettings(this);
	}
	
	/**
	 * Loads the exam from the file named by the EXAM_FILE_NAME extra, points bookmarks at a
	 * per-exam file and loads the stored user settings. It then marks topic subscriptions and
	 * builds the initial action rows. It must run before the adapter is attached.
	 */
	public void initModelData() {
		String examFileName = getIntent().getStringExtra("EXAM_FILE_NAME");
		setExam(new EDExam(this, examFileName));

		// The name is exam name + version + ".bookmarks", e.g. name "B" and version "2" give
		// "B2.bookmarks".
		BookmarksList.setFileName(getExam().getName()+getExam().getVersion()+".bookmarks");
		
		this.userSettings = UserSettings.Builder.createUserSettings(this);

		// Subscription flags are set only for a protected exam that already has stored
		// credentials; otherwise topics keep the flags they were loaded with.
		if (userSettings.getExam() != null && exam.isProtected()) {
			EDQuestionsList questionsList = exam.getQuestionsList();
			for (int i = 0; i < questionsList.getTopicsCount(); i++) {
				EDTopic topic = questionsList.getTopic(i);
				topic.setSubscribed(false); // default value
				for (UserCredentialsExamModule topicInfo : userSettings.getExam().getModulesList()) {
					if (topicInfo.getName().equals(topic.getTopicID())) {
						topic.setSubscribed(true);
						topic.setExpired(topicInfo.isExpired());
						topic.setExpirationDateString(topicInfo.getExpirationDateString());

						break;
					}
				}
			}
		}

		// The initial capacity of 4 is only a hint; with resume, unregister and buy present there
		// are 5 rows and the lists grow.
		actionIds = new ArrayList<Integer>(4);
		actions = new ArrayList<String>(4);
		actionIconIDs = new ArrayList<Integer>(4);

		actionIds.add(AID_START_TEST);
		actions.add(getResourceString(R.string.start_test));
		actionIconIDs.add(R.drawable.a_main_page_item_icon_start);

		if (Statistics.savedDataExists(this, exam.getId(), exam.getVersion())) {
			actionIds.add(AID_RESUME_TEST);
			actions.add(getResourceString(R.string.resume_test));
			actionIconIDs.add(R.drawable.a_main_page_item_icon_resume);
		}

		actionIds.add(AID_TEST_SETTINGS);
		actions.add(getResourceString(R.string.test_settings));
		actionIconIDs.add(R.drawable.a_main_page_item_icon_config);

		// The unregister and buy rows appear only once this exam's credentials carry a device id,
		// meaning the device is registered.
		if (userSettings.getExam() != null && !userSettings.getExam().getDeviceId().equals("")) {
			actionIds.add(AID_UNREGISTER_DEVICE);
			actions.add(getResourceString(R.string.unregister_device));
			actionIconIDs.add(R.drawable.a_main_page_item_icon_unregister);

			addBuyAdditionalModulesAction();
		}
	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which counts as offline.
		if (netInfo == null) {
			return false;
		}
		return netInfo.isConnected();
	}

	/**
	 * Called when a server request fails. It closes any progress dialog and replaces the server's
	 * text with the connection-failed text when the device is offline. A failed settings update is
	 * reported only when the stored settings are older than the exam's tolerance; finishActivity
	 * then closes a test page that was opened with RC_START_TEST.
	 */
	public void authenticationSeverErrorReceived(String errorMessage) {
		if (progressDialog != null ) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (!isNetworkAvailable()) {
			errorMessage = getResourceString(R.string.connection_failed);
		}

		switch (ldapRequestCode) {
		case LDAPRC_REGISTER_DEVICE:
			showMessage(getResourceString(R.string.device_registering_failed)+errorMessage);
			break;
		case LDAPRC_START_MODULE_SUBSCRIPTION:
			showMessage(getResourceString(R.string.starting_subscription_failed)+errorMessage);
			break;
		case LDAPRC_UNREGISTER_DEVICE:
			showMessage(getResourceString(R.string.device_unregistering_failed)+errorMessage);
			break;
		case LDAPRC_UPDATE_USER_SETTINGS:
			if (userSettings.isExpired(exam.getNoCredentialsUpdateTolerance())) {
				showMessage(exam.getNoCredentialsUpdateErrorMessage());
				finishActivity(RC_START_TEST);
			}
			break;
		}
	}

	/**
	 * Drives registration one server round trip at a time. If the device id is empty, it registers
	 * the device. Otherwise it starts the subscription of the first module whose start date is
	 * empty. When neither is needed, it opens the page chosen by startMode. Each successful reply
	 * calls this method again, so the steps repeat until all modules have a start date.
	 */
	protected void registerOnLDAPServer() {
		// check if new module subscription should be started
		if (!userSettings.getExam().getDeviceId().equals("")) {
			for (UserCredentialsExamModule topicInfo : userSettings.getExam().getModulesList()) {
				if (topicInfo.getSubscriptionStart().equals("")) {
					// Returns after one request because ldapRequestCode and moduleToSubscribe can
					// track only one outstanding request.
					startModuleSubscription(topicInfo.getName());
					return;
				}
			}

			// module subscription shouldn't be started
			if (startMode == SM_START_EXAM) {
				showTestMainPage();
			} else { // startMode == SM_SELECT_TOPICS
				showTopicsConfig();
			}
		} else { // deviceId == "" -- not registered yet
			registerDevice(); // subscription has to be started later...
		}
	}

	/**
	 * The reply leads to setUserSettingsDeviceID and then back into registerOnLDAPServer.
	 */
	protected void registerDevice() {
		ldapRequestCode = LDAPRC_REGISTER_DEVICE;
		progressDialog = ProgressDialog.show(this, "", getResourceString(R.string.registering_the_device), true, false);
		getLDAPServer().sendSetDeviceId(userSettings.getUserId(), this.exam.getId(), Config.getUniqueID(this), Config.getDeviceName(), Config.getAndroidVersion());
	}

	/**
	 * Stores one settings entry per exam in the received credentials, each under that exam's own
	 * storage folder. The entry whose name equals this exam's id replaces userSettings; if none
	 * matches, userSettings is unchanged.
	 */
	protected void saveUserSettings(UserCredentials userCredentials) {
		String folderName = DataStorage.getExamDataStorage().getFolderName();
		for (UserCredentialsExam tempExam : userCredentials.getExamsList()) {
			DataStorage.getExamDataStorage().setFolderName(tempExam.getName());
			UserSettings us = UserSettings.Builder.createUserSettings(tempExam.getName(), userCredentials);

			UserSettings.Builder.saveUserSettings(this, us);			
			if (tempExam.getName().equals(exam.getId())) {
				userSettings = us;
			}
		}
		DataStorage.getExamDataStorage().setFolderName(folderName);
	}

	/**
	 * Writes the new device id into the stored settings of every exam in this exam's group and
	 * keeps the copy for this exam as userSettings. EDriver members are loaded unconditionally,
	 * while truck and truck CZV members are updated only if they already have saved settings. An
	 * exam in no group updates and saves the given settings object directly.
	 */
	protected void setUserSettingsDeviceID(UserSettings aUserSettings, String aDeviceID) {
		if (Config.getEDriverExamIDList().contains(exam.getId())) {
			String folderName = DataStorage.getExamDataStorage().getFolderName();
			for (String examID : Config.getEDriverExamIDList()) {
				DataStorage.getExamDataStorage().setFolderName(examID);
				UserSettings us = UserSettings.Builder.createUserSettings(this);
				us.getExam().setDeviceId(aDeviceID);
				UserSettings.Builder.saveUserSettings(this, us);
				
				if (examID.equals(exam.getId())) {
					userSettings = us;
				}				
			}
			DataStorage.getExamDataStorage().setFolderName(folderName);
		
		} else if ((Config.getEDriverTruckExamIDList().contains(exam.getId())) ||
				(Config.getEDriverTruckCZVExamIDList().contains(exam.getId()))) {
			String folderName = DataStorage.getExamDataStorage().getFolderName();
			for (String examID : Config.getEDriverTruckExamIDList()) {
				DataStorage.getExamDataStorage().setFolderName(examID);
				if (UserSettings.Builder.savedDataExists(this)) {
					UserSettings us = UserSettings.Builder.createUserSettings(this);
					us.getExam().setDeviceId(aDeviceID);
					UserSettings.Builder.saveUserSettings(this, us);
					
					if (examID.equals(exam.getId())) {
						userSettings = us;
					}				
				}
			}
			for (String examID : Config.getEDriverTruckCZVExamIDList()) {
				DataStorage.getExamDataStorage().setFolderName(examID);
				if (UserSettings.Builder.savedDataExists(this)) {
					UserSettings us = UserSettings.Builder.createUserSettings(this);
					us.getExam().setDeviceId(aDeviceID);
					UserSettings.Builder.saveUserSettings(this, us);
					
					if (examID.equals(exam.getId())) {
						userSettings = us;
					}				
				}
			}
			DataStorage.getExamDataStorage().setFolderName(folderName);
		
		} else { // single exam
			aUserSettings.getExam().setDeviceId(aDeviceID);
			UserSettings.Builder.saveUserSettings(this, aUserSettings);		
		}
	}

	protected void setUserSettingsSubscriptionStart(UserSettings aUserSettings, String aModuleName) {
		// Dates are written as a four-digit year, two-digit month and two-digit day separated by
		// slashes.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
		dateFormatter.format(new Date());
		
		// Records today's date as the start of the named module in this exam's group. Only the
		// first module with that name is changed in each entry. A truck exam updates every truck
		// entry and any truck CZV entry that has saved data. A truck CZV exam updates only the CZV
		// list.
		if (Config.getEDriverExamIDList().contains(exam.getId())) {
			String folderName = DataStorage.getExamDataStorage().getFolderName();
			for (String examID : Config.getEDriverExamIDList()) {
				DataStorage.getExamDataStorage().setFolderName(examID);
				
				UserSettings us = UserSettings.Builder.createUserSettings(this);
				Iterator<UserCredentialsExamModule> iterator = us.getExam().getModulesList().iterator();
				while (iterator.hasNext()) {			
					UserCredentialsExamModule tempModule = iterator.next();
					if (tempModule.getName().equals(aModuleName)) {
						tempModule.setSubscriptionStart(dateFormatter.format(new Date()));
						break;
					}
				}
				UserSettings.Builder.saveUserSettings(this, us);
				if (examID.equals(exam.getId())) {
					userSettings = us;
				}				
			}
			DataStorage.getExamDataStorage().setFolderName(folderName);
			 
		} else if (Config.getEDriverTruckExamIDList().contains(exam.getId())) {
			String folderName = DataStorage.getExamDataStorage().getFolderName();
			for (String examID : Config.getEDriverTruckExamIDList()) {
				DataStorage.getExamDataStorage().setFolderName(examID);
				
				UserSettings us = UserSettings.Builder.createUserSettings(this);
				Iterator<UserCredentialsExamModule> iterator = us.getExam().getModulesList().iterator();
				while (iterator.hasNext()) {			
					UserCredentialsExamModule tempModule = iterator.next();
					if (tempModule.getName().equals(aModuleName)) {
						tempModule.setSubscriptionStart(dateFormatter.format(new Date()));
						break;
					}
				}
				UserSettings.Builder.saveUserSettings(this, us);
				
				if (examID.equals(exam.getId())) {
					userSettings = us;
				}				
			}
			for (String examID : Config.getEDriverTruckCZVExamIDList()) {
				DataStorage.getExamDataStorage().setFolderName(examID);
				if (UserSettings.Builder.savedDataExists(this)) {
					UserSettings us = UserSettings.Builder.createUserSettings(this);
					Iterator<UserCredentialsExamModule> iterator = us.getExam().getModulesList().iterator();
					while (iterator.hasNext()) {			
						UserCredentialsExamModule tempModule = iterator.next();
						if (tempModule.getName().equals(aModuleName)) {
							tempModule.setSubscriptionStart(dateFormatter.format(new Date()));
							break;
						}
					}
					UserSettings.Builder.saveUserSettings(this, us);
					
					if (examID.equals(exam.getId())) {
						userSettings = us;
					}				
				}
			}
			DataStorage.getExamDataStorage().setFolderName(folderName);
		
		} else if (Config.getEDriverTruckCZVExamIDList().contains(exam.getId())) {
			String folderName = DataStorage.getExamDataStorage().getFolderName();
			for (String examID : Config.getEDriverTruckCZVExamIDList()) {
				DataStorage.getExamDataStorage().setFolderName(examID);
				
				UserSettings us = UserSettings.Builder.createUserSettings(this);
				Iterator<UserCredentialsExamModule> iterator = us.getExam().getModulesList().iterator();
				while (iterator.hasNext()) {			
					UserCredentialsExamModule tempModule = iterator.next();
					if (tempModule.getName().equals(aModuleName)) {
						tempModule.setSubscriptionStart(dateFormatter.format(new Date()));
						break;
					}
				}
				UserSettings.Builder.saveUserSettings(this, us);
				
				if (examID.equals(exam.getId())) {
					userSettings = us;
				}				
			}
			DataStorage.getExamDataStorage().setFolderName(folderName);
		
		} else { // single exam
			for (UserCredentialsExamModule tempModule : aUserSettings.getExam().getModulesList()) {
				if (tempModule.getName().equals(aModuleName)) {
					tempModule.setSubscriptionStart(dateFormatter.format(new Date()));
					break;
				}
			}

			UserSettings.Builder.saveUserSettings(this, aUserSettings);			
		}		
	}

	/**
	 * For a protected exam with no stored user id, this opens the credentials page and returns;
	 * the topics page then opens from onActivityResult. Otherwise it sends an asynchronous
	 * credentials refresh and opens the topics page without waiting for the reply.
	 */
	protected void selectTopics() {
		startMode = SM_SELECT_TOPICS;

		if (exam.isProtected()) {
			if ("".equals(userSettings.getUserId())) { // user settings page is shown only when userID is not set!
				Intent intent = new Intent(this, UserSettingsPage.class);
				intent.putExtra("DEVICE_ID", Config.getUniqueID(this));
				intent.putExtra("EXAM", exam);

				startActivityForResult(intent, RC_GET_USER_CREDENTIALS);

				return;	
			} else { // user settings exist
				updateUserSettings(); // update(user ID // password)
			}
		}

		showTopicsConfig();
	}

	protected void resumeExam() {		
		FeedbackStatistics feedbackStatistics = FeedbackStatistics.instance(this);
		// Counts this as a test start in the feedback statistics.
		feedbackStatistics.incrementStartCount(this);
		
		startMode = SM_START_EXAM;

		if (exam.isProtected()) {
			updateUserSettings(); // update(user ID // password)
		}

		// Falls back to fresh statistics over the exam's full question list when no saved state
		// can be loaded.
		Statistics statistics = Statistics.loadInstance(this, exam.getId(), exam.getVersion());

		if(statistics == null) {
			statistics = new Statistics(getExam().getQuestionsList(), exam.getId(), exam.getVersion());
		}

		Intent intent = new Intent(this, TestMainPage.class);
		intent.putExtra("ADD_FEEDBACK_URL", exam.getAddFeedbackURL());
		intent.putExtra("EXAM_ID", exam.getId());
		intent.putExtra("STATISTICS_DATA", statistics);
		intent.putExtra("IS_EXAM_PROTECTED", exam.isProtected());

		startActivityForResult(intent, RC_START_TEST);
	}

	protected void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(getResourceString(R.string.ok), null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a new test from the exam's question list with the stored filter applied. For a
	 * protected exam it keeps only topics with a matching module that has not expired, then hands
	 * fresh statistics to the test page.
	 */
	protected void showTestMainPage() {
		EDQuestionsList questionsList;

		questionsList = new EDQuestionsList(exam.getQuestionsList());
		FilterSettings filterSettings = FilterSettings.Builder.createFilterSettings(this, exam.getId(), exam.getVersion(), questionsList.getTopicsCount());
		questionsList.applyFilter(this, filterSettings);

		if (getExam().isProtected()) {
			// Iterates from the end so each removal leaves the indices still to be visited
			// unchanged. With topics A, B, C and only B expired: i=2 keeps C, i=1 removes B, i=0
			// keeps A.
			for (int i = questionsList.getTopicsCount()-1; i >= 0; i--) {
				boolean remove = true;
				EDTopic topic = questionsList.getTopic(i);
				for (UserCredentialsExamModule topicInfo : userSettings.getExam().getModulesList()) {
					if (topicInfo.getName().equals(topic.getTopicID())) {
						if (!topicInfo.isExpired()) {
							remove = false;
						}
						break;
					}
				}
				if (remove) {
					questionsList.removeTopic(i);
				}
			}
		}

		Statistics statistics = new Statistics(questionsList, exam.getId(), exam.getVersion());
		Intent intent = new Intent(this, TestMainPage.class);
		intent.putExtra("ADD_FEEDBACK_URL", exam.getAddFeedbackURL());
		intent.putExtra("EXAM_ID", exam.getId());
		intent.putExtra("IS_EXAM_PROTECTED", exam.isProtected());
		intent.putExtra("STATISTICS_DATA", statistics);

		startActivityForResult(intent, RC_START_TEST);
	}

	/**
	 * The topics page returns under RC_TOPICS_CONFIG. A RESULT of "LOAD" then finishes this
	 * activity as well.
	 */
	protected void showTopicsConfig() {
		Intent intent = new Intent(this, TopicsConfigPage.class);
		intent.putExtra("PROTECTION_INFO", userSettings.getExam());
		intent.putExtra("EXAM", getExam());

		startActivityForResult(intent, RC_TOPICS_CONFIG);
	}

	/**
	 * Same flow as selectTopics, but it ends on the test page and also counts a test start.
	 */
	protected void startExam() {		
		FeedbackStatistics feedbackStatistics = FeedbackStatistics.instance(this);
		feedbackStatistics.incrementStartCount(this);
		
		startMode = SM_START_EXAM;

		if (exam.isProtected()) {
			if ("".equals(userSettings.getUserId())) { // user settings page is shown only when user ID is not set
				Intent intent = new Intent(this, UserSettingsPage.class);
				intent.putExtra("DEVICE_ID", Config.getUniqueID(this));
				intent.putExtra("EXAM", exam);

				startActivityForResult(intent, RC_GET_USER_CREDENTIALS);

				return;	
			} else { // user settings exist
				updateUserSettings(); // update(user ID, password)
			}
		}

		showTestMainPage();
	}

	/**
	 * The name is stored in moduleToSubscribe so the success reply can record the start date
	 * locally.
	 */
	protected void startModuleSubscription(String moduleName) {
		ldapRequestCode = LDAPRC_START_MODULE_SUBSCRIPTION;
		moduleToSubscribe = moduleName;

		progressDialog = ProgressDialog.show(this, "", getResourceString(R.string.starting_subscription), true, false);

		getLDAPServer().sendSetSubscriptionStartTime(userSettings.getUserId(), this.exam.getId(), moduleName);
	}

	/**
	 * Asks for confirmation. On yes, it clears filter settings and all saved test progress before
	 * sending the unregister request, so local data is gone whether or not the server call
	 * succeeds.
	 */
	protected void unregisterDevice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResourceString(R.string.are_you_sure_you_want_to_unregister_this_device)); 
		builder.setCancelable(true);
		builder.setPositiveButton(getResourceString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteFilterSettings(exam.getId(), exam.getVersion());
				Statistics.deleteAllSavedData(MainPage.this);

				ldapRequestCode = LDAPRC_UNREGISTER_DEVICE;
				progressDialog = ProgressDialog.show(MainPage.this, "", getResourceString(R.string.unregistering_device), true, false);

				getLDAPServer().sendUnregisterUser(exam.getId(), userSettings.getUserId());
			}
		});
		builder.setNegativeButton(getResourceString(R.string.no), null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Rebuilds topic subscription flags from userSettings, then adjusts the trailing rows. A buy
	 * row is removed once no topic is unsubscribed. Otherwise an unregister row is added if it is
	 * not already last, followed by a buy row when needed.
	 */
	protected void updateActionsList() {
		/* update subscription info in exam topics list */
		ArrayList<EDTopic> questionsList = exam.getQuestionsList().getTopicList();
		UserCredentialsExam protectionInfo = userSettings.getExam();
		for (int i = 0; i < questionsList.size(); i++) {
			EDTopic topic = questionsList.get(i);
			topic.setSubscribed(false);
			for (UserCredentialsExamModule topicInfo : protectionInfo.getModulesList()) {
				if (topicInfo.getName().equals(topic.getTopicID())) {
					topic.setSubscribed(true);
					topic.setExpired(topicInfo.isExpired());
					topic.setExpirationDateString(topicInfo.getExpirationDateString());

					break;
				}
			}
		}

		/* remove the buy action once all modules are subscribed, otherwise add the unregister and buy actions if needed */
		if (actionIds.get(actionIds.size()-1) == AID_BUY_ADDITIONAL_MODULES) {
			// Reached only when the buy row is last; it stays unless every topic is now
			// subscribed.
			boolean hasUnsubscribedModules = false;
			EDQuestionsList modules = exam.getQuestionsList();
			for (int i = 0; i < modules.getTopicsCount(); i++) {
				if (!modules.getTopic(i).isSubscribed()) {
					hasUnsubscribedModules = true;
					break;
				}
			}

			if (!hasUnsubscribedModules) { // if all subscriptions have been bought
				actionIds.remove(actionIds.size()-1); 
				actions.remove(actions.size()-1); 
				actionIconIDs.remove(actionIconIDs.size()-1);
			}
		} else { // add an action at the end
			// Avoids adding a second unregister row when one is already last.
			if (actionIds.get(actionIds.size()-1) != AID_UNREGISTER_DEVICE) {
				actionIds.add(AID_UNREGISTER_DEVICE);
				actions.add(getResourceString(R.string.unregister_device));
				actionIconIDs.add(R.drawable.a_main_page_item_icon_unregister);
			}

			addBuyAdditionalModulesAction();
		}		

		((BaseAdapter)actionsListView.getAdapter()).notifyDataSetChanged();
	}

	protected void updateUserSettings() {		
		// The reply arrives in userCredentialsReceived and takes the LDAPRC_UPDATE_USER_SETTINGS
		// branch.
		ldapRequestCode = LDAPRC_UPDATE_USER_SETTINGS;
		getLDAPServer().sendGetUserCredentials(exam.getId(), userSettings.getUserId(), userSettings.getPassword());
	}

	/**
	 * Handles a server reply. It closes any progress dialog, shows an error prefixed by the failed
	 * operation, or on success continues the step that ldapRequestCode names.
	 */
	public void userCredentialsReceived(UserCredentials userCredentials) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (userCredentials.isError()) {
			switch (ldapRequestCode) {
			case LDAPRC_REGISTER_DEVICE:
				showMessage(getResourceString(R.string.device_registering_failed)+userCredentials.getErrorDescription());
				break;
			case LDAPRC_START_MODULE_SUBSCRIPTION:
				showMessage(getResourceString(R.string.starting_subscription_failed)+userCredentials.getErrorDescription());
				break;
			case LDAPRC_UNREGISTER_DEVICE:
				showMessage(getResourceString(R.string.device_unregistering_failed)+userCredentials.getErrorDescription());
				break;
			case LDAPRC_UPDATE_USER_SETTINGS:
				showMessage(getResourceString(R.string.user_settings_update_failed)+userCredentials.getErrorDescription());
				break;
			}
		} else {
			switch (ldapRequestCode) {
			case LDAPRC_REGISTER_DEVICE:
				setUserSettingsDeviceID(userSettings, Config.getUniqueID(this));
				registerOnLDAPServer();
				break;
			case LDAPRC_START_MODULE_SUBSCRIPTION:				
				setUserSettingsSubscriptionStart(userSettings, moduleToSubscribe);
				registerOnLDAPServer();
				break;
			case LDAPRC_UNREGISTER_DEVICE:
				// Saved progress was deleted before unregistering, so the resume row at index 1 is
				// removed.
				if (actionIds.get(1) == AID_RESUME_TEST) {
					actionIds.remove(1);
					actions.remove(1);
					actionIconIDs.remove(1);

					((BaseAdapter)actionsListView.getAdapter()).notifyDataSetChanged();
				}

				// Deletes all stored settings, then reloads, giving userSettings the builder's
				// state when nothing is stored.
				deleteUserSettings(userSettings);
				this.userSettings = UserSettings.Builder.createUserSettings(this);

				// remove 'buy optional' modules 
				if (actionIds.get(actionIds.size()-1) == AID_BUY_ADDITIONAL_MODULES) {// remove last action
					actionIds.remove(actionIds.size()-1); 
					actions.remove(actions.size()-1); 
					actionIconIDs.remove(actionIconIDs.size()-1);
				}

				// After the buy row is gone, the unregister row is last, so it is removed without
				// a check.
				actionIds.remove(actionIds.size()-1); // remove 'unregister device'
				actions.remove(actions.size()-1); 
				actionIconIDs.remove(actionIconIDs.size()-1);

				((BaseAdapter)actionsListView.getAdapter()).notifyDataSetChanged();
				break;
			case LDAPRC_UPDATE_USER_SETTINGS:
				// Saves the settings of every exam in the reply and then refreshes the topic flags
				// and action rows.
				saveUserSettings(userCredentials);

				// with saved (new) userSettings
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				updateActionsList();
				break;
			}
		}
	}
	
	protected String getResourceString(int id) {
		return getResources().getString(id);
	}

	// getter & setter methods
	protected AuthenticationServer getLDAPServer() {
		// Created lazily, once, with this activity as both context and delegate.
		if (ldapServer == null) {
			ldapServer = new AuthenticationServer(this, this);
		}

		return ldapServer;
	}

	protected EDExam getExam() {
		return exam;
	}

	protected void setExam(EDExam exam) {
		this.exam = exam;
	}

	public static int getTextSize() {
		return textSize;
	}

	public static void setTextSize(int textSize) {
		MainPage.textSize = textSize;
	}

	protected ListView getActionsListView() {
		return actionsListView;
	}

	protected void setActionsListView(ListView actionsListView) {
		this.actionsListView = actionsListView;
	} 
}
