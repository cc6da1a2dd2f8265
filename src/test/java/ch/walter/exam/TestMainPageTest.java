/*
 * Robolectric tests of the test page for the bundled exam: showing a question, scoring answers,
 * and moving with buttons, swipes, the topic popup and the question-number page, including that
 * page's input checks. assertShows reads the four views that place the current question: topic
 * name, position within the topic, number in the whole exam, and question text. The asserts show
 * 39 questions in 12 topics, with Signale holding numbers 1 to 3, Markierungen 4 and 5, Vortritt
 * starting at 6, and Unfall last. Activities are built from started intents with the helpers from
 * StartPageTest.
 */
package ch.walter.exam;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import ch.walter.exam.activity.ExpertCommentsPage;
import ch.walter.exam.activity.PicZoomPage;
import ch.walter.exam.activity.QuestionNumberSelectPage;
import ch.walter.exam.activity.TestMainPage;
import ch.walter.exam.data.EDQuestion;
import ch.walter.exam.data.EDQuestionsList;
import ch.walter.exam.util.AppState;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static ch.walter.exam.StartPageTest.bundledExam;
import static ch.walter.exam.StartPageTest.launch;
import static ch.walter.exam.StartPageTest.open;
import static ch.walter.exam.StartPageTest.openBundledExam;
import static ch.walter.exam.ScoresTest.back;
import static ch.walter.exam.StartPageTest.tapItem;
import static ch.walter.exam.StartPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestMainPageTest {

    @Before
    public void resetState() {
        // Clears the static app state left by earlier tests in the same class loader.
        AppState.reset();
    }

    @Test
    public void testOfTheBundledExamScoresAnswersAndNavigates() {
        TestMainPage test = open(openBundledExam(), R.string.start_test, TestMainPage.class).get();
        assertShows(test, "Signale", "1/3", "1", "Was verlangt das rote achteckige Signal im Bild?");
        ListView answers = test.findViewById(R.id.test_main_page_answers_list);
        assertEquals(3, answers.getAdapter().getCount());
        assertEquals("Anhalten und den Vortritt gewähren.", text(answers.getAdapter().getView(0, null, answers), R.id.answers_list_item_label));

        // Tapping the question image opens the zoom page, which shows a drawable.
        test.findViewById(R.id.test_main_page_image1).performClick();
        PicZoomPage zoom = launch(test, PicZoomPage.class).get();
        assertNotNull(((ImageView) zoom.findViewById(R.id.pic_zoom_page_image)).getDrawable());

        tapItem(answers, 0);
        tapButton(test, "Next");
        assertShows(test, "Signale", "2/3", "2", "Was bedeutet das rote, nach unten zeigende Dreieck im Bild?");
        tapItem(answers, 0);
        // A wrong answer makes Next open the expert comments instead of moving on; the test page
        // stays on question 2 underneath.
        tapButton(test, "Next");
        ListView comments = launch(test, ExpertCommentsPage.class).get().findViewById(R.id.expert_comments_list);
        assertEquals("Falsch: Das Signal nimmt Ihnen den Vortritt.",
                text(comments.getAdapter().getView(0, null, comments), R.id.expert_comments_list_row_explanation));
        assertShows(test, "Signale", "2/3", "2", "Was bedeutet das rote, nach unten zeigende Dreieck im Bild?");
        // Once the comments have been shown, a second Next moves on.
        tapButton(test, "Next");
        assertShows(test, "Signale", "3/3", "3", "Welche Aussagen über Verbotssignale sind richtig?");

        tapButton(test, "Previous");
        assertShows(test, "Signale", "2/3", "2", "Was bedeutet das rote, nach unten zeigende Dreieck im Bild?");
        // Going back keeps the wrong-answer mark of question 2.
        assertEquals(View.VISIBLE, test.findViewById(R.id.wrong_answer_text).getVisibility());
        // A swipe from x 400 to 100, right to left, goes forward; the reverse swipe goes back.
        fling(test, 400, 100);
        assertShows(test, "Signale", "3/3", "3", "Welche Aussagen über Verbotssignale sind richtig?");
        fling(test, 100, 400);
        assertShows(test, "Signale", "2/3", "2", "Was bedeutet das rote, nach unten zeigende Dreieck im Bild?");

        // Tapping the position label opens a popup menu of topics. Its item at index 2 jumps to
        // the first Vortritt question, number 6.
        test.findViewById(R.id.topic_question_num).performClick();
        PopupMenu topics = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(topics).getOnMenuItemClickListener().onMenuItemClick(topics.getMenu().getItem(2));
        assertShows(test, "Vortritt", "1/3", "6", null);

        test.findViewById(R.id.test_main_page_qnum_btn).performClick();
        QuestionNumberSelectPage select = launch(test, QuestionNumberSelectPage.class).get();
        // 40 is past the last of the 39 questions, so an alert explains the range and the page
        // stays open.
        enterNumber(select, "40");
        assertEquals("The question number must be between 1 and 39.", dialogMessage());
        // A valid number finishes the select page, and the test shows question 5, the second of
        // Markierungen.
        enterNumber(select, "5");
        assertTrue(select.isFinishing());
        back(test, select);
        assertShows(test, "Markierungen", "2/2", "5", "Was kennzeichnet eine gelbe Zickzacklinie am Strassenrand?");
    }

    @Test
    public void scoringWantsExactlyTheCorrectAnswers() {
        EDQuestionsList questions = bundledExam().getQuestionsList();
        Context app = RuntimeEnvironment.getApplication();
        // Signale's question at index 2 has its first and third answers correct. Missing either
        // one, or adding the second, fails.
        EDQuestion twoCorrect = questions.getTopic(0).getQuestion(app, 2);
        assertTrue(twoCorrect.checkSelections(marks(true, false, true)));
        assertFalse(twoCorrect.checkSelections(marks(true, false, false)));
        assertFalse(twoCorrect.checkSelections(marks(false, false, true)));
        assertFalse(twoCorrect.checkSelections(marks(true, true, true)));
        // Two answers at index 1 and 2 do not score question 1.
        assertFalse(questions.getTopic(0).getQuestion(app, 1).checkSelections(marks(false, true, true)));
    }

    @Test
    public void navigationCrossesTopicsAndGoToQuestionStaysWithinTheChosenTopic() {
        TestMainPage test = open(openBundledExam(), R.string.start_test, TestMainPage.class).get();
        // Previous on the very first question stays there.
        tapButton(test, "Previous");
        assertShows(test, "Signale", "1/3", "1", null);

        test.findViewById(R.id.test_main_page_qnum_btn2).performClick();
        QuestionNumberSelectPage select = launch(test, QuestionNumberSelectPage.class).get();
        ((Spinner) select.findViewById(R.id.question_number_select_page_topic_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // With a topic chosen, the range check uses that topic's count: 3 is past Markierungen's 2
        // questions.
        enterNumber(select, "3");
        assertEquals("The question number for the topic Markierungen must be between 1 and 2.",
                dialogMessage());
        enterNumber(select, "0");
        assertEquals("The question number is incorrect.", dialogMessage());
        // 0 and a number too large for an int get the same message.
        enterNumber(select, "99999999999");
        assertEquals("The question number is incorrect.", dialogMessage());
        enterNumber(select, "1");
        back(test, select);
        // Number 1 within Markierungen is question 4 of the exam.
        assertShows(test, "Markierungen", "1/2", "4", "Was bedeutet eine ununterbrochene weisse Linie in der Strassenmitte?");
        // Previous and Next cross topic borders: from Markierungen 1/2 back to Signale 3/3, and
        // forward again.
        tapButton(test, "Previous");
        assertShows(test, "Signale", "3/3", "3", "Welche Aussagen über Verbotssignale sind richtig?");
        tapButton(test, "Next");
        assertShows(test, "Markierungen", "1/2", "4", null);

        test.findViewById(R.id.test_main_page_qnum_btn).performClick();
        select = launch(test, QuestionNumberSelectPage.class).get();
        // The plain number button takes exam-wide numbers; 39 is the last question, and Next there
        // stays on it.
        enterNumber(select, "39");
        back(test, select);
        tapButton(test, "Next");
        assertShows(test, "Unfall", "12/12", "39", null);
    }

    static ArrayList<Boolean> marks(Boolean... marked) {
        ArrayList<Boolean> list = new ArrayList<>(Arrays.asList(marked));
        // Pads with false up to five entries, so callers list only the answers a question has.
        while (list.size() < 5) {
            list.add(false);
        }
        return list;
    }

    static void assertShows(TestMainPage test, String topic, String inTopic, String number, String question) {
        assertEquals(topic, text(test, R.id.topic_name));
        assertEquals(inTopic, text(test, R.id.topic_question_num));
        assertEquals(number, text(test, R.id.test_main_page_qnum_btn));
        // A null question skips the text check for callers that only care where the page is.
        if (question != null) {
            assertEquals(question, text(test, R.id.test_main_page_text));
        }
    }

    static String dialogMessage() {
        // Reads the newest alert dialog only; it fails with a NullPointerException if none was
        // shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void tapButton(Activity page, String label) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, and
        // only the first match is clicked; no match throws IndexOutOfBoundsException.
        page.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static void enterNumber(QuestionNumberSelectPage select, String number) {
        ((AutoCompleteTextView) select.findViewById(R.id.question_number_select_page_question_number_autocomplete)).setText(number);
        select.findViewById(R.id.ok_button).performClick();
    }

    static void fling(Activity page, float fromX, float toX) {
        View view = page.findViewById(R.id.test_main_page_text);
        long t = SystemClock.uptimeMillis();
        // A down, a move halfway, and an up 40 ms after the down, all at y 100, give the text view
        // a quick 300 pixel horizontal swipe for the 400 and 100 used here.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
