package ch.walter.exam.activity.lectures;

import java.io.Serializable;

/**
 * Data of bookmark created by user to remember a page
 */
public class LectureBookmark implements Serializable
{
    /**
     * Fixed so saved bookmark lists stay readable; changing it makes loading an existing stored
     * list fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private static final String STORAGE_FILE_NAME = "LectureBookmark";

    private int topicIndex;
    private int pageIndex;
    private String topicTitle = "";
    private String pageTitle = "";
    private LectureBookmarkMenuID menuID;

    /**
     * Compare bookmarks
     */
    public static class Comparator implements java.util.Comparator<LectureBookmark>
    {
        /**
         * Orders by topic index, then by page index within the same topic. The difference gives
         * the sign, and for non-negative indices it cannot overflow.
         */
        @Override
        public int compare(LectureBookmark bm1, LectureBookmark bm2)
        {
            int i1 = 0;
            int i2 = 0;

            // Consider unordered topics
            if (bm1.getTopicIndex() != bm2.getTopicIndex())
            {
                i1 = bm1.getTopicIndex();
                i2 = bm2.getTopicIndex();
            }
            else
            {
                // Consider page index for ordering
                i1 = bm1.getPageIndex();
                i2 = bm2.getPageIndex();
            }

            return i1 - i2;
        }
    }


    /**
     * Constructor
     *
     * @param topicIndex
     * @param topicTitle
     * @param pageIndex
     * @param pageTitle
     */
    public LectureBookmark(int topicIndex, String topicTitle, int pageIndex, String pageTitle)
    {
        this.topicIndex = topicIndex;
        this.topicTitle = topicTitle;
        this.pageIndex = pageIndex;
        this.pageTitle = pageTitle;
        // The menu ID is fixed here from both indices, e.g. topic 2, page 5 gives 2005.
        this.menuID = new LectureBookmarkMenuID(topicIndex, pageIndex);
    }

    /**
     * Get Topic index
     *
     * @return topic index
     */
    public int getTopicIndex() { return topicIndex; }

    /**
     * Get page index
     *
     * @return page index
     */
    public int getPageIndex() { return pageIndex; }

    /**
     * Get topic title
     *
     * @return topic title
     */
    public String getTopicTitle() { return topicTitle; }

    /**
     * Get page title
     *
     * @return page title
     */
    public String getPageTitle() { return pageTitle; }

    /**
     * Get menu ID
     *
     * @return uint-code of topic- and page-index
     */
    public LectureBookmarkMenuID getMenuID() { return menuID; }
}
