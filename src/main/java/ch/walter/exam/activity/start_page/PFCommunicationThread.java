/*
 * Background thread that queries the payment-result URL from Config for one order and posts the
 * outcome to a Handler. run builds the URL with an orderID query parameter, reads the whole
 * response body into a string and disconnects. It then sends a message whose arg1 is
 * MSG_ID_SUCCESS or MSG_ID_ERROR, with the body or an error text in obj. The receiving handler
 * tells the two cases apart by arg1.
 */
package ch.walter.exam.activity.start_page;

import android.os.Handler;
import android.os.Message;

import ch.walter.exam.util.Config;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PFCommunicationThread extends Thread {

	public static final int MSG_ID_ERROR = 0;
	public static final int MSG_ID_SUCCESS = 1;

	/**
	 * Read once when the thread object is constructed, so a later Config change does not affect a
	 * running request.
	 */
	protected final String serverURL = Config.getPfPaymentResultURL();

	protected String requesID;
	
	protected Handler handler;
	
	public PFCommunicationThread(String requesID, Handler handler){
		this.requesID = requesID;
		this.handler = handler;
	}
	
	@Override
	public void run(){
        try {
            // For example, a requesID of "42" gives serverURL + "?orderID=42". The ID is appended
            // exactly as given.
            String urlStr = serverURL + "?orderID=" + requesID;            
            URL url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();         
            byte[] buffer = new byte[1024];
            StringBuilder result = new StringBuilder();
            // Reads the body in chunks of up to 1024 bytes until read returns -1. Each chunk is
            // decoded with the platform default charset.
            try (BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream())) {
                int n = in.read(buffer);
                while (n >= 0) {
                	result.append(new String(buffer, 0, n));
                	n = in.read(buffer);
                }
            } finally {
                urlConnection.disconnect();
            }
            // The success message is sent only after the whole body has been read and the
            // connection closed.
            this.sendRequestSucceeded(result.toString());
        } catch (MalformedURLException e){
        } catch (IOException e) {
        	// Only an IOException reports an error to the handler. A malformed URL or any other
        	// exception ends the thread without sending a message.
        	this.sendRequestFailed("Verbindung fehlgeschlagen");
		} catch (Exception e) {
        }
    }

	protected void sendRequestFailed(String errorMessage){
		Message message = handler.obtainMessage();
		message.arg1 = MSG_ID_ERROR;
		message.obj = errorMessage;
		handler.sendMessage(message);
	}
	
	protected void sendRequestSucceeded(String result){
		Message message = handler.obtainMessage();
		message.arg1 = MSG_ID_SUCCESS;
		message.obj = result;
		handler.sendMessage(message);
	}

}
