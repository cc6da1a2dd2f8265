package ch.walter.exam.activity.audio_book_player;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class containing the sections of an audio book topic. It keeps only the loaded sections, no DOM
 * node, so it can travel with its topic list in Intent extras.
 */
public class AudioBookTopicSectionList implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<AudioBookTopicSection> sectionList = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param topicNode Topic node (part of a DOM tree) whose section elements shall be loaded.
     */
    public AudioBookTopicSectionList(Node topicNode) {
        loadDataFromNode(topicNode);
    }

    /**
     * Return the section with the specified index.
     *
     * @param index Index of the section you want to obtain.
     * @return AudioBookTopicSection object
     */
    public AudioBookTopicSection get(int index) {
        return sectionList.get(index);
    }

    /**
     * This function obtains the number of sections within the topic.
     *
     * @return Number of sections.
     */
    public int size() {
        return sectionList.size();
    }

    /**
     * Load the sections from the child elements of a topic node.
     *
     * @param topicNode Topic node containing the section elements.
     */
    private void loadDataFromNode(Node topicNode) {
        NodeList nodes = topicNode.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // The section tag matches regardless of case. Whitespace text nodes and other
            // elements are skipped.
            if (node.getNodeName().equalsIgnoreCase(AudioBookTopicListConst.TAG_SECTION)) {
                AudioBookTopicSection section = new AudioBookTopicSection(node);
                // Inserts at the section's own index, which must not exceed the current size, as
                // for topics: indices 0,1,2 in document order land at 0,1,2.
                sectionList.add(section.getIndex(), section);
            }
        }
    }
}
