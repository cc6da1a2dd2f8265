/*
 * Ties the topic player screen together. On create it reads the position, duration, topic index
 * and topic list from the launching Intent, builds the model and then the view, and afterwards
 * listens to both the view's controls and the player's broadcasts. User actions go out through
 * MediaPlayerServiceController. Incoming state reports and topic changes are read from the shared
 * MediaPlayerServiceBroadcastParameters and pushed into the view. The receiver is registered only
 * between onStart and onStop, so reports sent while the screen is stopped are not delivered.
 * onCreateActivity has to run before any callback, since model and view are created there.
 */
package ch.walter.exam.activity.audio_book_topic_player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ch.walter.exam.activity.audio_book_player.AudioBookTopic;
import ch.walter.exam.activity.audio_book_player.AudioBookTopicList;
import ch.walter.exam.activity.audio_book_player.AudioBookTopicSection;
import ch.walter.exam.activity.audio_book_player.AudioBookTopicSectionList;
import ch.walter.exam.activity.audio_book_player.AudioButton;
import ch.walter.exam.activity.audio_book_player.MediaPlayerServiceBroadcastParameters;
import ch.walter.exam.activity.audio_book_player.MediaPlayerServiceController;
import ch.walter.exam.activity.audio_book_player.MediaPlayerStateReceiver;
import ch.walter.exam.activity.audio_book_player.PlaybackStatus;
import ch.walter.exam.activity.common.ActivityLifecycleListener;

public class AudioBookTopicPlayerController implements ActivityLifecycleListener,
                                                       AudioBookTopicPlayerView.Listener,
                                                       MediaPlayerStateReceiver.Listener{

    public AudioBookTopicPlayerController(Activity activity) {
        this.activity = activity;
        broadcastParameters = new MediaPlayerServiceBroadcastParameters(activity);
        mediaPlayerController = new MediaPlayerServiceController(activity);
        mediaPlayerStateReceiver = new MediaPlayerStateReceiver(activity, this);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {

        Intent intent = activity.getIntent();
        Bundle bundle = intent.getExtras();
        // The launching Intent must carry extras, because getExtras returns null otherwise. The
        // key names here have to match the ones its sender uses.
        int currentPosition = bundle.getInt("CURRENT_POSITION", 0);
        int duration = bundle.getInt("DURATION", 0);
        int topicIndex = bundle.getInt("TOPIC_INDEX", 0);
        AudioBookTopicList audioBookTopicList = (AudioBookTopicList) bundle.getSerializable("TOPIC_LIST");

        // The model is built first because createView reads the current topic from it.
        createModel(activity, topicIndex, audioBookTopicList);
        createView(activity, currentPosition, duration);
    }

    @Override
    public void onResumeActivity() {

    }

    @Override
    public void onRestoreActivityInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onPauseActivity() {

    }

    @Override
    public void onStartActivity() {
        // Paired with unregister in onStopActivity, so each start registers both receivers exactly
        // once.
        mediaPlayerStateReceiver.register();
    }

    @Override
    public void onSaveActivityInstanceState(Bundle outState) {

    }

    @Override
    public void onStopActivity() {
        mediaPlayerStateReceiver.unregister();
    }

    @Override
    public void onRestartActivity() {

    }

    @Override
    public void onDestroyActivity() {

    }

    @Override
    public void onEndClick() {
        mediaPlayerController.end();
    }

    @Override
    public void onFastForwardClick() {
        mediaPlayerController.fastForward();
    }

    @Override
    public void onPauseClick() {
        mediaPlayerController.pause();
    }

    /**
     * progress is the seek bar value, whose max is the duration, so it is a position in
     * milliseconds.
     */
    @Override
    public void onProgressChanged(int progress) {
        mediaPlayerController.seekTo(progress);
    }

    @Override
    public void onResumeClick() {
        mediaPlayerController.resume();
    }

    @Override
    public void onRewindClick() {
        mediaPlayerController.rewind();
    }

    @Override
    public void onSkipToStartClick() {
        mediaPlayerController.skipToStart();
    }

    @Override
    public void onTopicSectionSelected(int topicSectionIndex) {
        AudioBookTopicSectionList topicSectionList = model.getTopic().getSectionList();
        AudioBookTopicSection topicSection = topicSectionList.get(topicSectionIndex);
        // Section starts are taken as seconds and scaled to milliseconds, so a start of 75 seeks
        // to 75000, which the view shows as 1:15.
        mediaPlayerController.seekTo(topicSection.getStart() * 1000);
    }

    @Override
    public void onStateUpdate() {
        int currentPosition = broadcastParameters.getCurrentPosition();
        int duration = broadcastParameters.getDuration();
        PlaybackStatus playbackStatus = broadcastParameters.getPlaybackStatus();

        // Only PAUSED shows Resume and hides Pause. Every other status, including IDLE, PLAYING
        // and a null from an unknown code, shows Pause and hides Resume.
        AudioButton buttonToHide = playbackStatus == PlaybackStatus.PAUSED ? AudioButton.Pause : AudioButton.Resume;
        AudioButton buttonToShow = playbackStatus == PlaybackStatus.PAUSED ? AudioButton.Resume : AudioButton.Pause;

        view.setCurrentPosition(currentPosition);
        view.setDuration(duration);
        view.hideButton(buttonToHide.getValue());
        view.showButton(buttonToShow.getValue());
    }

    @Override
    public void onTopicChanged() {
        // This is the index last written to TOPIC_INDEX, for example by
        // MediaPlayerServiceController.play.
        int topicIndex = broadcastParameters.getTopicIndex();
        // selectTopic also updates the model's current index, so later section clicks look up
        // sections of the new topic.
        AudioBookTopic topic = model.selectTopic(topicIndex);
        view.hideButton(AudioButton.Play.getValue());
        view.hideButton(AudioButton.Resume.getValue());
        view.setTitle(topic.getName());
        view.replaceSectionList(topic.getSectionList());
    }

    private AudioBookTopicPlayerModel model;
    private AudioBookTopicPlayerView view;
    private MediaPlayerServiceBroadcastParameters broadcastParameters;
    private MediaPlayerServiceController mediaPlayerController;
    private MediaPlayerStateReceiver mediaPlayerStateReceiver;
    private Activity activity;

    private void createModel(Activity activity, int topicIndex, AudioBookTopicList topicList) {
        model = new AudioBookTopicPlayerModel(activity, topicIndex, topicList);
    }

    private void createView(Activity activity, int currentPosition, int duration)  {
        view = new AudioBookTopicPlayerView (activity, this, model.getTopic().getSectionList());
        AudioBookTopic topic = model.getTopic();
        // The first button state comes from the topic's own status, not from the broadcast
        // parameters, and later reports replace it in onStateUpdate.
        AudioButton audioButton = topic.getPlaybackStatus() == PlaybackStatus.PAUSED ? AudioButton.Resume : AudioButton.Pause;
        view.setDuration(duration);
        view.setCurrentPosition(currentPosition);
        view.setTitle(topic.getName());
        view.showButton(audioButton.getValue());
    }
}
