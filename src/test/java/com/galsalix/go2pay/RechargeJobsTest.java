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
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.tariffplans.TariffPlansScreen;
import com.galsalix.utils.AsusConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import unnamed.DialogHelper;
import unnamed.UpdateActivity;

/** J2-J6: the recharge forms from the home tiles, as a user taps and types in them. */
@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
            idle();
        }
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A finger lifted over the field's right-hand icon. */
    static void touchIcon(Activity activity, int id) {
        EditText field = activity.findViewById(id);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getRight() - 2, 5, 0));
        idle();
    }

    static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static String[] items(Spinner spinner) {
        String[] items = new String[spinner.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) spinner.getAdapter().getItem(i);
        }
        return items;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    static boolean hasIcon(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCompoundDrawables()[2] != null;
    }

    @Test
    public void homeTilesAndLabelsOpenTheFiveFormsAndBackReturnsHome() {
        MainActivity activity = start();
        int[] tiles = {R.id.bt_home_prepaid, R.id.tv_home_postpaid, R.id.bt_home_dth, R.id.tv_home_data_pre, R.id.bt_home_data_post};
        String[] titles = {"RECHARGE", "BILL PAY", "RECHARGE", "RECHARGE", "BILL PAY"};
        String[] types = {"PREPAID", "POSTPAID", "DTH", "PREPAID DATA CARD", "POSTPAID DATA CARD"};
        int[] icons = {R.drawable.pre_postpaid_icon_homescreen, R.drawable.pre_postpaid_icon_homescreen,
                R.drawable.d2h_icon_homepage, R.drawable.datacard_home_screen, R.drawable.datacard_home_screen};
        String[][] operators = {AsusConstants.operators, AsusConstants.shortOperators, AsusConstants.dthOperators,
                AsusConstants.datacardOperators, AsusConstants.datacardOperators};
        String[] hints = {"Mobile Number", "Mobile Number", "Customer ID", "Data Card Number", "Data Card Number"};
        for (int i = 0; i < 5; i++) {
            tap(activity, tiles[i]);
            assertEquals(titles[i], activity.titleView.getText().toString());
            assertEquals(types[i], text(activity, R.id.tv_rech_type));
            assertEquals(icons[i], shadowOf(((ImageView) activity.findViewById(R.id.iv_rech_type)).getDrawable()).getCreatedFromResId());
            boolean dth = i == 2;
            assertArrayEquals(operators[i], items(spinner(activity, dth ? R.id.sp_rech_dth_operator : R.id.sp_rech_operator)));
            assertEquals(dth, activity.findViewById(R.id.sp_rech_dth_operator).isShown());
            assertEquals(!dth, activity.findViewById(R.id.sp_rech_circle).isShown());
            if (!dth) {
                assertArrayEquals(AsusConstants.circles, items(spinner(activity, R.id.sp_rech_circle)));
            }
            EditText mobile = activity.findViewById(R.id.ed_rech_mobile);
            assertEquals(hints[i], ((TextInputLayout) mobile.getParent().getParent()).getHint().toString());
            assertEquals(i < 2, hasIcon(activity, R.id.ed_rech_mobile));
            assertEquals(i == 0, hasIcon(activity, R.id.ed_rech_amount));

            activity.onBackPressed();
            idle();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("home"));
            assertEquals("Go2Pay", activity.titleView.getText().toString());
        }
    }

    @Test
    public void payChecksEachFormAndStartsNoPayment() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        int[] tiles = {R.id.bt_home_prepaid, R.id.bt_home_postpaid, R.id.bt_home_data_pre, R.id.bt_home_data_post};
        int[] minimum = {5, 100, 5, 100};
        for (int i = 0; i < 4; i++) {
            tap(activity, tiles[i]);
            EditText mobile = activity.findViewById(R.id.ed_rech_mobile);
            mobile.setText("6000000001");
            tap(activity, R.id.bt_rech_pay);
            assertEquals("Please Enter Correct Mobile Number.", error(activity, R.id.ed_rech_mobile));
            mobile.setText("7000000001");
            tap(activity, R.id.bt_rech_pay);
            assertEquals("Please select operator type first.", ShadowToast.getTextOfLatestToast());
            spinner(activity, R.id.sp_rech_operator).setSelection(2);
            tap(activity, R.id.bt_rech_pay);
            assertEquals("Please select circle type first.", ShadowToast.getTextOfLatestToast());
            spinner(activity, R.id.sp_rech_circle).setSelection(5);
            ((EditText) activity.findViewById(R.id.ed_rech_amount)).setText(String.valueOf(minimum[i] - 1));
            tap(activity, R.id.bt_rech_pay);
            assertEquals("Please Enter Amount.(Min. Rs." + minimum[i] + ")", error(activity, R.id.ed_rech_amount));
            activity.onBackPressed();
            idle();
        }

        tap(activity, R.id.bt_home_dth);
        tap(activity, R.id.bt_rech_pay);
        assertEquals("Please select dth operator type first.", ShadowToast.getTextOfLatestToast());
        String[] hints = {"Customer ID", "Smart Card Number", "Viewing Card Number", "Smart Card Number", "Subscriber ID", "Customer ID"};
        int[] lengths = {10, 12, 11, 11, 10, 10};
        String[] errors = {"Please enter a valid 10 digit customer ID.", "Smart card number is 12 digits long.",
                "Your viewing card (VC) number is 11 digits long.", "Smart card number is 11 digits long.",
                "Subscriber ID is 10 digits long.", "Please Enter Valid Subs. ID.."};
        EditText id = activity.findViewById(R.id.ed_rech_mobile);
        for (int position = 1; position <= 6; position++) {
            spinner(activity, R.id.sp_rech_dth_operator).setSelection(position, false);
            idle();
            assertEquals(hints[position - 1], ((TextInputLayout) id.getParent().getParent()).getHint().toString());
            id.setText("1234567890123");
            assertEquals(lengths[position - 1], id.getText().length());
            id.setText("12345");
            tap(activity, R.id.bt_rech_pay);
            assertEquals(errors[position - 1], error(activity, R.id.ed_rech_mobile));
        }
        assertNull(shadow.getNextStartedActivity());
        assertNull(UpdateActivity.savedBundle);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(activity, R.id.bt_rech_pay);
        assertEquals(activity.getString(R.string.network_msg), text(activity, R.id.snackbar_text));
    }

    @Test
    public void firstFiveDigitsSelectOperatorAndCircle() {
        MainActivity activity = start();
        tap(activity, R.id.bt_home_prepaid);
        ((EditText) activity.findViewById(R.id.ed_rech_mobile)).setText("98117");
        Spinner operator = spinner(activity, R.id.sp_rech_operator);
        Spinner circle = spinner(activity, R.id.sp_rech_circle);
        waitFor(() -> operator.getSelectedItemPosition() != 0);
        assertEquals("Vodafone", operator.getSelectedItem());
        assertEquals("Mumbai", circle.getSelectedItem());

        activity.onBackPressed();
        idle();
        tap(activity, R.id.bt_home_postpaid);
        Spinner postOperator = spinner(activity, R.id.sp_rech_operator);
        ((EditText) activity.findViewById(R.id.ed_rech_mobile)).setText("9845012345");
        waitFor(() -> postOperator.getSelectedItemPosition() != 0);
        assertEquals("Airtel", postOperator.getSelectedItem());
        assertEquals("Karnataka", spinner(activity, R.id.sp_rech_circle).getSelectedItem());

        ((EditText) activity.findViewById(R.id.ed_rech_mobile)).setText("7000012345");
        SystemClock.sleep(500);
        idle();
        assertEquals("Airtel", postOperator.getSelectedItem());
        assertEquals("Karnataka", spinner(activity, R.id.sp_rech_circle).getSelectedItem());
    }

    /** The contacts app's data, as ContactsContract serves it. */
    public static class Contacts extends ContentProvider {
        static final String[][] PHONES = {{"+91 98117 12345"}, {"9820012345", "094150 12345"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPathSegments().get(0).equals("contacts")) {
                cursor.addRow(new Object[]{uri.getLastPathSegment()});
            } else if (uri.getPathSegments().get(0).equals("data")) {
                for (String phone : PHONES[Integer.parseInt(args[0])]) {
                    cursor.addRow(new Object[]{phone});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        tap(activity, R.id.bt_home_prepaid);
        touchIcon(activity, R.id.ed_rech_mobile);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadow.getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 0)));
        idle();
        assertEquals("9811712345", text(activity, R.id.ed_rech_mobile));

        touchIcon(activity, R.id.ed_rech_mobile);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1)));
        idle();
        assertTrue(DialogHelper.popupWindow.isShowing());
        ListView numbers = (ListView) DialogHelper.popupWindow.getContentView();
        assertEquals("9820012345", numbers.getItemAtPosition(0));
        numbers.performItemClick(null, 1, 1);
        assertEquals("9415012345", text(activity, R.id.ed_rech_mobile));
        assertFalse(DialogHelper.popupWindow.isShowing());
    }

    @Test
    public void plansIconOpensTariffPlansAndATappedPlanFillsTheAmount() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        tap(activity, R.id.bt_home_prepaid);
        ((EditText) activity.findViewById(R.id.ed_rech_mobile)).setText("9811712345");
        waitFor(() -> spinner(activity, R.id.sp_rech_circle).getSelectedItemPosition() != 0);
        touchIcon(activity, R.id.ed_rech_amount);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent plansIntent = shadow.getNextStartedActivity();
        assertEquals(TariffPlansScreen.class.getName(), plansIntent.getComponent().getClassName());

        TariffPlansScreen plans = Robolectric.buildActivity(TariffPlansScreen.class, plansIntent).setup().get();
        idle();
        assertEquals(8, plans.getSupportActionBar().getNavigationItemCount());
        assertEquals("TOPUP", plans.getSupportActionBar().getSelectedTab().getText());
        assertEquals("Vodafone Mumbai Plans", plans.getSupportActionBar().getTitle().toString());
        assertEquals(2, ((ViewPager) plans.findViewById(R.id.pager)).getCurrentItem());
        Fragment topup = plans.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        ListView list = topup.getView().findViewById(R.id.lv_tariffplans);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(plans.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());

        shadow.receiveResult(plansIntent, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        idle();
        assertEquals("100", text(activity, R.id.ed_rech_amount));
    }
}
