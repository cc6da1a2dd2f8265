package ch.walter.exam.activity.audio_book_player;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Class containing information of a topic's section.
 */
public class AudioBookTopicSection implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Set only from the node. The name is the empty string when its attribute is absent.
     */
    private int index;
    private String name;
    /** Beginning of a section. */
    private int start;

    /**
     * Constructor.
     *
     * @param node Node (part of a DOM tree) from where the section information shall be loaded.
     */
    public AudioBookTopicSection(Node node) {
        loadDataFromNode(node);
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    /**
     * Get the start time of a section as a String of minutes and seconds according to the following format: MM:ss (from e.g. 0:04).
     *
     * @return The start of a section
     */
    public String getStartString() {
        // Here start is in seconds, unlike the millisecond values in the view. For example, 125
        // gives "2:05". Minutes are not padded.
        int minutes = start / 60;
        int seconds = start % 60;
        return "" + minutes + ":" + (seconds > 9 ? "" : "0") + seconds;
    }

    /**
     * This function loads the audio book topic section data from given node.
     * @param node Node (part of a DOM tree) from where the section information shall be loaded.
     */
    private void loadDataFromNode(Node node) {
        NamedNodeMap namedNodeMap = node.getAttributes();

        // A missing index or start defaults to 0. A non-numeric value throws
        // NumberFormatException.
        Node item = namedNodeMap.getNamedItem(AudioBookTopicListConst.ATTR_INDEX);
        this.index = item == null ? 0 : Integer.parseInt(item.getNodeValue());

        item = namedNodeMap.getNamedItem(AudioBookTopicListConst.ATTR_START);
        this.start = item == null ? 0 : Integer.parseInt(item.getNodeValue());

        item = namedNodeMap.getNamedItem(AudioBookTopicListConst.ATTR_NAME);
        this.name = item == null ? "" : item.getNodeValue();
    }
}
