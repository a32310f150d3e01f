/*
 * Checks the validation and reply handling behind sign-up, login and OTP verification. Some tests
 * go through MainActivity's real screens, and others call SignUpTask and OtpService directly
 * against the SoapStandIn user service. newMobile and smsOtp come from SoapBindingsTest and idle
 * from RechargeJobsTest. start keeps the ActivityController so closeApp can destroy the activity
 * after each test, and session builds a fresh RechargePreferences each time it is read.
 */
package unnamed;

import static com.galsalix.go2pay.RechargeJobsTest.idle;
import static com.galsalix.webServices.SoapBindingsTest.newMobile;
import static com.galsalix.webServices.SoapBindingsTest.smsOtp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.appnit.go2pay.zen.R;
import com.galsalix.go2pay.MainActivity;
import com.galsalix.util.OtpService;
import com.galsalix.webServices.User;
import com.galsalix.webServices.UserManagerSoap11Binding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The checks and branches that sign-up, login and OTP verification rest on. */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built once per test instance on the application context. It reaches the user service at its
     * configured URL.
     */
    private final UserManagerSoap11Binding users = new UserManagerSoap11Binding(app);
    private ActivityController<MainActivity> controller;

    @After
    public void closeApp() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void mobileMustBeTenDigitsStartingWithSevenToNine() {
        EditText field = new EditText(app);
        // The spaces around the third number are ignored, so the field text is judged trimmed.
        for (String good : new String[] {"9876543210", "7000000000", " 8876543210 "}) {
            field.setText(good);
            assertTrue(good, BaseFragment.validateMobile(field));
        }
        // Each failure case covers one rule: empty, first digit 6, nine digits, eleven digits, a +
        // prefix, a dash. Each must set the same error text, so the error is cleared first to make
        // sure this call sets it.
        for (String bad : new String[] {"", "6876543210", "987654321", "98765432101", "+919876543", "98765-4321"}) {
            field.setText(bad);
            field.setError(null);
            assertFalse(bad, BaseFragment.validateMobile(field));
            assertEquals("Please Enter Correct Mobile Number.", field.getError().toString());
        }
    }

    @Test
    public void signUpChecksTheEmailBeforeThePhoneAndSendsNothingUntilBothPass() {
        MainActivity activity = start();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        idle();
        SignupFragment signup = (SignupFragment) AuthTabsFragment.getInstance().getChildFragmentManager().getFragments().get(0);
        EditText email = ((TextInputLayout) signup.getView().findViewById(R.id.input_layout_email)).getEditText();
        EditText phone = ((TextInputLayout) signup.getView().findViewById(R.id.input_layout_phone)).getEditText();
        // The phone stays invalid throughout. While the email is bad, only the email gets an
        // error, which shows the email is checked first and the check stops there.
        phone.setText("123");
        for (String bad : new String[] {"", "plain", "a@b", "a b@mail.example", "@mail.example"}) {
            email.setText(bad);
            email.setError(null);
            signup.proceedButton.performClick();
            assertEquals(bad, activity.getString(R.string.email_val_msg), email.getError().toString());
            assertNull(bad, phone.getError());
        }
        email.setText("a.b+c@mail.example");
        email.setError(null);
        signup.proceedButton.performClick();
        assertNull(email.getError());
        assertEquals("Please Enter Correct Mobile Number.", phone.getError().toString());
        // A failed validation leaves the proceed button enabled so the user can retry.
        assertTrue(signup.proceedButton.isEnabled());
    }

    @Test
    public void otpNeedsSixDigitsOnceTheMaskDashesAreRemoved() {
        MainActivity activity = start();
        OtpFragment otp = OtpFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.home_content_frame, otp).commitNow();
        // Dashes are removed before counting, so "1-2-3-4-5" has five digits and "-----6" has one.
        // null and blanks are rejected with the same message.
        for (String bad : new String[] {null, "", "   ", "12345", "1-2-3-4-5", "-----6"}) {
            otp.otpEditText.setError(null);
            assertFalse(bad, otp.validateOtp(bad));
            assertEquals(activity.getString(R.string.otp_val_msg), otp.otpEditText.getError().toString());
        }
        assertTrue(otp.validateOtp("1-2-3-4-5-6"));
        assertNull(otp.otpEditText.getError());
        assertTrue(otp.validateOtp("123456"));
    }

    @Test
    public void signUpTaskMapsTheServiceReplies() throws Exception {
        String mobile = newMobile(), email = "r" + mobile + "@mail.example";
        // The replies in order: a new user gets success; the same pair again gets success and a
        // new OTP; the email with another mobile gets email_already_reg; another email with the
        // mobile gets mobile_already_reg plus the owning email; and an unreachable URL (port 1)
        // gets failed.
        assertEquals("success", signUpReply(users, email, mobile));
        String first = smsOtp(mobile);
        assertEquals("success", signUpReply(users, email, mobile));
        assertFalse("duplicate|all signs in, which sends a new OTP", first.equals(smsOtp(mobile)));
        assertEquals("email_already_reg", signUpReply(users, email, newMobile()));
        assertEquals("mobile_already_reg|" + email, signUpReply(users, "x" + email, mobile));
        assertEquals("failed", signUpReply(new UserManagerSoap11Binding(app, null, "http://localhost:1/none"), email, mobile));
    }

    @Test
    public void signUpWithNoReplyShowsTheTemporaryError() {
        MainActivity activity = start();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        idle();
        SignupFragment signup = (SignupFragment) AuthTabsFragment.getInstance().getChildFragmentManager().getFragments().get(0);
        // A null reply, as when no answer arrived, must show the temporary-error toast.
        new SignUpTask("9876543210", "a@mail.example", new ProgressDialog(activity), signup).onPostExecute(null);
        assertEquals(activity.getString(R.string.temp_error_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otpServiceStoresTheLoginOnlyForAVerifiedUserWithAnEmail() throws Exception {
        String mobile = newMobile(), email = "o" + mobile + "@mail.example";
        users.signUp(email, mobile);
        String otp = smsOtp(mobile);
        // The mobile to verify is put into pendingMsisdn before OtpService runs. A null userKey
        // makes this a plain login.
        AuthTabsFragment.newInstance().pendingMsisdn = mobile;
        UpdateActivity.userKey = null;

        // A wrong code broadcasts "false" and leaves the session logged out.
        assertEquals("false", verify(otp.equals("000000") ? "111111" : "000000"));
        assertFalse(session().isLoggedIn());
        assertEquals("true", verify(otp));
        assertTrue(session().isLoggedIn());
        assertEquals(email, session().getEmail());
        assertEquals(mobile, session().getMobile());

        session().editor.clear().commit();
        users.sendOtpForUpdateEmail(mobile);
        // A set userKey makes the verification apply the new email: the session then stores it,
        // and userKey is cleared afterwards.
        UpdateActivity.userKey = "new" + email;
        assertEquals("true", verify(smsOtp(mobile)));
        assertEquals("new" + email, session().getEmail());
        assertNull(UpdateActivity.userKey);

        session().editor.clear().commit();
        User noEmail = new User();
        noEmail.email = "";
        // With the profile's email emptied, even the correct OTP broadcasts "false" and no login
        // is stored.
        assertTrue(users.updateProfile("new" + email, noEmail));
        users.signIn(mobile);
        assertEquals("false", verify(smsOtp(mobile)));
        assertFalse(session().isLoggedIn());
    }

    /** SignUpTask's background reply for the form's (email, phone); the fragment swaps them as SignupFragment does. */
    private String signUpReply(UserManagerSoap11Binding service, String email, String mobile) {
        SignupFragment fragment = new SignupFragment();
        fragment.userService = service;
        // SignUpTask takes the mobile first and the email second. Only doInBackground runs here,
        // so the null progress dialog is never touched.
        return (String) new SignUpTask(mobile, email, null, fragment).doInBackground(new Object[0]);
    }

    /** Runs OtpService as Android runs an IntentService and returns the "valid" it broadcasts. */
    private String verify(String otp) throws Exception {
        final String[] valid = new String[1];
        BroadcastReceiver answer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                valid[0] = intent.getStringExtra("valid");
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(answer, new IntentFilter("com.appnit.util.ON_OTP_VERIFIED"));
        // startCommand drives the IntentService, whose work runs off the main thread. The result
        // therefore arrives later, as a local broadcast.
        Robolectric.buildService(OtpService.class, new Intent(app, OtpService.class).putExtra("otp", otp)).create().startCommand(0, 1);
        // The loop polls every 20 ms for up to 20 seconds, idling the main looper so the broadcast
        // is delivered. It returns null if no answer came in time.
        long end = System.currentTimeMillis() + 20000;
        while (valid[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(answer);
        return valid[0];
    }

    private RechargePreferences session() {
        return new RechargePreferences(app);
    }

    private MainActivity start() {
        MainActivity activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle();
        return activity;
    }
}
