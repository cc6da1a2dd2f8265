/*
 * Robolectric tests that a text size chosen through the options menu of the exam list, the scores
 * page or the login advert applies to the page at once, to pages opened later, and after static
 * app state is reset. chooseSize clicks a menu item, takes the TextSizePage that the item started,
 * taps one of its rows, and hands control back to the page. Sizes are compared as float pixel
 * values from getTextSize, within 0.01.
 */
package ch.walter.exam;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.walter.exam.activity.ExpertCommentsPage;
import ch.walter.exam.activity.LoginPurchaseAdvertPage;
import ch.walter.exam.activity.ScoresPage;
import ch.walter.exam.activity.TestMainPage;
import ch.walter.exam.activity.TextSizePage;
import ch.walter.exam.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static ch.walter.exam.ScoresTest.back;
import static ch.walter.exam.ScoresTest.click;
import static ch.walter.exam.ScoresTest.next;
import static ch.walter.exam.ScoresTest.startTest;
import static ch.walter.exam.ScoresTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextSizeTest {

    @Before
    public void resetState() {
        // Clears static state so that a size chosen in one test does not seep into the next
        // through static fields.
        AppState.reset();
    }

    /** Opens TextSizePage from a page's options menu item and chooses the row given. */
    static void chooseSize(Activity page, int menuItem, int row) {
        // clickMenuItem runs the page's option item handling without drawing the menu.
        shadowOf(page).clickMenuItem(menuItem);
        TextSizePage sizes = next(page, TextSizePage.class);
        tap(sizes, R.id.text_size_page_list, row);
        // Choosing a row finishes the size page.
        assertTrue(sizes.isFinishing());
        back(page, sizes);
    }

    static float size(View root, int id) {
        return ((TextView) root.findViewById(id)).getTextSize();
    }

    static float examRowSize(ExamList examList) {
        ListView list = examList.findViewById(R.id.exam_list);
        // Row 0 is built fresh, so it reflects the size in force now.
        return size(list.getAdapter().getView(0, null, list), R.id.exam_list_item_label);
    }

    @Test
    public void theSizeChosenFromTheExamListIsAppliedAndKept() {
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        shadowOf(examList).clickMenuItem(R.id.change_text_size5);
        TextSizePage sizes = next(examList, TextSizePage.class);
        ListView list = sizes.findViewById(R.id.text_size_page_list);
        assertEquals(5, list.getAdapter().getCount());
        // The five rows are drawn at their own sizes; the last row, index 4, at 22.
        assertEquals(22f, ((TextView) list.getAdapter().getView(4, null, list)).getTextSize(), 0.01);

        // Row 2 sets 18, which ExamList then reports and uses for its rows.
        tap(sizes, R.id.text_size_page_list, 2);
        back(examList, sizes);
        assertEquals(18, ExamList.getTextSize());
        assertEquals(18f, examRowSize(examList), 0.01);

        // After the static fields are cleared, a new exam list still uses 18, so the choice is
        // kept outside the fields that reset() clears.
        AppState.reset();
        assertEquals(18f, examRowSize(Robolectric.buildActivity(ExamList.class).setup().get()), 0.01);
    }

    @Test
    public void aSizeAboveTwelveAppliesAtOnceAndOnPagesOpenedLater() {
        TestMainPage test = startTest();
        click(test, "Scores");
        ScoresPage scores = next(test, ScoresPage.class);
        View root = scores.getWindow().getDecorView();
        // Before any choice, the title and the totals have different sizes: 20 and 14.
        assertEquals(20f, size(root, R.id.title), 0.01);
        assertEquals(14f, size(root, R.id.total_correct), 0.01);

        // Row 4 gives 22. The open page applies it at once to the title, the totals and its list
        // rows alike.
        chooseSize(scores, R.id.change_text_size3, 4);
        assertEquals(22f, size(root, R.id.title), 0.01);
        assertEquals(22f, size(root, R.id.total_correct), 0.01);
        ListView list = scores.findViewById(R.id.scores_list);
        assertEquals(22f, size(list.getAdapter().getView(0, null, list), R.id.correct), 0.01);

        // A page opened afterwards also starts at 22.
        click(test, "Comments");
        ExpertCommentsPage comments = next(test, ExpertCommentsPage.class);
        list = comments.findViewById(R.id.expert_comments_list);
        assertEquals(22f, size(list.getAdapter().getView(0, null, list), R.id.answers_list_item_label), 0.01);
    }

    @Test
    public void aSizeChosenOnTheLoginAdvertFromTheStoredTwelveIsApplied() {
        LoginPurchaseAdvertPage advert = Robolectric.buildActivity(LoginPurchaseAdvertPage.class).setup().get();
        View root = advert.getWindow().getDecorView();
        assertEquals(20f, size(root, R.id.title), 0.01);

        // On the advert, row 4 also sets both the title and the buy button to 22.
        chooseSize(advert, R.id.change_text_size6, 4);
        assertEquals(22f, size(root, R.id.title), 0.01);
        assertEquals(22f, size(root, R.id.buy_online_button), 0.01);
    }
}
