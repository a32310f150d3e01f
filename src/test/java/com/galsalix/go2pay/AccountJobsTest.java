/*
 * Drives MainActivity under Robolectric through the account screen, the profile photo pick and
 * crop, the support and terms pages, the about dialog, the startup update download and screen
 * analytics. It checks results on screen and on the server that UserManagerSoap11Binding reaches.
 * Startup and teardown come from RechargeJobsTest, whose idle() runs the main looper. Background
 * work is awaited by loops that sleep and idle in turns, each with a fixed upper bound. The update
 * test launches extra SoapStandIn processes and records them in otherStandIns so the After hook
 * kills them. startAfresh swaps the go2pay.rechargemanager.url property and the static
 * updateChecked flag around each start so MainActivity checks for an update again.
 */
package com.galsalix.go2pay;

import static com.galsalix.go2pay.RechargeJobsTest.idle;
import static com.galsalix.webServices.SoapBindingsTest.newMobile;
import static com.galsalix.webServices.SoapBindingsTest.smsOtp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.util.ImageSelectorActivity;
import com.galsalix.util.OtpService;
import com.galsalix.webServices.UserManagerSoap11Binding;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.SoapStandIn;
import unnamed.AccountRulesTest;
import unnamed.AnalyticsTracker;
import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.AuthTabsFragment;
import unnamed.UpdateActivity;

/** Account and photo, support, terms and about, the app update and screen analytics from the launcher activity, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void closeApp() {
        // Runs after every test so activities started through RechargeJobsTest.start do not
        // outlive it.
        RechargeJobsTest.destroyStarted();
    }

    /**
     * Holds only the extra server processes that the update test launches; the shared server is
     * not touched here.
     */
    private final List<Process> otherStandIns = new ArrayList<>();

    @After
    public void stopOtherStandIns() {
        // Kills each process. The list is an instance field and JUnit creates a new instance per
        // test, so each test starts with it empty.
        for (Process process : otherStandIns) {
            process.destroy();
        }
    }

    /** Idles the main looper until the background work it waits for has come back (bounded). */
    private static void idleFor(long millis) throws InterruptedException {
        // Always spends the whole span: each round sleeps 50 ms and then idles the main looper, so
        // idleFor(100) gives about two rounds. Callers loop on it and check their own condition
        // between calls.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
    }

    private static MainActivity start() {
        return RechargeJobsTest.start();
    }

    /**
     * Fires the drawer menu item as a tap would, then idles so the fragment transaction it posts
     * has run before the caller looks at the screen.
     */
    private static void tapDrawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        // The cast holds for the drawables asserted here; any other Drawable type would throw
        // ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** The gallery: one picture, found through its content Uri as MediaStore's provider finds it. */
    public static class Gallery extends RechargeJobsTest.QueryOnlyProvider {
        /**
         * Set by the test before the provider is registered. It is static because Robolectric
         * creates the provider instance itself.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the Uri, projection and selection, so every content Uri under the MediaStore
            // authority resolves to the one file in path, for instance .../media/7 in the test.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Returns the same type for every Uri, matching the JPEG the test writes.
            return "image/jpeg";
        }
    }

    @Test
    public void accountScreenAndPhotoFromGalleryPickAndCrop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = start();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.profile_icon, 0);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ls_button).getVisibility());
        activity.findViewById(R.id.ls_button).performClick();
        idle();
        // The auth tabs fragment is added under the tag lsfg.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("lsfg") instanceof AuthTabsFragment);

        // a registered user, logged in as OtpService stores it
        String mobile = newMobile();
        String email = "p" + mobile + "@mail.example";
        // Registers a fresh number on the server so the later photo upload and sign-in have an
        // account to act on.
        UserManagerSoap11Binding users = new UserManagerSoap11Binding(app);
        assertEquals("success", users.signUp(email, mobile));
        SharedPreferences session = app.getSharedPreferences("AsusRecharge", Context.MODE_PRIVATE);
        // commit writes synchronously, so the header tap below already sees a logged-in session
        // under the keys email, mobile and isLoggedIn.
        session.edit().putString("email", email).putString("mobile", mobile).putBoolean("isLoggedIn", true).commit();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getHeaderView(0).performClick();
        idle();
        // Expects label, colon and value on each line, with a blank line between the email and the
        // phone.
        assertEquals(activity.getString(R.string.email_text) + ": " + email + "\n\n"
                + activity.getString(R.string.phone_text) + ": " + mobile,
                ((TextView) activity.findViewById(R.id.logged_msg_label)).getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.nav_account).isChecked());

        // storage refused: the dialog leads to the app's settings
        activity.findViewById(R.id.fab_camera).performClick();
        // The camera button asks for both storage permissions in one request, and their order is
        // asserted.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"), Arrays.asList(asked));
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The denial is fed back by hand, because Robolectric does not answer the request itself.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, denied);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's positive button opens this app's details page in system settings, addressed
        // by a package: Uri.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.appnit.go2pay.zen", settings.getDataString());

        // granted: gallery pick, crop, round photo
        File picture = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "beach.jpg");
        picture.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 300, 200);
        ImageIO.write(image, "jpg", picture);
        Gallery.path = picture.getPath();
        // Registers Gallery under the MediaStore authority so the selector's Uri lookup lands on
        // the file above.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.fab_camera).performClick();
        // Grants the permissions on the application first, so permission checks made after the
        // result also pass.
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        Intent selectorIntent = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records started activities, so the selector is built from the recorded
        // intent and its own pick intent is answered by hand.
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, selectorIntent).setup().get();
        Intent pick = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(selector).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The selector turns the content Uri into a file path through the provider's DATA column.
        assertEquals(picture.getPath(), shadowOf(selector).getResultIntent().getStringExtra("picturePath"));
        // Hands the selector's result back to MainActivity as the answer to its own request;
        // MainActivity then starts the crop screen.
        shadowOf(activity).receiveResult(selectorIntent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idle();

        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // The crop screen loads the image in the background, so done is tapped again after each
        // ~100 ms of idling until the activity finishes. The 300 rounds cap the wait at about 30
        // s.
        for (int i = 0; i < 300 && !crop.isFinishing(); i++) {
            idleFor(100);
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        idle();

        Bitmap photo = bitmapOf(((ImageView) activity.findViewById(R.id.home_content_frame)
                .findViewById(R.id.user_image)).getDrawable());
        Bitmap header = bitmapOf(((ImageView) nav.getHeaderView(0).findViewById(R.id.user_image)).getDrawable());
        Bitmap icon = bitmapOf(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.profile_icon).getIcon());
        // The cropped photo appears in the account screen, the drawer header and the toolbar icon,
        // each as a 256x256 bitmap.
        for (Bitmap round : Arrays.asList(photo, header, icon)) {
            assertEquals(256, round.getWidth());
            assertEquals(256, round.getHeight());
        }
        String saved = null;
        // The upload runs in the background, so the server is polled for up to 300 rounds of about
        // 50 ms until it returns a picture.
        for (int i = 0; i < 300 && saved == null; i++) {
            idleFor(50);
            saved = users.getProfilePic(mobile);
        }
        // The copy kept in the session under image must match the server's copy, compared without
        // surrounding whitespace.
        assertEquals(session.getString("image", null).trim(), saved.trim());

        // sign out, then the next login brings the photo back
        tapDrawer(activity, R.id.nav_signout);
        // Signing out removes the local copy of the photo.
        assertNull(session.getString("image", null));
        assertTrue(users.signIn(mobile).equals("success"));
        // OtpService is run directly with the code from smsOtp. pendingMsisdn on the auth tabs
        // instance is set first, as a login would leave it.
        AuthTabsFragment.getInstance().pendingMsisdn = mobile;
        Robolectric.buildIntentService(OtpService.class, new Intent().putExtra("otp", smsOtp(mobile))).create().handleIntent();
        idle();
        // After verification the session again holds the picture fetched from the server, and both
        // views show it at 256 pixels.
        assertEquals(saved, session.getString("image", null));
        header = bitmapOf(((ImageView) nav.getHeaderView(0).findViewById(R.id.user_image)).getDrawable());
        assertEquals(256, header.getWidth());
        nav.getHeaderView(0).performClick();
        idle();
        photo = bitmapOf(((ImageView) activity.findViewById(R.id.home_content_frame).findViewById(R.id.user_image)).getDrawable());
        assertEquals(256, photo.getWidth());
    }

    @Test
    public void supportTermsAndAboutFromTheDrawer() throws Exception {
        MainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);

        tapDrawer(activity, R.id.nav_support);
        WebView page = activity.findViewById(R.id.contentTextView);
        // Support loads a bundled asset page into the contentTextView WebView and retitles the
        // toolbar.
        assertEquals("file:///android_asset/support.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(nav.getMenu().findItem(R.id.nav_support).isChecked());
        assertEquals("SUPPORT", activity.titleView.getText().toString());

        tapDrawer(activity, R.id.nav_terms);
        page = activity.findViewById(R.id.contentTextView);
        assertEquals("file:///android_asset/tnc.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(nav.getMenu().findItem(R.id.nav_terms).isChecked());
        // Only one drawer item stays checked at a time.
        assertFalse(nav.getMenu().findItem(R.id.nav_support).isChecked());
        // Each asset must exist and hold at least one byte, since read returns -1 on an empty
        // stream.
        for (String asset : new String[]{"support.html", "tnc.html"}) {
            try (InputStream in = activity.getAssets().open(asset)) {
                assertTrue(in.read() >= 0);
            }
        }

        tapDrawer(activity, R.id.nav_about);
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(activity.getString(R.string.about_title), shadowOf(about).getTitle().toString());
        assertEquals(activity.getString(R.string.oem_copyright) + " 1.1.0", shadowOf(about).getMessage().toString());
        assertTrue(shadowOf(about).getMessage().toString().startsWith("Copyright"));
        // About only shows a dialog, so the previously checked item stays checked.
        assertTrue(nav.getMenu().findItem(R.id.nav_terms).isChecked());
    }

    @Test
    public void startDownloadsANewerApkAndStartsItsInstall() throws Exception {
        // The APK file returned by AccountRulesTest.apk(111); the server below is told to offer it
        // as version 111.
        File apk = AccountRulesTest.apk(111);

        String[] url = new String[2];
        // launch fills url, and url[1] is then used as the RechargeManager address.
        otherStandIns.add(SoapStandIn.launch(url, Arrays.asList("-Dgo2pay.standin.latestVersion=111",
                "-Dgo2pay.standin.apk=" + apk.getAbsolutePath())));
        MainActivity activity = startAfresh(url[1]);
        Intent install = awaitStarted(activity);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The download's progress dialog reaches 100 and is dismissed before the install starts.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals("true", AppPrefs.getDetailSend(activity));
        File downloaded = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apk.getName());
        // The file in the app's Downloads directory must match the offered APK byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded.toPath())));
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install intent points at the file through the app's content provider rather than
        // through a file path.
        assertEquals("content://com.appnit.go2pay.zen.provider/external_app_files/Download/update-111.apk",
                install.getDataString());
        assertTrue(AppUtils.isUpdateAvailable(activity, downloaded.getPath()));

        // the next start installs the APK already there; no newer version: nothing downloaded
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, awaitStarted(startAfresh(url[1])).getAction());
        downloaded.delete();
        // The default server address is used here and is expected to offer no newer version, so
        // after 1.5 s nothing has started and no file appears.
        activity = startAfresh(System.getProperty("go2pay.rechargemanager.url"));
        idleFor(1500);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(downloaded.exists());

        // a failed download: its toast
        url = new String[2];
        otherStandIns.add(SoapStandIn.launch(url, Arrays.asList("-Dgo2pay.standin.latestVersion=111",
                "-Dgo2pay.standin.apk=target/missing.apk")));
        activity = startAfresh(url[1]);
        // Waits up to about 600 × 50 ms for the failure toast.
        for (int i = 0; i < 600 && ShadowToast.getLatestToast() == null; i++) {
            idleFor(50);
        }
        assertEquals("Error! Update not completed .Please try again.", ShadowToast.getTextOfLatestToast());
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent started = null;
        // Polls for up to 600 rounds of about 50 ms, and returns null if nothing was started in
        // that time.
        for (int i = 0; i < 600 && started == null; i++) {
            idleFor(50);
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /** MainActivity in a new app process, whose RechargeManager setting names the given stand-in. */
    private static MainActivity startAfresh(String rechargeManagerUrl) throws Exception {
        // updateChecked is a static flag on UpdateActivity. Clearing it by reflection makes the
        // next start check for an update again, as a newly started process would.
        Field checked = UpdateActivity.class.getDeclaredField("updateChecked");
        checked.setAccessible(true);
        checked.set(null, false);
        String configured = System.getProperty("go2pay.rechargemanager.url");
        // The address is swapped only for the duration of start, and finally restores it even if
        // start throws.
        System.setProperty("go2pay.rechargemanager.url", rechargeManagerUrl);
        try {
            return start();
        } finally {
            System.setProperty("go2pay.rechargemanager.url", configured);
        }
    }

    @Test
    public void eachScreenSendsAScreenHitWithItsClassName() {
        // AnalyticsTracker.sentHits keeps hits across tests, so only those sent after this count
        // are compared.
        int before = AnalyticsTracker.sentHits().size();
        MainActivity activity = start();
        tapDrawer(activity, R.id.nav_support);
        tapDrawer(activity, R.id.nav_terms);
        tapDrawer(activity, R.id.nav_account);
        List<String> screens = new ArrayList<>();
        List<Map<String, String>> hits = AnalyticsTracker.sentHits();
        for (Map<String, String> hit : hits.subList(before, hits.size())) {
            // &t holds the hit type and &cd the screen name. Each screen reports its fragment's
            // class name, starting with the home screen at launch.
            screens.add(hit.get("&t") + " " + hit.get("&cd"));
        }
        assertEquals(Arrays.asList("screenview unnamed.HomeFragment", "screenview unnamed.SupportFragment",
                "screenview unnamed.TermsFragment", "screenview unnamed.AccountFragment"), screens);
    }
}
