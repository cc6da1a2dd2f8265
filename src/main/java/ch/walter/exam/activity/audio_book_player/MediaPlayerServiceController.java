/*
 * Turns player commands into broadcasts. Each public method first stores its action code in the
 * shared broadcast parameters, plus the topic index for play or the position for seekTo, and then
 * sends an Intent whose only content is the COMMAND_BROADCAST action. The receiving side has to
 * read the action and any argument back from those parameters. Because each setter commits
 * synchronously before sendBroadcast runs, the stored values are in place when the broadcast is
 * delivered.
 */
package ch.walter.exam.activity.audio_book_player;

import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.ACTION_END;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.ACTION_FAST_FORWARD;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.ACTION_PAUSE;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.ACTION_PLAY;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.ACTION_RESUME;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.ACTION_REWIND;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.ACTION_SEEK_TO;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.ACTION_SKIP_TO_START;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.COMMAND_BROADCAST;

import android.content.Context;
import android.content.Intent;

public class MediaPlayerServiceController {

    public MediaPlayerServiceController(Context context) {
        this.context = context;
        broadcastParameters = new MediaPlayerServiceBroadcastParameters(context);
    }

    public void end() {
        broadcastParameters.setAction(ACTION_END);
        sendBroadcast();
    }

    public void fastForward() {
        broadcastParameters.setAction(ACTION_FAST_FORWARD);
        sendBroadcast();
    }

    public void pause() {
        broadcastParameters.setAction(ACTION_PAUSE);
        sendBroadcast();
    }

    /**
     * The action and the topic index are both committed before the broadcast goes out. The stored
     * index also stays in TOPIC_INDEX, the key AudioBookTopicPlayerController.onTopicChanged
     * reads.
     */
    public void play(int topicIndex) {
        broadcastParameters.setAction(ACTION_PLAY);
        broadcastParameters.setTopicIndex(topicIndex);
        sendBroadcast();
    }

    public void resume() {
        broadcastParameters.setAction(ACTION_RESUME);
        sendBroadcast();
    }

    public void rewind() {
        broadcastParameters.setAction(ACTION_REWIND);
        sendBroadcast();
    }

    /**
     * The position goes to SEEK_POSITION. From a section click it arrives as seconds times 1000,
     * for example a start of 75 becomes 75000.
     */
    public void seekTo(int position) {
        broadcastParameters.setAction(ACTION_SEEK_TO);
        broadcastParameters.setSeekPosition(position);
        sendBroadcast();
    }

    public void skipToStart() {
        broadcastParameters.setAction(ACTION_SKIP_TO_START);
        sendBroadcast();
    }

    private Context context;
    private MediaPlayerServiceBroadcastParameters broadcastParameters;

    /**
     * The Intent is implicit and has no extras, so it reaches every receiver registered for
     * COMMAND_BROADCAST.
     */
    private void sendBroadcast() {
        Intent intent = new Intent(COMMAND_BROADCAST);
        context.sendBroadcast(intent);
    }
}
