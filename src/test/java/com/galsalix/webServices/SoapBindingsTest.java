/*
 * Exercises the user and recharge SOAP bindings end to end against the SoapStandIn server whose
 * URLs reach the bindings through system properties. Each test builds bindings on a Robolectric
 * activity, which setUp also puts into AsusConstants.activity. OTPs are read back from the
 * server's SMS outbox at /sms/<mobile> on the user-manager URL, through sms and smsOtp, which
 * other test classes reuse. Tests that need a differently configured server launch one through
 * rechargeManagerOf, and those processes are destroyed after each test.
 */
package com.galsalix.webServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.galsalix.utils.AsusConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import standin.SoapStandIn;

/** Every operation of both bindings against the stand-in that the run started. */
@RunWith(RobolectricTestRunner.class)
public class SoapBindingsTest {

    private Activity activity;
    /**
     * JUnit makes a new instance for every test, so this list only holds processes started by
     * rechargeManagerOf during the current test.
     */
    private final List<Process> otherStandIns = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as UpdateActivity does: SSLConnection reads the pinned certificate through it
        AsusConstants.activity = activity;
    }

    @After
    public void stopOtherStandIns() {
        for (Process process : otherStandIns) {
            process.destroy();
        }
    }

    @Test
    public void userOperationsAnswerFromTheRegisteredUsers() throws Exception {
        UserManagerSoap11Binding users = new UserManagerSoap11Binding(activity);
        String mobile = newMobile();
        String email = "u" + mobile + "@mail.example";

        // The wrong code is chosen so that it always differs from the one sent: 000000 unless the
        // real OTP is 000000 itself, then 111111. A wrong code yields null, not a User.
        assertEquals("success", users.signUp(email, mobile));
        String otp = smsOtp(mobile);
        assertNull(users.verifyOTP(mobile, otp.equals("000000") ? "111111" : "000000"));
        User user = users.verifyOTP(mobile, otp);
        assertEquals(email, user.email);
        assertEquals(mobile, user.mobile);
        // A second sign-up with a registered mobile is refused, and the reply carries the email
        // already tied to that mobile.
        assertEquals("duplicate|mobile|" + email, users.signUp("other" + email, mobile));
        // A fresh number that never signed up gets a reply containing "invalid" rather than an
        // exception.
        assertTrue(users.signIn(newMobile()).contains("invalid"));
        assertEquals("success", users.signIn(mobile));

        assertEquals("success", users.sendOtpForUpdateEmail(mobile));
        String newEmail = "new" + email;
        // The OTP comes from the new SMS that sendOtpForUpdateEmail triggered, so smsOtp must run
        // after that call.
        assertEquals(newEmail, users.updateEmailByOTP(mobile, newEmail, smsOtp(mobile)).email);

        assertTrue(users.saveProfilePic(mobile, "iVBORw0KGgo="));
        assertEquals("iVBORw0KGgo=", users.getProfilePic(mobile));
        User profile = new User();
        profile.name = "Asha";
        profile.city = "Mumbai";
        assertTrue(users.updateProfile(newEmail, profile));
        User shown = users.showProfile(newEmail);
        assertEquals("Asha", shown.name);
        assertEquals("Mumbai", shown.city);
        assertEquals(mobile, shown.mobile);
        // The first change gives an empty current password and succeeds. The second gives a
        // current password that matches neither value and is refused with false, not an exception.
        assertTrue(users.changePassword(newEmail, "", "secret1"));
        assertFalse(users.changePassword(newEmail, "wrong", "secret2"));
        assertEquals("success", users.forgetPassword(newEmail));
        // The payment URL contains '?' and '&', and the call still reports true.
        assertTrue(users.savePaymentURL("PG" + mobile, "https://pay.example/page?id=1&step=2", "Go2Pay"));
    }

    @Test
    public void rechargeOperationsOverHttpsWithThePinnedCertificate() throws Exception {
        RechargeManagerSoap11Binding recharges = new RechargeManagerSoap11Binding(activity);
        String userMobile = newMobile();
        String trxId = "PAY" + userMobile;

        // The same trxId is sent twice. Only the first call answers "Success", and the history
        // below holds exactly one record.
        assertEquals("Success", recharges.recharge("a@mail.example", userMobile, trxId, "3571",
                "Prepaid-Mobile", 199, "Vodafone", "Mumbai", "9811712345", "", ""));
        assertNotEquals("Success", recharges.recharge("a@mail.example", userMobile, trxId, "3571",
                "Prepaid-Mobile", 199, "Vodafone", "Mumbai", "9811712345", "", ""));
        showTransactionResponse history = recharges.showTransaction("a@mail.example", userMobile);
        assertEquals(1, history.size());
        RechargeBean bean = history.get(0);
        assertEquals(Integer.valueOf(199), bean.ammount);
        assertEquals(trxId, bean.trxId);
        assertEquals("9811712345", bean.mobileNo);
        assertEquals("Vodafone", bean.serviceProvider);
        assertEquals("Mumbai", bean.region);
        assertEquals("Prepaid-Mobile", bean.rechargeType);
        // appName is not among recharge's arguments, yet the stored record carries it.
        assertEquals("Go2Pay", bean.appName);

        TariffPlans plans = recharges.getPlans("Vodafone", "Mumbai");
        assertEquals(2, plans.topupPlans.size());
        assertEquals("100", plans.topupPlans.get(1).getPrice());
        for (List<?> list : Arrays.asList(plans.isdPlans, plans.localPlans, plans.otherPlans, plans.smsPlans,
                plans.stdPlans, plans.threeGPlans, plans.twoGPlans)) {
            assertEquals(1, list.size());
        }
        // A region with no plans gives null rather than an empty TariffPlans.
        assertNull(recharges.getPlans("Vodafone", "Kerala"));

        assertFalse(recharges.getVersionUpdateStatus(110).startsWith("https://"));
        // A second server reports 111 as the latest version, so an app at 110 gets a download URL
        // from it, while an app already at 111 does not.
        RechargeManagerSoap11Binding updated = rechargeManagerOf("-Dgo2pay.standin.latestVersion=111");
        assertTrue(updated.getVersionUpdateStatus(110).matches("https://localhost:\\d+/downloads/.+\\.apk"));
        assertFalse(updated.getVersionUpdateStatus(111).startsWith("https://"));
        assertEquals("success", recharges.saveInstallationDetails("model=Robolectric|sdk=35"));
    }

    @Test
    public void asyncFormReportsStartingThenCompletedWithTheResult() throws Exception {
        final List<String> events = new ArrayList<>();
        IServiceEvents callback = new IServiceEvents() {
            @Override
            public void Starting() {
                events.add("Starting");
            }

            @Override
            public void Completed(OperationResult result) {
                events.add("Completed " + result.Result + " " + result.Exception);
            }
        };
        AsyncTask<?, ?, ?> task = new UserManagerSoap11Binding(activity, callback).signInAsync("9000000000");
        // Starting runs on the calling thread before signInAsync returns. Completed has not run
        // yet at this point.
        assertEquals(Arrays.asList("Starting"), events);

        task.get(30, TimeUnit.SECONDS);
        // Completed is posted to the main looper, so after the background work ends the looper
        // must be idled before the event appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        assertTrue(events.get(1), events.get(1).matches("Completed invalid.* null"));
    }

    @Test
    public void soapFaultReachesTheCallerAsExceptionWithTheFaultString() {
        try {
            new UserManagerSoap11Binding(activity).signUp(null, "9811712345");
            fail();
        } catch (Exception e) {
            // The SOAP fault string from the server becomes the exception message unchanged.
            assertEquals("Missing parameter: email", e.getMessage());
        }
    }

    @Test
    public void httpsCallFailsAgainstAServerPresentingAnotherCertificate() throws Exception {
        File keyStore = new File("target/other-server.p12");
        // The keystore is made once with the JDK's keytool and then reused from target/ by later
        // runs. Its certificate still names localhost, so the only difference is the certificate
        // itself.
        if (!keyStore.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "other",
                    "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1",
                    "-validity", "30", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                    "-storepass", "changeit", "-keypass", "changeit")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
        }
        RechargeManagerSoap11Binding other = rechargeManagerOf("-Dgo2pay.standin.keystore=" + keyStore.getPath());
        try {
            other.getPlans("Vodafone", "Mumbai");
            fail();
        } catch (Exception e) {
            assertTrue(String.valueOf(e), e instanceof SSLHandshakeException);
        }
        // A binding to the normal server still works afterwards, so the failure above comes from
        // the other server's certificate.
        assertEquals(2, new RechargeManagerSoap11Binding(activity).getPlans("Vodafone", "Mumbai").topupPlans.size());
    }

    /** A binding built as the app builds it, while the RechargeManager setting names another stand-in. */
    private RechargeManagerSoap11Binding rechargeManagerOf(String setting) throws IOException {
        // SoapStandIn.launch fills this array, and element 1 is the RechargeManager URL of the new
        // process.
        String[] url = new String[2];
        otherStandIns.add(SoapStandIn.launch(url, Arrays.asList(setting)));
        String configured = System.getProperty("go2pay.rechargemanager.url");
        // The property is changed only while the binding is built and is restored in finally. The
        // binding therefore keeps the other URL, while later bindings go back to the configured
        // server.
        System.setProperty("go2pay.rechargemanager.url", url[1]);
        try {
            return new RechargeManagerSoap11Binding(activity);
        } finally {
            System.setProperty("go2pay.rechargemanager.url", configured);
        }
    }

    public static String newMobile() {
        // Nine digits from the nanosecond clock, zero-padded, after a leading 9. For example,
        // nanoTime 12345678901234 gives 678901234 and then "9678901234", a ten-digit number that
        // is new on each call in practice.
        return "9" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** The last SMS that the stand-in sent to the mobile, as the phone shows it: sender, then text. */
    public static String[] sms(String mobile) throws IOException {
        // The path starts with '/', so it replaces any path of the user-manager URL while keeping
        // its host and port.
        URL outbox = new URL(new URL(System.getProperty("go2pay.usermanager.url")), "/sms/" + mobile);
        try (InputStream in = outbox.openStream()) {
            // Splitting at the first newline only, with a limit of 2, keeps any newlines in the
            // message text inside element 1.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n", 2);
        }
    }

    /** The OTP in that SMS, as the user reads it. */
    public static String smsOtp(String mobile) throws IOException {
        // The first run of six digits in the text is taken. In a longer digit run, only its first
        // six digits would be returned.
        Matcher otp = Pattern.compile("\\d{6}").matcher(sms(mobile)[1]);
        assertTrue(otp.find());
        return otp.group();
    }
}
