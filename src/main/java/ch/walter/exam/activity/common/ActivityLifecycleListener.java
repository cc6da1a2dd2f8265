/*
 * Declares one callback per activity lifecycle stage, so an object can follow its activity; the
 * Bundle callbacks carry saved instance state.
 */
package ch.walter.exam.activity.common;

import android.os.Bundle;

/**
 * Listener for activity lifecycle calls
 */
public interface ActivityLifecycleListener
{
    void onCreateActivity(Bundle savedInstanceState);
    void onDestroyActivity();
    void onPauseActivity();
    void onRestartActivity();
    void onRestoreActivityInstanceState(Bundle savedInstanceState);
    void onResumeActivity();
    /**
     * outState is the bundle to write state into, which later reaches the create and restore
     * callbacks.
     */
    void onSaveActivityInstanceState(Bundle outState);
    void onStartActivity();
    void onStopActivity();
}
