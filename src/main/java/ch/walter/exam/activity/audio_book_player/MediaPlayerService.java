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
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.FAST_FORWARD_STEP;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.REWIND_STEP;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.STATE_REPORT_BROADCAST;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.STATE_REQUEST_BROADCAST;
import static ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst.TOPIC_CHANGED_BROADCAST;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Plays the audio files of an audio book topic list, one topic after the other. Screens send
 * commands with MediaPlayerServiceController (COMMAND_BROADCAST) and ask for the state with
 * MediaPlayerStateRequester (STATE_REQUEST_BROADCAST). The broadcasts carry no extras: arguments
 * and reported values travel through MediaPlayerServiceBroadcastParameters. Receivers and player
 * callbacks all run on the main thread.
 */
public class MediaPlayerService extends Service {

    /**
     * Returned by onBind, so a screen in the same process can reach the service.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastParameters = new MediaPlayerServiceBroadcastParameters(this);
        registerReceiver(commandReceiver, new IntentFilter(COMMAND_BROADCAST));
        registerReceiver(stateRequestReceiver, new IntentFilter(STATE_REQUEST_BROADCAST));
    }

    /**
     * Every start plays the topic named by the extras from its beginning. A null intent or one
     * without a topic list leaves the service as it is.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            AudioBookTopicList list = (AudioBookTopicList) intent.getSerializableExtra(AudioBookConst.EXTRA_TOPIC_LIST);
            if (list != null) {
                topicList = list;
                play(intent.getIntExtra(AudioBookConst.EXTRA_TOPIC_INDEX, 0));
            }
        }
        // Not restarted after its process is killed: the screen starts it again when needed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commandReceiver);
        unregisterReceiver(stateRequestReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private final IBinder binder = new LocalBinder();
    private MediaPlayerServiceBroadcastParameters broadcastParameters;
    private MediaPlayer mediaPlayer;
    private AudioBookTopicList topicList;
    private int topicIndex = 0;
    /**
     * PLAYING also while the topic is still being prepared: it then starts once prepared.
     */
    private PlaybackStatus playbackStatus = PlaybackStatus.IDLE;
    /**
     * True from onPrepared until the next topic is set. Only then may the player be asked for its
     * position and duration or be seeked.
     */
    private boolean prepared = false;
    /**
     * Position in ms a seek asked for before the player was prepared; applied, clamped to the
     * duration, once it is. A new topic resets it to 0.
     */
    private int pendingSeekPosition = 0;

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCommand(broadcastParameters.getAction());
        }
    };

    private BroadcastReceiver stateRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reportState();
        }
    };

    private void onCommand(String action) {
        switch (action) {
            case ACTION_PLAY:
                play(broadcastParameters.getTopicIndex());
                break;
            case ACTION_PAUSE:
                if (playbackStatus == PlaybackStatus.PLAYING) {
                    playbackStatus = PlaybackStatus.PAUSED;
                    if (prepared) {
                        mediaPlayer.pause();
                    }
                }
                break;
            case ACTION_RESUME:
                if (playbackStatus == PlaybackStatus.PAUSED) {
                    playbackStatus = PlaybackStatus.PLAYING;
                    if (prepared) {
                        mediaPlayer.start();
                    }
                }
                break;
            case ACTION_SEEK_TO:
                seekTo(broadcastParameters.getSeekPosition());
                break;
            case ACTION_FAST_FORWARD:
                seekTo((long) getCurrentPosition() + FAST_FORWARD_STEP);
                break;
            case ACTION_REWIND:
                seekTo((long) getCurrentPosition() - REWIND_STEP);
                break;
            case ACTION_SKIP_TO_START:
                seekTo(0);
                break;
            case ACTION_END:
                // Clamped to the duration. While playing, the player then completes the topic
                // and goes on with the next one.
                seekTo(Integer.MAX_VALUE);
                break;
            default:
                break;
        }
    }

    /**
     * Plays the topic with the given index from its beginning; an index outside the list is
     * ignored. The player is prepared asynchronously and started in onPrepared.
     */
    private void play(int index) {
        if ((topicList == null) || (index < 0) || (index >= topicList.size())) return;

        topicIndex = index;
        broadcastParameters.setTopicIndex(index);
        prepared = false;
        pendingSeekPosition = 0;
        playbackStatus = PlaybackStatus.PLAYING;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = createMediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(topicList.getAudioFilePath(index));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // The topic cannot be played, e.g. its file is missing.
            playbackStatus = PlaybackStatus.IDLE;
        }
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeekPosition > 0) {
                    seekTo(pendingSeekPosition);
                }
                // A pause that came while preparing keeps the topic paused.
                if (playbackStatus == PlaybackStatus.PLAYING) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Go on with the next topic; after the last one the service stays idle.
                int nextIndex = topicIndex + 1;
                if (nextIndex < topicList.size()) {
                    play(nextIndex);
                    sendBroadcast(new Intent(TOPIC_CHANGED_BROADCAST));
                } else {
                    playbackStatus = PlaybackStatus.IDLE;
                }
            }
        });
        return player;
    }

    private int getCurrentPosition() {
        if (!prepared) {
            return pendingSeekPosition;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Seeks to the position in ms, clamped to 0..duration. Before the player is prepared the
     * position is kept and applied in onPrepared.
     */
    private void seekTo(long position) {
        int clamped = (int) Math.max(0, Math.min(position, Integer.MAX_VALUE));
        if (prepared) {
            mediaPlayer.seekTo(Math.min(clamped, mediaPlayer.getDuration()));
        } else {
            pendingSeekPosition = clamped;
        }
    }

    /**
     * Writes position and duration (ms, 0 while not prepared) and the status to the shared
     * parameters before announcing them.
     */
    private void reportState() {
        broadcastParameters.setCurrentPosition(prepared ? getCurrentPosition() : 0);
        broadcastParameters.setDuration(prepared ? mediaPlayer.getDuration() : 0);
        broadcastParameters.setPlaybackStatus(playbackStatus);
        sendBroadcast(new Intent(STATE_REPORT_BROADCAST));
    }
}
