package ch.walter.exam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.walter.exam.activity.FeedbackRequestActivity;
import ch.walter.exam.activity.TestMainPage;
import ch.walter.exam.util.FeedbackStatistics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import stubs.StandInServer;

import static android.os.Looper.getMainLooper;
import static ch.walter.exam.ScoresTest.back;
import static ch.walter.exam.ScoresTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "de")
public class FeedbackTest extends StandInCase {

    @Test
    public void leavingATestOfAProtectedExamLeadsToFeedbackWhichReachesTheReceiver() throws Exception {
        ExamList examList = installProtectedExam();
        storeLogin(examList);
        TestMainPage test = startProtectedTest(examList, TestMainPage.class);
        // The test page first reports a failed settings update. Waiting for that alert keeps it
        // from being read as the first feedback question.
        waitUntil(() -> message().startsWith("Updating the user settings failed: "));

        // The counters must qualify before the back press, because leaving the page is what checks
        // them.
        usedFiveTimesOverSixDays(test);
        test.onBackPressed();
        assertEquals("Are you enjoying Exam Trainer?", message());
        // The negative answer to the rating question leads to the feedback question rather than
        // closing the flow.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Would you mind giving us some feedback?", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        FeedbackRequestActivity feedback = next(test, FeedbackRequestActivity.class);
        ((EditText) feedback.findViewById(R.id.e_mail_edit)).setText("me@mail.example");
        EditText text = feedback.findViewById(R.id.feedback_edit);
        text.setText("Gute Fragen & schöne Bilder");
        ((ViewGroup) text.getParent()).getChildAt(2).performClick();
        // Sending runs on a thread, so the test waits for the form to finish itself.
        waitUntil(feedback::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        assertEquals("Thank you! Your feedback has been sent.", ShadowToast.getTextOfLatestToast());
        // The server receives the feedback asynchronously, so the test waits before reading it.
        // The text with & and ö checks that it arrives unchanged.
        assertTrue(StandInServer.awaitFeedback(1, 5000));
        Map<String, String> received = StandInServer.receivedFeedback().get(0);
        assertEquals("me@mail.example", received.get("email"));
        assertEquals("Gute Fragen & schöne Bilder", received.get("feedback_text"));
        assertEquals("demo.pro_DE", received.get("exam_id"));
        // Coming back from the feedback form ends the test page as well.
        back(test, feedback);
        assertTrue(test.isFinishing());
    }

    @Test
    public void feedbackTheReceiverRejectsFailsAlsoWhenSentAgainAfterCancelling() throws Exception {
        // "/moved" on the feedback host is an address the receiver rejects, so every send here
        // fails.
        Intent intent = new Intent(getApplication(), FeedbackRequestActivity.class)
                .putExtra("ADD_FEEDBACK_URL", "http://" + StandInServer.FEEDBACK_HOST + "/moved").putExtra("EXAM_ID", "demo.pro_DE");
        FeedbackRequestActivity feedback = Robolectric.buildActivity(FeedbackRequestActivity.class, intent).setup().get();
        View send = ((ViewGroup) feedback.findViewById(R.id.feedback_edit).getParent()).getChildAt(2);
        send.performClick();
        // The first sending thread is read from a private field before the cancel, because the
        // second send replaces that field.
        Thread cancelled = (Thread) field(feedback, "feedbackSendingThread");
        ShadowDialog.getLatestDialog().cancel();
        send.performClick();
        // Both threads are joined and the main looper is idled, so every alert they posted has
        // been shown before counting.
        cancelled.join();
        ((Thread) field(feedback, "feedbackSendingThread")).join();
        shadowOf(getMainLooper()).idle();

        // two spinners, then only the second send's alert
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals("Connection failed. Please check your Internet connection.", message());
        assertFalse(feedback.isFinishing());
    }

    /** Feedback is asked for after five starts over more than five days. */
    private static void usedFiveTimesOverSixDays(Activity context) throws Exception {
        FeedbackStatistics statistics = FeedbackStatistics.instance(context);
        // Five starts meet the count.
        for (int i = 0; i < 5; i++) {
            statistics.incrementStartCount(context);
        }
        Field firstStart = FeedbackStatistics.class.getDeclaredField("firstStartTime");
        firstStart.setAccessible(true);
        // 6 * 24 * 3600 * 1000 ms is six days. The last factor is long, so the product is computed
        // in long.
        firstStart.setLong(statistics, System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);
    }
}
