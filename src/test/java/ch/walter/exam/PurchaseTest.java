/*
 * Follows the purchase pages of the protected exam in German. The login page leads to an advert
 * page, and from there either to a shop list or to LoginPurchasePage; that page's price changes
 * with the chosen topics, and its e-mail is checked before either payment page opens. Each page is
 * built from the intent the one before it started and is handed back with back, so results flow up
 * the stack as on a device. A card payment closed unpaid leaves the login page polling for the
 * payment result until the polling period is cut to zero. The third test builds the two payment
 * pages alone to check the amounts they send and the certificate dialog.
 */
package ch.walter.exam;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import ch.walter.exam.activity.LoginPurchaseAdvertPage;
import ch.walter.exam.activity.LoginPurchasePage;
import ch.walter.exam.activity.PayPalWebPayment;
import ch.walter.exam.activity.PostFinancePayment;
import ch.walter.exam.activity.ShopListPage;
import ch.walter.exam.activity.UserSettingsPage;
import ch.walter.exam.data.EDExam;
import ch.walter.exam.util.DataStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandInServer;

import static ch.walter.exam.ScoresTest.back;
import static ch.walter.exam.ScoresTest.next;
import static ch.walter.exam.StartPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "de")
public class PurchaseTest extends StandInCase {

    @Test
    public void buyingALoginShowsClubShopAndPricesAndAnUnpaidPaymentStoresNoLogin() throws Exception {
        ExamList examList = installProtectedExam();
        UserSettingsPage login = startProtectedTest(examList, UserSettingsPage.class);
        login.findViewById(R.id.buy_login_button).performClick();
        LoginPurchaseAdvertPage advert = next(login, LoginPurchaseAdvertPage.class);
        assertEquals("Mit einem Login üben Sie alle Module auf bis zu drei Geräten.", text(advert, R.id.club_text));
        assertEquals("Ein Login gilt 365 Tage ab dem ersten Start eines Moduls.", text(advert, R.id.club_text2));
        assertNotNull(((ImageView) advert.findViewById(R.id.club_image)).getDrawable());

        advert.findViewById(R.id.shop_list_button).performClick();
        ShopListPage shop = next(advert, ShopListPage.class);
        assertEquals("Das Lehrmittel zur Profi-Theorie erhalten Sie in jeder Buchhandlung.", text(shop, R.id.shop_list_text));
        assertNotNull(((ImageView) shop.findViewById(R.id.packshot)).getDrawable());

        advert.findViewById(R.id.buy_online_button).performClick();
        LoginPurchasePage purchase = next(advert, LoginPurchasePage.class);
        assertEquals("CHF  39.00", text(purchase, R.id.price_value));
        purchase.findViewById(R.id.radio_selected_topics).performClick();
        // The first topic costs 19.00 and the second 29.00 (see the next test), so unticking the
        // first takes 48.00 down to 29.00.
        assertEquals("CHF  48.00", text(purchase, R.id.price_value));
        ((ViewGroup) purchase.findViewById(R.id.topic_list)).getChildAt(0).findViewById(R.id.topic_label).performClick();
        assertEquals("CHF  29.00", text(purchase, R.id.price_value));
        ((EditText) purchase.findViewById(R.id.email_edit)).setText("me@mail");
        purchase.findViewById(R.id.paypal_payment_button).performClick();
        assertEquals("The e-mail address is not valid.", message());

        ((EditText) purchase.findViewById(R.id.email_edit)).setText("me@mail.example");
        purchase.findViewById(R.id.paypal_payment_button).performClick();
        PayPalWebPayment payPal = next(purchase, PayPalWebPayment.class);
        // Leaving through the cancel address makes the purchase page show the cancel toast once
        // its result is handed back.
        leavePage(payPal, "http://www.payreturn.example/cancel");
        back(purchase, payPal);
        assertEquals("The payment was canceled.", ShadowToast.getTextOfLatestToast());

        purchase.findViewById(R.id.cc_payment_button).performClick();
        PostFinancePayment postFinance = next(purchase, PostFinancePayment.class);
        // This request ID is the one the login page later asks the server about.
        String requestId = postFinance.getIntent().getStringExtra("REQUEST_ID");
        leavePage(postFinance, "http://cs.payments.example/MobilePF/Android/demo_pro/close.jsp");
        back(purchase, postFinance);
        back(advert, purchase);
        back(login, advert);
        // pfCommunicationThreadHandler is private to the login page, so its polling period is read
        // and set by reflection. It is 60000 ms at first and is set to 0 once the first result
        // request has arrived; the test then waits for the progress dialog to close.
        Object polling = field(login, "pfCommunicationThreadHandler");
        assertEquals(60000L, field(polling, "acceptablePeriod"));
        waitUntil(() -> !StandInServer.paymentResultRequests().isEmpty());
        polling.getClass().getMethod("setAcceptablePeriod", long.class).invoke(polling, 0L);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Every poll named the same request and no login request was sent, so the unpaid payment
        // stored no login.
        for (String polled : StandInServer.paymentResultRequests()) {
            assertEquals(requestId, polled);
        }
        assertTrue(StandInServer.authenticationRequests().isEmpty());
        assertFalse(login.isFinishing());
        assertFalse(loginStored(login));
    }

    @Test
    public void theTopicTotalAndTheEmailDecideWhatIsPaid() throws Exception {
        ExamList examList = installProtectedExam();
        // The purchase page is built straight from an intent carrying the exam, after exam storage
        // is pointed at the exam's folder.
        DataStorage.getExamDataStorage().setFolderName("demo.pro_DE");
        Intent intent = new Intent(examList, LoginPurchasePage.class).putExtra("EXAM", new EDExam(examList, "demo_pro_de.xml"));
        LoginPurchasePage purchase = Robolectric.buildActivity(LoginPurchasePage.class, intent).setup().get();
        purchase.findViewById(R.id.radio_selected_topics).performClick();
        ViewGroup topics = purchase.findViewById(R.id.topic_list);
        // Clicking both topic labels unticks them, giving 0.00, which the card button then
        // refuses.
        for (int i = 0; i < 2; i++) {
            topics.getChildAt(i).findViewById(R.id.topic_label).performClick();
        }
        assertEquals("CHF   0.00", text(purchase, R.id.price_value));
        EditText email = purchase.findViewById(R.id.email_edit);
        email.setText("me@mail.example");
        purchase.findViewById(R.id.cc_payment_button).performClick();
        assertEquals("No topic is selected.", message());

        // Re-ticking the second topic gives 29.00, sent as 2900 cents, and the e-mail typed with
        // spaces around it is sent trimmed.
        topics.getChildAt(1).findViewById(R.id.topic_label).performClick();
        email.setText(" me@mail.example ");
        purchase.findViewById(R.id.cc_payment_button).performClick();
        Intent payment = shadowOf(purchase).getNextStartedActivity();
        assertEquals(2900, payment.getIntExtra("AMOUNT", 0));
        assertEquals(Arrays.asList("2"), payment.getSerializableExtra("TOPIC_INDEX_LIST"));
        assertEquals("me@mail.example", payment.getStringExtra("E_MAIL"));
    }

    @Test
    public void paymentPagesSendTheCentsAndAskBeforeConnectingDespiteAnUntrustedCertificate() {
        // No ExamList is built in this test, so Config gets the application context here.
        ch.walter.exam.util.Config.setContext(getApplication());
        Intent items = new Intent(getApplication(), PayPalWebPayment.class)
                .putExtra("ITEM_NAME_LIST", new ArrayList<>(Arrays.asList("Signale")))
                .putExtra("ITEM_PRICE_LIST", new ArrayList<>(Arrays.asList(1950)));
        WebView payPal = Robolectric.buildActivity(PayPalWebPayment.class, items).setup().get().findViewById(R.id.webview);
        // 1950 cents in ITEM_PRICE_LIST become amount_1=19.50 in the loaded address, next to
        // item_name_1.
        assertTrue(shadowOf(payPal).getLastLoadedUrl().endsWith("&item_name_1=Signale&amount_1=19.50"));

        Intent order = new Intent(getApplication(), PostFinancePayment.class).putExtra("E_MAIL", "me@mail.example")
                .putExtra("EXAM_ID", "demo.pro_DE").putExtra("USER_ID", "").putExtra("TOPIC_INDEX_LIST", new ArrayList<String>());
        WebView postFinance = Robolectric.buildActivity(PostFinancePayment.class, order).setup().get().findViewById(R.id.webview);
        List<String> answers = new ArrayList<>();
        // Records which answer the page gives to the certificate error instead of acting on it.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        // The client must ask the user before deciding, and the negative button must lead to
        // cancel, never to proceed.
        shadowOf(postFinance).getWebViewClient().onReceivedSslError(postFinance, handler, null);
        assertEquals("The server's certificate is invalid or unknown. Do you want to connect anyway?", message());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("cancel"), answers);
    }
}
