/*
 * Holds the lecture's navigation state for the controller: a topic list read from the given source
 * path and a bookmark list sized from its topic count, and turns the current position into file
 * URLs for the page view and plain file paths for audio. Page steps go through the topic list, and
 * when a step crosses into another topic or reaches either end of the lecture the model calls back
 * its listener. save persists the bookmarks and then the topic list.
 */
package ch.walter.exam.activity.lectures;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.util.ArrayList;

public class LecturesActivityModel {
    /**
     * If the folder or the lists cannot be read, construction throws, as every getter below needs
     * them.
     */
    private String urlPrefix = "";
    /**
     * Same folder without the file scheme, used for audio paths handed to the player.
     */
    private String folderPath = "";
    private Listener listener;
    private LectureBookmarkList bookmarkList;
    private LectureTopicList topicList;

    public LecturesActivityModel(Context context, Listener listener, String src, SharedPreferences preferences) {

        this.listener = listener;
        try {
            // Pages are loaded as file URLs, while audio uses the bare folder path set next.
            urlPrefix = "file://" + DataStorage.getExamDataStorage().getCanonicalFolderPath(context) + "//";
            folderPath = DataStorage.getExamDataStorage().getCanonicalFolderPath(context) + "//";

            topicList = LectureTopicList.Builder.create(src);
            // Sized from the topic count, so the topic list must be read first.
            bookmarkList = LectureBookmarkList.Builder.create(topicList.size());

        }
        catch(Exception e){
            System.out.print(e.getMessage());
            Log.d("e.driver", "LecturesActivityModel() : " + e.getMessage());
            throw new RuntimeException(e);
        }

    }

    public String getCurrentTopicName() {
        LectureTopic currentTopic = topicList.getCurrentTopic();
        return currentTopic.getName();
    }

    public String getCurrentPageURL() {
        LectureTopic currentTopic = topicList.getCurrentTopic();
        String fileName = currentTopic.getCurrentPage().getHtmlFileName();
        return urlPrefix + fileName;
    }

    public void addCurrentPageBookmark() {
        int topicIndex = topicList.getCurrentTopicIndex();
        int pageIndex = topicList.getCurrentPageIndex();
        String topicName = getCurrentTopicName();
        String pageTitle = getCurrentPageTitle();

        LectureBookmark newBookMark = new LectureBookmark(
                topicIndex, topicName,
                pageIndex, pageTitle
        );
        bookmarkList.add(newBookMark);
    }

    public boolean anyBookmarkExist() {
        return bookmarkList.anyBookmarkExist();
    }

    public boolean currentPageBookmarkExist() {
        int topicIndex = topicList.getCurrentTopicIndex();
        int pageIndex = topicList.getCurrentPageIndex();
        String topicName = getCurrentTopicName();
        String pageTitle = getCurrentPageTitle();

        // Built from the same four values addCurrentPageBookmark stores, so the lookup matches
        // what was added.
        LectureBookmark curBookmark = new LectureBookmark(
                topicIndex, topicName,
                pageIndex, pageTitle
        );

        return bookmarkList.bookmarkExist(curBookmark);
    }

    /**
     * A plain path, not a URL, in the same folder as the pages.
     */
    public String getCurrentPageAudioFilePath() {
        LectureTopic currentTopic = topicList.getCurrentTopic();
        String fileName = currentTopic.getCurrentPage().getAudioFileName();
        return folderPath + fileName;
    }

    public String getCurrentPageTitle() {
        LectureTopic currentTopic = topicList.getCurrentTopic();
        return currentTopic.getCurrentPage().getTitle();
    }

    public String getFirstPageURL() {
        LectureTopic firstTopic = topicList.getFirstTopic();
        LectureTopicPage firstPage = firstTopic.getFirstPage();
        String fileName = firstPage.getHtmlFileName();
        return urlPrefix + fileName;
    }

    public String getFirstPageAudioFilePath() {
        LectureTopic firstTopic = topicList.getFirstTopic();
        LectureTopicPage firstPage = firstTopic.getFirstPage();
        String fileName = firstPage.getAudioFileName();

        return folderPath + fileName;
    }

    public ArrayList<ArrayList<LectureBookmark>> getSortedBookmarkList() {
        return bookmarkList.getSortedBookmarkList();
    }

    public String getTopicFirstPageURL(int index) {
        LectureTopic topic = topicList.getTopic(index, true);
        String fileName = topic.getFirstPage().getHtmlFileName();

        return urlPrefix + fileName;
    }

    public String getNextTopicFirstPageURL() {
        LectureTopic nextTopic = topicList.getNextTopic();
        String fileName = nextTopic.getFirstPage().getHtmlFileName();

        return urlPrefix + fileName;
    }

    public String getPrevTopicFirstPageURL() {
        LectureTopic prevTopic = topicList.getPrevTopic();
        String fileName = prevTopic.getFirstPage().getHtmlFileName();

        return urlPrefix + fileName;
    }

    public String getNextPageURL() {
        LectureTopic currentTopic = topicList.getCurrentTopic();
        LectureTopicPage nextPage;

        // At the last page of a topic the next topic's first page is shown; at the last page of
        // the last topic nothing moves and the current URL is returned again.
        if (currentTopic.isCurrentPageLast()) {
            if (topicList.isCurrentTopicLast())
                return getCurrentPageURL();

            currentTopic = topicList.getNextTopic();
            nextPage = currentTopic.getFirstPage();

            // Lets the controller refresh the topic name, since this page step changed the topic.
            listener.onTopicChanged();
        } else {
            nextPage = currentTopic.getNextPage();
        }

        // Checked on the position after the step, so the controller can disable Next. Example: the
        // last topic has pages 0 to 2 and page 1 is current; stepping forward reaches page 2 and
        // fires onLastPageLoaded.
        if (currentTopic.isCurrentPageLast())
            if (topicList.isCurrentTopicLast())
                listener.onLastPageLoaded();

        String fileName = nextPage.getHtmlFileName();
        return urlPrefix + fileName;
    }

    public String getPrevPageURL() {
        LectureTopic currentTopic = topicList.getCurrentTopic();
        LectureTopicPage prevPage;

        // Mirror of getNextPageURL, except that crossing backwards lands on the previous topic's
        // last page, not its first.
        if (currentTopic.isCurrentPageFirst()) {
            if (topicList.isCurrentTopicFirst())
                return getCurrentPageURL();

            currentTopic = topicList.getPrevTopic();
            prevPage = currentTopic.getLastPage();

            listener.onTopicChanged();
        } else {
            prevPage = currentTopic.getPrevPage();
        }

        // Landing on the first page of the first topic lets the controller disable Prev.
        if (currentTopic.isCurrentPageFirst())
            if (topicList.isCurrentTopicFirst())
                listener.onFirstPageLoaded();

        String fileName = prevPage.getHtmlFileName();
        return urlPrefix + fileName;
    }

    public ArrayList<String> getTopicNameList() {
        return topicList.getNameList();
    }

    public boolean isCurrentTopicFirst() {
        return topicList.isCurrentTopicFirst();
    }

    public boolean isCurrentTopicLast() {
        return topicList.isCurrentTopicLast();
    }

    public void setCurrentPage(int menuID) {
        // LectureBookmarkMenuID unpacks the menu id into a topic index and a page index.
        LectureBookmarkMenuID id = new LectureBookmarkMenuID(menuID);
        int topicIndex = id.getTopicIndex();
        int pageIndex = id.getPageIndex();

        // The topic is set first because the page index applies to whichever topic is current.
        topicList.setCurrentTopic(topicIndex);
        LectureTopic currentTopic = topicList.getCurrentTopic();
        currentTopic.setCurrentPage(pageIndex);
    }
    
    public void save() throws IOException{
        // Bookmarks are written first; if that throws, the topic list is not saved and the
        // IOException reaches the caller.
        bookmarkList.save();
        topicList.save();
    }

    /**
     * Implemented by the controller and called from getNextPageURL and getPrevPageURL during page
     * steps.
     */
    public static interface Listener {
        public void onFirstPageLoaded();

        public void onLastPageLoaded();

        public void onTopicChanged();
    }
}
