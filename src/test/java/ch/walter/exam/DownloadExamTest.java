package ch.walter.exam;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import ch.walter.exam.activity.AvailableExamsListPage;
import ch.walter.exam.activity.StartPageActivity;
import ch.walter.exam.activity.TestMainPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.StandInServer;

import static ch.walter.exam.ScoresTest.next;
import static ch.walter.exam.StartPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadExamTest extends StandInCase {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the files one test
     * serves never reach another.
     */
    @Rule
    public TemporaryFolder www = new TemporaryFolder();

    @Test
    public void languageButtonReloadsTheListAndATappedExamIsInstalledOpenedAndTested() throws Exception {
        // setup() runs the whole create, start and resume sequence, so the installed list is
        // already filled when the test reads it.
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        AvailableExamsListPage page = openAvailableExams(examList, 1);
        ListView offered = page.findViewById(R.id.available_exams_list);
        // Before a language is chosen, the first offer carries the English label.
        assertTrue(texts(row(offered, 0)).startsWith("Signs and rules (demo)"));

        page.findViewById(R.id.main_navbar_language_btn).performClick();
        // The language button opens a choice dialog, and item 0 is the choice after which the
        // button reads "DE" and the offers are loaded again.
        shadowOf(dialog()).clickOnItem(0);
        // The reload is asynchronous, so the test polls rather than checking the rows at once.
        waitUntil(() -> offersWithIcons(offered, 2));
        assertEquals("DE", text(page, R.id.main_navbar_language_btn));
        assertTrue(hasIcon(offered, 1, R.id.exam_list_item_lock_icon));

        // Installing adds the German exam after the bundled exam, which gives two installed rows
        // with the new one at index 1.
        download(examList, page, "Verkehrszeichen und Regeln");
        ListView installed = examList.findViewById(R.id.exam_list);
        assertEquals(2, installed.getCount());
        assertTrue(hasIcon(installed, 1, R.id.exam_list_item_icon));

        StartPageActivity startPage = openExam(examList, "Verkehrszeichen und Regeln");
        tap(startPage.findViewById(R.id.mainPage_actionsList), "Start test");
        TestMainPage test = next(startPage, TestMainPage.class);
        // The first question is in German, which shows that the installed files belong to the
        // language that was chosen.
        assertEquals("Was bedeutet ein rotes achteckiges Signal?",
                text(test, R.id.test_main_page_text));
    }

    @Test
    public void aDownloadCodeShowsItsListAndAnUnknownCodeTheError() throws Exception {
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        ListView offered = byCode(examList, "DEMO42").findViewById(R.id.available_exams_list);
        waitUntil(() -> offersWithIcons(offered, 1));
        assertTrue(texts(row(offered, 0)).startsWith("Extra exam (code DEMO42)"));

        ListView none = byCode(examList, "NOPE").findViewById(R.id.available_exams_list);
        waitUntil(() -> message().equals("http://mobile.examhost.example/NOPE"));
        assertEquals(0, none.getCount());
    }

    @Test
    public void filesListUrlsNameFilesInTheExamFolderNoneOutsideItAndOnlyNewerVersionsAreOffered() throws Exception {
        String base = "http://mobile.examhost.example/t/";
        String good = "<filelist><file url='" + base + "sub/a.txt'/><file url='" + base + "icon.png'/></filelist>";
        // T1 and T2 offer the same exam id at versions 1 and 2. T3's file list names ../evil.txt,
        // which resolves to a path above the exam's folder.
        serve("T1", examsList(base, "t.one", 1, "good.xml"), "T2", examsList(base, "t.one", 2, "good.xml"),
                "T3", examsList(base, "t.bad", 1, "bad.xml"), "t/good.xml", good, "t/sub/a.txt", "a", "t/icon.png", "i",
                "t/bad.xml", "<filelist><file url='" + base + "../evil.txt'/></filelist>");
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        download(examList, loaded(byCode(examList, "T1")), "t.one v1");
        // Each listed file is stored under its path relative to fileBaseUrl, so sub/a.txt also
        // needs its subfolder created.
        assertTrue(new File(examList.getDir("t.one", 0), "sub/a.txt").isFile());
        assertTrue(new File(examList.getDir("t.one", 0), "icon.png").isFile());

        AvailableExamsListPage bad = loaded(byCode(examList, "T3"));
        tap(bad.findViewById(R.id.available_exams_list), "t.bad v1");
        // The positive button confirms the download of the tapped exam.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> message().equals("Invalid file name: ../evil.txt"));
        assertFalse(bad.isFinishing());
        // No request to the server contains "evil", so the bad name is rejected before anything is
        // fetched, and the page stays open.
        assertFalse(String.valueOf(StandInServer.requests()).contains("evil"));

        // Once v1 is installed, code T1 offers nothing, because that version is no newer than the
        // installed one.
        assertEquals(0, ((ListView) loaded(byCode(examList, "T1")).findViewById(R.id.available_exams_list)).getCount());
        download(examList, loaded(byCode(examList, "T2")), "t.one v2");
        ListView installed = Robolectric.buildActivity(ExamList.class).setup().get().findViewById(R.id.exam_list);
        // A fresh ExamList reads the saved list. It still has two rows, the bundled exam and t.one
        // now labelled v2, so the upgrade replaced v1 instead of adding a third row.
        assertEquals(2, installed.getCount());
        assertTrue(texts(row(installed, 1)).startsWith("t.one v2"));
    }

    @Test
    public void theExamsStayListedWhenTheirIconIsMissingOrItsUrlMalformed() throws Exception {
        String base = "http://mobile.examhost.example/t/";
        String list = examsList(base, "t.one", 1, "good.xml");
        // replace swaps the icon URL that examsList builds: for T4 it points to a file that is not
        // served, and for T5 it is the bare name "icon.png" with no scheme.
        serve("T4", list.replace(base + "icon.png", base + "gone.png"), "T5", list.replace(base + "icon.png", "icon.png"));
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        ListView missing = byCode(examList, "T4").findViewById(R.id.available_exams_list);
        waitUntil(() -> message().equals(base + "gone.png"));
        assertEquals(1, missing.getCount());

        ListView malformed = byCode(examList, "T5").findViewById(R.id.available_exams_list);
        // "no protocol: icon.png" is the message java.net.URL gives for a string without a scheme.
        // In both cases the exam row stays listed.
        waitUntil(() -> message().equals("no protocol: icon.png"));
        assertEquals(1, malformed.getCount());
    }

    /**
     * Uses the download-code menu item, types the code into the dialog (whose view is the EditText
     * itself), confirms it, and returns the page that was opened next.
     */
    private static AvailableExamsListPage byCode(ExamList examList, String code) {
        shadowOf(examList).clickMenuItem(R.id.optional_download);
        ((EditText) shadowOf(dialog()).getView()).setText(code);
        answer(DialogInterface.BUTTON_POSITIVE);
        return next(examList, AvailableExamsListPage.class);
    }

    /**
     * Waits until the most recently shown dialog has closed, then returns the same page so that
     * calls can be chained.
     */
    private static AvailableExamsListPage loaded(AvailableExamsListPage page) throws InterruptedException {
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return page;
    }

    /**
     * Builds a list holding one exam whose label is the id plus " v" plus the version, for example
     * t.one and 1 give "t.one v1", the text the tests tap. The file list is base + filesList and
     * the icon is base + "icon.png".
     */
    private static String examsList(String base, String id, int version, String filesList) {
        return "<examlist><examgroup><exam id='" + id + "' version='" + version + "' label='" + id + " v" + version
                + "' dataFileName='a.txt' fileBaseUrl='" + base + "' fileListURL='" + base + filesList
                + "' iconFileURL='" + base + "icon.png'/></examgroup></examlist>";
    }

    /** Restarts the stand-in on a folder of its own holding these files of mobile.examhost.example. */
    private void serve(String... pathsAndContents) throws Exception {
        // Arguments come in pairs: a path under the host's folder, then its content. An odd count
        // would overrun the array when reading i + 1.
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            File file = new File(www.getRoot(), "mobile.examhost.example/" + pathsAndContents[i]);
            // mkdirs is needed for nested paths such as t/sub/a.txt.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        server.stop();
        System.setProperty(StandInServer.WWW_PROPERTY, www.getRoot().getPath());
        try {
            server = StandInServer.start(0).pointJvmAtMe();
        } finally {
            // The property is cleared in finally, so only this start serves the temporary folder,
            // even when the start throws.
            System.clearProperty(StandInServer.WWW_PROPERTY);
        }
    }

    @Test
    public void theContextMenuDeletesAnExamAndThenAllExamsWithTheirFiles() throws Exception {
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        download(examList, openAvailableExams(examList, 1), "Signs and rules");
        ListView installed = examList.findViewById(R.id.exam_list);
        // Item 0 deletes the first row, the bundled exam. Its folder is emptied while
        // demo.signs_EN keeps its files.
        chooseOnFirstRow(installed, 0);
        waitUntil(() -> installed.getCount() == 1);
        assertTrue(texts(row(installed, 0)).startsWith("Signs and rules"));
        assertEquals(0, examList.getDir("e.driver_2013_DE", 0).list().length);
        assertTrue(examList.getDir("demo.signs_EN", 0).list().length > 0);
        // Item 1 deletes every exam, which also empties the remaining exam's folder.
        chooseOnFirstRow(installed, 1);
        waitUntil(() -> installed.getCount() == 0);
        assertEquals(0, examList.getDir("demo.signs_EN", 0).list().length);
    }

    /** Long-press menu of the first row: item 0 deletes it, item 1 deletes all; confirmed with yes. */
    private static void chooseOnFirstRow(ListView list, int item) {
        // Running the main looper first lays out the list, so getChildAt(0) returns a row.
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(0));
        shadowOf(dialog()).clickOnItem(item);
        answer(DialogInterface.BUTTON_POSITIVE);
    }
}
