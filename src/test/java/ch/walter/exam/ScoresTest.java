/*
 * Runs the bundled exam's test and checks the scores pages against the answers given. Right, wrong
 * and changed answers must each be counted once, per topic and in total. Questions are listed ten
 * to a page, and each question opens its expert comments with the chosen answer marked. The
 * navigation helpers are shared with other test classes: next builds the activity the last one
 * started, back returns a finished child's result to its parent, and text, button and click find
 * views by id or by visible label.
 */
package ch.walter.exam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.walter.exam.activity.ExpertCommentsPage;
import ch.walter.exam.activity.ScoresPage;
import ch.walter.exam.activity.ScoresQuestionsListPage;
import ch.walter.exam.activity.StartPageActivity;
import ch.walter.exam.activity.TestMainPage;
import ch.walter.exam.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    @Before
    public void resetState() {
        AppState.reset();
    }

    /** ExamList -> tap the bundled exam -> start page row "Start test" -> TestMainPage. */
    static TestMainPage startTest() {
        StartPageActivity start = StartPageTest.openBundledExam().get();
        StartPageTest.tapRow(start, R.string.start_test);
        return next(start, TestMainPage.class);
    }

    static void tap(Activity activity, int listId, int position) {
        StartPageTest.tapItem(activity.findViewById(listId), position);
    }

    /** Taps a list row and builds the activity the tap started. */
    static <T extends Activity> T open(Activity from, int listId, int position, Class<T> type) {
        tap(from, listId, position);
        return next(from, type);
    }

    /** Builds the activity last started, from a parcelled copy of its intent as a device hands it on. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return StartPageTest.launch(from, type).get();
    }

    /** A parcelled copy of the intent, as a device hands it on. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading must start where writing started; without rewinding, createFromParcel would read
        // from the end of the data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Hands a finished activity's result back to the one that started it. */
    static void back(Activity parent, Activity child) {
        // Only a finishing child has a result to return; its request intent, result code and
        // result data go to the parent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The text trimmed: the scores page pads its counts with spaces. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    /**
     * Depth-first search from root for the first TextView, buttons included, whose text equals
     * label exactly; returns null if there is none.
     */
    static View button(View root, String label) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = button(((ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(Activity activity, String label) {
        // Throws NullPointerException when no view shows the label.
        button(activity.getWindow().getDecorView(), label).performClick();
    }

    static int resId(Drawable drawable) {
        // Returns 0 for a view with no background; otherwise returns the drawable resource id the
        // shadow recorded.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Taps the given answers of the current question, then the button named. */
    static void answer(TestMainPage test, String then, int... answers) {
        for (int a : answers) {
            tap(test, R.id.test_main_page_answers_list, a);
        }
        click(test, then);
    }

    @Test
    public void scoresMatchTheAnswersAndLeadToTheCommentsOfAQuestion() {
        TestMainPage test = startTest();
        answer(test, "Next", 0);        // q1 right
        answer(test, "Next", 0);        // q2 wrong: opens its comments, a second Next moves on
        next(test, ExpertCommentsPage.class);
        click(test, "Next");
        answer(test, "Scores", 0, 2);   // q3 right ("1,3")
        ScoresPage scores = next(test, ScoresPage.class);
        // Two right and one wrong gives 2 of 3, shown as 66%, so the percentage is cut off rather
        // than rounded.
        assertEquals("2 1 66%", scores(scores, -1));
        assertEquals("Verkehrssignale 2 1 66%", scores(scores, 0));
        assertEquals("Markierungen 0 0 0%", scores(scores, 1));

        ScoresQuestionsListPage questions = open(scores, R.id.scores_list, 0, ScoresQuestionsListPage.class);
        ListView qList = questions.findViewById(R.id.scores_questions_list);
        assertEquals(3, qList.getAdapter().getCount());
        // Green, red, green for questions 1 to 3 follows right, wrong, right above.
        int[] marks = {R.drawable.answer_list_item_mark_green_bg, R.drawable.a_answer_list_item_mark_red_bg, R.drawable.answer_list_item_mark_green_bg};
        for (int i = 0; i < 3; i++) {
            assertEquals(marks[i], resId(qList.getAdapter().getView(i, null, qList).findViewById(R.id.answers_list_item_mark).getBackground()));
        }

        ExpertCommentsPage comments = open(questions, R.id.scores_questions_list, 1, ExpertCommentsPage.class);
        ListView answers = comments.findViewById(R.id.expert_comments_list);
        // In question 2's comments, the chosen wrong answer (the first) has the red background and
        // the answer not chosen has none.
        assertEquals(R.drawable.a_answer_list_item_red_bg, resId(answers.getAdapter().getView(0, null, answers).findViewById(R.id.answer_layout).getBackground()));
        assertNull(answers.getAdapter().getView(1, null, answers).findViewById(R.id.answer_layout).getBackground());
    }

    /** The totals (row -1) or a topic row of the scores page, as shown. */
    static String scores(ScoresPage page, int row) {
        // Any negative row reads the totals from the page itself rather than from the list.
        if (row < 0) {
            View root = page.getWindow().getDecorView();
            return text(root, R.id.total_correct) + " " + text(root, R.id.total_incorrect) + " " + text(root, R.id.total_percent);
        }
        ListView list = page.findViewById(R.id.scores_list);
        View v = list.getAdapter().getView(row, null, list);
        return text(v, R.id.title) + " " + text(v, R.id.correct) + " " + text(v, R.id.incorrect) + " " + text(v, R.id.percent);
    }

    static String rows(Activity page, int listId, int labelId) {
        ListView list = page.findViewById(listId);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joins each row's label with commas and no trailing comma, for example 11,12 for two
            // rows.
            all.append(text(list.getAdapter().getView(i, null, list), labelId)).append(i + 1 < list.getAdapter().getCount() ? "," : "");
        }
        return all.toString();
    }

    @Test
    public void questionsListShowsTenAPageAndOpensTheQuestionOfItsPage() {
        TestMainPage test = startTest();
        click(test, "Scores");
        // Scores are opened before any answer is given; the list opened from row 11 starts on the
        // page of questions 1 to 10.
        ScoresQuestionsListPage page = open(next(test, ScoresPage.class), R.id.scores_list, 11, ScoresQuestionsListPage.class);
        String firstPage = "1,2,3,4,5,6,7,8,9,10";
        assertEquals(firstPage, rows(page, R.id.scores_questions_list, R.id.answers_list_item_mark));
        click(page, "Previous");
        assertEquals(firstPage, rows(page, R.id.scores_questions_list, R.id.answers_list_item_mark));
        click(page, "Next");
        // Previous on the first page stayed there; after two Nexts the list ends on the page
        // holding questions 11 and 12.
        click(page, "Next");
        assertEquals("11,12", rows(page, R.id.scores_questions_list, R.id.answers_list_item_mark));
        // Row 1 of this page is question 12; its comments list starts with its first answer's
        // text.
        ExpertCommentsPage comments = open(page, R.id.scores_questions_list, 1, ExpertCommentsPage.class);
        assertEquals("Beim Parkieren in zweiter Reihe.", rows(comments, R.id.expert_comments_list, R.id.answers_list_item_label).split(",")[0]);
        // Previous is clicked on the questions page, which goes back to questions 1 to 10.
        click(page, "Previous");
        assertEquals(firstPage, rows(page, R.id.scores_questions_list, R.id.answers_list_item_mark));
    }

    @Test
    public void changingAnAnswerMovesItsCountInsteadOfAddingOne() {
        TestMainPage test = startTest();
        answer(test, "Next", 1);        // q1 wrong: comments, then on
        next(test, ExpertCommentsPage.class);
        click(test, "Next");
        answer(test, "Previous", 1);    // q2 right
        // Tapping answer 1 again unselects it and answer 0 makes q1 right, so the totals are 2
        // right and 0 wrong (100%), not 2 right and 1 wrong.
        answer(test, "Scores", 1, 0);   // q1 changed to right
        ScoresPage scores = next(test, ScoresPage.class);
        assertEquals("2 0 100%", scores(scores, -1));
        assertEquals("Verkehrssignale 2 0 100%", scores(scores, 0));
    }
}
