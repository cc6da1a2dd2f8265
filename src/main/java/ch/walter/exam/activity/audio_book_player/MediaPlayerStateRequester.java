/*
 * Polls the player state by broadcasting STATE_REQUEST_BROADCAST on a Handler timer. start posts
 * the runnable after delay milliseconds, each run sends the request and reposts itself while
 * started is true, and stop clears the flag and removes the pending post. The no-argument Handler
 * binds to the Looper of the constructing thread, so the object has to be built on a thread that
 * has one.
 */
package ch.walter.exam.activity.audio_book_player;

import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.STATE_REQUEST_BROADCAST;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class MediaPlayerStateRequester {

    public MediaPlayerStateRequester(Context context) {
        this.context = context;

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                callback();
            }
        };
    }

    public long getDelay() {
        return delay;
    }

    /**
     * Takes effect from the next post, and a post already pending keeps its old delay.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void start() {
        started = true;
        postDelayed();
    }

    public void stop() {
        started = false;
        cancelPostDelayed();
    }

    private long delay = 1000;
    private Handler handler;
    private Runnable runnable;
    private boolean started = false;
    private Context context;

    private void callback() {
        requestState();

        // Checking the flag after sending means a stop that arrives during a run still ends the
        // loop, because no new post is made.
        if (started) {
            postDelayed();
        }
    }

    private void cancelPostDelayed() {
        handler.removeCallbacks(runnable);
    }

    private void postDelayed() {
        handler.postDelayed(runnable, delay);
    }

    private void requestState() {
        Intent intent = new Intent(STATE_REQUEST_BROADCAST);
        context.sendBroadcast(intent);
    }
}
