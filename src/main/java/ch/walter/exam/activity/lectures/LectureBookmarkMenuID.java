/*
 * Packs a topic index and a page index into one int, as topic times 1000 plus page, and unpacks
 * them by division and remainder.
 */
package ch.walter.exam.activity.lectures;

import java.io.Serializable;

/**
 * Lecture bookmark menu ID
 */
public class LectureBookmarkMenuID implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static int SHIFT_VALUE = 1000;
    private int menuID;

    public LectureBookmarkMenuID(int menuID) { this.menuID = menuID; }
    /**
     * Topic 2 and page 15 give 2015, which decodes back to 2 and 15 only while the page stays
     * below 1000.
     */
    public LectureBookmarkMenuID(int topicIndex, int pageIndex) { this.menuID = topicIndex * SHIFT_VALUE + pageIndex; }

    public int getTopicIndex() { return this.menuID / SHIFT_VALUE; }
    public int getPageIndex() { return this.menuID % SHIFT_VALUE; }
    public int getValue() { return this.menuID; }

}
