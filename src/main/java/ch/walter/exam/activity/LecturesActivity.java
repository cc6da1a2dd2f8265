/*
 * Hosts the lecture screens and hands their state to a LecturesActivityController. onCreate
 * creates the controller with the topic list file name from the launching intent and this
 * activity's private preferences. The activity keeps no state of its own. On save and on stop it
 * asks the controller to write into a preferences editor and commits it, and on create and restore
 * it asks the controller to read the same preferences back. DataStorage is given the application
 * context on create and again whenever a child activity returns a result.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import ch.walter.exam.activity.lectures.LecturesActivityController;
import ch.walter.exam.util.DataStorage;

public class LecturesActivity extends Activity
{

	//--------------------------------------------------------------------------------------------------
	//------------------------------------------- listener ---------------------------------------------
	//--------------------------------------------------------------------------------------------------
	public interface Listener
	{
		/**
		 * Called by the activity at its lifecycle points, with preferences private to this
		 * activity class.
		 */
		public void onSaveActivityInstanceState(
				SharedPreferences.Editor ed);

		public void onStopActivity();

		public void onRestoreActivityInstanceState(
				SharedPreferences prefs);

	}

	//------------------------------------------------------------------------------------------
	//------------------------------------------- vars ------------------------------------------
	//------------------------------------------------------------------------------------------
	private Listener listener;

	//--------------------------------------------------------------------------------------------
	//------------------------------------------- methods --------------------------------------------
	//--------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the storage context is refreshed; the request code and result are not examined.
		DataStorage.setContext(getApplicationContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DataStorage.setContext(getApplicationContext());

		// MODE_PRIVATE keeps the file private, and it is specific to this activity class.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		String topicListFileName = getIntent().getStringExtra("LECTURE_TOPIC_LIST_FILE_NAME");

		// The listener must be set here, before any later lifecycle callback uses it. Restoring
		// right away loads state saved in an earlier session even on a fresh start.
		listener = new LecturesActivityController(this, topicListFileName, prefs);
		listener.onRestoreActivityInstanceState(prefs);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// State is read back from preferences, not from the Bundle.
		listener.onRestoreActivityInstanceState(prefs);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
		listener.onSaveActivityInstanceState(ed);

		// commit writes synchronously, so the state is on disk when this returns.
		ed.commit();

	}

	@Override
	public void onStop()
	{
		super.onStop();

		SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
		listener.onSaveActivityInstanceState(ed);

		ed.commit();
		// State is saved and committed before the controller is told to stop.
		listener.onStopActivity();
	}

}
