/*
 * Shows a PayPal cart checkout in a WebView for the item names and prices passed by the caller,
 * and ends with RESULT_OK or RESULT_CANCELED. initViews builds the checkout address with one
 * numbered item line per entry. The WebViewClient then watches each navigation and finishes the
 * activity as soon as the last path segment is success or cancel. The back key asks for
 * confirmation before cancelling, and certificate errors are put to the user.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.walter.exam.R;
import ch.walter.exam.util.Config;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PayPalWebPayment extends Activity {

  /**
   * The same success and cancel check runs both when a page load starts and when a navigation is
   * offered to the app, so the return is caught by whichever callback sees it.
   */
  private class PayPalWebViewClient extends WebViewClient {
    @Override
    public void onPageStarted(
        WebView view, String url, Bitmap favicon) {
      if ("success".equals(Uri.parse(url).getLastPathSegment())) {
        setResult(RESULT_OK, getIntent());
        finish();
      } else if ("cancel".equals(Uri.parse(url).getLastPathSegment())) {
        setResult(RESULT_CANCELED, getIntent());
        finish();
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(
        WebView view, String url) {
      if ("success".equals(Uri.parse(url).getLastPathSegment())) {
        setResult(RESULT_OK, getIntent());
        finish();
      } else if ("cancel".equals(Uri.parse(url).getLastPathSegment())) {
        setResult(RESULT_CANCELED, getIntent());
        finish();
      }
      // Returning false lets the WebView load the address itself.
      return false;
    }

    /**
     * Waits for the user's answer: No cancels the load and Yes continues it.
     */
    @Override
    public void onReceivedSslError(
      final WebView view, final SslErrorHandler handler, SslError error) {
      AlertDialog.Builder builder = new AlertDialog.Builder(PayPalWebPayment.this);
      builder.setTitle(getResourceString(R.string.invalid_or_unknown_certificate));
      builder.setMessage(getResourceString(R.string.invalid_or_unknown_certificate_do_you_want_to_connect));
      builder.setNegativeButton(getResourceString(R.string.no),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            handler.cancel();
          }
        }
      );
      builder.setPositiveButton(getResourceString(R.string.yes),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            handler.proceed();
          }
        }
      );
      builder.create().show();
    }
  }

  /**
   * Dialog shown on back press. Yes returns RESULT_CANCELED, which makes the caller show its
   * cancel message; No only closes the dialog and the payment page stays.
   */
  protected AlertDialog createAlertDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(
      getResourceString(R.string.are_you_sure_you_want_to_cancel_this_payment));
    builder.setCancelable(true);
    builder.setPositiveButton(getResourceString(R.string.yes),
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
          setResult(RESULT_CANCELED, getIntent());
          finish();
        }
      }
    );
    builder.setNegativeButton(getResourceString(R.string.no), null);
    return builder.create();
  }

  protected String getResourceString(int stringID) {
    return getResources().getString(stringID);
  }

  protected void initModelData() { }

  /**
   * Any exception, such as missing lists or an unsupported encoding, is printed and the page stays
   * without a loaded address.
   */
  protected void initViews() {
    try {
      // Display the page
      setContentView(R.layout.paypalweb_payment);
      WebView webView = (WebView) findViewById(R.id.webview);
      webView.setWebViewClient(new PayPalWebViewClient());
      webView.getSettings().setJavaScriptEnabled(true);
      // Allow zooming by use of controls
      webView.getSettings().setBuiltInZoomControls(true);
      webView.getSettings().setSupportZoom(true);
      webView.setInitialScale(150);
      // Get the items passed by the calling activity
      ArrayList<String> itemNameList =
        (ArrayList<String>) getIntent().getSerializableExtra("ITEM_NAME_LIST");
      ArrayList<Integer> itemPriceList =
        (ArrayList<Integer>) getIntent().getSerializableExtra("ITEM_PRICE_LIST");
      // The return and cancel addresses added below end in the success and cancel segments that
      // PayPalWebViewClient watches for.
      String url = "https://www.paypal.com/cgi-bin/webscr?cmd=_cart";
      // Payment details fixed within URL
      url += "&upload=1" + "&business=paypal@shop.example" +
        "&currency_code=CHF" + "&no_shipping=1";
      // Set cancel URL
      url += "&cancel_return=http%3A%2F%2Fwww.payreturn.example%2Fcancel";
      // Set return/success URL
      url += "&return=http%3A%2F%2Fwww.payreturn.example%2Fsuccess";
      // Set language parameter
      url += "&lc=" + Config.getLanguageCode();
      // Handle the exams's buy items
      for (int itemLineNo = 0; itemLineNo < itemNameList.size(); itemLineNo++) {
        // Items are numbered from 1, and each price in cents becomes a two-decimal amount, so 1250
        // is sent as 12.50. Names are ISO-8859-1 encoded, and itemPriceList must hold at least as
        // many entries as itemNameList.
        url += "&item_name_" + (itemLineNo + 1) + "=" +
            URLEncoder.encode(itemNameList.get(itemLineNo), "ISO-8859-1");
        url += "&amount_" + (itemLineNo + 1) + "=" +
          BigDecimal.valueOf(itemPriceList.get(itemLineNo).intValue(), 2);
      }
      // Load PayPal page
      webView.loadUrl(url);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBackPressed() {
    // The back key never leaves directly; it always goes through the confirmation dialog.
    createAlertDialog().show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Display the page
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // The title feature is requested before initViews sets the content, which Android requires.
    initModelData();
    initViews();
  }
}
