/*
 * Names the XML elements and attributes read when the topic list file is parsed into topics and
 * sections.
 */
package ch.walter.exam.activity.audio_book_player;

/**
 * Constants for an audio book topic.
 */
public class AudioBookTopicListConst {
    /**
     * Only the first element with this tag is read, and its children are matched against the topic
     * tag ignoring case.
     */
    public static final String TAG_TOPIC_LIST = "topic_list";
    public static final String TAG_TOPIC = "topic";
    public static final String TAG_SECTION = "section";

    /**
     * Parsed as an integer and defaulting to 0 when absent; a topic's index sets its position in
     * the list.
     */
    public static final String ATTR_INDEX = "index";
    public static final String ATTR_FILE_NAME = "fileName";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_START = "start";
}
