/*
 * Coordinates a lecture screen: user actions from the view and page-boundary events from the model
 * arrive here, and each navigation asks the model for a URL, loads it in the view, then tries to
 * play that page's audio. Playback uses one lazily created MediaPlayer and a small state machine
 * in audioPlayerState, where Stopped and Paused block automatic playback while Idle and Playing
 * let navigation start the new page's track. While a track plays, a Handler reposts a runnable
 * every second to copy duration and position into the view. The constructor wires view and model
 * to this object and then starts the lecture, so the handler must exist before the first play
 * attempt.
 */
package ch.walter.exam.activity.lectures;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import ch.walter.exam.activity.LecturesActivity;

import java.util.ArrayList;

public class LecturesActivityController implements LecturesActivity.Listener, LecturesActivityModel.Listener, LecturesActivityView.Listener {
    /**
     * Preferences key under which the numeric audio state is written on save.
     */
    private static final String AUDIO_PLAYER_STATE_KEY = "AUDIO_PLAYER_STATE";

    private LecturesActivityView view;
    private LecturesActivityModel model;
    /**
     * Null until a play attempt creates it, and null again after stopAudioPlayer releases it;
     * every use in this class checks for null first.
     */
    private MediaPlayer        audioPlayer;
    /**
     * Starts as Stopped, so playAudio returns early and the first page opens silent until the
     * audio button is pressed.
     */
    private AudioPlayerState audioPlayerState = AudioPlayerState.Stopped;
    private Handler progressUpdateHandler;
    /**
     * Milliseconds between progress refreshes.
     */
    private long progressUpdateDelay = 1000;
    private Runnable progressUpdateRunnable;

    public LecturesActivityController(LecturesActivity activity, String topicListPath, SharedPreferences preferences) {
        view = new LecturesActivityView(activity, this);
        model = new LecturesActivityModel(activity, this, topicListPath, preferences);

        // Must run before startLecture, because a successful play posts the progress runnable
        // through this handler.
        initProgressUpdateHandler();

        startLecture();
    }

    @Override
    public void onFirstPageLoaded() {
        // Fired by the model when a backward page step lands on the first page of the first topic.
        view.disablePrevButton();
    }

    @Override
    public void onLastPageLoaded() {
        // Fired by the model when a forward page step lands on the last page of the last topic.
        view.disableNextButton();
    }

    @Override
    public void onTopicChanged() {
        view.setTopicName(model.getCurrentTopicName());
    }

    @Override
    public void onAddBookmark() {
        model.addCurrentPageBookmark();
    }

    @Override
    public void onAudioButtonClick(View anchor) {
        // Toggle: Playing pauses and keeps the player; Paused resumes that player at its position;
        // Stopped or Idle starts the current page's track from the beginning.
        if (audioPlayerState == AudioPlayerState.Playing) {
            audioPlayerState = AudioPlayerState.Paused;

            view.setAudioButtonIcon(false);
            view.setProgressBarVisibility(false);

            onPauseAudio();
        } else {
            if (audioPlayerState == AudioPlayerState.Paused)
                onResumeAudio();
            else
                onStartAudio();

            audioPlayerState = AudioPlayerState.Playing;

            view.setAudioButtonIcon(true);
            view.setProgressBarVisibility(true);
        }
    }

    @Override
    public void onBookmarkListMenu() {
        ArrayList<ArrayList<LectureBookmark>> sorted = model.getSortedBookmarkList();
        view.showBookmarkListMenu(sorted);
    }

    @Override
    public void onBookmarkMenu(View anchor) {
        boolean pageBookmarkExist = model.currentPageBookmarkExist();
        boolean anyBookmarkExist = model.anyBookmarkExist();
        // The view reads items by position: the first is enabled only when the current page has no
        // bookmark, the second only when any bookmark exists.
        boolean enabledMenuItems[] = new boolean[]{!pageBookmarkExist, anyBookmarkExist};
        view.showBookmarkMenu(anchor, enabledMenuItems);
    }

    @Override
    public void onNavigationMenu(View anchor) {
        // The first item is enabled unless the current topic is the last, the second unless it is
        // the first.
        boolean enabledMenuItems[] = new boolean[]{!model.isCurrentTopicLast(), !model.isCurrentTopicFirst()};
        view.showNavigationMenu(anchor, enabledMenuItems);
    }

    @Override
    public void onNextPage() {
        // Buttons are re-enabled before asking the model, because the model's URL call may fire
        // onLastPageLoaded or onFirstPageLoaded; re-enabling afterwards would undo that disable.
        enableNavigationButtons();

        String nextPageURL = model.getNextPageURL();
        view.loadUrl(nextPageURL);

        // A paused track is dropped rather than resumed on another page: Stopped makes the
        // following playAudio return early, so the new page stays silent, while in Playing or Idle
        // the new page's track starts.
        if (audioPlayerState == AudioPlayerState.Paused)
            audioPlayerState = AudioPlayerState.Stopped;

        playCurrentPageAudio();
    }

    @Override
    public void onNextTopic() {
        enableNavigationButtons();

        String nextTopicFirstPageURL = model.getNextTopicFirstPageURL();
        view.loadUrl(nextTopicFirstPageURL);
        // Set here because getNextTopicFirstPageURL does not call onTopicChanged.
        view.setTopicName(model.getCurrentTopicName());

        if (audioPlayerState == AudioPlayerState.Paused)
            audioPlayerState = AudioPlayerState.Stopped;

        playCurrentPageAudio();
    }

    @Override
    public void onPauseAudio() {
        if (audioPlayer != null) {
            // The player and its position are kept for onResumeAudio; the progress loop ends at
            // its next tick because the state is no longer Playing.
            audioPlayer.pause();
            audioPlayerState = AudioPlayerState.Paused;
        }
    }

    @Override
    public void onPrevPage() {
        enableNavigationButtons();

        String prevPageURL = model.getPrevPageURL();
        view.loadUrl(prevPageURL);

        if (audioPlayerState == AudioPlayerState.Paused)
            audioPlayerState = AudioPlayerState.Stopped;

        playCurrentPageAudio();
    }

    @Override
    public void onPrevTopic() {
        enableNavigationButtons();

        String prevTopicFirstPageURL = model.getPrevTopicFirstPageURL();
        view.loadUrl(prevTopicFirstPageURL);
        view.setTopicName(model.getCurrentTopicName());

        if (audioPlayerState == AudioPlayerState.Paused)
            audioPlayerState = AudioPlayerState.Stopped;

        playCurrentPageAudio();
    }

    @Override
    public void onProgressChanged(int position) {
        // Position is in milliseconds, as MediaPlayer.seekTo expects; ignored while no player
        // exists.
        if (audioPlayer != null)
            audioPlayer.seekTo(position);
    }

    @Override
    public void onResumeAudio() {
        if (audioPlayer != null) {
            audioPlayer.start();
            audioPlayerState = AudioPlayerState.Playing;
            // Restarts the progress loop, which ended when the state left Playing.
            postDelayedProgressUpdate();
        }
    }

    @Override
    public void onSelectPage(int menuID) {
        enableNavigationButtons();

        // menuID encodes a topic and a page; the model decodes it and jumps there directly.
        model.setCurrentPage(menuID);
        String currentPageURL = model.getCurrentPageURL();
        view.loadUrl(currentPageURL);
        view.setTopicName(model.getCurrentTopicName());

        if (audioPlayerState == AudioPlayerState.Paused)
            audioPlayerState = AudioPlayerState.Stopped;

        playCurrentPageAudio();
    }

    @Override
    public void onSelectTopic(int topicID) {
        enableNavigationButtons();

        String topicFirstPageURL = model.getTopicFirstPageURL(topicID);
        view.loadUrl(topicFirstPageURL);
        view.setTopicName(model.getCurrentTopicName());

        if (audioPlayerState == AudioPlayerState.Paused)
            audioPlayerState = AudioPlayerState.Stopped;

        playCurrentPageAudio();
    }

    @Override
    public void onSaveActivityInstanceState(SharedPreferences.Editor editor) {
        // Only the state's numeric value is stored, and commit writes synchronously; model save
        // errors are logged and swallowed, so this method does not throw.
        editor.putInt(AUDIO_PLAYER_STATE_KEY, audioPlayerState.getValue());
        editor.commit();
        try {
            model.save();
        }
        catch(Exception e){
            Log.d("e.driver", "LecturesActivityController.onSaveActivityInstanceState() : " + e.getMessage());
        }
    }

    @Override
    public void onStartAudio() {
        // Idle lets playAudio pass its early-return check, which Stopped and Paused would fail.
        audioPlayerState = AudioPlayerState.Idle;
        playCurrentPageAudio();
    }

    @Override
    public void onStopActivity() {
        // Releases the player. Playing becomes Idle, as when a track ends, so the progress loop
        // ends and the next page or the audio button plays again; Paused becomes Stopped, so the
        // audio button starts the page's audio anew instead of resuming the released player.
        stopAudioPlayer(audioPlayerState == AudioPlayerState.Playing ? AudioPlayerState.Idle : AudioPlayerState.Stopped);
    }

    @Override
    public void onStopAudio() {
        // The state changes only if a player exists; with no player the current state is kept.
        stopAudioPlayer(AudioPlayerState.Stopped);
    }

    @Override
    public void onTopicList(View anchor) {
        ArrayList<String> topicNameList = model.getTopicNameList();
        view.showTopicListMenu(anchor, topicNameList);
    }

    @Override
    public void onRestoreActivityInstanceState(SharedPreferences preferences) {

    }

    private void enableNavigationButtons() {
        view.enablePrevButton();
        view.enableNextButton();
    }

    private void playAudio(String audioFilePath) {
        // Automatic playback is skipped in Paused and Stopped; only Idle and Playing continue.
        if ((audioPlayerState == AudioPlayerState.Paused) ||
                (audioPlayerState == AudioPlayerState.Stopped)) return;

        try {
            // The player is created once with its completion listener and otherwise reused through
            // reset, which returns it to a state where setDataSource is allowed.
            if (audioPlayer == null) {
                audioPlayer = new MediaPlayer();
                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // When a track finishes, the player is released and the state becomes
                        // Idle. The progress loop then ends, and the next navigation plays that
                        // page's audio automatically and starts the loop again.
                        stopAudioPlayer(AudioPlayerState.Idle);
                    }
                });
            } else
                audioPlayer.reset();

            // prepare is synchronous, so start can follow at once; any failure here leaves the
            // state unchanged and no progress update posted.
            audioPlayer.setDataSource(audioFilePath);
            audioPlayer.prepare();
            audioPlayer.start();

            audioPlayerState = AudioPlayerState.Playing;
            postDelayedProgressUpdate();
        } catch (Exception e) {
            // playback errors are ignored; the page is shown without audio
        }
    }

    private void playCurrentPageAudio() {
        // Clears the progress display first, so a page whose audio is blocked or fails shows zero
        // instead of the previous track's values.
        view.setDuration(0);
        view.setCurrentPosition(0);
        playAudio(model.getCurrentPageAudioFilePath());
    }

    private void startLecture() {
        String currentPageURL = model.getCurrentPageURL();
        view.loadUrl(currentPageURL);
        view.setTopicName(model.getCurrentTopicName());
        view.disablePrevButton();

        playCurrentPageAudio();
    }

    private void stopAudioPlayer(AudioPlayerState newState) {
        if (audioPlayer != null) {
            // The field is nulled so the next play creates a fresh player with its completion
            // listener.
            audioPlayer.release();
            audioPlayer = null;

            audioPlayerState = newState;
        }
    }

    private void initProgressUpdateHandler() {
        // Handler() binds to the looper of the thread that builds the controller, so progress
        // callbacks run on that thread.
        progressUpdateHandler = new Handler();
        progressUpdateRunnable = new Runnable() {
            public void run() {
                progressUpdateCallback();
            }
        };
    }

    private void progressUpdateCallback() {
        // One last update is shown after the state leaves Playing; the loop then stops by not
        // reposting.
        updateProgress();
        if (audioPlayerState == AudioPlayerState.Playing) {
            postDelayedProgressUpdate();
        }
    }

    private void postDelayedProgressUpdate() {
        // Keeps a single loop: a pending update is replaced, not doubled.
        progressUpdateHandler.removeCallbacks(progressUpdateRunnable);
        progressUpdateHandler.postDelayed(
                progressUpdateRunnable,
                progressUpdateDelay
        );
    }

    private void updateProgress() {
        if (audioPlayer != null) {
            // Both values are in milliseconds.
            view.setDuration(audioPlayer.getDuration());
            view.setCurrentPosition(audioPlayer.getCurrentPosition());
        }
    }
}
