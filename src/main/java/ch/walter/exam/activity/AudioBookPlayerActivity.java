/*
 * Forwards each lifecycle and state callback of a plain Activity to an AudioBookPlayerController,
 * which holds the screen's logic. Every override calls the framework method first and then the
 * matching listener method, so the controller always runs after the base class has done its part.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.os.Bundle;

import ch.walter.exam.activity.audio_book_player.AudioBookPlayerController;
import ch.walter.exam.activity.common.ActivityLifecycleListener;

public class AudioBookPlayerActivity extends Activity {
    private ActivityLifecycleListener listener;

    public AudioBookPlayerActivity() {
        // Built in the constructor, so the controller exists for every callback; its views only
        // exist once onCreate runs.
        listener = new AudioBookPlayerController(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener.onCreateActivity(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        listener.onStartActivity();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        listener.onRestartActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        listener.onResumeActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        listener.onPauseActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        listener.onStopActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listener.onDestroyActivity();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this after onStart, and only when there is saved state to restore.
        listener.onRestoreActivityInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // super writes the view state into the bundle before the controller adds its own entries.
        super.onSaveInstanceState(savedInstanceState);
        listener.onSaveActivityInstanceState(savedInstanceState);
    }
}
