/*
 * Keeps the values that go with media player broadcasts in a private SharedPreferences file,
 * because the broadcast Intents sent in this package carry only an action and no extras. Each
 * getter opens the preferences and reads one key, falling back to an empty string or zero. Each
 * setter writes one key and commits before returning, so a broadcast sent right after a setter
 * finds the new value. Sender and receiver share state only through the file named by
 * PARAMETERS_FILE_NAME, so a value stays until it is overwritten, even across instances.
 */
package ch.walter.exam.activity.audio_book_player;

import android.content.Context;
import android.content.SharedPreferences;

public class MediaPlayerServiceBroadcastParameters {

    public MediaPlayerServiceBroadcastParameters(Context context) {
        this.context = context;
    }

    public String getAction() {
        return getPreferences().getString(ACTION, "");
    }

    public int getCurrentPosition() {
        return getPreferences().getInt(CURRENT_POSITION, 0);
    }

    public int getDuration() {
        return getPreferences().getInt(DURATION, 0);
    }

    /**
     * The status is stored as its int code, so a missing key reads 0 and maps to IDLE, while a
     * code with no matching status makes PlaybackStatus.valueOf return null.
     */
    public PlaybackStatus getPlaybackStatus() {
        return PlaybackStatus.valueOf(getPreferences().getInt(PLAYBACK_STATUS, 0));
    }

    public int getSeekPosition () {
        return getPreferences().getInt(SEEK_POSITION, 0);
    }

    public int getTopicIndex() {
        return getPreferences().getInt(TOPIC_INDEX, 0);
    }

    public void setAction(String action) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putString(ACTION, action);
        // commit writes synchronously, unlike apply, so the value is on disk before the caller
        // sends its broadcast.
        editor.commit();
    }

    public void setCurrentPosition(int currentPosition) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt(CURRENT_POSITION, currentPosition);
        editor.commit();
    }

    public void setDuration(int duration) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt(DURATION, duration);
        editor.commit();
    }

    public void setPlaybackStatus(PlaybackStatus playbackStatus) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        // The int code is stored rather than the enum name, and getPlaybackStatus maps it back.
        editor.putInt(PLAYBACK_STATUS, playbackStatus.getValue());
        editor.commit();
    }

    public void setSeekPosition(int seekPosition) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt(SEEK_POSITION, seekPosition);
        editor.commit();
    }

    public void setTopicIndex(int topicIndex) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt(TOPIC_INDEX, topicIndex);
        editor.commit();
    }

    private static final String ACTION = "ACTION";
    private static final String CURRENT_POSITION = "CURRENT_POSITION";
    private static final String DURATION = "DURATION";
    private static final String PARAMETERS_FILE_NAME = "ch.walter.exam.activity.audio_book_player.MediaPlayerServiceBroadcastParameters";
    private static final String PLAYBACK_STATUS = "PLAYBACK_STATUS";
    private static final String SEEK_POSITION = "SEEK_POSITION";
    private static final String TOPIC_INDEX = "TOPIC_INDEX";

    private Context context;

    /**
     * Every getter and setter goes through this, so all instances on any Context of the same app
     * read and write the same MODE_PRIVATE file.
     */
    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PARAMETERS_FILE_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferencesEditor() {
        return getPreferences().edit();
    }
}
