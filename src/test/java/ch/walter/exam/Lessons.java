package ch.walter.exam;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import ch.walter.exam.activity.StartPageActivity;
import ch.walter.exam.activity.audio_book_player.MediaPlayerService;
import ch.walter.exam.util.AppState;
import ch.walter.exam.util.DataStorage;

import org.junit.After;
import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the lectures and audio book tests: a fresh app with the stand-in server, and the steps they
 * share (the bundled exam's start page, a download, a row's page).
 */
abstract class Lessons {

    protected StandInServer server;

    @Before
    public void startServer() throws IOException {
        AppState.reset();
        server = StandInServer.start(0).pointJvmAtMe();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static StartPageActivity startPage() {
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        ((ListView) examList.findViewById(R.id.exam_list)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(examList).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(StartPageActivity.class, intent).setup().get();
    }

    /** Taps the download row; returns the last stage's progress dialog once "download complete" shows. */
    static ProgressDialog download(StartPageActivity page, int label) throws InterruptedException {
        StartPageTest.tapRow(page, label);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitToast(page.getString(R.string.download_complete));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(!dialog.isShowing() && dialog.getProgress() == dialog.getMax() && dialog.getMax() > 0);
        return dialog;
    }

    /** Waits for the download thread's messages until the toast shows. */
    static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 3000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Lets the given time pass on the main looper (and the player's clock). */
    static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent open(StartPageActivity page, int label) {
        StartPageTest.tapRow(page, label);
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /** The downloaded file's path as the app builds it. */
    static String path(String file) throws IOException {
        return DataStorage.getExamDataStorage().getCanonicalFolderPath(getApplication()) + "//" + file;
    }

    /** Under Robolectric bindService creates no service: builds one whose binder the next bind hands over. */
    static ServiceController<MediaPlayerService> serviceForNextBind() {
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create();
        shadowOf(getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(getApplication(), MediaPlayerService.class), service.get().onBind(null));
        return service;
    }

    /** Runs the service's start with the intent the app started it with, and returns that intent. */
    static Intent start(ServiceController<MediaPlayerService> service) {
        Intent intent = shadowOf(getApplication()).getNextStartedService();
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(getApplication()).clearStartedServices();
        return intent;
    }

    static void audio(String file, int durationMs) throws IOException {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(file)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }
}
