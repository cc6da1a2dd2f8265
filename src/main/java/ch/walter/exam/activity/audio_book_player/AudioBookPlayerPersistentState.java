package ch.walter.exam.activity.audio_book_player;

import java.io.Serializable;

/**
 * Class containing the persistent (to be saved) state of an AudioBookPlayerModel object.
 */
public class AudioBookPlayerPersistentState implements Serializable{
    /**
     * Kept fixed so files saved earlier stay readable. Fields added later read back as 0 from
     * older files.
     */
    private static final long serialVersionUID = 1L;
    /**
     * DataStorage name used both by saveState and by restoreState.
     */
    public static final String fileName = "AudioBookPlayerPersistentState.ser";
    private int currentTopic = 0;
    private int currentPosition = 0;
    private int duration = 0;

    /**
     * Constructor
     *
     * @param currentTopic Index of the current topic.
     * @param currentPosition Time of the current topic.
     * @param duration Duration of the current topic.
     */
    public AudioBookPlayerPersistentState(int currentTopic, int currentPosition, int duration) {
        this.currentPosition = currentPosition;
        this.currentTopic = currentTopic;
        this.duration = duration;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getCurrentTopic() {
        return currentTopic;
    }

    public int getDuration() {
        return duration;
    }
}
