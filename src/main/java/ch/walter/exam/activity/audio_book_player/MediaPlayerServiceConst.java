/*
 * Holds the shared strings and numbers for the audio book player: the action codes stored in the
 * broadcast parameters, the Intent actions for commands, state requests, state reports and topic
 * changes, and the labels for notifications and the media session. Senders and receivers in this
 * package match broadcasts only by these exact strings, so both sides have to use the same
 * constant.
 */
package ch.walter.exam.activity.audio_book_player;

public class MediaPlayerServiceConst {

    /**
     * The ACTION_* values are written to the ACTION key of MediaPlayerServiceBroadcastParameters
     * and are never the Intent action, which for commands is always COMMAND_BROADCAST.
     */
    public static final String ACTION_END = "ch.walter.exam.activity.audio_book_player.ACTION_END";
    public static final String ACTION_FAST_FORWARD = "ch.walter.exam.activity.audio_book_player.ACTION_FAST_FORWARD";
    public static final String ACTION_NEXT = "ch.walter.exam.activity.audio_book_player.ACTION_NEXT";
    public static final String ACTION_PAUSE = "ch.walter.exam.activity.audio_book_player.ACTION_PAUSE";
    public static final String ACTION_PLAY = "ch.walter.exam.activity.audio_book_player.ACTION_PLAY";
    public static final String ACTION_PREVIOUS = "ch.walter.exam.activity.audio_book_player.ACTION_PREVIOUS";
    public static final String ACTION_RESUME = "ch.walter.exam.activity.audio_book_player.ACTION_RESUME";
    public static final String ACTION_REWIND = "ch.walter.exam.activity.audio_book_player.ACTION_REWIND";
    public static final String ACTION_SEEK_TO = "ch.walter.exam.activity.audio_book_player.ACTION_SEEK_TO";
    public static final String ACTION_SKIP_TO_START = "ch.walter.exam.activity.audio_book_player.ACTION_SKIP_TO_START";
    public static final String ACTION_STOP = "ch.walter.exam.activity.audio_book_player.ACTION_STOP";

    public static final String COMMAND_BROADCAST = "ch.walter.exam.activity.audio_book_player.COMMAND";

    /**
     * Not final, so any code can change this step at runtime, and REWIND_STEP likewise.
     */
    public static int FAST_FORWARD_STEP = 30000;

    public static final String MEDIA_SESSION_TAG = "AudioBookPlayer";

    public static final String NOTIFICATION_CHANNEL_ID = "ch.walter.exam.activity.audio_book_player.MEDIA_CONTROLS";
    public static final String NOTIFICATION_CHANNEL_NAME = "e.driver Audio Boook";
    public static final String NOTIFICATION_CONTENT_TITLE = "e.driver Audio Boook";

    public static int REWIND_STEP = 30000;

    /**
     * MediaPlayerStateRequester sends STATE_REQUEST_BROADCAST on a timer, and
     * MediaPlayerStateReceiver listens for STATE_REPORT_BROADCAST and calls onStateUpdate.
     */
    public static final String STATE_REPORT_BROADCAST = "ch.walter.exam.activity.audio_book_player.STATE_REPORT";
    public static final String STATE_REQUEST_BROADCAST = "ch.walter.exam.activity.audio_book_player.STATE_REQUEST";

    /**
     * MediaPlayerStateReceiver turns this broadcast into a call to onTopicChanged, which reads the
     * new index from the TOPIC_INDEX parameter.
     */
    public static final String TOPIC_CHANGED_BROADCAST = "ch.walter.exam.activity.audio_book_player.TOPIC_CHANGED";
}
