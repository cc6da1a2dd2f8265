/*
 * Stores one exam version's filter and topic selections as a serialized file in the exam
 * DataStorage. Builder derives the file name FilterSettings_<examId>_<examVersion>.ser from the
 * two IDs and loads, saves or deletes that file. createFilterSettings falls back to fresh defaults
 * when the file is absent or cannot be read, and errors while saving are ignored.
 */
package ch.walter.exam.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class FilterSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static class Builder
	{
		public static FilterSettings createFilterSettings(Context context, String examId, String examVersion, int maxTopicIndex)
		{
			FilterSettings res = null;
			// Example: examId e.driver_2013_DE with version 3 gives
			// FilterSettings_e.driver_2013_DE_3.ser.
			String fileName = "FilterSettings_" + examId + "_" + examVersion + ".ser";
			if (DataStorage.getExamDataStorage().fileExists(context, fileName))
			{
				try (FileInputStream fis = DataStorage.getExamDataStorage().openFileInput(context, fileName))
				{
					ObjectInputStream ois = new ObjectInputStream(fis);
					// A loaded object keeps its stored lists; maxTopicIndex only sizes a new one,
					// so a stored topic list can differ in length from the exam's current topics.
					res = (FilterSettings) ois.readObject();
					ois.close();
				}
				catch (Exception e)
				{
					// Any failure here, including a wrong class or a corrupt file, yields defaults
					// rather than an exception.
					res = new FilterSettings(examId, examVersion, maxTopicIndex);
				}
			}
			else
				res = new FilterSettings(examId, examVersion, maxTopicIndex);
			return res;
		}

		public static void deleteFilterSettings(Context context, String examId, String examVersion)
		{
			String fileName = "FilterSettings_" + examId + "_" + examVersion + ".ser";
			if (DataStorage.getExamDataStorage().fileExists(context, fileName))
			{
				DataStorage.getExamDataStorage().deleteFile(context, fileName);
			}
		}

		public static void saveFilterSettings(Context context, FilterSettings filterSettings)
		{
			// The name comes from the object's own fields, so it matches the name
			// createFilterSettings looks for with the same IDs.
			String fileName = "FilterSettings_" + filterSettings.examId + "_" + filterSettings.examVersion + ".ser";
			try (FileOutputStream fos = DataStorage.getExamDataStorage().openFileOutput(context, fileName))
			{
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(filterSettings);
				oos.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	protected String examId;
	protected String examVersion;
	protected ArrayList<Boolean> filterSelections;
	protected ArrayList<Boolean> topicSelections;

	protected FilterSettings(String initExamId, String initExamVersion, int maxTopicIndex)
	{
		this.examId = initExamId;
		this.examVersion = initExamVersion;

		// One filter flag, off by default.
		this.filterSelections = new ArrayList<Boolean>(1);
		this.filterSelections.add(false);

		// maxTopicIndex is inclusive: 4 gives five entries, all selected; -1 gives an empty list,
		// and any value below -1 makes the capacity negative and throws IllegalArgumentException.
		this.topicSelections = new ArrayList<Boolean>(maxTopicIndex + 1);
		for (int index = 0; index <= maxTopicIndex; index++)
		{
			this.topicSelections.add(true);
		}
	}

	public ArrayList<Boolean> getFilterSelections()
	{
		// Returns the live list, so a caller's edits change this object and are written on the
		// next save.
		return this.filterSelections;
	}

	public void setFilterSelections(ArrayList<Boolean> filterSelections)
	{
		this.filterSelections = filterSelections;
	}

	public ArrayList<Boolean> getTopicSelections()
	{
		return this.topicSelections;
	}

	public void setTopicSelections(ArrayList<Boolean> topicSelections)
	{
		this.topicSelections = topicSelections;
	}
}
