/*
 * Sends account requests to a fixed authentication server as HTTP GET query strings and hands back
 * the parsed reply. Each send method URL-encodes its arguments into a query for one mode and
 * starts a new CommunicationThread. That thread downloads the response body into a fixed file
 * through DataStorage, then posts a success or error Message. CommunicationThreadHandler gets that
 * Message on the thread that built this object, reads the file back, parses it as XML into
 * UserCredentials and calls the delegate. The file must be fully written before the success
 * Message is posted.
 */
package ch.walter.authentication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ch.walter.exam.util.DataStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AuthenticationServer {

	/**
	 * Base address; every request appends ?mode=<operation> and its parameters to it.
	 */
	final protected String serverURL = "http://authentication.example/ExamLDAPIAM/LDAPIAMServer";
	/**
	 * Text passed to the delegate when the download fails with an IOException. The worker reads it
	 * at failure time, so a change through the setter also affects requests still running.
	 */
	protected String connectionFailedMessage = "Connection failed";
	
	/**
	 * Holds only the most recently started thread; each send call replaces it while earlier
	 * threads keep running.
	 */
	protected CommunicationThread communicationThread;
	protected CommunicationThreadHandler handler;

	protected Context context;
	
	protected AuthenticationServerDelegate delegate;
	
	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so this must run
	 * on a thread that has one, usually the main thread. Every delegate callback then arrives on
	 * that thread.
	 */
	public AuthenticationServer(Context context, AuthenticationServerDelegate authenticationServerDelegate) {
		
		this.context = context;
		this.delegate = authenticationServerDelegate;
		
		this.handler = new CommunicationThreadHandler();
		
	}
	
	/**
	 * Builds a CreateUserCredentials query: the encoded fields come first, then one til pair per
	 * list entry in list order, so an empty list adds none.
	 */
	public void sendCreateUserCredentials(String examName, String deviceId, String deviceModel, String deviceOS, String subscriptionCode, String eMail, ArrayList<String> subscribedModulesList) {
		
		try {
			StringBuffer requestStringBuffer = new StringBuffer(serverURL);
			requestStringBuffer.append("?mode=CreateUserCredentials");
			requestStringBuffer.append("&examId=");
			// UTF-8 form encoding turns a space into + and reserved characters into %XX. A null
			// argument throws here and the exception is swallowed below, so no request starts and
			// the delegate is never called.
			requestStringBuffer.append(URLEncoder.encode(examName, "UTF-8"));
			requestStringBuffer.append("&deviceId=");
			requestStringBuffer.append(URLEncoder.encode(deviceId, "UTF-8"));
			requestStringBuffer.append("&deviceModel=");
			requestStringBuffer.append(URLEncoder.encode(deviceModel, "UTF-8"));
			requestStringBuffer.append("&deviceOS=");
			requestStringBuffer.append(URLEncoder.encode(deviceOS, "UTF-8"));
			requestStringBuffer.append("&payKey=");
			requestStringBuffer.append(URLEncoder.encode(subscriptionCode, "UTF-8"));
			requestStringBuffer.append("&eMailAddress=");
			requestStringBuffer.append(URLEncoder.encode(eMail, "UTF-8"));
			Iterator<String> til = subscribedModulesList.iterator();
			while (til.hasNext()) {
				requestStringBuffer.append("&til=");
				requestStringBuffer.append(til.next());
			}
			String requestString = requestStringBuffer.toString();
			communicationThread = new CommunicationThread(requestString, handler);
			communicationThread.start();
		} catch (Exception e) {
		}
		
	}

	/**
	 * Sends user id, password and exam name in one GetUserCredentials query; the reply is parsed
	 * like every other reply.
	 */
	public void sendGetUserCredentials(String examName, String userId, String passwd) {
		
		try {
			String requestString = serverURL + "?mode=GetUserCredentials&userId=" + URLEncoder.encode(userId, "UTF-8") + "&pass=" + URLEncoder.encode(passwd, "UTF-8") + "&examId=" + URLEncoder.encode(examName, "UTF-8");
			communicationThread = new CommunicationThread(requestString, handler);
			communicationThread.start();
		} catch (Exception e) {
		}
		
	}

	public void sendPayPalMail(String eMailAddress) {
		
		try {
			String requestString = serverURL + "?mode=SendPayPalMail&emailAddress=" + URLEncoder.encode(eMailAddress, "UTF-8");
			communicationThread = new CommunicationThread(requestString, handler);
			communicationThread.start();
		} catch (Exception e) {
		}
		
	}

	/**
	 * Same layout as the create request, but with mode RegisterUser and with language, user id and
	 * password in place of payKey, e-mail and the til pairs.
	 */
	public void sendRegisterUser(String examName, String deviceId, String deviceModel, String deviceOS, String languageId, String userId, String passwd) {

		try {
			StringBuffer requestStringBuffer = new StringBuffer(serverURL);
			requestStringBuffer.append("?mode=RegisterUser");
			requestStringBuffer.append("&examId=");
			requestStringBuffer.append(URLEncoder.encode(examName, "UTF-8"));
			requestStringBuffer.append("&deviceId=");
			requestStringBuffer.append(URLEncoder.encode(deviceId, "UTF-8"));
			requestStringBuffer.append("&deviceModel=");
			requestStringBuffer.append(URLEncoder.encode(deviceModel, "UTF-8"));
			requestStringBuffer.append("&deviceOS=");
			requestStringBuffer.append(URLEncoder.encode(deviceOS, "UTF-8"));
			requestStringBuffer.append("&lang=");
			requestStringBuffer.append(URLEncoder.encode(languageId, "UTF-8"));
			requestStringBuffer.append("&userId=");
			requestStringBuffer.append(URLEncoder.encode(userId, "UTF-8"));
			requestStringBuffer.append("&pass=");
			requestStringBuffer.append(URLEncoder.encode(passwd, "UTF-8"));

			String requestString = requestStringBuffer.toString();
			communicationThread = new CommunicationThread(requestString, handler);
			communicationThread.start();

		} catch (Exception e) {
		}
		
	}

	public void sendRemoveDeviceId(String userId, String examName) {

		try {
			// This mode names the exam with the key exam, not examId as the create and register
			// requests do.
			String requestString = serverURL + "?mode=RemoveDeviceId&userId=" + URLEncoder.encode(userId, "UTF-8") + "&exam=" + URLEncoder.encode(examName, "UTF-8");
			communicationThread = new CommunicationThread(requestString, handler);
			communicationThread.start();
		} catch (Exception e) {
		}

	}

	public void sendSetDeviceId(String userId, String examName, String deviceId, String deviceModel, String deviceOS) {

		try {
			String requestString = serverURL + "?mode=SetDeviceId&userId=" + URLEncoder.encode(userId, "UTF-8") + "&exam=" + URLEncoder.encode(examName, "UTF-8") + "&deviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&deviceModel=" + URLEncoder.encode(deviceModel, "UTF-8") + "&deviceOS=" + URLEncoder.encode(deviceOS, "UTF-8");
			communicationThread = new CommunicationThread(requestString, handler);
			communicationThread.start();
		} catch (Exception e) {
		}

	}

	public void sendSetSubscriptionStartTime(String userId, String examName, String examModuleName) {
		
		try {
			// Exam and module go under examName and examModuleName, keys no other request here
			// uses.
			String requestString = serverURL + "?mode=SetSubscriptionStartTime&userId=" + URLEncoder.encode(userId, "UTF-8") + "&examName=" + URLEncoder.encode(examName, "UTF-8") + "&examModuleName=" + URLEncoder.encode(examModuleName, "UTF-8");
			communicationThread = new CommunicationThread(requestString, handler);
			communicationThread.start();
		} catch (Exception e) {
		}
		
	}

	public void sendUnregisterUser(String examName, String userId) {

		try {
			StringBuffer requestStringBuffer = new StringBuffer(serverURL);
			requestStringBuffer.append("?mode=UnregisterUser");
			requestStringBuffer.append("&examId=");
			requestStringBuffer.append(URLEncoder.encode(examName, "UTF-8"));
			requestStringBuffer.append("&userId=");
			requestStringBuffer.append(URLEncoder.encode(userId, "UTF-8"));

			String requestString = requestStringBuffer.toString();
			communicationThread = new CommunicationThread(requestString, handler);
			communicationThread.start();

		} catch (Exception e) {
		}

	}

	/**
	 * Mirrors sendCreateUserCredentials with mode UpdateUserCredentials, plus a userID pair placed
	 * after the e-mail and before the til pairs.
	 */
	public void sendUpdateUserCredentials(String userID, String examId, String deviceId, String deviceModel, String deviceOS, String subscriptionCode, String eMail, ArrayList<String> subscribedModulesList) {

		try {
			StringBuffer requestStringBuffer = new StringBuffer(serverURL);
			requestStringBuffer.append("?mode=UpdateUserCredentials");
			requestStringBuffer.append("&examId=");
			requestStringBuffer.append(URLEncoder.encode(examId, "UTF-8"));
			requestStringBuffer.append("&deviceId=");
			requestStringBuffer.append(URLEncoder.encode(deviceId, "UTF-8"));
			requestStringBuffer.append("&deviceModel=");
			requestStringBuffer.append(URLEncoder.encode(deviceModel, "UTF-8"));
			requestStringBuffer.append("&deviceOS=");
			requestStringBuffer.append(URLEncoder.encode(deviceOS, "UTF-8"));
			requestStringBuffer.append("&payKey=");
			requestStringBuffer.append(URLEncoder.encode(subscriptionCode, "UTF-8"));
			requestStringBuffer.append("&eMailAddress=");
			requestStringBuffer.append(URLEncoder.encode(eMail, "UTF-8"));
			requestStringBuffer.append("&userID=");
			requestStringBuffer.append(userID);
			Iterator<String> til = subscribedModulesList.iterator();
			while (til.hasNext()) {
				requestStringBuffer.append("&til=");
				requestStringBuffer.append(til.next());
			}
			String requestString = requestStringBuffer.toString();
			communicationThread = new CommunicationThread(requestString, handler);
			communicationThread.start();
		} catch (Exception e) {
		}

	}
	
	/**
	 * Inner and not static, so it reads the outer context and connectionFailedMessage. Each
	 * instance performs one request and posts at most one Message.
	 */
	protected class CommunicationThread extends Thread {
		
		protected String requestURL;
		protected Handler handler;
		
		/**
		 * Every request writes to this same file, replacing the previous reply, and handleSuccess
		 * reads it back by this name.
		 */
		public static final String responseFileName = "LDAPServerResponse.temp";

		/**
		 * Carried in Message.arg1 to tell the handler which branch to run.
		 */
		public static final int MSG_ID_ERROR = 0;
		public static final int MSG_ID_SUCCESS = 1;
		
		public CommunicationThread(String requestURL, Handler handler) {
			
			this.handler = handler;
			this.requestURL = requestURL;
			
		}
		
		/**
		 * Opens the connection, copies the body to the response file, disconnects, then posts
		 * success. Posting comes after the try-with-resources, so the buffered output is flushed
		 * and the file is closed before the handler reads it.
		 */
		public void run() {
			
			try {
				
				URL url = new URL(requestURL);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

				byte[] buffer = new byte[1024];

				try (FileOutputStream fileOut = DataStorage.getGlobalDataStorage().openFileOutput(context, responseFileName);
						BufferedOutputStream bufout = new BufferedOutputStream(fileOut);
						InputStream urlinput = urlConnection.getInputStream();
						BufferedInputStream bufin = new BufferedInputStream(urlinput)) {
				
					// read returns -1 at end of stream; e.g. a 2500-byte body is copied as 1024,
					// 1024 and 452 bytes, then -1 ends the loop.
					int nr_of_bytes_read = bufin.read(buffer);
					while (nr_of_bytes_read >= 0) {
						bufout.write(buffer, 0, nr_of_bytes_read);
						nr_of_bytes_read = bufin.read(buffer);
					}
				} finally {
					// Runs whether the copy succeeded or threw, after the streams above have been
					// closed.
					urlConnection.disconnect();
				}

				sendRequestSucceeded();
				
			} catch (MalformedURLException e) {
			} catch (IOException ioe) {
				// MalformedURLException is a subclass of IOException but is caught first. Only
				// other I/O failures, such as an unreachable server or an HTTP error status,
				// report connectionFailedMessage, and other exceptions post no Message.
				sendRequestFailed(connectionFailedMessage);
			} catch (Exception e) {
			}

		}

		protected void sendRequestFailed(String message) {

			// obtainMessage reuses a pooled Message already targeted at this handler; arg1 carries
			// the result code and obj the text.
			Message handlerMessage = handler.obtainMessage();
			handlerMessage.arg1 = MSG_ID_ERROR;
			handlerMessage.obj = message;
			this.handler.sendMessage(handlerMessage);

		}

		protected void sendRequestSucceeded() {

			Message handlerMessage = handler.obtainMessage();
			handlerMessage.arg1 = MSG_ID_SUCCESS;
			this.handler.sendMessage(handlerMessage);

		}
		
	}

	protected class CommunicationThreadHandler extends Handler {
		
		public void handleMessage(Message msg) {
			
			// A value of arg1 other than the two codes is ignored.
			switch (msg.arg1) {
			case CommunicationThread.MSG_ID_ERROR:
				handleError(msg);
				break;
			case CommunicationThread.MSG_ID_SUCCESS:
				handleSuccess(msg);
				break;
			}
			
		}
		
		protected void handleError(Message message) {
			
			String messageText = (String)message.obj;
			
			delegate.authenticationSeverErrorReceived(messageText);
			
		}
		
		/**
		 * Reads back the file the worker just wrote. A failure to open or close it is reported as
		 * a storage error, while a parse or construction failure is reported as invalid data.
		 */
		protected void handleSuccess(Message message) {
			
			try {
				InputStream ims = DataStorage.getGlobalDataStorage().openFileInput(context, CommunicationThread.responseFileName);
				try {
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					// Do not resolve external entities in the server response; ignored where the parser lacks the features
					try {
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException pce) {
					}
					DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
					Document nDocument = docBuilder.parse(ims);
					// Only the first UserCredentials element is used. With none, item(0) is null,
					// the constructor throws, and the delegate gets the invalid-data message.
					NodeList nodes = nDocument.getElementsByTagName("UserCredentials");
					Node userCredentialsNode = nodes.item(0);
					UserCredentials userCredentials = new UserCredentials(userCredentialsNode);
					delegate.userCredentialsReceived(userCredentials);
				} catch (Exception e) {
					delegate.authenticationSeverErrorReceived("The server sent invalid data.");
				}
				ims.close();
			} catch (IOException ioe) {
				delegate.authenticationSeverErrorReceived("Data could not be saved.");
			}
			
		}
		
	}
	
	public String getConnectionFailedMessage() {
		return connectionFailedMessage;
	}

	public void setConnectionFailedMessage(String connectionFailedMessage) {
		this.connectionFailedMessage = connectionFailedMessage;
	}
}
