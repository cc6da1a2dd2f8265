package ch.walter.exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.walter.authentication.UserCredentials;
import ch.walter.exam.activity.AvailableExamsListPage;
import ch.walter.exam.activity.StartPageActivity;
import ch.walter.exam.util.AppState;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.DataStorage;
import ch.walter.exam.util.UserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.StringReader;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import stubs.StandInServer;

import static ch.walter.exam.ScoresTest.back;
import static ch.walter.exam.ScoresTest.next;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests that talk to the stand-in server, started in-process for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInCase {
    protected StandInServer server;

    @Before
    public void startStandIn() throws Exception {
        AppState.reset();
        StandInServer.reset();
        server = StandInServer.start(0).pointJvmAtMe();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** Idles the main looper until done holds (background threads post their results there). */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the first row showing text. */
    static void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                StartPageTest.tapItem(list, i);
                return;
            }
        }
        fail(text + " not listed");
    }

    static boolean hasIcon(ListView list, int position, int iconId) {
        return ((ImageView) row(list, position).findViewById(iconId)).getDrawable() != null;
    }

    /** The list shows the expected exams, the last with its icon, and the download's progress dialog is closed. */
    static boolean offersWithIcons(ListView offered, int expected) {
        return offered.getCount() == expected && hasIcon(offered, expected - 1, R.id.exam_list_item_icon)
                && !ShadowDialog.getLatestDialog().isShowing();
    }

    /** ExamList's download button opens the list of the server's exams; waits until it is loaded with icons. */
    static AvailableExamsListPage openAvailableExams(ExamList examList, int expected) throws InterruptedException {
        ((ViewGroup) examList.findViewById(R.id.exam_list).getParent()).getChildAt(1).performClick();
        AvailableExamsListPage page = next(examList, AvailableExamsListPage.class);
        ListView offered = page.findViewById(R.id.available_exams_list);
        waitUntil(() -> offersWithIcons(offered, expected));
        return page;
    }

    /** Taps the offered exam, agrees to download without WiFi, waits for its files and hands it to ExamList. */
    static void download(ExamList examList, AvailableExamsListPage page, String label) throws InterruptedException {
        tap(page.findViewById(R.id.available_exams_list), label);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(page::isFinishing);
        back(examList, page);
    }

    /** Installs the protected exam demo.pro_DE the way the user does (device language German). */
    static ExamList installProtectedExam() throws InterruptedException {
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        download(examList, openAvailableExams(examList, 2), "Profi-Theorie");
        return examList;
    }

    /** Writes a login for demo.pro_DE (device registered, module PRO_RULES only) as if the server had granted one. */
    static void storeLogin(Context context) throws Exception {
        String xml = "<UserCredentials IsError='false' UserId='demo' Password='secret'><Exam Name='demo.pro_DE' DeviceId='"
                + Config.getUniqueID(context) + "'><ExamModule Name='PRO_RULES' SubscriptionLength='365'/></Exam></UserCredentials>";
        DataStorage.getExamDataStorage().setFolderName("demo.pro_DE");
        UserSettings.Builder.saveUserSettings(context, UserSettings.Builder.createUserSettings("demo.pro_DE", credentials(xml)));
    }

    static UserCredentials credentials(String xml) throws Exception {
        return new UserCredentials(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement());
    }

    /** Opens the installed exam with the given label on its start page. */
    static StartPageActivity openExam(ExamList examList, String label) {
        tap(examList.findViewById(R.id.exam_list), label);
        return next(examList, StartPageActivity.class);
    }

    static boolean loginStored(Context context) {
        return new File(context.getDir("demo.pro_DE", 0), "UserSettings.ser").exists();
    }

    /** Taps "Start test" on the start page of the installed protected exam; returns the page it opens. */
    static <T extends Activity> T startProtectedTest(ExamList examList, Class<T> opens) {
        StartPageActivity startPage = openExam(examList, "Profi-Theorie");
        tap(startPage.findViewById(R.id.mainPage_actionsList), "Start test");
        return next(startPage, opens);
    }

    /** The payment web page (which Robolectric does not load) goes to url. */
    static void leavePage(Activity page, String url) {
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Reads a field that the app keeps to itself. */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
