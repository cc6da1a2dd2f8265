package ch.walter.exam;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import ch.walter.exam.activity.StartPageActivity;
import ch.walter.exam.activity.audio_book_player.MediaPlayerService;
import ch.walter.exam.util.DataStorage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Base of the lectures and audio book tests: the steps they share (a download, the player's clock, the service). */
abstract class Lessons extends StandInCase {

    /** Taps the download row; returns the last stage's progress dialog once "download complete" shows. */
    static ProgressDialog download(StartPageActivity page, int label) throws InterruptedException {
        StartPageTest.tapRow(page, label);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitToast(page.getString(R.string.download_complete));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(!dialog.isShowing() && dialog.getProgress() == dialog.getMax() && dialog.getMax() > 0);
        return dialog;
    }

    /** Opens the bundled exam's start page, downloads there and taps the row that opens what was downloaded. */
    static StartPageActivity downloadAndTap(int downloadLabel, int openLabel) throws InterruptedException {
        StartPageActivity page = StartPageTest.openBundledExam().get();
        download(page, downloadLabel);
        StartPageTest.tapRow(page, openLabel);
        return page;
    }

    /** Waits for the download thread's messages until the toast shows. */
    static void awaitToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the given time pass on the main looper (and the player's clock). */
    static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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
