/*
 * Registers two dynamic broadcast receivers on the given Context, one for state reports and one
 * for topic changes, and forwards each to the Listener without any data. The listener then reads
 * the actual values from MediaPlayerServiceBroadcastParameters. register and unregister must be
 * called in pairs, because Context.unregisterReceiver throws IllegalArgumentException for a
 * receiver that is not registered. AudioBookTopicPlayerController does this by registering in
 * onStart and unregistering in onStop.
 */
package ch.walter.exam.activity.audio_book_player;

import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.STATE_REPORT_BROADCAST;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.TOPIC_CHANGED_BROADCAST;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MediaPlayerStateReceiver {

    public MediaPlayerStateReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;

        // Both receivers are created once here and reused across every register and unregister
        // cycle, so the same instances are passed to unregisterReceiver.
        stateBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The Intent is ignored, and only the fact that a report arrived is passed on.
                listener.onStateUpdate();
            }
        };

        topicChangedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onTopicChanged();
            }
        };
    }

    public void register() {
        registerStateBroadcastReceiver();
        registerTopicChangedBroadcastReceiver();
    }

    public void unregister() {
        unregisterStateBroadcastReceiver();
        unregisterTopicChangedBroadcastReceiver();
    }

    /**
     * Neither callback carries data, so the implementer has to read position, duration, status or
     * topic index from the shared broadcast parameters.
     */
    public interface Listener {
        void onStateUpdate();
        void onTopicChanged();
    }

    private Context context;
    private Listener listener;
    private BroadcastReceiver stateBroadcastReceiver;
    private BroadcastReceiver topicChangedBroadcastReceiver;

    private void registerStateBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(STATE_REPORT_BROADCAST);
        context.registerReceiver(stateBroadcastReceiver, intentFilter);
    }

    private void registerTopicChangedBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(TOPIC_CHANGED_BROADCAST);
        context.registerReceiver(topicChangedBroadcastReceiver, intentFilter);
    }

    private void unregisterStateBroadcastReceiver() {
        context.unregisterReceiver(stateBroadcastReceiver);
    }

    private void unregisterTopicChangedBroadcastReceiver() {
        context.unregisterReceiver(topicChangedBroadcastReceiver);
    }
}
