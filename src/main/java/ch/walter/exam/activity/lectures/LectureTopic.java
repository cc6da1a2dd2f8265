package ch.walter.exam.activity.lectures;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lecture pages class
 */
public class LectureTopic implements Serializable
{
    /**
     * Fixed because topics are stored inside the saved topic list; changing it breaks loading an
     * existing saved file.
     */
    private static final long serialVersionUID = 1L;


    private int index;
    /**
     * The current page position is serialized with the topic, so a loaded topic resumes at that
     * page.
     */
    private int currentPageIdx = 0;
    private String name;

    /**
     * A page's list position equals its index attribute when pages appear in index order without
     * gaps.
     */
    private ArrayList<LectureTopicPage> pageList = new ArrayList<LectureTopicPage>();

    /**
     * Constructor, loads lecture-topic-pages
     *
     * @param topicNode XML-node containing lecture-topic-page list
     */
    public LectureTopic(Node topicNode)
    { loadDataFromNode(topicNode); }

    /**
     * Check if current page is the first page
     *
     * @return whether current page is first page
     */
    public boolean isCurrentPageFirst()
    { return (currentPageIdx == 0); }

    /**
     * Check if current page is the last page
     *
     * @return whether current page is last page
     */
    public boolean isCurrentPageLast()
    { return (currentPageIdx == pageList.size() - 1); }

    /**
     * Get topic name
     *
     * @return name
     */
    public String getName()
    { return this.name; }

    /**
     * Get index
     *
     * @return index
     */
    public int getIndex() { return this.index; }

    /**
     * Get current page
     *
     * @return current page
     */
    public LectureTopicPage getCurrentPage()
    { return pageList.get(currentPageIdx); }

    /**
     * Get first page
     *
     * @return first page
     */
    public LectureTopicPage getFirstPage()
    {
        currentPageIdx = 0;
        return getCurrentPage();
    }

    /**
     * Get last page
     *
     * @return last page
     */
    public LectureTopicPage getLastPage()
    {
        // With no pages this sets -1 and getCurrentPage throws IndexOutOfBoundsException.
        currentPageIdx = pageList.size() - 1;
        return getCurrentPage();
    }

    /**
     * Get next page
     *
     * @return next page
     */
    public LectureTopicPage getNextPage()
    {
        // Stops at the last page, so repeated calls keep returning it.
        if (currentPageIdx < pageList.size() - 1)
        { ++currentPageIdx; }

        return pageList.get(currentPageIdx);
    }

    /**
     * Get previous page
     *
     * @return previous page
     */
    public LectureTopicPage getPrevPage()
    {
        // Stops at the first page, so repeated calls keep returning it.
        if (currentPageIdx > 0)
        { --currentPageIdx; }

        return pageList.get(currentPageIdx);
    }

    /**
     * Set current page (idx = 0->0, 1->1, ...)
     *
     * @param currentPageIdx current page index to set
     */
    public void setCurrentPage(int currentPageIdx) { this.currentPageIdx = currentPageIdx; }


    /**
     * Load data for lecture-topic-pages out of DOM-document
     *
     * @param topicNode containing lecture-page list
     */
    private void loadDataFromNode(Node topicNode)
    {
        NodeList topicElemList = null;
        NamedNodeMap topicAttributes = null;
        Node nodeAttr = null;
        String tagName = "";


        // Get attributes
        topicAttributes = topicNode.getAttributes();

        // Get index
        nodeAttr = topicAttributes.getNamedItem("index");
        // A missing index attribute means 0; a non-numeric value throws NumberFormatException.
        index = ((nodeAttr == null) ? 0 : Integer.parseInt(nodeAttr.getNodeValue()));

        // Get name
        nodeAttr = topicAttributes.getNamedItem("name");
        name = ((nodeAttr == null) ? "" : nodeAttr.getNodeValue());

        // Load data
        topicElemList = topicNode.getChildNodes();

        // Loop over all topic-page-entries
        for (int i = 0; i < topicElemList.getLength(); i++)
        {
            // Child nodes include whitespace text nodes, so only elements named page (any case)
            // are loaded.
            Node pageNode = topicElemList.item(i);

            // Only load page-nodes
            tagName = pageNode.getNodeName();
            if (tagName.equalsIgnoreCase("page"))
            {
                // Each page is inserted at its index. ArrayList.add needs index <= current size,
                // so no index may exceed the count loaded so far, e.g. 0,1,2 works but 0,2 throws.
                // A lower index shifts the pages already added.
                LectureTopicPage lectureTopicPage = new LectureTopicPage(pageNode);

                // Add to list inserting at is index
                pageList.add(lectureTopicPage.getIndex(), lectureTopicPage);
            }
        }
    }
}
