/*
 * Forwards each lifecycle and state callback of an AppCompatActivity to an
 * AudioBookTopicPlayerController, which holds the screen's logic. Every override calls the
 * framework method first and then the matching listener method. The controller therefore sees each
 * event after AppCompat has handled it.
 */
package ch.walter.exam.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ch.walter.exam.activity.audio_book_topic_player.AudioBookTopicPlayerController;
import ch.walter.exam.activity.common.ActivityLifecycleListener;

public class AudioBookTopicPlayerActivity extends AppCompatActivity {

    private ActivityLifecycleListener listener;

    public AudioBookTopicPlayerActivity() {
        // Created during construction, before the activity has a window or views; setup that needs
        // them belongs in the controller's onCreateActivity.
        listener = new AudioBookTopicPlayerController(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        // Runs after onStart, and only when the activity is being recreated from saved state.
        listener.onRestoreActivityInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The controller's entries go into the same bundle that super has already filled with view
        // state.
        listener.onSaveActivityInstanceState(savedInstanceState);
    }
}
