/*
 * Drives the audio book player page and MediaPlayerService together. A downloaded book is used,
 * its topic files are each given 3000 ms through audio(), and after each wait the test reads a
 * row's position, duration and button icon. The first test follows play, pause, resume, seek, the
 * automatic change to the next topic, and reopening the page after leaving it. The second test
 * checks that recreating the page keeps the service while a real leave stops it. The topics field
 * always holds the list of the page opened last, so it is fetched again after every open or
 * recreate.
 */
package ch.walter.exam;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import ch.walter.exam.activity.AudioBookPlayerActivity;
import ch.walter.exam.activity.StartPageActivity;
import ch.walter.exam.activity.audio_book_player.AudioBookConst;
import ch.walter.exam.activity.audio_book_player.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static ch.walter.exam.StartPageTest.openBundledExam;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioBookTest extends Lessons {

    private ListView topics;

    @Test
    public void downloadedAudioBookPlaysTopicsInTurnAndResumesWhereLeft() throws Exception {
        StartPageActivity page = openBundledExam().get();
        assertEquals(36814, download(page, R.string.start_page_download_audio_book_button).getMax());
        StartPageTest.tapRow(page, R.string.start_page_audio_book_button);
        Intent intent = StartPageTest.started(page, AudioBookPlayerActivity.class);
        for (String file : new String[]{"ab_topic1.wav", "ab_topic2.wav", "ab_topic3.wav"}) {
            audio(file, 3000);
        }
        ActivityController<AudioBookPlayerActivity> player = open(intent);
        // There is one row per topic file, and row 1 carries the topic with index 1.
        assertEquals(3, topics.getChildCount());
        assertEquals("Verkehrsregeln", StartPageTest.text(row(1), R.id.label));

        ServiceController<MediaPlayerService> service = serviceForNextBind();
        pass(800); // taps 200 ms before a poll, so each poll reads the position at n s + 200 ms
        StartPageTest.tapItem(topics, 1);
        // start(service) gives the intent the page started the service with. Index 1 is the tapped
        // row, which onStartCommand plays from its beginning.
        assertEquals(1, start(service).getIntExtra(AudioBookConst.EXTRA_TOPIC_INDEX, -1));
        pass(1200);
        // After 1200 ms of playing the position is 1.2 s, shown as "0:01". The pause icon means
        // the topic is playing.
        shows(1, "0:01", R.drawable.icons8_pause_100);
        row(1).findViewById(R.id.button).performClick();
        pass(1000);
        // While paused the position stays at 0:01 although another second passed. The icon turns
        // to resume.
        shows(1, "0:01", R.drawable.icons8_resume_button_100);
        row(1).findViewById(R.id.button).performClick();
        pass(1000);
        // Playback resumes from about 1.2 s and runs one more second to 2.2 s, shown as "0:02".
        shows(1, "0:02", R.drawable.icons8_pause_100);
        SeekBar seekBar = row(1).findViewById(R.id.seek_bar);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // by hand, as a finished drag would call it.
        seekBar.setProgress(200);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        pass(1000);
        shows(1, "0:01", R.drawable.icons8_pause_100);

        // The topic, about 1.2 s in after the seek, runs 1.8 s more and reaches its 3000 ms end.
        // onCompletion then plays topic 2, which is near 0 s at the poll, and row 1 falls back to
        // the play icon.
        pass(2000);
        shows(2, "0:00", R.drawable.icons8_pause_100);
        assertEquals(R.drawable.icons8_play_100, icon(1));
        pass(1000);
        shows(2, "0:01", R.drawable.icons8_pause_100);

        // Leaving without a configuration change makes the service stop itself. The test then
        // destroys it, so the reopened page gets a new service.
        player.pause().stop().destroy();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        open(intent);
        // The reopened page shows topic 2's last position, 0:01, with the resume icon, and does
        // not start playing by itself.
        shows(2, "0:01", R.drawable.icons8_resume_button_100);
        StartPageTest.tapItem(topics, 2);
        service = serviceForNextBind();
        pass(800);
        row(2).findViewById(R.id.button).performClick();
        start(service);
        pass(1200);
        // "0:02" after only 1200 ms shows that playback went on from the kept position of about 1
        // s rather than from 0:00.
        shows(2, "0:02", R.drawable.icons8_pause_100);
    }

    @Test
    public void rotationKeepsThePlayingServiceBoundAndALaterLeaveStopsIt() throws Exception {
        StartPageActivity page = downloadAndTap(R.string.start_page_download_audio_book_button, R.string.start_page_audio_book_button);
        audio("ab_topic1.wav", 3000);
        ActivityController<AudioBookPlayerActivity> player = open(StartPageTest.started(page, AudioBookPlayerActivity.class));
        ServiceController<MediaPlayerService> service = serviceForNextBind();
        pass(800);
        StartPageTest.tapItem(topics, 0);
        start(service);
        pass(1200);
        // recreate() replaces the activity as a rotation does. The old ListView belongs to the
        // destroyed instance, so it is looked up again.
        player.recreate();
        topics = player.get().findViewById(R.id.audio_book_topics_list);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        pass(1000);
        // 1200 ms before the recreate plus 1000 ms after it gives 2.2 s. So playback ran on
        // through the recreate.
        shows(0, "0:02", R.drawable.icons8_pause_100);
        player.pause().stop().destroy();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private ActivityController<AudioBookPlayerActivity> open(Intent intent) {
        ActivityController<AudioBookPlayerActivity> player =
                Robolectric.buildActivity(AudioBookPlayerActivity.class, intent).setup();
        // row(), icon() and shows() all read the list stored here.
        topics = player.get().findViewById(R.id.audio_book_topics_list);
        pass(0);
        return player;
    }

    private View row(int index) {
        // getChildAt counts only laid-out rows from the first visible one. That is enough for
        // these three-row lists.
        return topics.getChildAt(index);
    }

    private int icon(int index) {
        // getCreatedFromResId gives the drawable's resource id, so icons are compared as
        // R.drawable values.
        return shadowOf(((ImageView) row(index).findViewById(R.id.button)).getDrawable()).getCreatedFromResId();
    }

    /** The selected row: its position, duration and button icon. */
    private void shows(int index, String position, int icon) {
        // One string comparison reports all three values together on failure. The duration is
        // always 0:03, because every topic file here is 3000 ms long.
        assertEquals(position + " / 0:03 / " + icon,
                StartPageTest.text(row(index), R.id.current_position) + " / "
                        + StartPageTest.text(row(index), R.id.duration) + " / " + icon(index));
    }
}
