/*
 * Holds the topic list and the index of the current topic. getTopic and selectTopic both index
 * into the list, so the index must lie within its bounds. The Activity field is transient, so
 * serialization skips it and it is null after deserialization.
 */
package ch.walter.exam.activity.audio_book_topic_player;

import android.app.Activity;

import ch.walter.exam.activity.audio_book_player.AudioBookTopic;
import ch.walter.exam.activity.audio_book_player.AudioBookTopicList;

import java.io.Serializable;

public class AudioBookTopicPlayerModel implements Serializable {

    public AudioBookTopicPlayerModel(Activity activity, int topicIndex, AudioBookTopicList topicList) {
        this.activity = activity;
        this.topicIndex = topicIndex;
        this.topicList = topicList;
    }

    public AudioBookTopic getTopic() {
        return topicList.get(topicIndex);
    }

    /**
     * Stores the new index before returning its topic, so later getTopic calls return the same
     * topic.
     */
    public AudioBookTopic selectTopic (int topicIndex) {
        this.topicIndex = topicIndex;
        return topicList.get(topicIndex);
    }

    transient Activity activity;
    int topicIndex;
    AudioBookTopicList topicList;

    private static final long serialVersionUID = 1L;
}
