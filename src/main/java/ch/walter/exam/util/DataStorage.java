/*
 * Resolves file paths inside a private app directory named by storageFolderName, and reads, writes
 * and deletes files there, mostly as Java-serialized objects. There are two lazily created
 * instances, one from getExamDataStorage and one from getGlobalDataStorage; both start with the
 * folder name GlobalData until setFolderName changes it. Each method resolves its path afresh
 * through Context.getDir, which creates the folder when it is missing. Overloads without a Context
 * argument use the static context, so setContext must run before them.
 */
package ch.walter.exam.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DataStorage
{
	/**
	 * Implemented by objects passed to save, which writes each one under the file name it returns;
	 * the object must also be Serializable, or writing throws NotSerializableException.
	 */
	public static interface Storable
	{
		public String getStorageFileName();
	}

	protected static Context context;

	protected static DataStorage examDataStorage = null;
	protected static DataStorage globalDataStorage = null;

	/**
	 * Held per instance, so renaming one instance's folder leaves the other instance unchanged.
	 */
	protected String storageFolderName = "GlobalData";

	protected DataStorage()
	{
	}

	public static DataStorage getExamDataStorage()
	{
		if (DataStorage.examDataStorage == null)
		{
			DataStorage.examDataStorage = new DataStorage();
		}

		return DataStorage.examDataStorage;
	}

	public static DataStorage getGlobalDataStorage()
	{
		if (DataStorage.globalDataStorage == null)
		{
			DataStorage.globalDataStorage = new DataStorage();
		}

		return DataStorage.globalDataStorage;
	}

	public static void setContext(Context context)
	{
		DataStorage.context = context;
	}

	public void deleteAllFiles(Context context)
	{
		// getDir creates the folder if it is missing; MODE_PRIVATE makes it private to the app. Only the
		// folder's contents are removed, not the folder itself.
		File dir = context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		for (File f : dir.listFiles())
		{
			// Subfolders are removed recursively with their contents, and plain files one by one.
			if (f.isDirectory())
			{
				DataStorage.deleteFolder(f);
			}
			else
			{
				f.delete();
			}
		}
	}

	public void deleteFile(Context context, String filePath)
	{
		File dir = context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		File examFile = new File(dir, filePath);
		// The boolean result is ignored, so deleting a missing file silently does nothing.
		examFile.delete();
	}

	public void deleteFolder(Context context, String folderPath)
	{
		File dir = context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		File f = new File(dir, folderPath);
		// Checked first because the recursive helper lists the folder's children.
		if (f.exists())
		{
			DataStorage.deleteFolder(f);
		}
	}

	public Object deserialize(Context context, String filePath) throws ClassNotFoundException, IOException
	{
		try (FileInputStream fis = this.openFileInput(context, filePath))
		{
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The caller must cast the result; a class missing at runtime raises
			// ClassNotFoundException.
			Object res = ois.readObject();
			// Closing ois also closes fis; the second close from the try block has no effect on an
			// already closed stream.
			ois.close();
			return res;
		}
	}

	public boolean fileExists(String filePath)
	{
		// Uses the static context from setContext, unlike the overload below.
		File dir = DataStorage.context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		File userDataFile = new File(dir, filePath);
		return userDataFile.exists();
	}

	public boolean fileExists(Context context, String filePath)
	{
		File dir = context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		File userDataFile = new File(dir, filePath);
		return userDataFile.exists();
	}

	public String getAbsoluteFolderPath(Context context)
	{
		File dir = context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		return dir.getAbsolutePath();
	}

	public String getCanonicalFolderPath(Context context) throws IOException
	{
		File dir = context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		return dir.getCanonicalPath();
	}

	public String getAbsolutePath(Context context, String filePath)
	{
		File dir = context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		File userDataFile = new File(dir, filePath);
		return userDataFile.getAbsolutePath();
	}

	public String getCanonicalPath(Context context, String filePath) throws IOException
	{
		File dir = context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		File userDataFile = new File(dir, filePath);
		return userDataFile.getCanonicalPath();
	}

	public File[] getFolderList(Context context)
	{
		File dir = context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		// Lists the directories in the parent of the storage folder, so the result includes the
		// storage folder itself and its sibling folders, but not its subfolders.
		return dir.getParentFile().listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				File f = new File(dir, name);
				return f.isDirectory();
			}
		});
	}

	public Object load(String filePath) throws ClassNotFoundException, IOException
	{
		// Same as deserialize, but with the static context.
		try (FileInputStream fis = this.openFileInput(DataStorage.context, filePath))
		{
			ObjectInputStream ois = new ObjectInputStream(fis);
			Object res = ois.readObject();
			ois.close();
			return res;
		}
	}

	public FileInputStream openFileInput(String filePath) throws FileNotFoundException
	{
		File dir = DataStorage.context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		File file = new File(dir, filePath);
		return new FileInputStream(file);
	}

	public FileInputStream openFileInput(Context context, String filePath) throws FileNotFoundException
	{
		File dir = context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		File file = new File(dir, filePath);
		return new FileInputStream(file);
	}

	public FileOutputStream openFileOutput(Context context, String filePath) throws FileNotFoundException
	{
		File dir = context.getDir(this.storageFolderName, Context.MODE_PRIVATE);
		File file = new File(dir, filePath);
		File parent = file.getParentFile();
		// Creates any missing parent folders, so filePath may contain subfolders, such as
		// a/b/file.ser.
		parent.mkdirs();
		// Opening the stream truncates an existing file.
		return new FileOutputStream(file);
	}

	public void save(Storable item) throws IOException
	{
		try (FileOutputStream fos = this.openFileOutput(DataStorage.context, item.getStorageFileName()))
		{
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(item);
			oos.close();
		}

	}

	public void serialize(Context context, String filePath, Serializable item) throws FileNotFoundException, IOException
	{
		try (FileOutputStream fos = this.openFileOutput(context, filePath))
		{
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(item);
			oos.close();
		}

	}

	public String getFolderName()
	{
		return this.storageFolderName;
	}

	public void setFolderName(String name)
	{
		this.storageFolderName = name;
	}

	/**
	 * Depth-first: each child is emptied before it is deleted and the folder goes last, because
	 * File.delete only removes empty directories.
	 */
	private static void deleteFolder(File folder)
	{
		for (File f : folder.listFiles())
		{
			if (f.isDirectory())
			{
				DataStorage.deleteFolder(f);
			}
			// For a subfolder the recursive call has already removed it, so this delete just
			// returns false.
			f.delete();
		}
		folder.delete();
	}
}
