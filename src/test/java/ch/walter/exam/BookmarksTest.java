/*
 * Follows bookmarks from the test page through the two bookmark pages and into storage. The
 * helpers add a bookmark through the Bookmarks popup and AddBookmarkPage, open the topic list and
 * one entry's bookmarks, and use a row's context menu to delete one bookmark or all of them.
 * BookmarksList keeps one shared instance in a static field. resetShared clears it by reflection,
 * so reloaded() builds a new instance instead of returning the one in memory. @Before clears it as
 * well, together with AppState, so each test starts without earlier bookmarks.
 */
package ch.walter.exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import ch.walter.exam.activity.AddBookmarkPage;
import ch.walter.exam.activity.SelectBookmarkPage;
import ch.walter.exam.activity.SelectBookmarkPage2;
import ch.walter.exam.activity.TestMainPage;
import ch.walter.exam.bookmarks.BookmarksList;
import ch.walter.exam.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;

import static ch.walter.exam.ScoresTest.back;
import static ch.walter.exam.ScoresTest.click;
import static ch.walter.exam.ScoresTest.next;
import static ch.walter.exam.ScoresTest.open;
import static ch.walter.exam.ScoresTest.rows;
import static ch.walter.exam.ScoresTest.startTest;
import static ch.walter.exam.ScoresTest.tap;
import static ch.walter.exam.ScoresTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Before
    public void resetState() throws Exception {
        AppState.reset();
        resetShared();
    }

    static void resetShared() throws Exception {
        // The field is private and static: setAccessible opens it, and the null receiver stands
        // for the static field.
        Field shared = BookmarksList.class.getDeclaredField("bookmarksList");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** Bookmarks the current question through the Bookmarks button's popup, under the title given. */
    static void addBookmark(TestMainPage test, String title) {
        click(test, "Bookmarks");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the add item, as choosing that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.add_bookmark));
        AddBookmarkPage add = next(test, AddBookmarkPage.class);
        ((EditText) add.findViewById(R.id.add_bookmark_title_edit)).setText(title);
        add.findViewById(R.id.add_bookmark_add_button).performClick();
        // isFinishing shows that the add page closed itself after the add button was pressed.
        assertTrue(add.isFinishing());
    }

    static SelectBookmarkPage bookmarks(TestMainPage test) {
        shadowOf(test).clickMenuItem(R.id.select_bookmark);
        return next(test, SelectBookmarkPage.class);
    }

    static String topics(SelectBookmarkPage page) {
        return rows(page, R.id.select_bookmark_topics_list, R.id.select_bookmark_list_item_label);
    }

    static String titles(SelectBookmarkPage2 page) {
        return rows(page, R.id.select_bookmark2_bookmarks_list, R.id.bookmark_list_item_label);
    }

    /** Long-presses a list row as a user does: the context menu it opens, null for none. */
    static AlertDialog contextMenu(Activity page, int listId, int row) {
        // The main looper is run first so the list has laid out its rows before getChildAt reads
        // them.
        ShadowLooper.idleMainLooper();
        ListView list = page.findViewById(listId);
        // showContextMenuForChild returns false when the row offers no menu, and null is then
        // returned.
        return list.showContextMenuForChild(list.getChildAt(row)) ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Chooses "Delete" (0) or "Delete all" (1) from a row's context menu. */
    static void contextItem(Activity page, int listId, int row, int item) {
        shadowOf(contextMenu(page, listId, row)).clickOnItem(item);
    }

    @Test
    public void aBookmarkIsFoundUnderLatestAndItsTopicAndLeadsToItsQuestion() {
        TestMainPage test = startTest();
        click(test, "Next");
        // Next moved from question 1 to question 2, whose text is checked before it is bookmarked.
        assertEquals("Was bedeutet das rote, nach unten zeigende Dreieck im Bild?", text(test.getWindow().getDecorView(), R.id.test_main_page_text));
        addBookmark(test, "Dreieck");
        click(test, "Previous");

        SelectBookmarkPage select = bookmarks(test);
        // "Latest bookmarks" is row 0, and the topics follow it.
        assertEquals("Latest bookmarks,Verkehrssignale", topics(select));
        assertEquals("Dreieck", titles(open(select, R.id.select_bookmark_topics_list, 0, SelectBookmarkPage2.class)));
        SelectBookmarkPage2 topic = open(select, R.id.select_bookmark_topics_list, 1, SelectBookmarkPage2.class);
        assertEquals("Dreieck", titles(topic));
        // Tapping the bookmark sends a result back through the topic page and the topic list. The
        // test page then jumps back to question 2 of 3, although the test had stepped to the
        // previous question.
        tap(topic, R.id.select_bookmark2_bookmarks_list, 0);
        back(select, topic);
        back(test, select);
        assertEquals("2/3", text(test.getWindow().getDecorView(), R.id.topic_question_num));
        assertEquals("Was bedeutet das rote, nach unten zeigende Dreieck im Bild?", text(test.getWindow().getDecorView(), R.id.test_main_page_text));
    }

    /** Bookmarks q1 "A", q2 "B" of topic 1 and q1 "C" of topic 2. */
    static TestMainPage threeBookmarks() {
        // Topic 1 has three questions: from q2, two Next taps reach q3 and then q1 of topic 2.
        TestMainPage test = startTest();
        addBookmark(test, "A");
        click(test, "Next");
        addBookmark(test, "B");
        click(test, "Next");
        click(test, "Next");
        addBookmark(test, "C");
        return test;
    }

    static BookmarksList reloaded() throws Exception {
        resetShared();
        return BookmarksList.sharedInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void deletingATopicsLastBookmarkRemovesTheTopicAndIsSaved() throws Exception {
        SelectBookmarkPage select = bookmarks(threeBookmarks());
        assertEquals("Latest bookmarks,Verkehrssignale,Markierungen", topics(select));
        SelectBookmarkPage2 topic = open(select, R.id.select_bookmark_topics_list, 1, SelectBookmarkPage2.class);
        assertEquals("A,B", titles(topic));
        // Each deletion takes row 0. The second one empties the topic, and the page then closes
        // itself.
        contextItem(topic, R.id.select_bookmark2_bookmarks_list, 0, 0);
        assertEquals("B", titles(topic));
        contextItem(topic, R.id.select_bookmark2_bookmarks_list, 0, 0);
        assertTrue(topic.isFinishing());
        back(select, topic);
        assertEquals("Latest bookmarks,Markierungen", topics(select));

        SelectBookmarkPage2 latest = open(select, R.id.select_bookmark_topics_list, 0, SelectBookmarkPage2.class);
        // Latest still holds A,B,C after the topic deletions, so it is kept apart from the topics.
        // Deleting row 1 removes B and leaves A,C.
        contextItem(latest, R.id.select_bookmark2_bookmarks_list, 1, 0);
        assertEquals("A,C", titles(latest));
        BookmarksList saved = reloaded();
        assertEquals("[Markierungen]", saved.getTopicBookmarksMap().keySet().toString());
        assertEquals(2, saved.getLatestBookmarksList().size());
    }

    @Test
    public void deleteAllClearsEitherTheLatestOrTheTopicsNotBoth() throws Exception {
        TestMainPage test = threeBookmarks();
        SelectBookmarkPage select = bookmarks(test);
        // The "Latest bookmarks" row opens no context menu. Topic rows open a menu titled with the
        // topic name.
        assertNull(contextMenu(select, R.id.select_bookmark_topics_list, 0));
        assertEquals("Verkehrssignale", shadowOf(contextMenu(select, R.id.select_bookmark_topics_list, 1)).getTitle());
        // "Delete all" on a topic row removes every topic, while latest keeps A,B,C.
        contextItem(select, R.id.select_bookmark_topics_list, 1, 1);
        assertEquals("Latest bookmarks", topics(select));
        assertEquals("A,B,C", titles(open(select, R.id.select_bookmark_topics_list, 0, SelectBookmarkPage2.class)));
        assertEquals(0, reloaded().getTopicBookmarksMap().size());

        // The test page is still at C's question, q1 of topic 2, so D goes under Markierungen.
        addBookmark(test, "D");
        SelectBookmarkPage2 latest = open(bookmarks(test), R.id.select_bookmark_topics_list, 0, SelectBookmarkPage2.class);
        assertEquals("A,B,C,D", titles(latest));
        // "Delete all" in latest clears only latest. The topic map keeps D's Markierungen entry,
        // as the saved copy shows.
        contextItem(latest, R.id.select_bookmark2_bookmarks_list, 0, 1);
        assertEquals("", titles(latest));
        BookmarksList saved = reloaded();
        assertEquals(0, saved.getLatestBookmarksList().size());
        assertEquals("[Markierungen]", saved.getTopicBookmarksMap().keySet().toString());
    }

    @Test
    public void latestKeepsTheNewestThirtyAndATopicOneBookmarkPerQuestion() throws Exception {
        // The file name is set before sharedInstance creates the instance, because @Before left
        // the shared field empty.
        BookmarksList.setFileName("rules.bookmarks");
        BookmarksList list = BookmarksList.sharedInstance(RuntimeEnvironment.getApplication());
        // i runs from 0 to 30, which adds 31 bookmarks, b0 to b30, for questions 0 to 30 of topic
        // "T".
        for (int i = 0; i <= 30; i++) {
            list.addBookmark(RuntimeEnvironment.getApplication(), 0, "T", i, "b" + i);
        }
        list.addBookmark(RuntimeEnvironment.getApplication(), 0, "T", 5, "again");
        BookmarksList saved = reloaded();
        // Latest keeps duplicates and holds at most 30. So 32 adds drop b0 and b1, leaving b2
        // first and "again" last, at index 29.
        assertEquals(30, saved.getLatestBookmarksList().size());
        assertEquals("b2", saved.getLatestBookmarksList().get(0).getTitle());
        assertEquals("again", saved.getLatestBookmarksList().get(29).getTitle());
        // The topic keeps one bookmark per question. Re-adding question 5 keeps the count at 31
        // and replaces the title under key "0-5", which is built from the 0 and the 5 passed in.
        assertEquals(31, saved.getTopicBookmarksMap().get("T").size());
        assertEquals("again", saved.getTopicBookmarksMap().get("T").get("0-5").getTitle());
    }
}
