package ch.walter.exam.activity.audio_book_player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import ch.walter.exam.activity.common.ActivityLifecycleListener;
import ch.walter.exam.util.DataStorage;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Controller class for the audio book player activity.
 */
public class AudioBookPlayerController implements ActivityLifecycleListener,
        AudioBookPlayerView.Listener, MediaPlayerStateReceiver.Listener {
    /**
     * Model and view are created in onCreateActivity. The listener callbacks below use both
     * without null checks, so they depend on that step having succeeded.
     */
    private Activity activity;
    private AudioBookPlayerView view;
    private AudioBookPlayerModel model;
    private MediaPlayerServiceBroadcastParameters broadcastParameters;
    private MediaPlayerServiceController mediaPlayerController;
    private MediaPlayerStateReceiver mediaPlayerStateReceiver;
    private MediaPlayerStateRequester mediaPlayerStateRequester;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. It is also saved under the
     * key "ServiceState", and a restored true binds again. While it is false, play and resume start
     * and bind the service instead of sending commands to it.
     */
    private boolean serviceBound = false;
    /** Media player service object. */
    private MediaPlayerService player;
    /**
     * Service connection object used to bind the MediaPlayerService object.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {


        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag makes the next play or resume start and bind the service again.
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder reference) {
            // The cast only works if MediaPlayerService returns its LocalBinder from the binding.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) reference;
            player = binder.getService();
            serviceBound = true;
        }
    };

    /**
     * Constructor.
     *
     * @param activity Audio book player activity.
     */
    public AudioBookPlayerController(Activity activity) {
        this.activity = activity;
        // The helpers are built here, before onCreateActivity, so the receiver and requester
        // already exist when they are registered and started there.
        broadcastParameters = new MediaPlayerServiceBroadcastParameters(activity);
        mediaPlayerController = new MediaPlayerServiceController(activity);
        mediaPlayerStateRequester = new MediaPlayerStateRequester(activity);
        mediaPlayerStateReceiver = new MediaPlayerStateReceiver(activity, this);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        try {
            Intent intent = activity.getIntent();
            String topicListFileName = intent.getStringExtra(
                    "AUDIO_BOOK_TOPIC_LIST_FILE_NAME");
            // Order matters. The view reads the model's topic list, position and duration, so the
            // model, including its restored state, must exist first. The receiver is registered
            // after the view, because onStateUpdate writes to the view.
            createModel(activity, topicListFileName);
            createView(activity);
            mediaPlayerStateReceiver.register();
            mediaPlayerStateRequester.start();
        }catch (Exception ex) {
            ex.printStackTrace();
            Log.d("e.driver", ex.getMessage());
        }
    }

    @Override
    public void onRestoreActivityInstanceState(Bundle savedInstanceState) {
        // A service the previous instance was bound to is bound again; onServiceConnected then
        // sets the flag. Flags 0 bind only to a service that still runs.
        if (savedInstanceState.getBoolean("ServiceState"))
            activity.bindService(new Intent(activity, MediaPlayerService.class), serviceConnection, 0);
    }

    @Override
    public void onSaveActivityInstanceState(Bundle outState) {
        outState.putBoolean("ServiceState", serviceBound);
    }

    @Override
    public void onStartActivity() {

    }

    @Override
    public void onPauseActivity() {

    }

    @Override
    public void onRestartActivity() {

    }

    @Override
    public void onResumeActivity() {

    }

    @Override
    public void onStopActivity() {

    }

    @Override
    public void onDestroyActivity() {
        // State is saved before the receiver is unregistered, so it holds the values of the last
        // state update.
        saveState();
        mediaPlayerStateReceiver.unregister();
        mediaPlayerStateRequester.stop();
        // The service was started with startService as well as bound, so unbinding alone would not
        // end it. That is why it is also stopped explicitly, unless the activity is only recreated
        // for a configuration change and its new instance binds again.
        if(serviceBound) {
            activity.unbindService(serviceConnection);
            //Service is no longer necessary when destroying the app.
            if (!activity.isChangingConfigurations()) player.stopSelf();
        }
    }


     /* AudioBookPlayerView.Listener interface */

    @Override
    public void onProgressChanged(int value) {
        // The model is updated at once, so a save or a rebind shows the dragged position even
        // before the service reports back.
        model.setCurrentPosition(value);
        mediaPlayerController.seekTo(value);
    }

    @Override
    public void onProgressControlsChanged() {
        // Runs each time the adapter binds the selected row's progress controls, so the freshly
        // bound views are filled from the model.
        view.setDuration(model.getDuration());
        view.setCurrentPosition(model.getCurrentPosition());
    }

    @Override
    public void onTopicSelected(int topicIndex) {
        // Only a different topic is reset to IDLE. Selecting the current topic again keeps its
        // status.
        if (topicIndex != model.getTopicList().getCurrentIndex()) {
            //Set the playbackStatus of the current topic to IDLE if it's different to the specified one.
            AudioBookTopic currentTopic = model.getTopicList().getCurrent();
            currentTopic.setPlaybackStatus(PlaybackStatus.IDLE);
        }
        AudioBookTopic specifiedTopic = model.getTopicList().select(topicIndex);
        // Only an IDLE topic is started. A PAUSED or PLAYING topic keeps its state when its row is
        // selected.
        if (specifiedTopic.getPlaybackStatus() == PlaybackStatus.IDLE) {
            specifiedTopic.setPlaybackStatus(PlaybackStatus.PLAYING);
            playAudio(topicIndex);
            // Position and duration are reset only for a topic started here, so a paused topic
            // keeps the position its resume seeks to. The value 100 sets the SeekBar maximum until
            // the next state update brings the real duration.
            model.setCurrentPosition(0);
            model.setDuration(100);
        }
        view.updateTopicList();

    }

    @Override
    public void onTopicListItemButtonClick(int topicIndex) {
        // Same reset as in onTopicSelected. The button then toggles IDLE to PLAYING, PAUSED to
        // PLAYING and PLAYING to PAUSED.
        if (topicIndex != model.getTopicList().getCurrentIndex()) {
            //Set the playbackStatus of the current topic to IDLE if it's different to the specified one.
            AudioBookTopic currentTopic = model.getTopicList().getCurrent();
            currentTopic.setPlaybackStatus(PlaybackStatus.IDLE);
        }
        AudioBookTopic specifiedTopic = model.getTopicList().select(topicIndex);
        if (specifiedTopic.getPlaybackStatus() == PlaybackStatus.IDLE) {
            specifiedTopic.setPlaybackStatus(PlaybackStatus.PLAYING);
            playAudio(topicIndex);
        } else if (specifiedTopic.getPlaybackStatus() == PlaybackStatus.PAUSED) {
            specifiedTopic.setPlaybackStatus(PlaybackStatus.PLAYING);
            resumeAudio();
        } else if (specifiedTopic.getPlaybackStatus() == PlaybackStatus.PLAYING) {
            specifiedTopic.setPlaybackStatus(PlaybackStatus.PAUSED);
            mediaPlayerController.pause();
        }
        view.updateTopicList();
    }


    /* MediaPlayerStateReceiver.Listener interface */

    @Override
    public void onStateUpdate() {
        // The values of the last state update overwrite the model, so saveState stores what the
        // service last reported.
        int currentPosition = broadcastParameters.getCurrentPosition();
        int duration = broadcastParameters.getDuration();
        model.setCurrentPosition(currentPosition);
        model.setDuration(duration);
        view.setCurrentPosition(currentPosition);
        view.setDuration(duration);


        //Update the playbacksStatus of the current topic.
        AudioBookTopic currentTopic = model.getTopicList().getCurrent();
        PlaybackStatus playbackStatus = broadcastParameters.getPlaybackStatus();
        // The list is only redrawn on a status change, because each redraw rebinds the selected
        // row and triggers onProgressControlsChanged again.
        if(playbackStatus != currentTopic.getPlaybackStatus()) {
            currentTopic.setPlaybackStatus(playbackStatus);
            view.updateTopicList();
        }
    }

    @Override
    public void onTopicChanged() {
        // The model follows the topic index reported by the service.
        int topicIndex = broadcastParameters.getTopicIndex();
        //Update the playbackState of the current topic (set it to IDLE if necessary) if the received topic index
        //is different to the current one.
        if(topicIndex != model.getTopicList().getCurrentIndex()) {
            AudioBookTopic currentTopic = model.getTopicList().getCurrent();
            currentTopic.setPlaybackStatus(PlaybackStatus.IDLE);
        }
        model.getTopicList().select(topicIndex);
        view.updateTopicList();
    }

    /**
     * Instantiate a new model object and adds it to this controller.
     *
     * @param context A context that is used to access the required resources of the operating system.
     * @param topicListFileName Name of the file containing the topic list.
     *
     * @throws IOException shall be thrown when the topic file cannot be found.
     * @throws ParserConfigurationException shall be thrown when a DocumentBuilder cannot be created which
     * satisfies the configuration requested.
     * @throws SAXException shall be thrown when a SAX error is encountered while parsing the topic file.
     */
    private void createModel(Context context, String topicListFileName)
            throws IOException, ParserConfigurationException, SAXException {
        // restoreState may select another topic and mark it PAUSED, so it must run before the view
        // is built from the list.
        model = AudioBookPlayerModel.create(context, topicListFileName);
        restoreState();
    }

    /**
     * Instantiate a new view object and adds it to this controller.
     *
     * @param activity The activity the view is shown in.
     */
    private void createView(Activity activity) {
        // The selected row may not be bound yet. In that case the two setters below return without
        // effect and onProgressControlsChanged fills the controls later.
        view = new AudioBookPlayerView(activity, this, model.getTopicList());
        //Update the information of the current topic.
        view.setCurrentPosition(model.getCurrentPosition());
        view.setDuration(model.getDuration());

    }

    /**
     * Play a new audio book topic. Be aware that when no service is attached a new MediaPlayer service will be
     * instantiated and attached.
     *
     * @param topicIndex Index of the topic.
     */
    private void playAudio(int topicIndex) {
        // Check is service is active.
        if (!serviceBound) {
            // Create a new intent object and deliver the necessary parameters (like the current topic index and topic list)
            // to the service.
            Intent playerIntent = new Intent(activity, MediaPlayerService.class);
            // The service gets the index and the whole topic list as extras, because no commands
            // can be sent before the binding exists.
            playerIntent.putExtra(AudioBookConst.EXTRA_TOPIC_INDEX, topicIndex);
            playerIntent.putExtra(AudioBookConst.EXTRA_TOPIC_LIST, model.getTopicList());
            // Started as well as bound, so the service keeps running after an unbind until
            // onDestroyActivity stops it.
            activity.startService(playerIntent);
            // Binding completes asynchronously. serviceBound stays false until onServiceConnected,
            // so a click before then starts the service again.
            activity.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            mediaPlayerController.play(topicIndex);
        }
    }

    /**
     * Resume a topic audio. The difference to playAudio() is, that when no service is attached the
     * current position is restored by seeking to it after a short delay.
     */
    private void resumeAudio() {
        if (!serviceBound) {
            // Final so the delayed runnable can seek to the stored position, e.g. 65000 ms resumes
            // at 1:05.
            final int currentPosition = model.getCurrentPosition();
            int topicIndex = model.getTopicList().getCurrentIndex();
            //Create a new Intent object and deliver the necessary parameters (like the current topic index and topic list)
            //to the service.
            Intent playerIntent = new Intent(activity, MediaPlayerService.class);
            playerIntent.putExtra(AudioBookConst.EXTRA_TOPIC_INDEX, topicIndex);
            playerIntent.putExtra(AudioBookConst.EXTRA_TOPIC_LIST, model.getTopicList());
            activity.startService(playerIntent);
            activity.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE );
            mediaPlayerController.play(topicIndex);
            // The seek is posted 100 ms after the play command instead of being sent at once.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaPlayerController.seekTo(currentPosition);
                }
            }, 100);
        } else {
            mediaPlayerController.resume();
        }

    }

    /**
     * Restore the state of the model. First, a DataStorage is loaded.
     * Next, the serialized AudioBookPlayerPersistentState object is obtained and deserialized. After that
     * the information is written into the AudioBookPlayerModelObject.
     *
     */
    private void restoreState() {
        try {
            DataStorage examStorage = DataStorage.getExamDataStorage();
            // Without a saved file the model keeps topic 0, position 0 and duration 0. Any failure
            // here is only logged.
            if (examStorage.fileExists(activity, AudioBookPlayerPersistentState.fileName)) {
                AudioBookPlayerPersistentState persistentState = (AudioBookPlayerPersistentState) examStorage.deserialize(activity, AudioBookPlayerPersistentState.fileName);
                AudioBookTopicList topicList = model.getTopicList();
                int currentTopicIndex = persistentState.getCurrentTopic();
                AudioBookTopic currentTopic = topicList.select(currentTopicIndex);
                // The restored topic is marked PAUSED, so its button offers resume and resumeAudio
                // seeks back to the saved position.
                currentTopic.setPlaybackStatus(PlaybackStatus.PAUSED);
                model.setCurrentPosition(persistentState.getCurrentPosition());
                model.setDuration(persistentState.getDuration());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("e.driver", ex.getMessage());
        }
    }

    /**
     * Save the state of the model. First, the current data is obtained and written into the
     * AudioBookPlayerPersistentState object. Next, the object is serialized and saved.
     *
     */
    private void saveState() {
        // Only the topic index, position and duration are stored. Playback statuses are not
        // persisted.
        AudioBookPlayerPersistentState persistentState = new AudioBookPlayerPersistentState(
                model.getTopicList().getCurrentIndex(), model.getCurrentPosition(),
                model.getDuration());
        try {
            DataStorage examStorage = DataStorage.getExamDataStorage();
            examStorage.serialize(activity, AudioBookPlayerPersistentState.fileName, persistentState);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("e.driver", ex.getMessage());
        }
    }
}
