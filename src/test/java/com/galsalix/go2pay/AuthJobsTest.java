/*
 * Drives MainActivity under Robolectric through sign-up, login, OTP entry, SMS reading, sign-out
 * and a recharge started while logged out. It checks screens, toasts, dialogs and the AsusRecharge
 * session preferences. Each test builds the activity with start() and keeps its controller, so the
 * After hook can destroy it and verifyTheOtp can pause, stop and resume it. Server calls run in
 * the background, so waitFor idles the main looper until a condition holds. OTP codes and SMS
 * texts are read back through SoapBindingsTest helpers. runOtpService picks up the started
 * OtpService intent, runs the service and waits for its ON_OTP_VERIFIED broadcast.
 */
package com.galsalix.go2pay;

import static com.galsalix.go2pay.RechargeJobsTest.idle;
import static com.galsalix.webServices.SoapBindingsTest.newMobile;
import static com.galsalix.webServices.SoapBindingsTest.sms;
import static com.galsalix.webServices.SoapBindingsTest.smsOtp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.util.OtpService;
import com.galsalix.webServices.UserManagerSoap11Binding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import unnamed.AuthTabsFragment;
import unnamed.OtpFragment;
import unnamed.UpdateActivity;

/** Pay while logged out, sign up, log in, OTP verification and sign out through MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    /**
     * Controller for the current activity; start() replaces both fields.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> app;
    private MainActivity activity;

    /** Destroyed as Android destroys it, so its OTP receiver leaves the shared broadcast manager. */
    @org.junit.After
    public void closeApp() {
        app.destroy();
    }

    @Test
    public void logInFromTheLoginTab() throws Exception {
        String mobile = newMobile();
        new UserManagerSoap11Binding(RuntimeEnvironment.getApplication()).signUp("u" + mobile + "@mail.example", mobile);
        start();
        openAuthTabs();
        TabLayout tabs = activity.findViewById(R.id.lsLayout);
        // Tab 0 is sign-up and tab 1 is login; selecting login retitles the toolbar.
        assertEquals("SIGN UP", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(1).select();
        idle();
        assertEquals("LOGIN", activity.titleView.getText().toString());

        View login = page(false);
        EditText phone = ((TextInputLayout) login.findViewById(R.id.input_layout_phone)).getEditText();
        // Five digits fail the length check: the field shows an error and no request dialog opens.
        phone.setText("12345");
        login.findViewById(R.id.proceed_button).performClick();
        idle();
        assertNotNull(phone.getError());
        assertNull(ShadowDialog.getLatestDialog());

        String unknown = newMobile();
        phone.setText(unknown);
        login.findViewById(R.id.proceed_button).performClick();
        // An unregistered number gives a toast naming it, a switch to the sign-up tab at index 0,
        // and the number copied into that tab's phone field.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(0, AuthTabsFragment.getInstance().viewPager.getCurrentItem());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(unknown));
        EditText signupPhone = ((TextInputLayout) page(true).findViewById(R.id.input_layout_phone)).getEditText();
        assertEquals(unknown, signupPhone.getText().toString());

        tabs.getTabAt(1).select();
        idle();
        phone.setText(mobile);
        login.findViewById(R.id.proceed_button).performClick();
        // A registered number leads to the OTP screen under tag otpfg, and the server has sent a
        // code.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("otpfg") != null);
        assertTrue(((TextView) activity.findViewById(R.id.otp_message)).getText().toString().contains(mobile));
        assertNotNull(smsOtp(mobile));
    }

    @Test
    public void signUpFromTheSignUpTab() throws Exception {
        String mobile = newMobile(), email = "s" + mobile + "@mail.example";
        start();
        openAuthTabs();
        signUp(email, mobile);
        waitFor(() -> otpScreen() != null);
        assertTrue(((TextView) activity.findViewById(R.id.otp_message)).getText().toString().contains(mobile));
        assertNotNull(smsOtp(mobile));

        OtpFragment left = otpScreen();
        activity.onBackPressed();
        idle();
        // Leaving the OTP screen cancels its timeout task and hides the wait dialog.
        assertTrue("leaving ends the wait", left.timeoutTask.isCancelled() && !left.waitDialog.isShowing());
        openAuthTabs();
        // An existing email with a new number is rejected with the already-registered toast.
        signUp(email, newMobile());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.alread_reg_message), ShadowToast.getTextOfLatestToast());

        String newEmail = "n" + email;
        // A new email with an already registered number brings up a confirmation dialog before any
        // OTP is sent. The dialog shows the stored email masked, here the one starting with s.
        signUp(newEmail, mobile);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("s***@****.example"));
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> otpScreen() != null);
        verifyTyped(smsOtp(mobile));
        // Once verified, the session holds the new email with the same number.
        assertEquals(newEmail, session("email"));
        assertEquals(mobile, session("mobile"));
    }

    @Test
    public void verifyTheOtp() throws Exception {
        String mobile = newMobile(), email = "v" + mobile + "@mail.example";
        new UserManagerSoap11Binding(RuntimeEnvironment.getApplication()).signUp(email, mobile);
        start();
        openAuthTabs();
        AuthTabsFragment.getInstance().viewPager.setCurrentItem(1);
        idle();
        View login = page(false);
        ((TextInputLayout) login.findViewById(R.id.input_layout_phone)).getEditText().setText(mobile);
        login.findViewById(R.id.proceed_button).performClick();
        waitFor(() -> otpScreen() != null);
        OtpFragment otp = otpScreen();
        // The wait dialog shows as soon as the OTP screen opens.
        assertTrue(otp.waitDialog.isShowing());
        // Advances the main looper clock by 2 s so the wait dialog's countdown has ticked; its
        // message then ends in (13).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(shadowOf(otp.waitDialog).getMessage().toString().endsWith("(13)"));

        String first = smsOtp(mobile);
        // Three digits fail validation locally: an error is set and no OtpService is started.
        otp.otpEditText.setText("123");
        activity.findViewById(R.id.verify_button).performClick();
        assertEquals(activity.getString(R.string.otp_val_msg), "" + otp.otpEditText.getError());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Picks a code sure to differ from the real one, so the server rejects it. The field is
        // then cleared and the wrong-code error is shown.
        verifyTyped(first.equals("000000") ? "111111" : "000000");
        assertEquals("", otp.otpEditText.getText().toString());
        assertEquals(activity.getString(R.string.otp_wrong_msg), "" + otp.otpEditText.getError());

        activity.findViewById(R.id.resend_button).performClick();
        // The resend has finished once the server holds a new code and the wait dialog shows
        // again.
        waitFor(() -> !first.equals(smsOtp(mobile)) && otp.waitDialog.isShowing());
        String[] sms = sms(mobile);
        // Delivers the resent SMS as the system does: a one-element PDU array under pdus, with the
        // 3gpp format.
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu(sms[0], sms[1])}).putExtra("format", "3gpp");
        // Sent through the application so the registered SMS receiver gets it; idle lets it handle
        // the PDU.
        RuntimeEnvironment.getApplication().sendBroadcast(received);
        idle();
        app.pause().saveInstanceState(new android.os.Bundle()).stop(); // the user reads the SMS in another app
        // The OtpService started from the SMS runs while the activity is stopped, and the screen
        // catches up on resume.
        runOtpService();
        app.start().resume();
        idle();
        String code = smsOtp(mobile);
        // The field shows the code with a dash after every character but the last, so 123456
        // becomes 1-2-3-4-5-6.
        assertEquals(code.replaceAll("(.)(?!$)", "$1-"), otp.otpEditText.getText().toString());
        assertTrue(otp.timeoutTask.isCancelled());
        assertFalse(otp.waitDialog.isShowing());
        assertEquals(email, session("email"));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(email, ((TextView) nav.getHeaderView(0).findViewById(R.id.email_header)).getText().toString());
        assertEquals(mobile, ((TextView) nav.getHeaderView(0).findViewById(R.id.mobile_header)).getText().toString());
        // Verification ends on the home screen with the drawer header filled in.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("home"));
    }

    @Test
    public void payWhileLoggedOut() throws Exception {
        start();
        payLoggedOut();
        // Paying while logged out keeps the form in UpdateActivity.savedBundle, and going home
        // drops it.
        assertNotNull(UpdateActivity.savedBundle);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        idle();
        assertNull(UpdateActivity.savedBundle);

        payLoggedOut();
        // A second logged-out pay opens the sign-up tab.
        assertEquals("SIGN UP", activity.titleView.getText().toString());
        String mobile = newMobile(), email = "p" + mobile + "@mail.example";
        signUp(email, mobile);
        waitFor(() -> otpScreen() != null);
        verifyTyped(smsOtp(mobile));
        // After verification the kept form goes on to WebViewPayPlutus in the data bundle, with
        // the user's email and mobile added.
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewPayPlutus.class.getName(), pay.getComponent().getClassName());
        android.os.Bundle form = pay.getBundleExtra("data");
        assertEquals("9811712345", form.getString("number"));
        assertEquals("10", form.getString("amount"));
        assertEquals("Vodafone", form.getString("operator"));
        assertEquals("Mumbai", form.getString("region"));
        assertEquals(email, form.getString("email"));
        assertEquals(mobile, form.getString("user_mobile"));
    }

    @Test
    public void signOutFromTheDrawer() throws Exception {
        // Writes a logged-in session before start so the activity comes up logged in.
        RuntimeEnvironment.getApplication().getSharedPreferences("AsusRecharge", 0).edit()
                .putBoolean("isLoggedIn", true).putString("email", "o@mail.example").putString("mobile", "9811700000").commit();
        start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_signout).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_signout, 0);
        idle();
        // Signing out clears the flag and the email, hides sign-out and history, shows the
        // logged-out header and opens the account screen.
        assertFalse(activity.getSharedPreferences("AsusRecharge", 0).getBoolean("isLoggedIn", false));
        assertNull(session("email"));
        assertFalse(nav.getMenu().findItem(R.id.nav_signout).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_txn_history).isVisible());
        assertEquals(View.VISIBLE, nav.getHeaderView(0).findViewById(R.id.logged_out_header).getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("account_screen_tag"));
        assertTrue(activity.findViewById(R.id.ls_button).isShown());
    }

    /** Prepaid form with a Vodafone / Mumbai number, operator and circle detected, then pay. */
    private void payLoggedOut() throws Exception {
        activity.findViewById(R.id.bt_home_prepaid).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.ed_rech_mobile)).setText("9811712345");
        ((EditText) activity.findViewById(R.id.ed_rech_amount)).setText("10");
        // The circle spinner leaves position 0 only after the operator and circle have been
        // detected from the number in the background.
        waitFor(() -> ((android.widget.Spinner) activity.findViewById(R.id.sp_rech_circle)).getSelectedItemPosition() > 0);
        activity.findViewById(R.id.bt_rech_pay).performClick();
        idle();
    }

    private void start() {
        // setup runs create, start and resume; the controller is kept for later lifecycle steps.
        activity = (app = Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle();
    }

    /** The drawer header, logged out: the sign-up / login tabs. */
    private void openAuthTabs() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        idle();
    }

    private void signUp(String email, String mobile) {
        View signup = page(true);
        ((TextInputLayout) signup.findViewById(R.id.input_layout_email)).getEditText().setText(email);
        ((TextInputLayout) signup.findViewById(R.id.input_layout_phone)).getEditText().setText(mobile);
        signup.findViewById(R.id.proceed_button).performClick();
    }

    private OtpFragment otpScreen() {
        // Returns null until the OTP screen has been added.
        return (OtpFragment) activity.getSupportFragmentManager().findFragmentByTag("otpfg");
    }

    /** Types the code, taps verify and runs the service that the tap starts; the answer closes the wait. */
    private void verifyTyped(String otp) throws Exception {
        OtpFragment screen = otpScreen();
        screen.otpEditText.setText(otp);
        activity.findViewById(R.id.verify_button).performClick();
        // The submit dialog shows from the tap until the service's answer arrives.
        assertTrue(screen.submitDialog.isShowing());
        runOtpService();
        assertFalse(screen.submitDialog.isShowing());
    }

    /** Runs the started OtpService as Android runs an IntentService, until its answer has arrived. */
    private void runOtpService() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records startService, so the intent is taken from the application's
        // queue.
        assertEquals(OtpService.class.getName(), started.getComponent().getClassName());
        // A one-element array so the anonymous receiver can set the flag.
        final boolean[] answered = new boolean[1];
        android.content.BroadcastReceiver answer = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                answered[0] = true;
            }
        };
        // Registered before the service runs so its broadcast is not missed.
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).registerReceiver(answer,
                new android.content.IntentFilter("com.appnit.util.ON_OTP_VERIFIED"));
        // Creates the service and delivers the intent with start id 1. The method then waits for
        // the broadcast rather than treating the return of this call as the end of the work.
        Robolectric.buildService(OtpService.class, started).create().startCommand(0, 1);
        waitFor(() -> answered[0]);
        // Unregistered so the receiver does not outlive this call.
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(answer);
    }

    private String session(String key) {
        return activity.getSharedPreferences("AsusRecharge", 0).getString(key, null);
    }

    /** The sign-up (email field) or login page that the tabs show. */
    private View page(boolean signup) {
        android.view.ViewGroup pager = activity.findViewById(R.id.lsPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only a shown child counts, so the page behind the current tab is skipped; the
            // sign-up page is told apart by its email field.
            if (page.isShown() && signup == (page.findViewById(R.id.input_layout_email) != null)) {
                return page;
            }
        }
        throw new AssertionError("page not shown");
    }

    /** An SMS-DELIVER PDU as the phone receives it: alphanumeric sender, GSM 7-bit text. */
    private static byte[] deliverPdu(String sender, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        byte[] from = septets(sender);
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts semi-octets, so it is twice the packed byte count.
        pdu.write(from.length * 2);
        pdu.write(0xD0); // alphanumeric
        pdu.write(from, 0, from.length);
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit
        // Seven fixed bytes fill the slot that an SMS-DELIVER PDU has between the data coding
        // scheme and the user data length.
        pdu.write(new byte[] {0x62, 0x21, 0x61, 0x20, 0x00, 0x00, 0x00}, 0, 7);
        byte[] body = septets(text);
        // The user data length counts septets, so it is the character count, not the byte count.
        pdu.write(text.length());
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private static byte[] septets(String text) {
        // Bytes needed for length × 7 bits, rounded up: 2 characters take 14 bits, and (14 + 7) /
        // 8 = 2 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7, c = text.charAt(i);
            // Places the character at its bit offset. The byte cast drops the bits that spill
            // over, and the next step writes them into the following byte.
            out[bit / 8] |= (byte) (c << (bit % 8));
            // A septet at offset 0 or 1 fits in one byte; from offset 2 up it straddles two. For
            // AB, A fills byte 0, and B at offset 7 leaves its low bit 0 in byte 0 and B >> 1 =
            // 0x21 in byte 1, giving 41 21.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return out;
    }

    /** Idles the main looper until the condition holds, at most 20 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Idles once before the first check, so a condition met by already queued work passes
        // without sleeping.
        idle();
        while (!condition.call()) {
            // Fails the test after 20 s instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
