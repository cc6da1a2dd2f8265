package ch.walter.exam.activity.lectures;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Lecture page class
 */
public class LectureTopicPage implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * -1 is only the field default; loading always overwrites it, with 0 when the attribute is
     * missing.
     */
    private int index = -1;
    private String htmlFileName = "";
    private String audioFileName = "";
    private String title = "";


    /**
     * Constructor, loads lecture-topic-pages
     *
     * @param pageNode XML-node containing lecture-topic-page data
     */
    public LectureTopicPage(Node pageNode)
    { getDataFromNode(pageNode); }

    /**
     * Get index
     *
     * @return index
     */
    public int getIndex() { return this.index; }

    /**
     * Get HTML-file name
     *
     * @return HTML-file name
     */
    public String getHtmlFileName() { return this.htmlFileName; }

    /**
     * Get Audio-file name
     *
     * @return Audio-file name
     */
    public String getAudioFileName() { return this.audioFileName; }

    /**
     * Get title
     *
     * @return title
     */
    public String getTitle() { return this.title; }

    /**
     * Load data for lecture topic page out of DOM-node
     *
     * @param pageNode
     */
    private void getDataFromNode(Node pageNode)
    {
        // Load data
        NamedNodeMap pageAttributes = null;
        Node attrNode = null;

        // Get attributes
        pageAttributes = pageNode.getAttributes();

        // Get index
        attrNode = pageAttributes.getNamedItem("index");
        // A non-numeric index throws NumberFormatException out of the constructor.
        this.index = ((attrNode == null) ? 0 : Integer.parseInt(attrNode.getNodeValue()));

        // Get HTML-file name
        attrNode = pageAttributes.getNamedItem("html_file");
        // Missing file-name or title attributes become empty strings, never null.
        this.htmlFileName = ((attrNode == null) ? "" : attrNode.getNodeValue());

        // Get Audio-file name
        attrNode = pageAttributes.getNamedItem("sound_file");
        this.audioFileName = ((attrNode == null) ? "" : attrNode.getNodeValue());

        // Get title
        attrNode = pageAttributes.getNamedItem("title");
        this.title = ((attrNode == null) ? "" : attrNode.getNodeValue());
    }
}
