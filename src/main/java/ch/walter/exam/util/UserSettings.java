/*
 * Keeps a user's ID, password, chosen exam and last update time, saved as UserSettings.ser in the
 * exam DataStorage. Builder either reads that file, falling back to empty defaults when it is
 * absent or unreadable, or builds a new object from UserCredentials for one exam. saveUserSettings
 * writes the object back and ignores errors. isExpired compares the last update time with a day
 * count the caller chooses.
 */
package ch.walter.exam.util;

import android.content.Context;

import ch.walter.authentication.UserCredentials;
import ch.walter.authentication.UserCredentialsExam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class UserSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static class Builder
	{
		private static final String fileName = "UserSettings.ser";

		public static UserSettings createUserSettings(Context context)
		{
			UserSettings res = null;
			if (DataStorage.getExamDataStorage().fileExists(context, Builder.fileName))
			{
				try (FileInputStream fis = DataStorage.getExamDataStorage().openFileInput(context, Builder.fileName))
				{
					ObjectInputStream ois = new ObjectInputStream(fis);
					res = (UserSettings) ois.readObject();
					ois.close();
				}
				catch (Exception e)
				{
					res = new UserSettings();
				}
			}
			else
				res = new UserSettings();
			return res;
		}

		public static UserSettings createUserSettings(String examName, UserCredentials user)
		{
			UserSettings res = new UserSettings();

			res.lastUpdateDate = new Date();
			res.password = user.getPassword();
			res.userId = user.getUserId();
			// Takes the first exam whose name matches ignoring case; if none matches, exam stays
			// null.
			for (UserCredentialsExam ucExam : user.getExamsList())
			{
				if (ucExam.getName().equalsIgnoreCase(examName))
				{
					res.exam = ucExam;
					break;
				}
			}
			return res;
		}

		public static void deleteAllUserSettings(Context context)
		{
			// Searches every folder beside the exam storage folder, not only the current one, and
			// only the top-level files of each.
			File[] folderList = DataStorage.getExamDataStorage().getFolderList(context);
			for (File folder : folderList)
			{
				File[] sourceFiles = folder.listFiles(new FilenameFilter()
				{
					@Override
					public boolean accept(File dir, String name)
					{
						// Matches names such as UserSettings.ser or UserSettings_old.ser.
						if (name.startsWith("UserSettings") && name.endsWith(".ser"))
							return true;
						return false;
					}
				});
				for (File sourceFile : sourceFiles)
				{
					sourceFile.delete();
				}
			}
		}

		public static void deleteUserSettings(Context context)
		{
			// Removes only the file in the current exam storage folder.
			DataStorage.getExamDataStorage().deleteFile(context, UserSettings.Builder.fileName);
		}

		public static boolean savedDataExists(Context context)
		{
			return DataStorage.getExamDataStorage().fileExists(context, UserSettings.Builder.fileName);
		}

		public static void saveUserSettings(Context context, UserSettings userSettings)
		{
			try (FileOutputStream fos = DataStorage.getExamDataStorage().openFileOutput(context, UserSettings.Builder.fileName))
			{
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(userSettings);
				oos.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	protected UserCredentialsExam exam;
	protected Date lastUpdateDate;
	protected String password;
	protected String userId;

	protected UserSettings()
	{
		// Empty strings and a null exam are the defaults when no saved file can be read.
		this.lastUpdateDate = new Date();
		this.password = "";
		this.userId = "";
	}

	public boolean isExpired(int expDays)
	{
		// expDays + 1 adds one day of grace: with expDays 30 and an update at noon on day 0, the
		// settings expire after noon on day 31. The 24L makes the product a long, so large day
		// counts do not overflow int.
		Date expDate = new Date(this.lastUpdateDate.getTime() + (expDays + 1) * 24L * 60 * 60 * 1000);
		Date date = new Date();
		return date.after(expDate);
	}

	public UserCredentialsExam getExam()
	{
		return this.exam;
	}

	public Date getLastUpdateDate()
	{
		return this.lastUpdateDate;
	}

	public String getPassword()
	{
		return this.password;
	}

	public String getUserId()
	{
		return this.userId;
	}
}
