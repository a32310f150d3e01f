/*
 * Drives the prepaid payment flow from start to end. The prepaid form starts WebViewPayPlutus for
 * a result, and the page posts the recharge fields into its WebView. The page's JavaScript bridge
 * answers with a result, which MainActivity turns into a success or failure screen. The tests also
 * cover OTP autofill from an SMS, the SSL error dialog, cancel and back handling, history lists
 * fed by server-side recharges, and the page-URL log that PgUrlTrackingService sends. Each test
 * logs in through SharedPreferences first, and the static PostingWebView fields carry the last
 * post across calls.
 */
package com.galsalix.go2pay;

import static com.galsalix.go2pay.RechargeJobsTest.idle;
import static com.galsalix.go2pay.RechargeJobsTest.start;
import static com.galsalix.go2pay.RechargeJobsTest.tap;
import static com.galsalix.go2pay.RechargeJobsTest.text;
import static com.galsalix.go2pay.RechargeJobsTest.waitFor;
import static com.galsalix.webServices.SoapBindingsTest.newMobile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.appnit.go2pay.zen.R;
import com.galsalix.receiver.SmsReceiver;
import com.galsalix.service.PgUrlTrackingService;
import com.galsalix.webServices.RechargeManagerSoap11Binding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import unnamed.AppPrefs;

/** The payment page, the recharge after it, the history and the page log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentJobsTest.PostingWebView.class)
public class PaymentJobsTest {

    @After
    public void closeApp() {
        RechargeJobsTest.destroyStarted();
    }

    /** The WebView keeps what the page was posted (Robolectric's own drops it). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the test can read them without the shadow instance; each postUrl overwrites
         * both.
         */
        public static String url;
        public static String data;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostingWebView.url = url;
            // The posted bytes are decoded as UTF-8 so the form body can be compared as one
            // string.
            PostingWebView.data = new String(postData, StandardCharsets.UTF_8);
        }
    }

    private String mobile;
    private String email;

    /** A login as OtpService stores it. */
    private void login() {
        // A number from newMobile with an email built from it, e.g. u followed by the number at
        // mail.example; both reappear in the expected post data.
        mobile = newMobile();
        email = "u" + mobile + "@mail.example";
        // commit writes synchronously, so the login is stored before start() launches MainActivity
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("AsusRecharge", Context.MODE_PRIVATE).edit()
                .putString("email", email).putString("mobile", mobile).putBoolean("isLoggedIn", true).commit();
    }

    /** Pays on the prepaid form; returns the payment page's intent. */
    private static Intent payPrepaid(MainActivity main, String amount) {
        tap(main, R.id.bt_home_prepaid);
        ((EditText) main.findViewById(R.id.ed_rech_mobile)).setText("9811712345");
        // Operator and circle are picked from the typed number; paying while the circle is still
        // at position 0 would stop at the form's checks instead of starting the page.
        waitFor(() -> ((Spinner) main.findViewById(R.id.sp_rech_circle)).getSelectedItemPosition() != 0);
        ((EditText) main.findViewById(R.id.ed_rech_amount)).setText(amount);
        tap(main, R.id.bt_rech_pay);
        // The form starts the page for a result with request code 1001, the same code the tests
        // later pass to onActivityResult.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        return started.intent;
    }

    private static ActivityController<WebViewPayPlutus> page(Intent intent) {
        // The page needs both permissions and a device id; that id reappears in the posted data,
        // both as imei and inside rechargeparams.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        ActivityController<WebViewPayPlutus> controller = Robolectric.buildActivity(WebViewPayPlutus.class, intent).setup();
        // Drains the looper so the page's first post has reached PostingWebView before the test
        // reads it.
        idle();
        return controller;
    }

    private static WebViewPayPlutus.PayJsBridge bridge(WebViewPayPlutus page) {
        // The bridge is the object the page registered under the JavaScript name PayPlutus; the
        // tests call it directly instead of from page script.
        return (WebViewPayPlutus.PayJsBridge) shadowOf(page.webView).getJavascriptInterface("PayPlutus");
    }

    private static void assertResult(WebViewPayPlutus page, int code, String result) {
        // Idles first so anything the bridge call queued has run before the finish state and the
        // result are read.
        idle();
        assertTrue(page.isFinishing());
        assertEquals(code, shadowOf(page).getResultCode());
        assertEquals(result, shadowOf(page).getResultIntent().getStringExtra("result"));
    }

    /** An SMS-DELIVER PDU with UCS-2 text. */
    private static Intent sms(String text) {
        // The body is the text in UTF-16BE, two bytes per character, so the 28-character OTP
        // message gives 56 bytes; that length is the last header byte, written right before the
        // body.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.writeBytes(new byte[]{0, 4, 10, (byte) 0x91, (byte) 0x89, 0x67, 0x45, 0x23, 0x01, 0, 8, 0x62, 0x21, 0x61, 0x01, 0, 0, 0, (byte) body.length});
        pdu.writeBytes(body);
        // One PDU in the pdus extra with format 3gpp, the form an incoming SMS broadcast takes on
        // the platform.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void paymentPagePostsTheRechargeAndAnswersThePage() {
        login();
        MainActivity main = start();
        Intent pay = payPrepaid(main, "10");
        WebViewPayPlutus page = page(pay).get();
        // The page posts a form body to the confirm URL. The @ in the email is percent-encoded,
        // rechargeparams joins the recharge fields with a pipe, and absent values appear as null.
        assertEquals("https://payplutus.in/PayPlutus/jsp/appConfirmPayment.jsp?", PostingWebView.url);
        assertEquals("amount=10&mobile=9811712345&name=AsusRecharge&email=" + email.replace("@", "%40") + "&rechargeparams=" + email.replace("@", "%40") + "|" + mobile
                + "|null|356938035643809|Prepaid-Mobile|10|Vodafone|Mumbai|9811712345|null|null&appname=Go2Pay&imei=356938035643809", PostingWebView.data);

        // The receiver gets the page as its context. The six-digit code is announced in a snackbar
        // and, by the time the clock has moved four seconds, written into the page's field through
        // JavaScript.
        new SmsReceiver().onReceive(page, sms("Use OTP 482913 to pay Rs 10."));
        idle();
        assertEquals("OTP 482913 received and filled in.", text(page, R.id.snackbar_text).trim());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("value = '482913'"));

        // A six-field success answer finishes with RESULT_OK: the first field becomes
        // pay_payment_id, the last becomes pay_pay_id, and the number comes from the data bundle
        // the form passed in.
        bridge(page).success("PAY1|Success|10|Vodafone|Mumbai|TRX1");
        assertResult(page, Activity.RESULT_OK, "Success");
        Intent answer = shadowOf(page).getResultIntent();
        assertEquals("PAY1|TRX1|9811712345", answer.getStringExtra("pay_payment_id") + "|" + answer.getStringExtra("pay_pay_id")
                + "|" + answer.getBundleExtra("data").getString("number"));

        // Each new page from the same intent gets one other answer. Three fields count as a
        // cancel, failure passes its text through, and a bare success() reports success.
        WebViewPayPlutus shortAnswer = page(pay).get();
        bridge(shortAnswer).success("PAY2|Success|TRX2");
        assertResult(shortAnswer, Activity.RESULT_CANCELED, "cancel");
        WebViewPayPlutus failed = page(pay).get();
        bridge(failed).failure("Failed");
        assertResult(failed, Activity.RESULT_CANCELED, "Failed");
        WebViewPayPlutus plain = page(pay).get();
        bridge(plain).success();
        assertResult(plain, Activity.RESULT_OK, "success");

        boolean[] proceeded = new boolean[2];
        // The SSL dialog shows no continue button; its negative button calls cancel on the
        // handler, so this load is cancelled and never proceeded.
        shadowOf(page.webView).getWebViewClient().onReceivedSslError(page.webView, new android.webkit.SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
                proceeded[1] = true;
            }
        }, null);
        AlertDialog sslDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(sslDialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        sslDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!proceeded[0] && proceeded[1]);

        WebViewPayPlutus cancelled = page(pay).get();
        // The cancel menu item asks for confirmation, and the page finishes as cancel only after
        // the positive button is pressed.
        shadowOf(cancelled).clickMenuItem(R.id.pay_cancel_txn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertResult(cancelled, Activity.RESULT_CANCELED, "cancel");
        WebViewPayPlutus backed = page(pay).get();
        // The first back press leaves the page open; the second ends it as cancel.
        backed.onBackPressed();
        assertFalse(backed.isFinishing());
        backed.onBackPressed();
        assertResult(backed, Activity.RESULT_CANCELED, "cancel");

        // With READ_SMS denied, the page shows a toast and finishes straight after setup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_SMS);
        WebViewPayPlutus denied = Robolectric.buildActivity(WebViewPayPlutus.class, pay).setup().get();
        assertEquals("Please enable permissions of Go2Pay app.", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void paidRechargeIsMadeAndAFailedOneOffersRetry() {
        login();
        MainActivity main = start();
        Intent pay = payPrepaid(main, "10");
        WebViewPayPlutus page = page(pay).get();
        // Payment and transaction ids embed the login's number, so the pay_pay_id shown later can
        // be matched exactly.
        bridge(page).success("PAY" + mobile + "|Success|10|Vodafone|Mumbai|TRX" + mobile);
        idle();
        Intent answer = shadowOf(page).getResultIntent();
        // Handing the page's answer to MainActivity makes the recharge. Success shows the success
        // screen and stores history keyed by the number, with its operator.
        main.onActivityResult(1001, Activity.RESULT_OK, answer);
        waitFor(() -> main.findViewById(R.id.lay_success_frag) != null && main.findViewById(R.id.lay_success_frag).isShown());
        assertEquals("TRANSACTION SUCCESS", main.titleView.getText().toString());
        waitFor(() -> AppPrefs.getRechHistory(main) != null);
        assertEquals("Vodafone", AppPrefs.getRechHistory(main).get("9811712345").getOperator());

        // The same answer, with the same ids, is delivered again and this time ends on the
        // rech_fail screen. That screen shows the number, the amount, operator-circle and the
        // transaction id.
        main.onActivityResult(1001, Activity.RESULT_OK, answer);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("rech_fail") != null);
        idle();
        assertEquals("9811712345|Rs. 10|Vodafone-Mumbai|Transaction ID: TRX" + mobile, text(main, R.id.tv_fail_number) + "|"
                + text(main, R.id.tv_fail_amount) + "|" + text(main, R.id.tv_fail_operator) + "|" + text(main, R.id.tv_fail_txn_id));
        // Retry starts the payment page again with request code 1001, carrying the logged-in
        // mobile in its data bundle.
        tap(main, R.id.bt_fail_retry);
        IntentForResult retry = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, retry.requestCode);
        assertEquals(mobile, retry.intent.getBundleExtra("data").getString("user_mobile"));

        // A cancelled result returns to home; an OK result whose result extra is Fail opens the
        // failure screen with the new pay_pay_id.
        main.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("result", "cancel"));
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home"));
        answer.putExtra("result", "Fail").putExtra("pay_pay_id", "TRX2" + mobile);
        main.onActivityResult(1001, Activity.RESULT_OK, answer);
        idle();
        assertEquals("Transaction ID: TRX2" + mobile, text(main, R.id.tv_fail_txn_id));
    }

    @Test
    public void historyFromTheDrawerFeedsTheRecentListWhoseRowsOpenTheirForms() throws Exception {
        login();
        MainActivity main = start();
        // Three recharges are made on the server directly: two prepaid ones for one number with
        // amounts 10 and 100, and one DTH.
        RechargeManagerSoap11Binding recharges = new RechargeManagerSoap11Binding(main);
        recharges.recharge(email, mobile, "A" + mobile, "1", "Prepaid-Mobile", 10, "Vodafone", "Mumbai", "9811712345", "", "");
        recharges.recharge(email, mobile, "B" + mobile, "1", "Prepaid-Mobile", 100, "Vodafone", "Mumbai", "9811712345", "", "");
        recharges.recharge(email, mobile, "C" + mobile, "1", "DTH", 300, "Tata Sky", "Delhi", "1234567890", "", "");

        // notifyListener(11) makes the home screen load its recent list, which shows two rows; the
        // drawer's full history shows all three.
        main.notifyListener(11);
        ListView recent = main.findViewById(R.id.lv_rech_his);
        waitFor(() -> recent.getAdapter() != null);
        assertEquals(2, recent.getAdapter().getCount());

        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_txn_history));
        waitFor(() -> main.findViewById(R.id.lv_txn_history) != null);
        assertEquals(3, ((ListView) main.findViewById(R.id.lv_txn_history)).getAdapter().getCount());

        // Back from history returns home. Tapping the first recent row opens the prepaid form with
        // that number and amount 10, and the amount grid offers both amounts used, so position 1
        // sets 100.
        main.onBackPressed();
        idle();
        ((ListView) main.findViewById(R.id.lv_rech_his)).performItemClick(null, 0, 0);
        idle();
        assertEquals("9811712345|10", text(main, R.id.ed_rech_mobile) + "|" + text(main, R.id.ed_rech_amount));
        GridView amounts = main.findViewById(R.id.gv_rech_amount);
        assertEquals(2, amounts.getAdapter().getCount());
        amounts.performItemClick(null, 1, 1);
        assertEquals("100", text(main, R.id.ed_rech_amount));
    }

    @Test
    public void pageLogIsSentAfterThePaymentAndOnlyWhatFailedStays() {
        login();
        MainActivity main = start();
        Intent pay = payPrepaid(main, "10");
        ActivityController<WebViewPayPlutus> controller = page(pay);
        WebViewPayPlutus page = controller.get();
        // The bridge records the gateway's transaction id, and the WebViewClient logs each URL
        // that starts loading; together they make one tracking entry.
        bridge(page).getTransactionId("PG" + mobile);
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, "https://secure.payplutus.in/bank?a=1|2", null);
        bridge(page).failure("Failed");
        idle();
        // After the page is gone, its cancelled result makes MainActivity start
        // PgUrlTrackingService with action pg_data.
        controller.pause().stop().destroy();
        main.onActivityResult(1001, Activity.RESULT_CANCELED, shadowOf(page).getResultIntent());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(PgUrlTrackingService.class.getName(), service.getComponent().getClassName());
        assertEquals("pg_data", service.getStringExtra("action"));

        // The send URL is pointed at an unreachable port so the first run fails; the finally block
        // restores it so the second run and later tests use the usual one.
        String url = System.getProperty("go2pay.usermanager.url");
        System.setProperty("go2pay.usermanager.url", "http://localhost:1/unreachable");
        try {
            Robolectric.buildIntentService(PgUrlTrackingService.class, service).create().handleIntent();
        } finally {
            System.setProperty("go2pay.usermanager.url", url);
        }
        // The unsent entry stays, keyed by transaction id, with the value id, URL and app name
        // joined by pipes. The URL's own pipe makes the value split into four pieces.
        assertEquals("PG" + mobile + "|https://secure.payplutus.in/bank?a=1|2|Go2Pay", AppPrefs.getTrackingDetails(main).get("PG" + mobile));
        // With the usual URL, the same intent runs again and leaves no entry behind.
        Robolectric.buildIntentService(PgUrlTrackingService.class, service).create().handleIntent();
        assertTrue(AppPrefs.getTrackingDetails(main).isEmpty());
    }
}
