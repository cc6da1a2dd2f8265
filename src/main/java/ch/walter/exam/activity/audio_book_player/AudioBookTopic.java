package ch.walter.exam.activity.audio_book_player;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Class containing information an audio book topic.
 */
public class AudioBookTopic implements Serializable {
    private static final long serialVersionUID = 1L;

    private int index = 0;
    private String fileName = "";
    private String name = "";
    private AudioBookTopicSectionList sectionList;
    /**
     * Runtime state that starts as IDLE. It is serialized with the topic.
     */
    private PlaybackStatus playbackStatus = PlaybackStatus.IDLE;

    /**
     * Constructor.
     *
     * @param node Node (part of a DOM tree) from where the topic information shall be loaded.
     */
    public AudioBookTopic(Node node) {
        loadDataFromNode(node);
    }

    public int getIndex() {
        return index;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }

    public PlaybackStatus getPlaybackStatus() {
        return playbackStatus;
    }

    public void setPlaybackStatus(PlaybackStatus playbackStatus) {
        this.playbackStatus = playbackStatus;
    }

    public AudioBookTopicSectionList getSectionList() {
        return sectionList;
    }

    /**
     * Load audio book topic data from given node.
     *
     * @param node Node (part of a DOM tree) from where the topic information shall be loaded.
     */
    private void loadDataFromNode(Node node) {
        // Missing attributes fall back to 0 or the empty string. A present but non-numeric index
        // throws NumberFormatException out of the constructor.
        NamedNodeMap namedNodeMap = node.getAttributes();

        Node item = namedNodeMap.getNamedItem(AudioBookTopicListConst.ATTR_INDEX);
        // This index decides where the topic is inserted in AudioBookTopicList.
        this.index = item == null ? 0 : Integer.parseInt(item.getNodeValue());

        item = namedNodeMap.getNamedItem(AudioBookTopicListConst.ATTR_FILE_NAME);
        this.fileName = item == null ? "" : item.getNodeValue();

        item = namedNodeMap.getNamedItem(AudioBookTopicListConst.ATTR_NAME);
        this.name = item == null ? "" : item.getNodeValue();

        // The section list is built from the same topic node.
        this.sectionList = new AudioBookTopicSectionList(node);
    }
}
