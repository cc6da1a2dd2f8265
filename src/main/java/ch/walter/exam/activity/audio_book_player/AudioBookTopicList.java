package ch.walter.exam.activity.audio_book_player;

import android.content.Context;

import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class containing a list of AudioBookTopic objects.
 */
public class AudioBookTopicList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Static, so it is set by the most recent load and shared by every list. Static fields are not
     * serialized, so a list passed as an extra uses whatever value this process last set.
     */
    private static String folderPath;
    private ArrayList<AudioBookTopic> topicList;
    /**
     * Starts at 0 even for an empty list, where getCurrent would throw IndexOutOfBoundsException.
     */
    private int currentTopicIndex = 0;

    /**
     * Static creation method.
     *
     * @param context A context which is used to access the required resources of the operating system.
     * @param topicListFileName Name of the currently loaded file.
     * @return The loaded topic list.
     * @throws IOException shall be thrown when the topic file cannot be found.
     * @throws ParserConfigurationException shall be thrown when a DocumentBuilder cannot be created which
     * satisfies the configuration requested.
     * @throws SAXException shall be thrown when a SAX error is encountered while parsing the topic file.
     */
    public static AudioBookTopicList load(Context context, String topicListFileName)
            throws IOException, ParserConfigurationException, SAXException {
        // Open the topic list file for reading.
        InputStream stream = DataStorage.getExamDataStorage().openFileInput(context, topicListFileName);
        // Parse the contents of the file using an xml parser. In reply a document object will be returned,
        // which can then be used to access the information of the loaded topic list.
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        } finally {
            stream.close();
        }
        AudioBookTopicList topicList = new AudioBookTopicList();
        topicList.loadDataFromDocument(doc);
        // An empty topic list selects nothing, and the index stays 0.
        if (topicList.size() > 0) {
            topicList.select(0);
        }
        // The audio files are located in the folder of the exam data storage.
        folderPath = DataStorage.getExamDataStorage().getCanonicalFolderPath(context) + "//";
        return topicList;
    }

    /**
     * Constructor.
     */
    private AudioBookTopicList() {
        currentTopicIndex = 0;
        topicList = new ArrayList<>();
    }

    /**
     * Return the topic with the specified index.
     *
     * @param index Index of the topic you want to obtain.
     * @return AudioBookTopic object
     */
    public AudioBookTopic get(int index) {
        return topicList.get(index);
    }

    /**
     * This function obtains the current topic.
     *
     * @return AudioBookTopic object
     */
    public AudioBookTopic getCurrent() {
        return topicList.get(currentTopicIndex);
    }

    /**
     * This function obtains the index of the current topic.
     *
     * @return Index of the current topic
     */
    public int getCurrentIndex() {
        return currentTopicIndex;
    }

    /**
     * Get the path of the audio file of a topic with the specified index.
     *
     * @param index index of the topic you want the audio file path of.
     * @return Path of the audio file.
     */
    public String getAudioFilePath(int index) {
        return folderPath + topicList.get(index).getFileName();
    }

    /**
     * Select the topic with the specified index as the current topic.
     *
     * @param index index of the topic to be selected.
     * @return AudioBookTopic object
     */
    public AudioBookTopic select(int index) {
        currentTopicIndex = index;
        return get(index);
    }

    /**
     * This function obtains the number of topics within the topic list.
     *
     * @return Number of topics within the topic list.
     */
    public int size() {
        return topicList.size();
    }

    /**
     * Load topic list data from given document.
     *
     * @param doc DOM document object containing the topic list chunk of a XML file
     */
    private void loadDataFromDocument(Document doc) {

        // Only the first topic_list element is read. The DOM lookup is case-sensitive.
        NodeList listNodes = doc.getElementsByTagName(AudioBookTopicListConst.TAG_TOPIC_LIST);

        if (listNodes.getLength() > 0) {
            NodeList nodes = listNodes.item(0).getChildNodes(); //topic list

            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // The topic tag matches regardless of case. Whitespace text nodes and other
                // elements are skipped.
                if (node.getNodeName().equalsIgnoreCase(AudioBookTopicListConst.TAG_TOPIC)) {
                    AudioBookTopic topic = new AudioBookTopic(node);
                    // Inserts at the topic's own index, which must not exceed the current size.
                    // Indices 0,1,2 in document order land at 0,1,2. The order 1,0 throws, because
                    // position 1 does not exist yet. A topic without an index goes to 0 and pushes
                    // earlier topics back.
                    topicList.add(topic.getIndex(), topic);
                }
            }
        }
    }

}
