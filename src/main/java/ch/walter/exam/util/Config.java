/*
 * Holds app-wide settings in one lazily created Config object and offers device and locale helpers
 * as static methods. getConfig creates the object on first use, and its constructor also fills the
 * static exam ID lists. load then replaces the object with one read from config.ser in the global
 * DataStorage, and save writes the current one back. Only the instance fields textSize, language
 * and examLanguage are serialized; static state such as the Context and the cached unique ID lives
 * only in memory. setContext must run before getLanguageCode or getResString, which read the
 * static Context.
 */
package ch.walter.exam.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/************************************************************************************
 *
 * Config.java - Application configuration
 * 
 ***********************************************************************************/

public class Config implements Serializable
{
	protected static final long serialVersionUID = 1;
	/**
	 * Set through setContext; getLanguageCode and getResString dereference it, so they throw a
	 * NullPointerException if it was never set.
	 */
	protected static Context context;

	protected int textSize;
	protected String language;
	protected String examLanguage;
	public static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	/**
	 * Cache for getUniqueID; once it is set, later calls return it without using their Context
	 * argument.
	 */
	private static String uniqueID = null;
	public static final String PREFS_BACKUP_KEY = "prefs";

	protected static String defaultLanguage = "DE";
	public static final String examListFileName = "exam_list.ser";
	/**
	 * Static, so serialization skips these lists; each constructor run replaces them with new
	 * lists.
	 */
	protected static ArrayList<String> eDriverExamIDList;
	protected static ArrayList<String> eDriverTruckExamIDList;
	protected static ArrayList<String> eDriverTruckCZVExamIDList;

	protected static String tkExamsListURL = "http://mobile.learning.example/tk_Android_v220.xml";
	protected static String markomExamsListURL = "http://mobile.learning.example/markom_Android_v220.xml";
	protected static String applicationGooglePlayURL = "http://cs.payments.example/MobilePF/iOS/e_xam_tk/submit.jsp";
	protected static String pfPaymentResultURL = "http://cs.payments.example/MobilePF/GetPaymentResult/";

	// ***********************************************************************
	// * Single Config Object
	// ***********************************************************************
	protected static volatile Config config;

	/**
	 * Private, so getConfig is the only way to get an instance; both languages start as DE and the
	 * text size as 12.
	 */
	private Config()
	{
		eDriverExamIDList = new ArrayList<String>(3);
		eDriverExamIDList.add("e.driver_2013_DE");
		eDriverExamIDList.add("e.driver_2013_FR");
		eDriverExamIDList.add("e.driver_2013_IT");

		eDriverTruckExamIDList = new ArrayList<String>(2);
		eDriverTruckExamIDList.add("e.driver_truck_c_ce_d");
		eDriverTruckExamIDList.add("e.driver_truck_c1_d1");

		eDriverTruckCZVExamIDList = new ArrayList<String>(3);
		eDriverTruckCZVExamIDList.add("e.driver_truck_czv_gt");
		eDriverTruckCZVExamIDList.add("e.driver_truck_czv_pt");
		eDriverTruckCZVExamIDList.add("e.driver_truck_czv_arv");

		examLanguage = "DE";
		language = "DE";
		textSize = 12;
	}

	/*
	 * The Android ID, or else a random ID which is stored in shared preferences
	 */
	public static String getUniqueID(Context context) {
	  // Lookup order: the Android ID, then the ID kept in the PREF_UNIQUE_ID preferences file,
	  // then a new random UUID that is stored there.
	  if (uniqueID == null) {
	    uniqueID = Settings.Secure.getString(
	      context.getContentResolver(),
	      Settings.Secure.ANDROID_ID
	    );
	    if ( uniqueID == null) {
	      SharedPreferences sharedPrefs = context.getSharedPreferences(
		PREF_UNIQUE_ID, Context.MODE_PRIVATE
	      );
	      uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
	      if (uniqueID == null) {
		uniqueID = UUID.randomUUID().toString();
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString(PREF_UNIQUE_ID, uniqueID);
		// commit writes synchronously, so the new ID is on disk before BackupManager is told the
		// preferences changed.
		editor.commit();
		BackupManager.dataChanged(AppVersionDependentRes.getAppPackageName());
	      }
	    }
	  }
	  return uniqueID;
	}
	
	public static String getAndroidVersion()
	{
		// Example: codename REL, incremental 123 and release 10 give "Android REL 123 10".
		return "Android " + Build.VERSION.CODENAME + " " + Build.VERSION.INCREMENTAL + " " + Build.VERSION.RELEASE;
	}

	public static Config getConfig()
	{
		// Created on first call; its language is then set from defaultLanguage, so a changed
		// default applies to the new object.
		if (Config.config == null)
		{
			Config.config = new Config();
			Config.config.setLanguage(Config.defaultLanguage);
		}
		return Config.config;
	}

	public static String getDeviceName()
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix check is case-sensitive: manufacturer ABC with model "ABC X1" returns "ABC
		// X1", while manufacturer abc with model X1 gives "abc X1".
		if (model.startsWith(manufacturer))
			return model;
		else
			return manufacturer + " " + model;
	}

	public static Config load(Context context)
	{
		// Deserialization skips the constructor, so a Config is built first to fill the static
		// exam ID lists.
		Config.getConfig();
		try (FileInputStream fis = DataStorage.getGlobalDataStorage().openFileInput(context, "config.ser"))
		{
			// Any read or class error is swallowed; config then keeps its previous value.
			ObjectInputStream ois = new ObjectInputStream(fis);
			Config.config = (Config) ois.readObject();
			ois.close();
			// The stored language is replaced by defaultLanguage, so only textSize and
			// examLanguage survive a reload.
			Config.config.setLanguage(Config.defaultLanguage);
		}
		catch (IOException | ClassNotFoundException e)
		{
		}
		// Returns the loaded object, or the one built above when the file is missing or
		// unreadable.
		return Config.getConfig();
	}

	public static void save(Context context)
	{
		// I/O errors are ignored, so the caller gets no sign that a save failed.
		try (FileOutputStream fos = DataStorage.getGlobalDataStorage().openFileOutput(context, "config.ser"))
		{
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(Config.config);
			oos.flush();
			oos.close();
		}
		catch (IOException e)
		{
		}
	}

	public static String getLanguageCode()
	{
		String res = Config.getContext().getResources().getConfiguration().locale.getLanguage().toLowerCase();
		// Maps the device locale's language to a fixed tag: de to de_CH, fr to fr_CH, it to it_IT,
		// and anything else, such as es, to en_US.
		return res.equalsIgnoreCase("de") ? "de_CH" : (res.equalsIgnoreCase("fr") ? "fr_CH" : (res.equalsIgnoreCase("it") ? "it_IT" : "en_US"));
	}

	public static String getResString(int id)
	{
		return Config.context.getResources().getString(id);
	}

	public int getTextSize()
	{
		return this.textSize;
	}

	public void setTextSize(int textSize)
	{
		this.textSize = textSize;
	}

	public String getLanguage()
	{
		return this.language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public static String getDefaultLanguage()
	{
		return Config.defaultLanguage;
	}

	public static void setDefaultLanguage(String defaultLanguage)
	{
		Config.defaultLanguage = defaultLanguage;
	}

	public static Context getContext()
	{
		return Config.context;
	}

	public static void setContext(Context context)
	{
		Config.context = context;
	}

	/**
	 * Returns the shared list itself, so a caller's changes are seen by every other caller.
	 */
	public static ArrayList<String> getEDriverExamIDList()
	{
		return Config.eDriverExamIDList;
	}

	public static ArrayList<String> getEDriverTruckExamIDList()
	{
		return Config.eDriverTruckExamIDList;
	}

	public static ArrayList<String> getEDriverTruckCZVExamIDList()
	{
		return Config.eDriverTruckCZVExamIDList;
	}
	
	public static String getPfPaymentResultURL()
	{
	  return Config.pfPaymentResultURL;
	}

	public String getExamLanguage()
	{
		return this.examLanguage;
	}

	public void setExamLanguage(String examLanguage)
	{
		this.examLanguage = examLanguage;
	}
}
