/*
 * Exercises a protected exam that is installed from StandInServer while the device language is
 * German. Logging in, unregistering and buying modules each send an authentication request, whose
 * mode and fields are read back from the server's log afterwards. A refusal or a connection
 * failure must show its dialog text, and no UserSettings.ser may be saved unless a login was
 * stored beforehand. StandInCase supplies installation, dialog access and the waitUntil polling
 * that lets background replies reach the main looper. The last test parses UserCredentials XML
 * directly to check error flags and module expiry.
 */
package ch.walter.exam;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import ch.walter.authentication.UserCredentials;
import ch.walter.authentication.UserCredentialsExamModule;
import ch.walter.exam.activity.LoginPurchasePage;
import ch.walter.exam.activity.PayPalWebPayment;
import ch.walter.exam.activity.StartPageActivity;
import ch.walter.exam.activity.UserSettingsPage;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import stubs.StandInServer;

import static ch.walter.exam.ScoresTest.back;
import static ch.walter.exam.ScoresTest.next;
import static ch.walter.exam.StartPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "de")
public class ProtectedExamTest extends StandInCase {
    /**
     * Shared by the expected dialog texts, which wrap it with the failed step and, for unregister
     * and update, with the request mode in brackets.
     */
    static final String REFUSED = "The licence server refused the request";

    @Test
    public void startTestAsksForALoginWhichTheServerRefusesAndNoTestStarts() throws Exception {
        ExamList examList = installProtectedExam();
        UserSettingsPage login = startProtectedTest(examList, UserSettingsPage.class);
        EditText user = login.findViewById(R.id.user_settings_user_edit);
        EditText pass = login.findViewById(R.id.user_settings_pass_edit);
        // A blank ID and demo with no password typed yet both give the invalid-ID message; modes
        // below shows that neither reached the server.
        for (String userId : new String[] {" ", "demo"}) {
            user.setText(userId);
            login.findViewById(R.id.user_settings_save_button).performClick();
            assertEquals("The user ID is invalid.", message());
        }
        pass.setText("secret");
        login.findViewById(R.id.user_settings_save_button).performClick();
        // The reply is posted from a background thread, so the refusal dialog appears only after
        // waitUntil has idled the looper.
        waitUntil(() -> message().startsWith(REFUSED));

        assertEquals(Arrays.asList("RegisterUser"), modes());
        assertEquals("demo", StandInServer.authenticationRequests().get(0).get("userId"));
        // The exam ID sent is the installed folder name, not the label shown in the list.
        assertEquals("demo.pro_DE", StandInServer.authenticationRequests().get(0).get("examId"));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login keeps the page open for another try and saves no settings file.
        assertFalse(loginStored(login));
    }

    @Test
    public void withAStoredLoginUnregisteringAndBuyingModulesReachTheServerAndShowItsRefusal() throws Exception {
        ExamList examList = installProtectedExam();
        // storeLogin writes the settings directly, so the page starts as a registered device
        // without any login request, and modes lists only the two requests made here.
        storeLogin(examList);
        StartPageActivity startPage = openExam(examList, "Profi-Theorie");
        ListView actions = startPage.findViewById(R.id.mainPage_actionsList);

        tap(actions, "Unregister device");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> message().equals("Unregistering the device failed: " + REFUSED + " (UnregisterUser)"));

        tap(actions, "Buy additional modules");
        LoginPurchasePage purchase = next(startPage, LoginPurchasePage.class);
        // With PRO_RULES already held, the page offers 29.00 rather than the 39.00 that a new
        // login costs in PurchaseTest.
        assertEquals("CHF  29.00", text(purchase, R.id.price_value));
        ((EditText) purchase.findViewById(R.id.email_edit)).setText("me@mail.example");
        purchase.findViewById(R.id.paypal_payment_button).performClick();
        PayPalWebPayment payPal = next(purchase, PayPalWebPayment.class);
        // After the success address the pages are backed out in order; the update request that
        // follows carries til 2, which is checked below.
        leavePage(payPal, "http://www.payreturn.example/success");
        back(purchase, payPal);
        back(startPage, purchase);
        waitUntil(() -> message().equals("Updating the user settings failed: " + REFUSED + " (UpdateUserCredentials)"));

        assertEquals(Arrays.asList("UnregisterUser", "UpdateUserCredentials"), modes());
        assertEquals("2", StandInServer.authenticationRequests().get(1).get("til"));
        assertTrue(loginStored(startPage));
    }

    @Test
    public void anUnreachableServerGivesTheConnectionMessage() throws Exception {
        UserSettingsPage login = startProtectedTest(installProtectedExam(), UserSettingsPage.class);
        // Once the JVM's http.proxyPort is 1, the request cannot reach the server, so the
        // connection message appears instead of a reply.
        System.setProperty("http.proxyPort", "1");
        ((EditText) login.findViewById(R.id.user_settings_user_edit)).setText("demo");
        ((EditText) login.findViewById(R.id.user_settings_pass_edit)).setText("secret");
        login.findViewById(R.id.user_settings_save_button).performClick();
        waitUntil(() -> message().equals("Connection failed. Please check your Internet connection."));
        assertFalse(loginStored(login));
    }

    @Test
    public void credentialRepliesAreReadWithTheirErrorsAndEachModulesExpiry() throws Exception {
        UserCredentials refusal = credentials("<UserCredentials IsError='TRUE'/>");
        assertTrue(refusal.isError());
        // IsError='TRUE' counts as an error, and a missing error description reads as an empty
        // string, not null.
        assertEquals("", refusal.getErrorDescription());

        // Five days ago, in the yyyy/MM/dd form used for SubscriptionStart.
        String started = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 5 * 86400000L));
        UserCredentials granted = credentials("<UserCredentials IsError='false' UserId='u'><Exam Name='x'>"
                + "<ExamModule Name='running' SubscriptionLength='10' SubscriptionStart='" + started + "'/>"
                + "<ExamModule Name='over' SubscriptionLength='4' SubscriptionStart='" + started + "'/>"
                + "<ExamModule Name='unstarted' SubscriptionLength='4'/>"
                + "<ExamModule Name='unreadable' SubscriptionLength='4' SubscriptionStart='soon'/></Exam></UserCredentials>");
        assertFalse(granted.isError());
        StringBuilder expired = new StringBuilder();
        for (UserCredentialsExamModule module : granted.getExamsList().get(0).getModulesList()) {
            expired.append(module.getName()).append('=').append(module.isExpired()).append(' ');
        }
        // Five days into a 10-day length is running; five days past a 4-day length is over; a
        // module with no start is not expired; and an unreadable start counts as expired.
        assertEquals("running=false over=true unstarted=false unreadable=true ", expired.toString());
    }

    /**
     * The mode field of each logged request, in the order the server lists them.
     */
    private static List<String> modes() {
        return StandInServer.authenticationRequests().stream().map(r -> r.get("mode")).collect(Collectors.toList());
    }
}
