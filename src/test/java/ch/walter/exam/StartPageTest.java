/*
 * Robolectric tests that drive the start page of the exam bundled with the app, reached from the
 * exam list: starting a test, resuming it at its saved progress, the splash shown after leaving,
 * the advertisement that leads back to the download list, and topic settings that limit a test.
 * Each test taps start page rows by label. It then builds the activity that the tap started from
 * the intent found on the starting activity's shadow. started() consumes intents from that
 * shadow's queue, so activities must be launched in the order they were started. The static
 * helpers here are also imported by TestMainPageTest.
 */
package ch.walter.exam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.walter.exam.activity.Advertisement;
import ch.walter.exam.activity.AvailableExamsListPage;
import ch.walter.exam.activity.SplashPage;
import ch.walter.exam.activity.StartPageActivity;
import ch.walter.exam.activity.TestMainPage;
import ch.walter.exam.activity.TopicsConfigPage;
import ch.walter.exam.data.EDExam;
import ch.walter.exam.data.EDQuestionsList;
import ch.walter.exam.util.AppState;
import ch.walter.exam.util.FilterSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static ch.walter.exam.ScoresTest.back;
import static ch.walter.exam.TestMainPageTest.assertShows;
import static ch.walter.exam.TestMainPageTest.tapButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {


    @Before
    public void resetState() {
        // Runs before every test so that static config, storage and statistics from an earlier
        // test in the same class loader do not carry into this one.
        AppState.reset();
    }

    @Test
    public void leavingATestOffersResumeTestWhichReopensAtTheSavedProgress() {
        ActivityController<StartPageActivity> startPage = openBundledExam();
        StartPageActivity start = startPage.get();
        // Before any test has been begun, rows 2 and 3 are "Start test" and "Test settings"; the
        // first two rows are not checked.
        assertEquals(Arrays.asList("Start test", "Test settings"), rows(start).subList(2, 4));
        ActivityController<TestMainPage> test = open(startPage, R.string.start_test, TestMainPage.class);
        ListView answers = test.get().findViewById(R.id.test_main_page_answers_list);
        // Question 1 gets its first answer, which is right, so Next moves on; question 2 then gets
        // its first answer, which is wrong.
        tapItem(answers, 0);
        tapButton(test.get(), "Next");
        tapItem(answers, 0);
        leave(test);
        // The Resume row shows up only once the start page is resumed after the test is gone.
        startPage.resume();

        // "Resume test" now sits between the other two rows, which is why tapRow looks rows up by
        // label instead of by position.
        assertEquals(Arrays.asList("Start test", "Resume test", "Test settings"), rows(start).subList(2, 5));
        tapRow(start, R.string.resume_test);
        TestMainPage resumed = launch(start, TestMainPage.class).get();
        assertShows(resumed, "Signale", "2/3", "2", "Was bedeutet das rote, nach unten zeigende Dreieck im Bild?");
        // The resumed test still marks the wrong answer given before leaving.
        assertEquals(View.VISIBLE, resumed.findViewById(R.id.wrong_answer_text).getVisibility());
    }

    @Test
    public void leavingATestShowsTheSplashOfTheExamUntilTapped() {
        ActivityController<StartPageActivity> startPage = openBundledExam();
        // The test is left at once, with nothing answered.
        leave(open(startPage, R.string.start_test, TestMainPage.class));

        // The splash intent is queued on the start page, not on the test, right after the
        // TestMainPage intent that open() already took.
        SplashPage splash = launch(startPage.get(), SplashPage.class).get();
        assertEquals("Danke fürs Üben. Viel Erfolg an der Theorieprüfung!", text(splash, R.id.splash_text));
        ImageView image = splash.findViewById(R.id.splash_image);
        assertNotNull(image.getDrawable());
        image.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void advertisementDueDuringATestLeadsBackToTheExamsDownloadList() throws Exception {
        // The exam list is kept so that the intent it starts at the very end can be checked.
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        ActivityController<StartPageActivity> startPage = openBundledExam(examList);
        TestMainPage test = open(startPage, R.string.start_test, TestMainPage.class).get();
        tapButton(test, "Next");
        // Before the advert time is due, Next starts no other activity.
        assertNull(shadowOf(test).peekNextStartedActivity());

        // Reflection reaches the private due time. The Date is changed in place to one millisecond
        // ago, so the next Next finds the advert due without the field being reassigned.
        Field due = TestMainPage.class.getDeclaredField("advertShowTime");
        due.setAccessible(true);
        ((Date) due.get(test)).setTime(System.currentTimeMillis() - 1);
        tapButton(test, "Next");
        Advertisement advert = launch(test, Advertisement.class).get();
        assertEquals("Mehr üben? Tippen Sie hier, um weitere Prüfungen zu laden.", text(advert, R.id.advert_text));
        ImageView image = advert.findViewById(R.id.advert_image);
        assertNotNull(image.getDrawable());
        ((View) image.getParent()).performClick();
        // The back steps go down the stack in order, from advert to test, then to start page, then
        // to exam list.
        back(test, advert);
        back(startPage.get(), test);
        back(examList, startPage.get());
        assertTrue(test.isFinishing() && startPage.get().isFinishing());
        // After the others finish, the exam list opens the download list of exams.
        started(examList, AvailableExamsListPage.class);
    }

    @Test
    public void testSettingsLimitTheTestAndAreKeptForTheNextVisit() {
        ActivityController<StartPageActivity> startPage = openBundledExam();
        ActivityController<TopicsConfigPage> settings = open(startPage, R.string.test_settings, TopicsConfigPage.class);
        ListView list = settings.get().findViewById(R.id.topics_config_page_topics_list);
        // Row 1 is the official-questions filter; each label is read from a freshly built row
        // view.
        assertEquals("Show only official questions", text(list.getAdapter().getView(1, null, list), R.id.topics_list_item_label));
        tapItem(list, 1);
        // Topics start selected, so tapping every row from 5 to the end clears them; only the
        // first topic, Signale, stays, as the next check shows.
        for (int p = 5; p < list.getAdapter().getCount(); p++) {
            tapItem(list, p);
        }
        assertOfficialQuestionsOfTopic1(settings);
        // The settings page is destroyed before it is reopened, so the second check proves the
        // choices outlived it.
        settings.pause().stop().destroy();
        startPage.resume();

        assertOfficialQuestionsOfTopic1(open(startPage, R.string.test_settings, TopicsConfigPage.class));
        // open() paused the start page, so it is resumed before the next row is tapped.
        startPage.resume();
        TestMainPage test = open(startPage, R.string.start_test, TestMainPage.class).get();
        // A test begun from the start page also uses the kept settings: 2 questions in all.
        assertEquals("/2", text(test, R.id.total_question_num));
    }

    /**
     * Starts a test from the settings page and checks that it holds just the two official Signale
     * questions, numbered 1 and 2.
     */
    private static void assertOfficialQuestionsOfTopic1(ActivityController<TopicsConfigPage> settings) {
        settings.get().findViewById(R.id.start_exam_btn).performClick();
        TestMainPage test = launch(settings.get(), TestMainPage.class).get();
        assertEquals("/2", text(test, R.id.total_question_num));
        assertShows(test, "Signale", "1/2", "1", "Was verlangt das rote achteckige Signal im Bild?");
        tapButton(test, "Next");
        assertShows(test, "Signale", "2/2", "2", "Welche Aussagen über Verbotssignale sind richtig?");
        // Next on the last question of the limited test stays where it is.
        tapButton(test, "Next");
        assertShows(test, "Signale", "2/2", "2", "Welche Aussagen über Verbotssignale sind richtig?");
    }

    @Test
    public void officialFilterAndTopicSelectionSetTheQuestionsOfTheTest() {
        EDQuestionsList all = bundledExam().getQuestionsList();
        Context app = RuntimeEnvironment.getApplication();
        FilterSettings settings = FilterSettings.Builder.createFilterSettings(app, "e.driver_2013_DE", "1", all.getTopicsCount());
        // Filtering works on a copy, so the unfiltered list still counts 39 at the end.
        EDQuestionsList list = new EDQuestionsList(all);
        list.applyFilter(app, settings);
        // With the default settings from the builder, all 39 questions in 12 topics remain.
        assertEquals(39, list.getQuestionsCount());
        assertEquals(12, list.getTopicsCount());

        // Turning on the first filter and clearing the third topic leaves 17 questions. Topic
        // indexes then count only the topics that are left.
        settings.getFilterSelections().set(0, true);
        settings.getTopicSelections().set(2, false);
        list = new EDQuestionsList(all);
        list.applyFilter(app, settings);
        assertEquals(17, list.getQuestionsCount());
        assertEquals("Vortritt", list.getTopic(1).getShortName());
        assertEquals(2, list.getTopic(0).getQuestionsCount());
        // getQuestion counts from 0, so index 1 is Signale's second remaining question, the one
        // shown as 2/2 in the limited test.
        assertEquals("Welche Aussagen über Verbotssignale sind richtig?", list.getTopic(0).getQuestion(app, 1).getText());
        assertEquals(39, all.getQuestionsCount());
    }

    /** Taps a start page row, the start page pausing under the activity of type cls that the row opens. */
    static <T extends Activity> ActivityController<T> open(ActivityController<StartPageActivity> startPage, int row, Class<T> cls) {
        tapRow(startPage.get(), row);
        // Pausing here mirrors the start page going under the new activity, so a later resume()
        // runs its return path.
        startPage.pause();
        return launch(startPage.get(), cls);
    }

    /** Back on a test page, as the user leaves it. */
    static void leave(ActivityController<TestMainPage> test) {
        // Back must finish the page; the controller then runs pause, stop and destroy, as the
        // system would after finish.
        test.get().onBackPressed();
        assertTrue(test.get().isFinishing());
        test.pause().stop().destroy();
    }

    /** The exam behind ExamList's bundled row, read as the start page reads it. */
    static EDExam bundledExam() {
        ExamList examList = Robolectric.buildActivity(ExamList.class).setup().get();
        // Row 0 of the exam list is the bundled exam.
        tapItem(examList.findViewById(R.id.exam_list), 0);
        // The exam is built from the file name extra that the list put on the start page's intent,
        // with the exam list as context.
        return new EDExam(examList, started(examList, StartPageActivity.class).getStringExtra("EXAM_FILE_NAME"));
    }

    /** ExamList as the user starts it, its bundled exam tapped: the start page's controller. */
    static ActivityController<StartPageActivity> openBundledExam() {
        return openBundledExam(Robolectric.buildActivity(ExamList.class).setup().get());
    }

    static ActivityController<StartPageActivity> openBundledExam(ExamList examList) {
        tapItem(examList.findViewById(R.id.exam_list), 0);
        return launch(examList, StartPageActivity.class);
    }

    /** The activity last started by from, asserted of type cls, built from a parcelled copy of its intent. */
    static <T extends Activity> ActivityController<T> launch(Activity from, Class<T> cls) {
        // setup() takes the new activity through create, start and resume, so its views are ready
        // when it is returned.
        return Robolectric.buildActivity(cls, ScoresTest.delivered(started(from, cls))).setup();
    }

    static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent from the queue, so each call returns the next
        // one started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", intent);
        // Checked by component class name, so an intent for a different activity fails here
        // instead of in a later lookup.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the row of the start page's actions list that shows the given label. */
    static void tapRow(Activity page, int labelId) {
        // A missing label gives -1, which the assert turns into a failure naming the label.
        int p = rows(page).indexOf(page.getString(labelId));
        assertTrue("no row " + page.getString(labelId), p >= 0);
        tapItem(page.findViewById(R.id.mainPage_actionsList), p);
    }

    static List<String> rows(Activity page) {
        ListView list = page.findViewById(R.id.mainPage_actionsList);
        List<String> labels = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // Each row is built with a null convertView, so labels can be read without a layout
            // pass.
            labels.add(text(list.getAdapter().getView(p, null, list), R.id.actions_list_item_label));
        }
        return labels;
    }

    static void tapItem(ListView list, int p) {
        // Calls the list's item click handling with the row view, position and id, as a tap would,
        // without sending touch events.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
    }

    static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Fails with a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
