/*
 * Drives MainActivity's five recharge forms as a user would, and provides the helpers the other
 * go2pay tests import. start and destroyStarted manage activity lifetimes, idle and waitFor run
 * queued main-thread work, and tap, touchIcon, text, error and hasIcon act on views or read them
 * by id. The tests cover each tile's form layout, the checks made before payment, operator and
 * circle lookup from a number's prefix, picking a number through a fake contacts provider, and
 * filling the amount from a tapped tariff plan.
 */
package com.galsalix.go2pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.tariffplans.TariffPlansScreen;
import com.galsalix.utils.AsusConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.DialogHelper;
import unnamed.UpdateActivity;

/** The recharge forms from the home tiles, as a user taps and types in them. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {

    /**
     * Holds every MainActivity created through start(), across test classes, until destroyStarted
     * runs.
     */
    private static final List<ActivityController<MainActivity>> STARTED = new ArrayList<>();

    public static MainActivity start() {
        // setup runs create, start and resume and makes the activity visible; the idle afterwards
        // lets the home fragment and any posted work settle before views are read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        STARTED.add(controller);
        idle();
        return controller.get();
    }

    /** Destroys the started activities as Android would, so their OTP receivers leave the shared broadcast manager. */
    public static void destroyStarted() {
        for (ActivityController<MainActivity> controller : STARTED) {
            // Only activities not yet destroyed are destroyed; the list is cleared either way, so
            // the next test starts empty.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        STARTED.clear();
    }

    @After
    public void closeApp() {
        destroyStarted();
    }

    /**
     * Runs every task due on the main looper at the current clock time, so posted callbacks finish
     * before the asserts.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls the condition against a 10-second wall-clock deadline. Each round sleeps 20 ms and
        // drains the main looper so that results posted meanwhile are delivered. The assert fails
        // the test only once the deadline passes with the condition still false.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
            idle();
        }
    }

    /**
     * Clicks, then idles, so whatever the click queued, such as a fragment change, has run.
     */
    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static void touchIcon(Activity screen, int id) {
        EditText field = screen.findViewById(id);
        // An ACTION_UP two pixels inside the field's right edge and 5 pixels down, where its
        // right-hand compound drawable sits; the tests use it to trigger the contacts and plans
        // icons.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight() - 2, 5, 0));
        idle();
    }

    static Spinner spinner(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Each entry is cast to String, so this only suits spinners whose adapters hold strings.
     */
    static String[] items(Spinner spinner) {
        String[] items = new String[spinner.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) spinner.getItemAtPosition(i);
        }
        return items;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the field carries no error, so an assertNotNull on it checks that
     * validation flagged the field.
     */
    static String error(Activity screen, int id) {
        CharSequence error = ((TextView) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    static boolean hasIcon(Activity screen, int id) {
        // getCompoundDrawables returns left, top, right and bottom; index 2 is the right-hand
        // icon.
        return ((TextView) screen.findViewById(id)).getCompoundDrawables()[2] != null;
    }

    @Test
    public void homeTilesAndLabelsOpenTheFiveFormsAndBackReturnsHome() {
        MainActivity main = start();
        int[] tiles = {R.id.bt_home_prepaid, R.id.tv_home_postpaid, R.id.bt_home_dth, R.id.tv_home_data_pre, R.id.bt_home_data_post};
        // Each expected string joins the title, the type label, the input hint, whether the number
        // and amount fields carry icons, the type image's resource name, and whether the DTH
        // operator spinner shows. For example, postpaid gives truefalse because only its number
        // field has an icon.
        String[] forms = {"RECHARGE|PREPAID|Mobile Number|truetrue|pre_postpaid_icon_homescreen|false",
                "BILL PAY|POSTPAID|Mobile Number|truefalse|pre_postpaid_icon_homescreen|false",
                "RECHARGE|DTH|Customer ID|falsefalse|d2h_icon_homepage|true",
                "RECHARGE|PREPAID DATA CARD|Data Card Number|falsefalse|datacard_home_screen|false",
                "BILL PAY|POSTPAID DATA CARD|Data Card Number|falsefalse|datacard_home_screen|false"};
        // Operator lists in tile order; both data card forms use the same list.
        String[][] operators = {AsusConstants.operators, AsusConstants.shortOperators, AsusConstants.dthOperators,
                AsusConstants.datacardOperators, AsusConstants.datacardOperators};
        for (int i = 0; i < 5; i++) {
            tap(main, tiles[i]);
            EditText mobile = main.findViewById(R.id.ed_rech_mobile);
            int icon = shadowOf(((ImageView) main.findViewById(R.id.iv_rech_type)).getDrawable()).getCreatedFromResId();
            boolean dth = main.findViewById(R.id.sp_rech_dth_operator).isShown();
            assertEquals(forms[i], main.titleView.getText() + "|" + text(main, R.id.tv_rech_type) + "|"
                    + ((TextInputLayout) mobile.getParent().getParent()).getHint() + "|" + hasIcon(main, R.id.ed_rech_mobile)
                    + hasIcon(main, R.id.ed_rech_amount) + "|" + main.getResources().getResourceEntryName(icon) + "|" + dth);
            assertArrayEquals(operators[i], items(spinner(main, dth ? R.id.sp_rech_dth_operator : R.id.sp_rech_operator)));
            // The circle spinner shows exactly when the DTH operator spinner does not.
            assertEquals(!dth, main.findViewById(R.id.sp_rech_circle).isShown());
            if (!dth) {
                assertArrayEquals(AsusConstants.circles, items(spinner(main, R.id.sp_rech_circle)));
            }
            // Back from each form must restore the home fragment and the app title before the next
            // tile is tapped.
            main.onBackPressed();
            idle();
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home"));
            assertEquals("Go2Pay", main.titleView.getText().toString());
        }
    }

    @Test
    public void payChecksEachFormAndStartsNoPayment() {
        // Cleared first, so the final null check shows that no Pay attempt stored a bundle there.
        UpdateActivity.savedBundle = null;
        MainActivity main = start();
        int[] tiles = {R.id.bt_home_prepaid, R.id.bt_home_postpaid, R.id.bt_home_data_pre, R.id.bt_home_data_post};
        // Minimum amounts per tile: 5 for the prepaid forms and 100 for the postpaid ones; each
        // form gets one rupee less and must reject it.
        int[] minimum = {5, 100, 5, 100};
        for (int i = 0; i < 4; i++) {
            tap(main, tiles[i]);
            EditText mobile = main.findViewById(R.id.ed_rech_mobile);
            // A number starting with 6 is rejected as incorrect. One starting with 7 passes, and
            // the checks move on to operator, then circle, then amount.
            mobile.setText("6000000001");
            tap(main, R.id.bt_rech_pay);
            assertEquals("Please Enter Correct Mobile Number.", error(main, R.id.ed_rech_mobile));
            mobile.setText("7000000001");
            tap(main, R.id.bt_rech_pay);
            assertEquals("Please select operator type first.", ShadowToast.getTextOfLatestToast());
            // Any non-zero position passes; while the spinner stays at position 0, the toast asks
            // for a selection.
            spinner(main, R.id.sp_rech_operator).setSelection(2);
            tap(main, R.id.bt_rech_pay);
            assertEquals("Please select circle type first.", ShadowToast.getTextOfLatestToast());
            spinner(main, R.id.sp_rech_circle).setSelection(5);
            ((EditText) main.findViewById(R.id.ed_rech_amount)).setText(String.valueOf(minimum[i] - 1));
            tap(main, R.id.bt_rech_pay);
            assertEquals("Please Enter Amount.(Min. Rs." + minimum[i] + ")", error(main, R.id.ed_rech_amount));
            main.onBackPressed();
            idle();
        }

        tap(main, R.id.bt_home_dth);
        tap(main, R.id.bt_rech_pay);
        assertEquals("Please select dth operator type first.", ShadowToast.getTextOfLatestToast());
        // For each DTH operator position, the hint and the length a 13-digit entry is cut to; for
        // example, position 2 keeps 12 digits as a Smart Card Number.
        String[] operators = {"Customer ID|10", "Smart Card Number|12", "Viewing Card Number|11", "Smart Card Number|11", "Subscriber ID|10", "Customer ID|10"};
        EditText id = main.findViewById(R.id.ed_rech_mobile);
        for (int position = 1; position <= 6; position++) {
            // Selects without animation, then idles, so the selection listener has changed the
            // hint and the length limit before text is set.
            spinner(main, R.id.sp_rech_dth_operator).setSelection(position, false);
            idle();
            id.setText("1234567890123");
            assertEquals(operators[position - 1], ((TextInputLayout) id.getParent().getParent()).getHint() + "|" + id.getText().length());
            // Five digits is shorter than every operator's length, so each operator must flag an
            // error.
            id.setText("12345");
            tap(main, R.id.bt_rech_pay);
            assertNotNull(error(main, R.id.ed_rech_mobile));
        }
        // None of the failed checks started an activity or saved a payment bundle.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(UpdateActivity.savedBundle);

        // With no active network, Pay shows network_msg in a snackbar instead.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(main, R.id.bt_rech_pay);
        assertEquals(main.getString(R.string.network_msg), text(main, R.id.snackbar_text));
    }

    @Test
    public void firstFiveDigitsSelectOperatorAndCircle() {
        MainActivity main = start();
        tap(main, R.id.bt_home_prepaid);
        ((EditText) main.findViewById(R.id.ed_rech_mobile)).setText("98117");
        Spinner operator = spinner(main, R.id.sp_rech_operator);
        Spinner circle = spinner(main, R.id.sp_rech_circle);
        waitFor(() -> operator.getSelectedItemPosition() != 0);
        assertEquals("Vodafone|Mumbai", operator.getSelectedItem() + "|" + circle.getSelectedItem());

        ((EditText) main.findViewById(R.id.ed_rech_mobile)).setText("7000012345");
        SystemClock.sleep(500);
        idle();
        assertEquals("Vodafone|Mumbai", operator.getSelectedItem() + "|" + circle.getSelectedItem());
    }

    /** The contacts app. */
    public static class Contacts extends QueryOnlyProvider {
        /**
         * Numbers per contact row: contact 0 has one, contact 1 has two, as the picks below use
         * them.
         */
        static final String[][] PHONES = {{"+91 98117 12345"}, {"9820012345", "094150 12345"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // With no selection args, the query is for the picked contact itself and answers its
            // id from the URI; otherwise args[0] is that id and selects the contact's numbers.
            // Each value goes into one row under the caller's single-column projection.
            for (String value : args == null ? new String[]{uri.getLastPathSegment()} : PHONES[Integer.parseInt(args[0])]) {
                cursor.addRow(new Object[]{value});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** A provider that only answers queries, as the apps these tests play do for the app. */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        /**
         * Returning true marks the provider as loaded; writes are ignored, with insert giving no
         * URI and delete and update touching zero rows.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsIconPicksAContactsNumber() {
        // Registers the fake contacts under the real contacts authority, so the app's queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = start();
        ShadowActivity shadow = shadowOf(main);
        tap(main, R.id.bt_home_prepaid);
        touchIcon(main, R.id.ed_rech_mobile);
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        // The first icon touch only asks for READ_CONTACTS; granting it and reporting the grant
        // with request code 2 then opens the contact picker.
        assertArrayEquals(contacts, shadow.getLastRequestedPermission().requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(contacts);
        main.onRequestPermissionsResult(2, contacts, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent pick = shadow.getNextStartedActivity();
        assertEquals(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI).toUri(0), pick.toUri(0));
        // Contact 0's +91 98117 12345 is filled in as 9811712345, without country code or spaces.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 0)));
        idle();
        assertEquals("9811712345", text(main, R.id.ed_rech_mobile));

        // With the permission already granted, the touch opens the picker at once. Contact 1 has
        // two numbers, so a popup list opens; choosing row 1, 094150 12345, fills 9415012345 and
        // closes the popup.
        touchIcon(main, R.id.ed_rech_mobile);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));
        idle();
        assertTrue(DialogHelper.popupWindow.isShowing());
        ListView numbers = (ListView) DialogHelper.popupWindow.getContentView();
        numbers.performItemClick(null, 1, 1);
        assertEquals("9415012345", text(main, R.id.ed_rech_mobile));
        assertFalse(DialogHelper.popupWindow.isShowing());
    }

    @Test
    public void plansIconOpensTariffPlansAndATappedPlanFillsTheAmount() {
        MainActivity main = start();
        ShadowActivity shadow = shadowOf(main);
        tap(main, R.id.bt_home_prepaid);
        ((EditText) main.findViewById(R.id.ed_rech_mobile)).setText("9811712345");
        // Operator and circle must be set from the number before the plans icon is touched,
        // because the plans screen is opened for that pair.
        waitFor(() -> spinner(main, R.id.sp_rech_circle).getSelectedItemPosition() != 0);
        touchIcon(main, R.id.ed_rech_amount);
        // The plans screen may start some time after the touch, so this waits for it;
        // getNextStartedActivity then takes it off the queue.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent plansIntent = shadow.getNextStartedActivity();
        assertEquals(TariffPlansScreen.class.getName(), plansIntent.getComponent().getClassName());

        TariffPlansScreen plans = Robolectric.buildActivity(TariffPlansScreen.class, plansIntent).setup().get();
        idle();
        // The plans screen has eight tabs with TOPUP selected, and its title names the operator
        // and circle.
        assertEquals(8, plans.getSupportActionBar().getNavigationItemCount());
        assertEquals("TOPUP", plans.getSupportActionBar().getSelectedTab().getText());
        assertEquals("Vodafone Mumbai Plans", plans.getSupportActionBar().getTitle().toString());
        // The tag follows FragmentPagerAdapter's android:switcher, pager id, position scheme, so
        // this is the page at position 2.
        Fragment topup = plans.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        ListView list = topup.getView().findViewById(R.id.lv_tariffplans);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping the second plan finishes the screen with RESULT_OK; feeding that result back to
        // MainActivity fills 100 into the amount.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(plans.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());

        shadow.receiveResult(plansIntent, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        idle();
        assertEquals("100", text(main, R.id.ed_rech_amount));
    }
}
