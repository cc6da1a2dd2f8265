/*
 * Process-wide bookmark store, loaded once by sharedInstance from a serialized file and written
 * back after every added bookmark. It keeps two views: a list of the most recent bookmarks, capped
 * at 30 with the oldest dropped first, and a map from topic name to that topic's bookmarks keyed
 * by Bookmark.getKey. The file name is a static field and is not serialized. It is read only on
 * the first sharedInstance call that loads, so setting it afterwards does not reload anything.
 */
package ch.walter.exam.bookmarks;

import android.content.Context;

import ch.walter.exam.util.DataStorage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BookmarksList implements Serializable {

	private static final long serialVersionUID = 1L;

	protected static final int maxLatestBookmarksCount = 30;

	protected static BookmarksList bookmarksList = null;

	protected ArrayList<Bookmark> latestBookmarksList = null;

	/**
	 * The outer key is the topic name and the inner key is Bookmark.getKey. This field may be null
	 * until getTopicBookmarksMap creates it.
	 */
	protected HashMap<String,HashMap<String,Bookmark>> topicBookmarksMap = null;
	
	public static BookmarksList sharedInstance(Context context) {
		// Any failure to open or deserialize the file, including a missing file, yields a new
		// empty list in place of the stored one.
		if (bookmarksList == null) {
			try (FileInputStream fis = DataStorage.getExamDataStorage().openFileInput(context, getFileName())) {
				ObjectInputStream objectIn;
				objectIn = new ObjectInputStream(fis);
				bookmarksList = (BookmarksList)objectIn.readObject();
				objectIn.close();
			}
			catch (Exception e) {
				bookmarksList = new BookmarksList();
			}
		}
		return bookmarksList;
	}
	
	protected BookmarksList() {
		latestBookmarksList = new ArrayList<Bookmark>();
	}

	public void addBookmark(Context context, int topicIndex, String topicName, int questionIndex, String title) {
		Bookmark bookmark = new Bookmark(topicIndex, questionIndex, title);
		latestBookmarksList.add(bookmark);
		// Adding the 31st entry removes index 0, so the list keeps the 30 most recent entries.
		if (latestBookmarksList.size() > maxLatestBookmarksCount) {
			latestBookmarksList.remove(0);
		}
		HashMap<String,Bookmark> topicBookmarks = getTopicBookmarksMap().get(topicName);
		if (topicBookmarks == null) {
			topicBookmarks = new HashMap<String,Bookmark>();
			getTopicBookmarksMap().put(topicName, topicBookmarks);
		}
		// Re-adding the same topic and question replaces the entry in the topic map, but the
		// latest list keeps both copies.
		topicBookmarks.put(bookmark.getKey(), bookmark);
		save(context);
	}
	
	/**
	 * Serializes the whole object, including both collections, over the previous file. Any
	 * exception is swallowed, so a failed write leaves only the in-memory state.
	 */
	public void save(Context context) {
		try (FileOutputStream fos = DataStorage.getExamDataStorage().openFileOutput(context, getFileName())) {
			ObjectOutputStream objectOut;
			objectOut = new ObjectOutputStream(fos);
			objectOut.writeObject(this);
			objectOut.close();
	    }
		catch (Exception e) {
		}
	}

	public ArrayList<Bookmark> getLatestBookmarksList() {
		return latestBookmarksList;
	}

	public HashMap<String, HashMap<String, Bookmark>> getTopicBookmarksMap() {
		if (topicBookmarksMap == null) {
			topicBookmarksMap = new HashMap<String, HashMap<String, Bookmark>>();
		}
		return topicBookmarksMap;
	}

	protected static String fileName = "";
	public static String getFileName() {
		return fileName;
	}

	public static void setFileName(String name) {
		fileName = name;
	}
	
}
