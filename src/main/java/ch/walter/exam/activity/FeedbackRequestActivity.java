/*
 * Collects an e-mail address and feedback text and posts them as a form-encoded body to a URL
 * given by the launching intent, together with app, exam, device and language details.
 * sendFeedback shows a cancelable progress dialog and starts a FeedbackSendingThread. That thread
 * does the HTTP POST off the UI thread and reports the outcome through a Message to
 * FeedbackSendingThreadMessageHandler. The handler is created in onCreate, so it runs on the UI
 * thread. It ignores messages from a thread whose dialog was cancelled, and otherwise closes the
 * page with a result or shows an alert so the user can send again. Each send replaces both the
 * progressDialog and feedbackSendingThread fields.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import ch.walter.exam.R;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class FeedbackRequestActivity extends Activity
{

	/**
	 * Static nested, so it holds no reference to the activity and reports back only through the
	 * handler it was given.
	 */
	protected static class FeedbackSendingThread extends Thread
	{
		/**
		 * Status codes carried in Message.arg1 to the handler.
		 */
		protected static final int			MSG_SENDING_CANCELED		= 0;
		protected static final int			MSG_SENDING_COMPLETE		= 1;
		protected static final int			MSG_SENDING_FAILED			= 2;
		
		protected enum SendingState
		{
			Sending,
			Canceled,
		}
		
		/**
		 * Set to Canceled from the progress dialog's cancel listener on the UI thread. The handler
		 * reads it there before acting on a message.
		 */
		protected SendingState				sendingState				= SendingState.Sending;
		
		private String				data						= "";
		private String				addFeedbackURL				= "";
		private Handler 			handler						= null;
		
		public FeedbackSendingThread(Handler msgHandler, String addFeedbackURL, String data)
		{
			super();
			this.addFeedbackURL = addFeedbackURL;
			this.data = data;
			this.handler = msgHandler;
		}

		@Override
		public void run()
		{
			HttpURLConnection urlConnection = null;
			try
			{
				URL url = new URL(addFeedbackURL);
				urlConnection = (HttpURLConnection) url.openConnection();
				
				urlConnection.setDoOutput(true);
				// Declaring the body length up front lets the connection stream the body without
				// buffering it first.
				urlConnection.setFixedLengthStreamingMode(data.length());
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length()));

				// send:
			    OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
			    // The whole body is written and the stream closed before getResponseCode, which
			    // waits for the server's reply.
			    out.write(data.getBytes());
			    out.flush();
			    out.close();
			    
			    // Here success means the receiver answered the written body with a 2xx status.
			    int responseCode = urlConnection.getResponseCode();
			    
			    if (responseCode >= 200 && responseCode < 300)
				    sendSendingCompleteMsg();
			    else
				    sendSendingFailedMsg();
			}
			catch (MalformedURLException e)
			{
				// A malformed URL and any I/O error, such as a refused connection, are both
				// reported as a failed send.
				sendSendingFailedMsg();
				e.printStackTrace();
			}
			catch (IOException e)
			{
				sendSendingFailedMsg();
				e.printStackTrace();
			}
			finally
			{
				// The connection is released on every path, success or failure.
				if (urlConnection != null)
					urlConnection.disconnect();
			}
		}
		
		protected void sendSendingCompleteMsg()
		{
			// The status goes in arg1 and this thread in obj. The handler switches on the status and
			// ignores unknown values.
			Message msg = handler.obtainMessage();
			msg.arg1 = MSG_SENDING_COMPLETE;
			msg.obj = this;
			handler.sendMessage(msg);
		}
		
		protected void sendSendingFailedMsg()
		{
			Message msg = handler.obtainMessage();
			msg.arg1 = MSG_SENDING_FAILED;
			msg.obj = this;
			handler.sendMessage(msg);
		}
		
	}

	protected class FeedbackSendingThreadMessageHandler extends Handler
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			// A cancelled send's outcome is dropped, so it cannot close a later send's dialog or
			// the page.
			if (((FeedbackSendingThread) msg.obj).sendingState == FeedbackSendingThread.SendingState.Canceled)
				return;
			// arg1 selects the reaction, and unknown values fall through without effect.
			switch (msg.arg1)
			{
				case FeedbackSendingThread.MSG_SENDING_CANCELED:
					handleSendingCanceled(msg);
					break;
				case FeedbackSendingThread.MSG_SENDING_COMPLETE:
					handleSendingComplete(msg);
					break;
				case FeedbackSendingThread.MSG_SENDING_FAILED:
					handleSendingFailed(msg);
					break;
	            default:
		}

		}

		protected void handleSendingCanceled(Message msg)
		{
			// Closes the page with RESULT_CANCELED, returning the launching intent unchanged.
			Toast t = Toast.makeText(FeedbackRequestActivity.this, getResources().getString(R.string.feedback_sending_canceled), Toast.LENGTH_LONG);
			t.show();
			
			Intent intent = getIntent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}

		protected void handleSendingComplete(Message msg)
		{
			Toast t = Toast.makeText(FeedbackRequestActivity.this, getResources().getString(R.string.feedback_sending_complete), Toast.LENGTH_LONG);
			t.show();
			
			// The spinner is dismissed before finish. RESULT_OK then tells the caller the feedback
			// was accepted.
			dismissProgressDialog();
			
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
		}

		protected void handleSendingFailed(Message msg)
		{
			// The dialog is dismissed first, so neither branch leaves a spinner showing.
			dismissProgressDialog();
			// With no network the page gives up and closes with RESULT_CANCELED. With a network
			// the failure is shown in an alert, and the page stays open so the user can press send
			// again, which starts a new thread.
			if (!NetworkUtils.isNetworkAvailable(FeedbackRequestActivity.this))
			{
				Toast t = Toast.makeText(FeedbackRequestActivity.this, getResources().getString(R.string.feedback_sending_failed), Toast.LENGTH_LONG);
				t.show();
				
				Intent intent = getIntent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			else
			{
				showAlertDialog(getResources().getString(R.string.connection_failed));
			}
		}
	}

	//------------------------------------------------------------------------------------------
	//----------------------------------------- vars ------------------------------------------
	//------------------------------------------------------------------------------------------
	private String 							addFeedbackURL 						= "";
	private String							examId								= "";
	private EditText 						emailEdit							= null;
	private EditText 						feedbackEdit						= null;
	
	protected FeedbackSendingThread			feedbackSendingThread				= null;
	protected FeedbackSendingThreadMessageHandler 	messageHandler				= null;

	//------------------------------------------------------------------------------------------
	//--------------------------------------- properties -------------------------------------
	//------------------------------------------------------------------------------------------
	protected ProgressDialog				progressDialog						= null;
	
	//------------------------------------------------------------------------------------------
	//------------------------------------- public methods -------------------------------------
	//------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		initModelData();
		initViews();
	}
	
	//------------------------------------------------------------------------------------------
	//------------------------------------ protected methods -----------------------------------
	//------------------------------------------------------------------------------------------
	protected void initModelData()
	{
		// Both values come from the caller's intent. examId is sent with each post, and
		// addFeedbackURL is the POST target.
		addFeedbackURL = getIntent().getStringExtra("ADD_FEEDBACK_URL");
		examId = getIntent().getStringExtra("EXAM_ID");
		
		// Created here in onCreate, on the UI thread, so thread messages are handled there. It has
		// to exist before sendFeedback runs.
		messageHandler = new FeedbackSendingThreadMessageHandler();
	}

	protected void initViews()
	{
		try
		{
			// requestFeature has to come before setContentView, as Android requires.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_feedback_request);
			
			//--- set e-mail edit text ---
			emailEdit = (EditText) findViewById(R.id.e_mail_edit);
			emailEdit.requestFocus();
			
			//--- set feedback edit text ---
			feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
			
			//--- show soft keyboard ---
			InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Forces the soft keyboard open for the e-mail field that was just focused.
			keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED,
			        InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		catch (Exception e)
		{
			// Any failure while setting up the views is only logged, and the page stays open.
			e.printStackTrace();
		}
	}

	/**
	 * The View parameter matches the signature Android expects for a layout click handler; v
	 * itself is not used.
	 */
	public void sendFeedback(View v)
	{
		//--- hide soft keyboard ---
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(feedbackEdit.getWindowToken(), 0);
		
		//--- show progress dialog ---
		showProgressDialog();
		
		//--- send feedback ---
		feedbackSendingThread = new FeedbackSendingThread(messageHandler, addFeedbackURL, buildPostData());
		// A new thread is started for each send, and the field is pointed at it, so a later cancel
		// marks only the latest send.
		feedbackSendingThread.start();
	}
	
	protected void dismissProgressDialog()
	{
		// The field is cleared after dismissing, and showProgressDialog sets it again for the next
		// send.
		progressDialog.dismiss();
		progressDialog = null;
	}
	
	protected void showAlertDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
	 	builder.setMessage(message);
		// The alert only informs: OK or back closes it and leaves the page and its inputs as they
		// were.
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
	           public void onClick(DialogInterface dialog, int id)
	           {
	                dialog.cancel();
	           }
	    });

		AlertDialog alert = builder.create();

		alert.show();
	}
	
	protected void showProgressDialog()
	{
		progressDialog = new ProgressDialog(this);
		// Back can cancel the spinner. The listener then marks the thread, which keeps running,
		// and the handler drops its result.
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getResources().getString(R.string.sending));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setOnCancelListener(new OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (feedbackSendingThread != null)
				{
					feedbackSendingThread.sendingState = FeedbackSendingThread.SendingState.Canceled;
				}
			}
		});
		progressDialog.show();
	}
	
	protected String buildPostData()
	{
		String postData = "";

		try
		{
			String packageName = this.getPackageName();
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(packageName, 0);

			// The locale's language code, which is appended below without URL encoding.
			String lang = this.getResources().getConfiguration().locale.getLanguage();
			
		    // Each value is URL-encoded so that separators inside it cannot split fields. For
		    // example, feedback text "Hi & bye" becomes "Hi+%26+bye".
		    postData =
		    		"app_name=" + URLEncoder.encode(packageName,"UTF-8") +
		    		"&app_ver=" + URLEncoder.encode(packageInfo.versionName, "UTF-8") +
		            "&exam_id=" + URLEncoder.encode(examId,"UTF-8") +
		            "&device_model=" + URLEncoder.encode(Config.getDeviceName(),"UTF-8") +
		            "&device_os=" + URLEncoder.encode(Config.getAndroidVersion(),"UTF-8") +
		            "&email=" + URLEncoder.encode(emailEdit.getText().toString(),"UTF-8") +
		            "&lang=" + lang +
					"&feedback_text=" + URLEncoder.encode(feedbackEdit.getText().toString(),"UTF-8");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If either exception occurs, postData keeps its initial empty value, and that empty
			// body is what gets posted.
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return postData;
	}

	
}
