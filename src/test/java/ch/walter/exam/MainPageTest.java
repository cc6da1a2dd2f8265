/*
 * Drives the app from ExamList to MainPage for the bundled exam: tapping the first exam starts
 * StartPageActivity, and the EXAM_FILE_NAME extra of that intent is reused to build MainPage
 * directly. Starting the test from MainPage must then open TestMainPage at its first question.
 * AppState is reset before each test so that state left behind by an earlier test cannot change
 * which page or question appears.
 */
package ch.walter.exam;

import android.content.Intent;
import android.widget.ListView;

import ch.walter.exam.activity.MainPage;
import ch.walter.exam.activity.StartPageActivity;
import ch.walter.exam.activity.TestMainPage;
import ch.walter.exam.util.AppState;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static ch.walter.exam.StartPageTest.launch;
import static ch.walter.exam.StartPageTest.rows;
import static ch.walter.exam.StartPageTest.started;
import static ch.walter.exam.StartPageTest.tapItem;
import static ch.walter.exam.StartPageTest.tapRow;
import static ch.walter.exam.StartPageTest.text;
import static ch.walter.exam.TestMainPageTest.assertShows;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Before
    public void resetState() {
        AppState.reset();
    }

    @Test
    public void mainPageOfTheBundledExamShowsItsActionsAndStartsTheTest() {
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        ListView exams = examList.findViewById(R.id.exam_list);
        tapItem(exams, 0);
        // The file name is read from the started intent rather than written out, so the test
        // follows whatever file ExamList hands on for its first row.
        String examFile = started(examList, StartPageActivity.class).getStringExtra("EXAM_FILE_NAME");
        MainPage page = Robolectric.buildActivity(MainPage.class,
                new Intent(examList, MainPage.class).putExtra("EXAM_FILE_NAME", examFile)).setup().get();

        assertEquals("Fahrtheorie Kategorie B 2013", text(page, R.id.exam_title_label));
        assertEquals(Arrays.asList("Start test", "Test settings"), rows(page));
        tapRow(page, R.string.start_test);
        assertShows(launch(page, TestMainPage.class).get(), "Signale", "1/3", "1", "Was verlangt das rote achteckige Signal im Bild?");
    }
}
