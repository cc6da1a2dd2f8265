package ch.walter.exam.activity.lectures;

import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * List of bookmarks created by user to remember a page
 */
public class LectureBookmarkList implements Serializable, DataStorage.Storable
{
    private static final long serialVersionUID = 1L;
    private static final String STORAGE_FILE_NAME = "LectureBookmarkList.ser";

    /**
     * The outer index is the topic index; each inner list holds that topic's bookmarks in
     * insertion order until sorted.
     */
    private ArrayList<ArrayList<LectureBookmark>> bookmarkList;


    /**
     * Lecture bookmark list builder class
     */
    public static class Builder
    {
        /**
         * Create and initialize lecture bookmark list with given count of lecture topics
         *
         * @param lectureTopicCount
         * @return pointer to lecture bookmark list
         * @exception ClassNotFoundException
         * @exception IOException
         */
        public static LectureBookmarkList create(int lectureTopicCount)
            throws ClassNotFoundException, IOException
        {
            LectureBookmarkList list = null;

            DataStorage dataStorage = DataStorage.getExamDataStorage();

            // A saved list is loaded as is and lectureTopicCount is ignored, so its outer size
            // stays as it was when first created.
            if (dataStorage.fileExists(STORAGE_FILE_NAME))
            {
                // Load existing bookmark list
                list = (LectureBookmarkList)dataStorage.load(STORAGE_FILE_NAME);
            }
            else
            {
                // Create new bookmark list
                list = new LectureBookmarkList(lectureTopicCount);
            }

            return list;
        }
    }


    /**
     * Constructor, creates bookmark collection with lecture-topic count
     *
     * @param lectureTopicCount
     */
    private LectureBookmarkList(int lectureTopicCount)
    { this.initList(lectureTopicCount); }

    /**
     * Add bookmark
     *
     * @param bookmark
     */
    public void add(LectureBookmark bookmark)
    {
        // The topic index must be below the outer list size or get throws
        // IndexOutOfBoundsException. Duplicates are not checked here; bookmarkExist tests for
        // them.
        int topicIdx = bookmark.getTopicIndex();
        ArrayList<LectureBookmark> tmpList = bookmarkList.get(topicIdx);
        tmpList.add(bookmark);
    }

    /**
     * Check if bookmarks are existing
     *
     * @return whether any bookmarks are existing
     */
    public boolean anyBookmarkExist()
    {
        // False when there are no topics or every topic list is empty.
        boolean anyBmExist = false;

        for (int i = 0; i < bookmarkList.size(); ++i)
        {
            if (bookmarkList.get(i).size() > 0)
            {
                anyBmExist = true;
                break;
            }
        }

        return anyBmExist;
    }

    /**
     * Check if bookmark for given topic and page is existing
     *
     * @param newBM new-bookmark with topic- and page-index
     * @return whether bookmark is existing
     */
    public boolean bookmarkExist(LectureBookmark newBM)
    {
        boolean bmExist = false;

        // Matches on topic and page index only; titles are not compared.
        ArrayList<LectureBookmark> tmpList = bookmarkList.get(newBM.getTopicIndex());

        for (int i = 0; i < tmpList.size(); ++i)
        {
            if (tmpList.get(i).getPageIndex() == newBM.getPageIndex())
            {
                bmExist = true;
                break;
            }
        }

        return bmExist;
    }

    /**
     * Get sorted bookmark list
     *
     * @return sorted list
     */
    public ArrayList<ArrayList<LectureBookmark>> getSortedBookmarkList()
    {
        // Empty topics are skipped, so an outer position in the result is not a topic index; use
        // getTopicIndex of the bookmarks instead.
        ArrayList<ArrayList<LectureBookmark>> sortedBMList = new ArrayList<ArrayList<LectureBookmark>>();

        ArrayList<LectureBookmark> tmpList = null;
        // Add all topics in given order
        for (int i = 0; i < bookmarkList.size(); ++i)
        {
            tmpList = bookmarkList.get(i);
            if (tmpList.size() > 0)
            {
                // 'Sort' only contained bookmarks
                Collections.sort(tmpList, new LectureBookmark.Comparator());
                // The stored inner lists are sorted in place and returned by reference, so edits
                // to the result change this list.
                sortedBMList.add(tmpList);
            }
        }

        return sortedBMList;
    }

    /**
     * Save bookmark list
     *
     * @throws IOException
     */
    public void save() throws IOException
    {
        DataStorage dataStorage = DataStorage.getExamDataStorage();
        // Written under getStorageFileName, the same name create checks, so the next create loads
        // this state.
        dataStorage.save(this);
    }


    /**
     * Initialize storage-backend that contains bookmark list
     *
     * @param lectureTopicCount
     */
    private void initList(int lectureTopicCount)
    {
        this.bookmarkList = new ArrayList<ArrayList<LectureBookmark>>();

        // Create topic lists
        for (int i = 0; i < lectureTopicCount; ++i)
            this.bookmarkList.add(new ArrayList<LectureBookmark>());
    }

    @Override
    public String getStorageFileName()
    { return STORAGE_FILE_NAME; }
}
