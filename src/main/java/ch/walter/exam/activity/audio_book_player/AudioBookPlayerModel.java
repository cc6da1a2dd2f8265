package ch.walter.exam.activity.audio_book_player;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Model class for the audio book player activity.
 */
public class AudioBookPlayerModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient Context context;
    private AudioBookTopicList topicList;
    /** Current playing position of a topic. */
    private int currentPosition = 0;
    /** Duration of the current topic. */
    private int duration = 0;

    /**
     * Factory method which creates a new AudioBookPlayerModel object.
     *
     * @param context A context that is used to access the required resources of the operating system.
     * @param topicListFileName Name of the file containing the topic list.
     * @return The created model.
     * @throws IOException        shall be thrown when the topic file cannot be found.
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static AudioBookPlayerModel create(Context context, String topicListFileName)
            throws IOException, ParserConfigurationException, SAXException {
        // The list is loaded right after construction, so every model returned by create has a
        // topic list. If load throws, no model is returned.
        AudioBookPlayerModel model = new AudioBookPlayerModel(context);
        model.topicList = AudioBookTopicList.load(context, topicListFileName);
        return model;
    }

    /**
     * Constructor.
     *
     * @param context A context that is used to access the required resources of the operating system.
     */
    private AudioBookPlayerModel (Context context) {
        this.context = context;
    }

    /**
     * Position and duration are in milliseconds, the unit the view formats. Both start at 0 until
     * restored or updated.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Any value is accepted. There is no check against the duration.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public AudioBookTopicList getTopicList() {
        return topicList;
    }
}
