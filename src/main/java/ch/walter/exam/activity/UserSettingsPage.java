package ch.walter.exam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.walter.authentication.AuthenticationServer;
import ch.walter.authentication.AuthenticationServerDelegate;
import ch.walter.authentication.UserCredentials;
import ch.walter.exam.R;
import ch.walter.exam.data.EDExam;
import ch.walter.exam.util.AppVersionDependentRes;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class represents the user settings page. This page allows the user to
 * enter his user data as ID and password.
 * 
 */
public class UserSettingsPage extends Activity implements AuthenticationServerDelegate{
    protected EditText userEditText;
    protected EditText passEditText;

    protected String     deviceId;
    protected EDExam  exam;
    protected ProgressDialog progressDialog;
    
    protected AuthenticationServer authenticationServer;
    /**
     * When true, credentials received from the server are shown to the user before the page
     * returns them.
     */
    protected boolean showUserCredentialsDialog = false;
    
    protected PFCommunicationThread pfCommunicationThread;
    protected PFCommunicationThreadHandler pfCommunicationThreadHandler;
    
    /**
     * Request codes that onActivityResult uses to tell the purchase page result from the text size
     * page result.
     */
    public static final int RC_LOGIN_PURCHASE = 0;
    public static final int RC_CHANGE_TEXT_SIZE = 1;    
    
    
    /**
     * Initializes the model data.
     */
    protected void initModelData() {
        // Both values come from the caller's intent. The exam id is sent with every server
        // request.
        deviceId = getIntent().getStringExtra("DEVICE_ID");
        exam = (EDExam)getIntent().getSerializableExtra("EXAM");

        authenticationServer = new AuthenticationServer(this, this);
        authenticationServer.setConnectionFailedMessage(getResources().getString(R.string.connection_failed));
    }
    
    /**
     * Initializes the view data.
     */
    protected void initViews() {
        userEditText = (EditText)findViewById(R.id.user_settings_user_edit);
        passEditText = (EditText)findViewById(R.id.user_settings_pass_edit);
        passEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down event is handled, so one Enter press registers once. Returning
                // true consumes Enter so the field gets no newline.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    int key = keyEvent.getKeyCode();
                    if (key == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        // A registration started with Enter returns the credentials without the
                        // dialog. The save button leaves the flag as it is.
                        showUserCredentialsDialog = false;
                        registerUser();
                        return true;
                    }
                }
                
                return false;
            }
        });
        
        
        Button saveButton = (Button) findViewById(R.id.user_settings_save_button);
        saveButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                registerUser();
            }
        });  
               

        Button cancelButton = (Button) findViewById(R.id.user_settings_cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Cancel returns the original starting intent without credentials.
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        });  
               
        Button buyLoginButton = (Button) findViewById(R.id.buy_login_button);
        buyLoginButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showLoginPurchasePage();
            }
        });    
        
        
    	// Set text size
    	if (Config.getConfig().getTextSize() > 12) {
    		((TextView)findViewById(R.id.user_settings_title)).setTextSize(Config.getConfig().getTextSize());
    		((TextView)findViewById(R.id.user_settings_user_label)).setTextSize(Config.getConfig().getTextSize());
    		((TextView)findViewById(R.id.user_settings_pass_label)).setTextSize(Config.getConfig().getTextSize());
    		userEditText.setTextSize(Config.getConfig().getTextSize());
    		passEditText.setTextSize(Config.getConfig().getTextSize());
    		saveButton.setTextSize(Config.getConfig().getTextSize());
    		cancelButton.setTextSize(Config.getConfig().getTextSize());
    		buyLoginButton.setTextSize(Config.getConfig().getTextSize());
    	}
    }
    
    /*
     * (non-Javadoc)
     * @see ch.walter.authentication.AuthenticationServerDelegate#authenticationSeverErrorReceived(java.lang.String)
     */
    @Override    
    public void authenticationSeverErrorReceived(String errorDesc) {
    	// The progress dialog shown before each server request is closed here, before the error is
    	// displayed.
    	progressDialog.dismiss();
    	showMessage(errorDesc);
    }        
    
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == RESULT_OK) {
    		if (requestCode == RC_LOGIN_PURCHASE) {
    			String paymentType = data.getStringExtra("PAYMENT_TYPE");
    			// PayPal results already carry a pay key, so credentials are requested directly.
    			// Other payment types go through the polling below.
    			if (paymentType.equals("PayPal")) {
    				Toast.makeText(this, "The payment succeded.", Toast.LENGTH_LONG).show();
    				// This progress dialog is indeterminate and cannot be cancelled, so it stays
    				// up until a server callback dismisses it.
    				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.checking_settings), true, false);
    				String payKey = data.getStringExtra("EXTRA_PAY_KEY");
    				String email = data.getStringExtra("EMAIL_ADDRESS");
    				@SuppressWarnings("rawtypes")
    				ArrayList topicIndexList = (ArrayList)data.getSerializableExtra("TOPIC_INDEX_LIST");
    				// This makes userCredentialsReceived show the user id and password in a dialog
    				// before finishing, instead of returning them at once.
    				showUserCredentialsDialog = true;
    		    	authenticationServer.sendCreateUserCredentials(exam.getId(), deviceId, Config.getDeviceName(), Config.getAndroidVersion(), payKey, email, topicIndexList);            				
    			}
    			else {
    				// If no request id is present, nothing is polled and the page stays as it is.
    				String requesID = data.getStringExtra("REQUEST_ID");
    				boolean pressedCloseButton = data.getBooleanExtra("PRESSED_CLOSE", false);  			

    				// Check whether the payment is already completed.
    				if (requesID != null) {
    					progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.checking_settings), true, false);
    					
    		            // The handler is created here in onActivityResult, so its messages and the
    		            // UI updates it makes run on the main thread, not on the polling thread.
    		            pfCommunicationThreadHandler = new PFCommunicationThreadHandler(requesID);
    		            if (pressedCloseButton == false) {
    		            	// Without the close button the poll window is cut to 5000 ms.
    		            	// Otherwise it keeps the handler's default of 60000 ms.
    		            	pfCommunicationThreadHandler.setAcceptablePeriod(5000);            	
    		            }
    		            
    		            pfCommunicationThread = new PFCommunicationThread(requesID, pfCommunicationThreadHandler);
    			        pfCommunicationThread.start();
    			        
    				}
        		}

    		}
    		else if (requestCode == RC_CHANGE_TEXT_SIZE) {
    			// Set text size
    			initViews();
    		}
    		
    	}
    }    

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_setting_page);
        
        initModelData();
        initViews();      
    }

    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
    	// Views are set up again on every resume so a text size changed elsewhere is applied.
    	// Listeners are attached again each time as well.
    	super.onResume();

    	// Set text size
    	initViews();
    }

    /**
     * Handles the Save-button click event.
     */
    protected void registerUser() {
    	// Validate the user input.
    	if (validateInput()) {
    		if(NetworkUtils.isNetworkAvailable(this)) {  
		        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.checking_settings), true, false);
		        
		        // Send the user data
		        authenticationServer.sendRegisterUser(exam.getId(), Config.getUniqueID(this), Config.getDeviceName(), Config.getAndroidVersion(), Config.getConfig().getLanguage(), userEditText.getText().toString(), passEditText.getText().toString());
    		}
    		else {
    			showMessage(getResources().getString(R.string.connection_failed));
    		}
    	}
    }    
    
    /**
     * Opens the login purchase page.
     */
    protected void showLoginPurchasePage() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showMessage(getResources().getString(R.string.connection_failed));
			return;
		}
		
		Intent newIntent = new Intent(this, LoginPurchaseAdvertPage.class);
		// Tells the purchase page that it was opened to create a new user.
		newIntent.putExtra("CREATE_USER", true);
		newIntent.putExtra("EXAM", exam);
		startActivityForResult(newIntent, RC_LOGIN_PURCHASE);        
    }
    
    /**
     * Displays an error message.
     * 
     * @param message
     *            the message to display.
     */
    protected void showMessage(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getResources().getString(R.string.ok), null);
        alertDialog.create().show();
    }


    /**
     * Displays the user id and the password received from server to the user. 
     * 
     * @param uc
     * 		The user credentials received from server.
     */
    protected void showUserCredentials(final UserCredentials uc) {
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppVersionDependentRes.getUCDialogTitle());
        String message = String.format(AppVersionDependentRes.getUCDialogMessage(), uc.getUserId(), uc.getPassword());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	getIntent().putExtra("USER_CREDENTIALS", uc);
            	setResult(RESULT_OK, getIntent());
    			finish();        	
            }
        });

        AlertDialog alert = builder.create();
        alert.show();    }
    
    
    /*
     * (non-Javadoc)
     * @see ch.walter.authentication.AuthenticationServerDelegate#userCredentialsReceived(ch.walter.authentication.UserCredentials)
     */
    @Override
    public void userCredentialsReceived(UserCredentials uc) {
    	if (uc.isError()) {
    		// A server error closes the progress dialog and keeps the page open so the user can
    		// try again.
    		progressDialog.dismiss();
    		showMessage(uc.getErrorDescription());
    	}
    	else {
	    	// The flag chooses between showing the credentials first (the activity finishes when
	    	// OK is pressed) and returning them right away.
	    	if (showUserCredentialsDialog) {
	    		showUserCredentials(uc);
	    	}
	    	else {
	        	// The credentials travel back to the caller as an extra on this activity's own
	        	// starting intent, which is passed to setResult.
	        	getIntent().putExtra("USER_CREDENTIALS", uc);
	        	setResult(RESULT_OK, getIntent());
				finish();        	
	    	}
    	}
    }
    
    /**
     * Validates the user input.
     * 
     * @return true if the user input is valid.
     */
    protected boolean validateInput() {
    	// Input made only of whitespace counts as empty. Both fields show the same message when
    	// they fail.
    	if (userEditText.getText().toString().trim().equals("")) {
    		showMessage(getResources().getString(R.string.the_user_id_is_invalid));
    		return false;
    	}
    	
    	if (passEditText.getText().toString().trim().equals("")) {
    		showMessage(getResources().getString(R.string.the_user_id_is_invalid));
    		return false;
    	}
    	
    	return true;
    }    
    
    /**********************************************************************************
     *                               PFCommunicationThread
     **********************************************************************************/
    /**
     * Polls the server for the payment status of a request and sends the result
     * as a message to its PFCommunicationThreadHandler.
     * 
     */
    protected class PFCommunicationThread extends Thread {

    	public static final int MSG_ID_ERROR = 0;
    	public static final int MSG_ID_SUCCESS = 1;
    	
    	protected String serverURL = Config.getPfPaymentResultURL();
		protected String requesID;
		protected Handler handler;
		
		/**
		 * Constructor.
		 * 
		 * @param requestID
		 * 		The ID of the payment request whose status is polled.
		 * @param handler
		 * 		The handler to whom to send a message to let him know of the result of
		 * 		polling the server.
		 */
    	public PFCommunicationThread(String requestID, Handler handler) {
    		this.requesID = requestID;
    		this.handler = handler;
    	}
    	
    	/**
    	 * Builds the request to send to the server and handles the server response.
    	 */
    	public void run() {
			HttpURLConnection con;
			try {
				// The request id is appended as the orderID query parameter exactly as given.
				String _serverURL = serverURL + "?orderID=" + requesID;
				URL url = new URL(_serverURL);
				con = (HttpURLConnection) url.openConnection();
				byte[] b = new byte[1024];
		        StringBuilder sb = new StringBuilder();
				BufferedInputStream in = new BufferedInputStream(con.getInputStream());
				try {
				// read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
				// bytes is decoded on its own with the platform default charset.
				int dataLength = in.read(b);
				while (dataLength >= 0) {
					sb.append(new String(b, 0, dataLength));
					dataLength = in.read(b);
				}
				} finally {
					in.close();
					con.disconnect();
				}
				
				sendRequestSucceeded(sb.toString());

			} catch (MalformedURLException e) {
				// Ignored: no message is sent to the handler.
			} catch (IOException e) {
				// Only I/O failures send a message to the handler. A malformed URL or any other
				// exception ends the thread silently.
				sendRequestFailed("Verbindung fehlgeschlagen");
			} catch (Exception e) {
				// Ignored: no message is sent to the handler.
			}
    	}
    	
    	/**
    	 * Sends a message about the server processing to the handler.
    	 * 
    	 * @param obj
    	 * 		The message to send to the handler.
    	 */
    	protected void sendRequestFailed (String obj) {
    		Message msg = handler.obtainMessage();
			msg.arg1 = MSG_ID_ERROR;
			msg.obj = obj;
			handler.sendMessage(msg);    		
    	}
    	
    	/**
    	 * Sends a message about the server processing to the handler.
    	 * 
    	 * @param obj
    	 * 		The message to send to the handler.
    	 */
    	protected void sendRequestSucceeded(String obj) {
			Message msg = handler.obtainMessage();
			msg.arg1 = MSG_ID_SUCCESS;			
			msg.obj = obj;
			handler.sendMessage(msg);    		
    	}
    }
    
    
    /**********************************************************************************
     *                        PFCommunicationThreadHandler
     **********************************************************************************/

    /**
     * This class handles messages send by PFCommunicationThread about the server 
     * processing.
     * 
     */
    protected class PFCommunicationThreadHandler extends Handler {
  		protected String requestID = "";  		
  		// The time when this object was created. 
  		protected long startTime = 0;
  		// How long after creation the server is polled again while it responds
  		// with "NOT_FOUND", in milliseconds.
  		protected long acceptablePeriod = 60000;
  		
  		
  		/**
  		 * Constructor.
  		 * 
  		 * @param requestID
  		 * 		this is used to poll the server for the payment status
  		 */
  		public PFCommunicationThreadHandler(String requestID) {
  			this.requestID = requestID;
  			// The start time is in milliseconds since the epoch, the same unit as
  			// acceptablePeriod.
  			startTime = (new Date()).getTime();
  		}
  		
  		/*
  		 * (non-Javadoc)
  		 * @see android.os.Handler#handleMessage(android.os.Message)
  		 */
  		public void handleMessage(Message msg){
  			// arg1 carries the kind of result and obj its payload. Values other than the two
  			// thread constants are ignored.
  			int msgId = msg.arg1;
  			switch (msgId) 
  			{
  			case PFCommunicationThread.MSG_ID_ERROR:
  				handleError(msg);
  				break;
  			case PFCommunicationThread.MSG_ID_SUCCESS:
  				handleSuccess(msg);
  				break;
  			}
  		}
  		
  		/**
  		 * Handles positive server response.
  		 * 
  		 * @param msg
  		 * 		contains the server response.
  		 */
  	    protected void handleSuccess(Message msg) {
  	    	String responseString = (String)msg.obj;

  	    	if (responseString.equals("NOT_FOUND")) {
  	    		// Check whether the acceptable period is passed.
  	    		if (((new Date()).getTime() - startTime) < acceptablePeriod) {
  	    			// Check the pay status again.
  	    			pfCommunicationThread = new PFCommunicationThread(requestID, this);
  	    			pfCommunicationThread.start();  	    			
  	    		}
  	    		else {
  	    			// Give up waiting for the payment status.
  	    			progressDialog.dismiss();
  	    		}
  	    	}
  	    	else {
  	    		// Any other successful response is read as "userId~password": element 0 fills the
  	    		// user field and element 1 the password field. The credentials are then registered
  	    		// as if the user had typed them.
  	    		String[] splittedResponse = responseString.split("~");
  	    		
  	    		// The user id
  	            userEditText.setText(splittedResponse[0]);
  	            
  	    		// The password.
  	            passEditText.setText(splittedResponse[1]);
  	            
  	            // We want a user id and password.
  	            showUserCredentialsDialog = true;
  	            // The polling dialog closes, as registerUser shows its own.
  	            progressDialog.dismiss();
  	            registerUser();
  	    	}
  	    }

  	    /**
  	     * Handles error server response.
  	     * 
  	     * @param msg
  	     * 		contains the server response.
  	     */
  	    protected void handleError(Message msg) {
  	    }
  	    
  	    // Getters and setters.
  	    /**
  	     * Returns how long after this object was created the server is polled again
  	     * while it responds with NOT_FOUND.
  	     * 
  	     * @return the acceptable time period in milliseconds.
  	     */
  		public long getAcceptablePeriod() {
  			return acceptablePeriod;
  		}
  	
  	    /**
  	     * Sets how long after this object was created the server is polled again
  	     * while it responds with NOT_FOUND.
  	     * 
  	     * @param acceptablePeriod
  	     * 		the acceptable time period in milliseconds.
  	     */
  		public void setAcceptablePeriod(long acceptablePeriod) {
  			this.acceptablePeriod = acceptablePeriod;
  		}    
    }    
}
