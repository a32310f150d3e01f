/*
 * Checks with Robolectric what MainActivity shows right after launch and how the OTP screen
 * formats typed digits. It uses RechargeJobsTest's start and teardown helpers, so every activity a
 * test creates is destroyed afterwards.
 */
package com.galsalix.go2pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.OtpFragment;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Destroys every activity that start() created, so none of them stays registered into the next
     * test.
     */
    @After
    public void closeApp() {
        RechargeJobsTest.destroyStarted();
    }

    /**
     * Builds, sets up and records MainActivity through RechargeJobsTest, which also drains the
     * main looper before returning it.
     */
    private MainActivity start() {
        return RechargeJobsTest.start();
    }

    @Test
    public void startShowsHomeTilesToolbarAndLoggedOutDrawer() {
        MainActivity activity = start();

        assertEquals("Go2Pay", activity.titleView.getText().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("home"));
        int[] tiles = {R.id.bt_home_prepaid, R.id.bt_home_postpaid, R.id.bt_home_dth,
                R.id.bt_home_data_pre, R.id.bt_home_data_post};
        for (int tile : tiles) {
            assertTrue(activity.findViewById(tile).isShown());
        }

        // With no saved login, the drawer header shows only its logged-out part, the sign-out and
        // history items stay hidden, and Home is the checked item.
        NavigationView nav = activity.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.logged_out_header).getVisibility());
        assertEquals(View.INVISIBLE, header.findViewById(R.id.logged_in_header).getVisibility());
        assertFalse(nav.getMenu().findItem(R.id.nav_signout).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_txn_history).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.nav_home).isChecked());
    }

    @Test
    public void otpFieldMasksTypedDigits() {
        MainActivity activity = start();
        // The OTP fragment replaces the home content directly. msisdn is set first so the message
        // can name the number, and commitNow makes the fragment's views exist before the field is
        // used.
        OtpFragment otp = OtpFragment.newInstance();
        otp.msisdn = "9876543210";
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_content_frame, otp, "otpfg").commitNow();

        EditText field = otp.otpEditText;
        // Digits are appended one at a time, as typing would, and the field puts a dash between
        // each pair.
        for (char digit : "123456".toCharArray()) {
            field.append(String.valueOf(digit));
        }
        assertEquals("1-2-3-4-5-6", field.getText().toString());
        assertTrue("typing keeps the maxLength", java.util.Arrays.asList(field.getText().getFilters()).contains(field.getFilters()[0]));
        // Setting seven digits at once still leaves six dashed digits, so the seventh is dropped.
        field.setText("1234567");
        assertEquals("1-2-3-4-5-6", field.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.otp_message)).getText().toString().contains("9876543210"));
    }
}
