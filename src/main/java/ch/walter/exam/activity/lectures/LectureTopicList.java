package ch.walter.exam.activity.lectures;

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
 * List of lecture topics
 */
public class LectureTopicList implements Serializable, DataStorage.Storable
{
    private static final long serialVersionUID = 1L;
    private static String STORAGE_FILE_NAME = "LectureTopicList.ser";

    /**
     * Serialized with the list, so the last topic is restored together with each topic's current
     * page.
     */
    private int currentTopicIdx = 0;
    private ArrayList<LectureTopic> topicList = new ArrayList<LectureTopic>();

    /**
     * Lecture topic list builder class
     */
    public static class Builder
    {
        /**
         * Create and load data of lecture topic list from given file (if the backup-file does not exist)
         *
         * @param lectureTopicListFileName lecture-topic-list-data-file to load data from
         * @return pointer to lectrue-topic-list
         * @exception ClassNotFoundException
         * @exception IOException
         * @exception ParserConfigurationException
         * @exception SAXException
         */
        public static LectureTopicList create(String lectureTopicListFileName)
            throws ClassNotFoundException, IOException, ParserConfigurationException, SAXException
        {
            LectureTopicList list = null;

            DataStorage dataStorage = DataStorage.getExamDataStorage();

            // When a saved copy exists the XML file is not read at all, so XML edits take effect
            // only after the saved file is gone.
            if (dataStorage.fileExists(STORAGE_FILE_NAME))
            {
                // Load existing topic list
                list = (LectureTopicList)dataStorage.load(STORAGE_FILE_NAME);
            }
            else
            {
                // Open laboriously the XML-file
                InputStream inputStream = DataStorage.getExamDataStorage().openFileInput(lectureTopicListFileName);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Do not expand entity references
                factory.setExpandEntityReferences(false);
                // Malformed XML throws SAXException out of create.
                Document xmlLectureFile;
                try
                { xmlLectureFile = factory.newDocumentBuilder().parse(inputStream); }
                finally
                { inputStream.close(); }

                // Create new topic list
                list = new LectureTopicList(xmlLectureFile);
            }

            return list;
        }
    }


    /**
     * Constructor, loads topic-list-data
     *
     * @param xmlLectureFileContent
     */
    private LectureTopicList(Document xmlLectureFileContent)
    { loadDataFromDocument(xmlLectureFileContent); }

    /**
     * Check if current topic is the first topic
     *
     * @return whether current topic is first topic
     */
    public boolean isCurrentTopicFirst()
    { return (this.currentTopicIdx == 0); }

    /**
     * Check if current topic is the last topic
     *
     * @return whether current topic is last topic
     */
    public boolean isCurrentTopicLast()
    { return (this.currentTopicIdx == this.topicList.size() - 1); }

    /**
     * Get current topic
     *
     * @return current topic
     */
    public LectureTopic getCurrentTopic()
    { return this.topicList.get(this.currentTopicIdx); }

    /**
     * Get index of current page of current topic
     *
     * @return current page index
     */
    public int getCurrentPageIndex()
    {
        // Returns the page's index attribute, not its list position; with in-order, gapless pages
        // the two agree.
        LectureTopic lectureTopic = this.topicList.get(this.currentTopicIdx);
        return (lectureTopic.getCurrentPage().getIndex());
    }

    /**
     * Get index of current topic
     *
     * @return current topic index
     */
    public int getCurrentTopicIndex()
    { return this.currentTopicIdx; }


    /**
     * Get first topic
     *
     * @return first topic
     */
    public LectureTopic getFirstTopic()
    {
        this.currentTopicIdx = 0;
        return this.getCurrentTopic();
    }

    /**
     * Get list of topic-names
     *
     * @return list of topic names
     */
    public ArrayList<String> getNameList()
    {
        ArrayList<String> nameList = new ArrayList<String>();
        // Names come in list order, so position i holds the name of topic i.
        for (int i = 0; i < this.topicList.size(); ++i)
        { nameList.add(this.topicList.get(i).getName()); }
        return nameList;
    }

    /**
     * Get next topic
     *
     * @return next topic
     */
    public LectureTopic getNextTopic()
    {
        // Stops at the last topic, so repeated calls keep returning it.
        if (currentTopicIdx < topicList.size() - 1)
        { ++currentTopicIdx; }

        return this.topicList.get(currentTopicIdx);
    }

    /**
     * Get previous topic
     *
     * @return previous topic
     */
    public LectureTopic getPrevTopic()
    {
        // Stops at the first topic, so repeated calls keep returning it.
        if (currentTopicIdx > 0)
        { --currentTopicIdx; }

        return this.topicList.get(currentTopicIdx);
    }

    /**
     * Get topic with given topic index
     *
     * @param topicIndex topic index to get topic with
     * @param setAsCurrent whether topic should be set as current topic
     * @return topic
     */
    public LectureTopic getTopic(int topicIndex, boolean setAsCurrent)
    {
        // Set topic-index as current
        if (setAsCurrent)
        { this.currentTopicIdx = topicIndex; }

        // topicIndex must be within 0..size()-1 or get throws IndexOutOfBoundsException.
        return this.topicList.get(topicIndex);
    }

    /**
     * Save lecture-topic-list
     *
     * @throws IOException
     */
    public void save() throws IOException
    {
        DataStorage dataStorage = DataStorage.getExamDataStorage();
        dataStorage.save(this);
    }

    /**
     * Set current topic (idx = 0->0, 1->1, ...)
     *
     * This method is used during activation-cycle.
     *
     */
    public void setCurrentTopic(int topicIdx)
    { this.currentTopicIdx = topicIdx; }


    /**
     * Get lecture-topic-list size
     *
     * @return lecture-topic-list size
     */
    public int size()
    { return this.topicList.size(); }


    /**
     * get storage file name
     *
     * @return storage file name
     */
    @Override
    public String getStorageFileName()
    { return STORAGE_FILE_NAME; }
    

    /**
     * Load data from given XML-document
     *
     * @param dom
     */
    private void loadDataFromDocument(Document dom)
    {
        Node tmpNode = null;
        NodeList topicListNodes = null;
        NodeList topicElemList = null;
        String tagName = "";


        // Only the first topic_list element is read, and this tag match is case-sensitive. Without
        // one, item(0) returns null and the next call throws NullPointerException.
        topicListNodes = dom.getElementsByTagName("topic_list");

        // Get topic-list-node (there should only exist one - so the first)
        // The list contains topic-entries
        topicElemList = topicListNodes.item(0).getChildNodes();

        // Loop over all topic-entries
        for (int i = 0; i < topicElemList.getLength(); i++)
        {
            tmpNode = topicElemList.item(i);

            // Only load topic-nodes
            tagName = tmpNode.getNodeName();
            // Children include whitespace text nodes; only elements named topic (any case) become
            // topics.
            if (tagName.equalsIgnoreCase("topic"))
            {
                // Topics are inserted at their index like pages, so no topic index may exceed the
                // count loaded so far or add throws IndexOutOfBoundsException.
                LectureTopic lectureTopic = new LectureTopic(tmpNode);

                // Add to list inserting at is index
                topicList.add(lectureTopic.getIndex(), lectureTopic);
            }
        }
    }
}
