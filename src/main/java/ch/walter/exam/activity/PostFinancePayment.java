/*
 * Shows the PostFinance payment form in a WebView, loaded from the exam's submit address with the
 * purchase details as query parameters, and always returns RESULT_OK. The client watches for the
 * form's close page and then finishes with PRESSED_CLOSE set to true. The back key finishes with
 * PRESSED_CLOSE set to false, and the caller passes that flag on together with its request ID.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.walter.exam.R;
import ch.walter.exam.util.Config;

import java.net.URLEncoder;
import java.util.ArrayList;

public class PostFinancePayment extends Activity {

  /**
   * Only the closing page is intercepted; every other address loads normally because false is
   * returned.
   */
  private class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // PostFinance page submits the URL of the closing window which is the one
      // which shall be closed. So we intercept this and close the whole pay
      // window
      if ("close.jsp".equals(Uri.parse(url).getLastPathSegment())) {
        setResult(RESULT_OK, getIntent());
        getIntent().putExtra("PRESSED_CLOSE", true);
        finish();
      }
      return false;
    }

    @Override
    public void onReceivedSslError(
        final WebView view, final SslErrorHandler handler, SslError error) {
      AlertDialog.Builder builder = new AlertDialog.Builder(PostFinancePayment.this);
      builder.setTitle(getResources().getString(R.string.invalid_or_unknown_certificate));
      builder.setMessage(getResources().getString(R.string.invalid_or_unknown_certificate_do_you_want_to_connect));
      builder.setNegativeButton(getResources().getString(R.string.no),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            handler.cancel();
          }
        }
      );
      builder.setPositiveButton(getResources().getString(R.string.yes),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            handler.proceed();
          }
        }
      );
      builder.create().show();
    }
  }

  @Override
  public void onBackPressed() {
    // Leaving by the back key is also reported as OK but with PRESSED_CLOSE false, so the caller
    // can tell it apart from the form's own close.
    setResult(RESULT_OK, getIntent());
    getIntent().putExtra("PRESSED_CLOSE", false);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Display the page
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    initModelData();
    initViews();
  }

  protected void initModelData() { }

  /**
   * Reads the values put in by startPostFinancePayment; amount defaults to 0 and createUser to
   * true when missing.
   */
  protected void initViews() {
    try {
      // Display the page
      setContentView(R.layout.postfinance_payment);
      // Get the payment parameters passed by the calling activity
      int amount = getIntent().getIntExtra("AMOUNT", 0);
      boolean createUser = getIntent().getBooleanExtra("CREATE_USER", true);
      String eMail = getIntent().getStringExtra("E_MAIL");
      String examID = getIntent().getStringExtra("EXAM_ID");
      String requestID = getIntent().getStringExtra("REQUEST_ID");
      String submitURL = getIntent().getStringExtra("SUBMIT_URL");
      ArrayList<String> topicIndexList =
        (ArrayList<String>) getIntent().getSerializableExtra("TOPIC_INDEX_LIST");
      String userID = getIntent().getStringExtra("USER_ID");
      WebView webView = (WebView) findViewById(R.id.webview);
      webView.setWebViewClient(new MyWebViewClient());
      webView.getSettings().setJavaScriptEnabled(true);
      // Allow zooming by use of controls
      webView.getSettings().setBuiltInZoomControls(true);
      webView.getSettings().setSupportZoom(true);
      webView.setInitialScale(150);
      // The submit address comes from the exam and must not already carry a query, since the
      // parameters start with a question mark.
      String url = submitURL;
      url += "?device_id=" + Config.getUniqueID(this);
      url += "&deviceModel=" + URLEncoder.encode(Config.getDeviceName(), "ISO-8859-1");
      url += "&deviceOS=" + URLEncoder.encode(Config.getAndroidVersion(), "ISO-8859-1");
      // The request ID, language, amount and flag are appended as they are, while the free-text
      // values are ISO-8859-1 encoded.
      url += "&request_id=" + requestID;
      url += "&e_mail=" + URLEncoder.encode(eMail, "ISO-8859-1");
      url += "&language=" + Config.getLanguageCode();
      url += "&amount=" + Integer.toString(amount);
      url += "&create_user=" + Boolean.toString(createUser);
      url += "&exam_id=" + URLEncoder.encode(examID, "ISO-8859-1");
      url += "&user_id=" + URLEncoder.encode(userID, "ISO-8859-1");
      // Each topic index becomes its own til parameter, so indexes 2 and 5 add &til=2&til=5.
      for (int i = 0; i < topicIndexList.size(); i++)
        url += "&til=" + URLEncoder.encode(topicIndexList.get(i), "ISO-8859-1");
      // Load PostFinance page
      webView.loadUrl(url);
    } catch (Exception e) {
      // Any failure is only printed, which leaves the web view without a page.
      e.getMessage();
      e.printStackTrace();
    }
  }
}
