/*
 * Tests the lectures screen after lecture files are downloaded for the bundled exam: paging with
 * buttons and swipes, the topic and navigation menus, bookmarks, and audio played through
 * Robolectric's media player shadow. The downloaded pages form two topics of two pages each. The
 * lectures field holds the screen that view, shows and bookmarks act on, so each test assigns it
 * before using them. Time is advanced with pass, which moves the main looper clock that both the
 * progress loop and the shadow player follow. Two further tests cover a malformed topic list and a
 * download that fails.
 */
package ch.walter.exam;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import ch.walter.exam.activity.LecturesActivity;
import ch.walter.exam.activity.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

import stubs.StandInServer;

import static ch.walter.exam.ScoresTest.next;
import static ch.walter.exam.StartPageTest.openBundledExam;
import static ch.walter.exam.StartPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LecturesTest extends Lessons {

    /**
     * Must be assigned before view, shows or bookmarks is called, since all three read it.
     */
    private LecturesActivity lectures;

    @Test
    public void downloadedLecturesArePagedBookmarkedAndHeard() throws Exception {
        StartPageActivity page = openBundledExam().get();
        assertEquals(17547, download(page, R.string.start_page_download_lectures_button).getMax());
        StartPageTest.tapRow(page, R.string.lessons_button);
        lectures = next(page, LecturesActivity.class);
        assertTrue(new File(path("lec_t1_p1.html")).isFile());
        shows("lec_t1_p1.html", "Vortritt");
        // On the first page the previous button is disabled.
        assertFalse(view(R.id.lectures_navbar_prev_btn).isEnabled());
        view(R.id.bookmark_btn).performClick();
        // With no bookmarks yet, the item that selects a bookmark is disabled.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.select_bookmark).isEnabled());
        choose(R.id.add_bookmark);

        view(R.id.lectures_navbar_next_btn).performClick();
        shows("lec_t1_p2.html", "Vortritt");
        // Next crosses the topic boundary, from topic 1 page 2 to topic 2 page 1.
        view(R.id.lectures_navbar_next_btn).performClick();
        shows("lec_t2_p1.html", "Signale");
        // A right-to-left swipe moves forward, and on the last page the next button turns off.
        fling(-300);
        shows("lec_t2_p2.html", "Signale");
        assertFalse(view(R.id.lectures_navbar_next_btn).isEnabled());
        fling(300);
        shows("lec_t2_p1.html", "Signale");
        view(R.id.lectures_navbar_prev_btn).performClick();
        shows("lec_t1_p2.html", "Vortritt");

        view(R.id.lectures_topic_name).performClick();
        // The topic menu's item id 1 opens the second topic at its first page.
        choose(1);
        shows("lec_t2_p1.html", "Signale");

        view(R.id.bookmark_btn).performClick();
        choose(R.id.add_bookmark);
        view(R.id.lectures_navbar_prev_btn).performClick();
        shows("lec_t1_p2.html", "Vortritt");
        Menu bookmarks = bookmarks();
        // The bookmark menu groups bookmarks by topic title, with one submenu item per bookmarked
        // page.
        assertEquals("Signale", bookmarks.getItem(1).getTitle().toString());
        assertEquals("Gefahrensignale", bookmarks.getItem(1).getSubMenu().getItem(0).getTitle().toString());
        choose(bookmarks.getItem(1).getSubMenu().getItem(0).getItemId());
        shows("lec_t2_p1.html", "Signale");

        List<MediaPlayer> players = new ArrayList<>();
        // The listener is registered before the player is created, so the test can capture that
        // instance.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers a duration of 4000 ms for this file, so the shadow player can play it and
        // report its length.
        audio("lec_t2_p1.wav", 4000);
        SeekBar seekBar = (SeekBar) view(R.id.seek_bar);
        view(R.id.audio_btn).performClick();
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(path("lec_t2_p1.wav")), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(View.VISIBLE, view(R.id.progress_bar).getVisibility());
        pass(1000);
        int heard = seekBar.getProgress();
        assertEquals(4000, seekBar.getMax());
        // The seek bar follows the player's position, which advances with the looper clock.
        assertTrue(heard >= 1000 && heard == players.get(0).getCurrentPosition());
        view(R.id.audio_btn).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals(View.GONE, view(R.id.progress_bar).getVisibility());
        pass(2000);
        view(R.id.audio_btn).performClick();
        pass(1000);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Paused time does not count. Heard is at least 1000, and one more second of play puts the
        // bar between heard + 1000 and heard + 2000, which reads "0:02".
        assertTrue(seekBar.getProgress() >= heard + 1000 && seekBar.getProgress() < heard + 2000);
        assertEquals("0:02", text(lectures, R.id.current_position));

        // Another 3000 ms takes the play time past the 4000 ms length.
        pass(3000);
        audio("lec_t2_p2.wav", 3000);
        view(R.id.lectures_navbar_next_btn).performClick();
        pass(1500);
        assertEquals(3000, seekBar.getMax());
        // The next page's sound plays without a tap: its length of 3000 becomes the bar's maximum,
        // and 1500 ms later the position reads "0:01".
        assertEquals("0:01", text(lectures, R.id.current_position));

        bookmarks = bookmarks();
        choose(0); // the header of topic 1's bookmarks, whose id is also that of its first page
        shows("lec_t2_p2.html", "Signale");
        // Item id 0 in topic 1's submenu is its first page, so performing it returns to lec_t1_p1.
        assertTrue(bookmarks.getItem(0).getSubMenu().performIdentifierAction(0, 0));
        shows("lec_t1_p1.html", "Vortritt");
    }

    @Test
    public void menusAndListsKeepButtonsAndSoundToTheirPageAndAStopEndsTheProgressLoop() throws Exception {
        StartPageActivity page = downloadAndTap(R.string.start_page_download_lectures_button, R.string.lessons_button);
        // launch returns the controller, which this test later uses to pause, stop and restart the
        // screen.
        ActivityController<LecturesActivity> screen = StartPageTest.launch(page, LecturesActivity.class);
        lectures = screen.get();
        view(R.id.navigation_btn).performClick();
        choose(R.id.next_topic);
        shows("lec_t2_p1.html", "Signale");
        view(R.id.lectures_navbar_next_btn).performClick();
        // After next_topic and one more page the last page is reached, and choosing topic 0
        // enables next again.
        assertFalse(view(R.id.lectures_navbar_next_btn).isEnabled());
        view(R.id.lectures_topic_name).performClick();
        choose(0);
        shows("lec_t1_p1.html", "Vortritt");
        assertTrue(view(R.id.lectures_navbar_next_btn).isEnabled());

        view(R.id.bookmark_btn).performClick();
        choose(R.id.add_bookmark);
        view(R.id.lectures_navbar_next_btn).performClick();
        audio("lec_t1_p1.wav", 4000);
        audio("lec_t1_p2.wav", 4000);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        view(R.id.audio_btn).performClick();
        view(R.id.audio_btn).performClick();
        // After the bookmark jump, the sound button plays the page jumped to, as the data source
        // of the first player shows.
        assertTrue(bookmarks().getItem(0).getSubMenu().performIdentifierAction(0, 0));
        view(R.id.audio_btn).performClick();
        assertEquals(DataSource.toDataSource(path("lec_t1_p1.wav")), shadowOf(players.get(0)).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        screen.pause().stop();
        pass(3000);
        // With the screen stopped, no task stays scheduled on the main looper after 3000 ms, so
        // the stop ended the progress loop.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        screen.restart().resume();
        view(R.id.audio_btn).performClick();
        // After each restart, pressing the sound button starts a new player, at index 1 and then
        // index 2.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
        view(R.id.audio_btn).performClick();
        screen.pause().stop().restart().resume();
        view(R.id.audio_btn).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(2)).getState());
    }

    @Test
    public void malformedLectureListFailsTheScreenWithItsCause() throws Exception {
        StartPageActivity page = openBundledExam().get();
        // The topic list is cut off inside a tag, so it cannot be parsed.
        Files.write(new File(path("bad.xml")).toPath(), "<topic_list><topic".getBytes());
        Intent open = new Intent(page, LecturesActivity.class).putExtra("LECTURE_TOPIC_LIST_FILE_NAME", "bad.xml");
        // Building the screen fails, and the SAXException from parsing is kept as the cause.
        RuntimeException e = assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(LecturesActivity.class, open).setup());
        assertTrue(e.getCause() instanceof SAXException);
    }

    @Test
    public void failedDownloadSaysSoAndKeepsTheDownloadRow() throws Exception {
        server.stop();
        System.setProperty(StandInServer.WWW_PROPERTY, Files.createTempDirectory("empty").toString());
        try {
            server = StandInServer.start(0).pointJvmAtMe();
        } finally {
            System.clearProperty(StandInServer.WWW_PROPERTY);
        }
        StartPageActivity page = openBundledExam().get();
        StartPageTest.tapRow(page, R.string.start_page_download_lectures_button);
        awaitToast(page.getString(R.string.connection_failed));
        // After the failure the progress dialog is closed, and the download row stays so the
        // download can be tried again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(StartPageTest.rows(page).contains(page.getString(R.string.start_page_download_lectures_button)));
    }

    private View view(int id) {
        return lectures.findViewById(id);
    }

    private void shows(String page, String topic) throws Exception {
        WebView web = lectures.findViewById(R.id.lectures_webview);
        assertEquals("file://" + path(page), shadowOf(web).getLastLoadedUrl());
        assertEquals(topic, text(lectures, R.id.lectures_topic_name));
    }

    private Menu bookmarks() {
        // Opens the bookmark popup, picks the item that lists bookmarks, and returns the popup
        // that this opens.
        view(R.id.bookmark_btn).performClick();
        choose(R.id.select_bookmark);
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction returns false when no item has this id, so a wrong id fails the
        // test here.
        assertTrue(popup.getMenu().performIdentifierAction(itemId, 0));
    }

    /** A swipe across the page: dx < 0 moves right to left. */
    private void fling(float dx) {
        View web = view(R.id.lectures_webview);
        // All three events share the down time t. The move at t + 20 covers half the distance and
        // the up at t + 40 the rest, so for dx = -300 the x coordinate goes 400, 250, 100.
        long t = SystemClock.uptimeMillis();
        web.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        web.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
        web.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
    }
}
