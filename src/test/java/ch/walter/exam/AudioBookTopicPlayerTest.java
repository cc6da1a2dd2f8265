/*
 * Checks the single-topic player page: its title, its section list, and how its buttons and
 * section taps move playback in MediaPlayerService. Each effect is read back as the position shown
 * after the next state poll. The audio book page is used only to start the service on topic 0. The
 * topic page is then built directly with the extras it needs, taking the topic list from the
 * service's start intent. Both topic files last 100 s, so 30 s jumps stay inside the topic.
 */
package ch.walter.exam;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import ch.walter.exam.activity.AudioBookPlayerActivity;
import ch.walter.exam.activity.AudioBookTopicPlayerActivity;
import ch.walter.exam.activity.StartPageActivity;
import ch.walter.exam.activity.audio_book_player.AudioBookConst;
import ch.walter.exam.activity.audio_book_player.AudioButton;
import ch.walter.exam.activity.audio_book_player.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static ch.walter.exam.StartPageTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AudioBookTopicPlayerTest extends Lessons {

    private AudioBookTopicPlayerActivity topicPlayer;

    @Test
    public void sectionsAndButtonsSteerTheServiceAndFollowTheNextTopic() throws Exception {
        StartPageActivity page = downloadAndTap(R.string.start_page_download_audio_book_button, R.string.start_page_audio_book_button);
        Intent open = StartPageTest.started(page, AudioBookPlayerActivity.class);
        audio("ab_topic1.wav", 100_000);
        audio("ab_topic2.wav", 100_000);
        ListView topics = Robolectric.buildActivity(AudioBookPlayerActivity.class, open).setup().get()
                .findViewById(R.id.audio_book_topics_list);
        ServiceController<MediaPlayerService> service = serviceForNextBind();
        pass(800); // commands go 200 ms before the player page's next state poll
        StartPageTest.tapItem(topics, 0);
        Intent started = start(service);
        pass(200);

        // Position 200 and duration 100_000 match the service after 200 ms of playing, so the page
        // opens in the service's current state.
        topicPlayer = Robolectric.buildActivity(AudioBookTopicPlayerActivity.class, new Intent()
                .putExtra(AudioBookConst.EXTRA_CURRENT_POSITION, 200).putExtra(AudioBookConst.EXTRA_DURATION, 100_000)
                .putExtra(AudioBookConst.EXTRA_TOPIC_INDEX, 0)
                .putExtra(AudioBookConst.EXTRA_TOPIC_LIST, started.getSerializableExtra(AudioBookConst.EXTRA_TOPIC_LIST)))
                .setup().get();
        shows("Einleitung", "Willkommen 0:00|Aufbau der Prüfung 0:01|", "0:00");
        // 100_000 ms is 100 s, shown as "1:40".
        assertEquals("1:40", text(topicPlayer, R.id.duration));
        assertEquals(View.VISIBLE, button(AudioButton.Pause).getVisibility());

        // Once paused, later positions are pure seek results and no playing time is added to them.
        press(AudioButton.Pause, "0:00");
        assertEquals(View.VISIBLE, button(AudioButton.Resume).getVisibility());
        assertEquals(View.GONE, button(AudioButton.Pause).getVisibility());
        section(1, "0:01");
        // Starting from section 1 at 0:01, fast forward seeks to the position plus
        // FAST_FORWARD_STEP, giving 0:31.
        press(AudioButton.FastForward, "0:31");
        press(AudioButton.Rewind, "0:01");
        // From about 1 s, a rewind asks for a negative position. seekTo clamps that to 0, giving
        // 0:00.
        press(AudioButton.Rewind, "0:00");
        press(AudioButton.FastForward, "0:30");
        press(AudioButton.SkipToStart, "0:00");
        // End seeks to Integer.MAX_VALUE, which seekTo clamps to the 100 s duration, giving 1:40.
        press(AudioButton.End, "1:40");
        pass(800);
        // Resuming at the end lets the player complete topic 0. onCompletion then plays topic 1
        // and sends TOPIC_CHANGED_BROADCAST, so the page switches its title and sections and shows
        // 0:00.
        press(AudioButton.Resume, "0:00");
        assertEquals(View.VISIBLE, button(AudioButton.Pause).getVisibility());
        shows("Verkehrsregeln", "Vortritt 0:00|Geschwindigkeit 0:01|Abstand 0:02|", "0:00");
        // Tapping a section of the new topic seeks to that section's start, here 0:02.
        section(2, "0:02");
    }

    private View button(AudioButton button) {
        // Each AudioButton value is the view id of its button.
        return topicPlayer.findViewById(button.getValue());
    }

    /** Presses a button and reads the position of the next state poll. */
    private void press(AudioButton button, String position) {
        button(button).performClick();
        pass(1000);
        assertEquals(position, text(topicPlayer, R.id.current_position));
    }

    private void section(int index, String position) {
        ListView sections = topicPlayer.findViewById(R.id.audio_book_topic_section_list);
        StartPageTest.tapItem(sections, index);
        pass(1000);
        assertEquals(position, text(topicPlayer, R.id.current_position));
    }

    private void shows(String title, String sectionList, String position) {
        ListView sections = topicPlayer.findViewById(R.id.audio_book_topic_section_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < sections.getAdapter().getCount(); i++) {
            // Rows are built from the adapter with getView instead of the list's children, so
            // every section counts even if it is not laid out. Each row gives "label start|".
            View row = sections.getAdapter().getView(i, null, sections);
            rows.append(StartPageTest.text(row, R.id.label)).append(' ')
                    .append(StartPageTest.text(row, R.id.start_time)).append('|');
        }
        assertEquals(title + " " + sectionList + " " + position,
                text(topicPlayer, R.id.title) + " " + rows + " " + text(topicPlayer, R.id.current_position));
    }
}
