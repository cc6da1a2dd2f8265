/*
 * Checks the audio book pieces under Robolectric. An XML topic list written to exam storage is
 * loaded by AudioBookTopicList, and MediaPlayerService is then started on its second topic and
 * driven only through broadcasts. MediaPlayerServiceController sends commands and
 * MediaPlayerServiceBroadcastParameters holds what the service reports back, so every check first
 * broadcasts a state request and lets it be answered before reading the parameters. Shadow media
 * info gives the topic's file a fixed length, so seeks and fast-forward have known bounds.
 */
package ch.walter.exam;

import android.app.Application;
import android.content.Intent;

import ch.walter.exam.activity.audio_book_player.AudioBookConst;
import ch.walter.exam.activity.audio_book_player.AudioBookTopicList;
import ch.walter.exam.activity.audio_book_player.MediaPlayerService;
import ch.walter.exam.activity.audio_book_player.MediaPlayerServiceBroadcastParameters;
import ch.walter.exam.activity.audio_book_player.MediaPlayerServiceConst;
import ch.walter.exam.activity.audio_book_player.MediaPlayerServiceController;
import ch.walter.exam.util.AppState;
import ch.walter.exam.util.DataStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The rules the audio book pages rest on: the topic list file and the service's commands. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    private final Application app = getApplication();
    private final MediaPlayerServiceBroadcastParameters parameters = new MediaPlayerServiceBroadcastParameters(app);
    private final MediaPlayerServiceController commands = new MediaPlayerServiceController(app);

    @Before
    public void resetState() {
        AppState.reset();
        // DataStorage needs the application context before the topic list is written through
        // getExamDataStorage.
        DataStorage.setContext(app);
    }

    @Test
    public void topicListIsParsedInAnyCaseAndTheLastTopicPlaysWithClampedSeeksUntilIdle() throws Exception {
        try (OutputStream out = DataStorage.getExamDataStorage().openFileOutput(app, "list.xml")) {
            // Element names mix cases (TOPIC, Section, section, topic) and the second topic has no
            // sections, so loading is checked on both.
            out.write(("<topic_list><TOPIC index='0' name='A' fileName='a.wav'><Section index='0' name='S0' start='0'/>"
                    + "<section index='1' name='S1' start='75'/></TOPIC><topic index='1' name='B' fileName='b.wav'/>"
                    + "</topic_list>").getBytes(StandardCharsets.UTF_8));
        }
        AudioBookTopicList list = AudioBookTopicList.load(app, "list.xml");
        assertEquals(2, list.size());
        // Section start 75 is shown as 1:15, that is 75 seconds as minutes and seconds.
        assertEquals("S1 1:15", list.get(0).getSectionList().get(1).getName() + " "
                + list.get(0).getSectionList().get(1).getStartString());
        assertEquals(0, list.get(1).getSectionList().size());
        // MediaInfo(40_000, 500) gives the file a 40000 ms duration and a 500 ms preparation
        // delay, registered under the path that the list gives for topic 1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(list.getAudioFilePath(1)),
                new ShadowMediaPlayer.MediaInfo(40_000, 500));

        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, new Intent()
                .putExtra(AudioBookConst.EXTRA_TOPIC_INDEX, 1).putExtra(AudioBookConst.EXTRA_TOPIC_LIST, list))
                .create().startCommand(0, 1).get();
        service.onStartCommand(null, 0, 2);
        send(() -> commands.seekTo(20_000));
        assertEquals("0 0 PLAYING", state());
        // Until the 500 ms preparation has passed, the state still reads 0 0 even though the seek
        // to 20000 was already sent; after it, the position is 20000 of 40000.
        Lessons.pass(500);
        assertEquals("20000 40000 PLAYING", state());
        // Fast-forward while paused stops at the 40000 ms duration rather than going past it.
        send(commands::pause, commands::fastForward);
        assertEquals("40000 40000 PAUSED", state());

        send(commands::resume);
        // Topic 1 is the last of the two topics, so resuming at the end reaches IDLE; no
        // topic-changed broadcast is sent, and the topic index stays 1.
        assertEquals("40000 40000 IDLE", state());
        assertEquals(0, topicChanges());
        assertEquals(1, parameters.getTopicIndex());
    }

    /** Sends each command once the one before it has been received (commands are read from the shared parameters). */
    private static void send(Runnable... sends) {
        for (Runnable send : sends) {
            send.run();
            Lessons.pass(0);
        }
    }

    /**
     * Returns position, duration and status as one string, for example 20000 40000 PLAYING.
     */
    private String state() {
        app.sendBroadcast(new Intent(MediaPlayerServiceConst.STATE_REQUEST_BROADCAST));
        Lessons.pass(0);
        return parameters.getCurrentPosition() + " " + parameters.getDuration() + " " + parameters.getPlaybackStatus();
    }

    /**
     * Counts every TOPIC_CHANGED_BROADCAST sent during the test, as recorded by the application
     * shadow.
     */
    private long topicChanges() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> MediaPlayerServiceConst.TOPIC_CHANGED_BROADCAST.equals(i.getAction())).count();
    }
}
