package ch.walter.exam.activity.audio_book_player;

/**
 * Constants for the audio book activity.
 */
public class AudioBookConst {
    /** Index of the current topic. */
    public static final String EXTRA_TOPIC_INDEX = "TOPIC_INDEX";
    /** Topic list. */
    public static final String EXTRA_TOPIC_LIST = "TOPIC_LIST";
    /** Current playback position of a topic. */
    public static final String EXTRA_CURRENT_POSITION = "CURRENT_POSITION";
    /** Duration of a topic. */
    public static final String EXTRA_DURATION = "DURATION";
}
