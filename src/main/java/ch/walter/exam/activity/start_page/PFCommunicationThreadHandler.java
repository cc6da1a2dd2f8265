/*
 * Receives the messages posted by PFCommunicationThread and forwards successful results to the
 * start page activity. It records its own creation time. On success, it reports whether the reply
 * arrived within acceptablePeriod, together with the result string and the request ID. Messages
 * are dispatched by their arg1 value.
 */
package ch.walter.exam.activity.start_page;

import android.os.Handler;
import android.os.Message;

import ch.walter.exam.activity.StartPageActivity;

import java.util.Date;

public class PFCommunicationThreadHandler extends Handler {

	public PFCommunicationThreadHandler(String requestID, StartPageActivity mainPage) {
		this.mainPage = mainPage;
		this.requestID = requestID;
		// Timing starts when this handler is constructed, not when the thread starts.
		this.startTime = new Date().getTime();
	}

	protected StartPageActivity mainPage;

	protected String requestID = "";

	protected long startTime = 0;
	
	/**
	 * The default is 1 * 60 * 1000 = 60000 ms, which is one minute.
	 */
	protected long acceptablePeriod = 1 * 60 * 1000;
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.arg1) {
		case PFCommunicationThread.MSG_ID_ERROR:
			this.handleError(msg);
			break;
		case PFCommunicationThread.MSG_ID_SUCCESS:
			this.handleSuccess(msg);
			break;
		}
	}
	
	protected void handleSuccess(Message msg) {
		String result = (String)msg.obj;
		long endTime = new Date().getTime();
		// The comparison is strict. Starting at t, a reply at t+45000 gives true, and a reply at
		// t+60000 gives false.
		boolean inAcceptablePeriod = ((endTime-startTime) < this.acceptablePeriod);
		this.mainPage.handlePFCommunicationSuccess(result, inAcceptablePeriod, requestID);
	}

	protected void handleError(Message msg) {
		
	}
	
	public long getAcceptablePeriod() {
		return acceptablePeriod;
	}

	public void setAcceptablePeriod(long acceptablePeriod) {
		this.acceptablePeriod = acceptablePeriod;
	}
	
}
