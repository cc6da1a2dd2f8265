/*
 * Counts app starts to decide when the user may be asked for feedback, and saves that state to
 * FeedbackStatistics.ser in the global DataStorage. instance creates one shared object, whose
 * constructor loads the saved fields. incrementStartCount and setNeverRequest change the state and
 * save it at once, and mayRequestFeedback reads it.
 */
package ch.walter.exam.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class FeedbackStatistics implements Serializable
{
	protected static final long serialVersionUID = 1;
	protected static FeedbackStatistics instance;

	/**
	 * 432000000 ms is 5 days (5 × 86400000).
	 */
	protected static final long MS_BEFORE_FEEDBACK_REQUEST = 432000000;
	protected static final byte STARTS_BEFORE_FEEDBACK_REQUEST = 5;

	protected long firstStartTime;
	protected boolean neverRequest;
	/**
	 * A byte: it stops at 127, since a further increment would wrap it negative.
	 */
	protected byte startCount;

	protected FeedbackStatistics(Context context)
	{
		super();
		this.firstStartTime = 0;
		this.neverRequest = false;
		this.startCount = 0;
		// The defaults set above stay when no readable file exists.
		this.load(context);
	}

	public static FeedbackStatistics instance(Context context)
	{
		if (FeedbackStatistics.instance == null)
		{
			FeedbackStatistics.instance = new FeedbackStatistics(context);
		}
		return FeedbackStatistics.instance;
	}

	public void incrementStartCount(Context context)
	{
		// Only the first counted start records the time that the five-day wait is measured from.
		if (this.startCount == 0)
			this.firstStartTime = new Date().getTime();
		if (this.startCount < Byte.MAX_VALUE)
			this.startCount++;

		this.save(context);
	}

	public void setNeverRequest(Context context, boolean value)
	{
		this.neverRequest = value;
		this.save(context);
	}

	public boolean mayRequestFeedback()
	{
		// Example: five starts, the first of them six days ago, with neverRequest false gives
		// true; the same starts within four days give false.
		return (this.neverRequest == false) && (this.startCount >= FeedbackStatistics.STARTS_BEFORE_FEEDBACK_REQUEST) && ((new Date().getTime() - this.firstStartTime) > FeedbackStatistics.MS_BEFORE_FEEDBACK_REQUEST);
	}

	protected void load(Context context)
	{
		try (FileInputStream fis = DataStorage.getGlobalDataStorage().openFileInput(context, "FeedbackStatistics.ser"))
		{
			ObjectInputStream ois = new ObjectInputStream(fis);
			FeedbackStatistics fs = (FeedbackStatistics) ois.readObject();
			ois.close();

			// Fields are copied into this object, since a constructor cannot swap itself for the
			// object it read.
			this.firstStartTime = fs.firstStartTime;
			this.neverRequest = fs.neverRequest;
			this.startCount = fs.startCount;
		}
		catch (IOException | ClassNotFoundException e)
		{
		}
	}

	protected void save(Context context)
	{
		try (FileOutputStream fos = DataStorage.getGlobalDataStorage().openFileOutput(context, "FeedbackStatistics.ser"))
		{
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
		}
		catch (IOException e)
		{
		}
	}
}
