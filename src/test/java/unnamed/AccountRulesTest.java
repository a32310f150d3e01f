/*
 * Checks the helper rules behind the account screen and permission requests:
 * AppUtils.isUpdateAvailable on real APKs, RechargePreferences storing the profile picture,
 * AccountFragment.toCircle scaling, Serializer round trips, and PermissionUtil routing results.
 * apk builds each APK with aapt, so the update check reads a genuine manifest. The permission test
 * uses Asker to capture the listener result, and snackbarText reads the snackbar added last to the
 * content frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.model.RechHistoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/** The rules that the account photo, the update and the permission requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /** An APK of this app's package with the given versionCode, made by aapt as the build makes R. */
    public static File apk(int versionCode) throws Exception {
        // Files are named by versionCode under target/, so each version gets its own APK and
        // manifest directory.
        File apk = new File("target/update-" + versionCode + ".apk");
        File manifest = new File("target/update-" + versionCode + "/AndroidManifest.xml");
        manifest.getParentFile().mkdirs();
        // The manifest holds only the app's package and the versionCode, which is all the update
        // check compares.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" "
                + "package=\"com.appnit.go2pay.zen\" android:versionCode=\"" + versionCode + "\"/>")
                .getBytes(StandardCharsets.UTF_8));
        // "-f" overwrites an APK left by an earlier run. The framework resources path is fixed, so
        // aapt and that file must exist on the machine.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    @Test
    public void updateOnlyForAHigherVersionWithTheSameTwoFirstDigits() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The cases place the installed versionCode at 110. Both 111 and 1105 start with 11 and
        // are higher, so they count as updates. 210 is higher but starts with 21, so it does not.
        assertTrue(AppUtils.isUpdateAvailable(activity, apk(111).getPath()));
        assertTrue(AppUtils.isUpdateAvailable(activity, apk(1105).getPath()));
        assertFalse(AppUtils.isUpdateAvailable(activity, apk(110).getPath()));
        assertFalse(AppUtils.isUpdateAvailable(activity, apk(109).getPath()));
        assertFalse(AppUtils.isUpdateAvailable(activity, apk(210).getPath()));
        // A missing file and a file that is not an archive both yield false rather than an
        // exception.
        assertFalse(AppUtils.isUpdateAvailable(activity, "target/no-such.apk"));
        File notAnApk = new File("target/not-an.apk");
        Files.write(notAnApk.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        assertFalse(AppUtils.isUpdateAvailable(activity, notAnApk.getPath()));
    }

    @Test
    public void sessionImageKeepsPicturesAndDropsErrorReplies() {
        RechargePreferences session = new RechargePreferences(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String picture = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        assertNull(session.getImage());

        session.saveImage(picture);
        session.saveImage(null);
        session.saveImage("Fault: ERROR reading the picture");
        // After null and a reply holding "Fault: ERROR", getImage still returns the 40x30 picture
        // saved first.
        assertEquals(40, session.getImage().getWidth());
        assertEquals(30, session.getImage().getHeight());

        session.saveImage("error: no picture");
        // This reply does replace the picture, and getImage then returns null.
        assertNull(session.getImage());
    }

    @Test
    public void toCircleStretchesTheWholePictureInto256Square() {
        Bitmap circle = AccountFragment.toCircle(Bitmap.createBitmap(300, 200, Bitmap.Config.RGB_565));
        assertEquals(256, circle.getWidth());
        assertEquals(256, circle.getHeight());
        assertEquals(Bitmap.Config.ARGB_8888, circle.getConfig());
        // The shadow records the whole source rectangle 0,0–300,200 drawn into 256x256. The
        // picture is therefore stretched, not cropped, and a 300x200 source loses its aspect
        // ratio.
        assertTrue(shadowOf(circle).getDescription(), shadowOf(circle).getDescription()
                .endsWith("Bitmap (300 x 200) at (0,0) with height=256 and width=256 taken from Rect(0, 0 - 300, 200)"));
    }

    @Test
    public void serializerRoundTripUsesLettersOnly() {
        LinkedHashMap<String, RechHistoryModel> history = new LinkedHashMap<>();
        RechHistoryModel row = new RechHistoryModel();
        row.setMobile("9811712345");
        row.setAmountList(new LinkedHashSet<>(Arrays.asList("199", "10")));
        row.setName("ASHA \u0928\u093e\u092e");
        history.put("9811712345", row);

        String text = Serializer.serialize(history);
        // The serialized text uses only the sixteen letters a to p.
        assertTrue(text.matches("[a-p]+"));
        RechHistoryModel back = ((LinkedHashMap<String, RechHistoryModel>) Serializer.deserialize(text)).get("9811712345");
        assertEquals("9811712345", back.getMobile());
        // Amounts come back in the LinkedHashSet's insertion order, and the Devanagari part of the
        // name survives the round trip.
        assertEquals(Arrays.asList("199", "10"), new ArrayList<>(back.getAmountList()));
        assertEquals("ASHA \u0928\u093e\u092e", back.getName());

        assertEquals("", Serializer.serialize(null));
        // An object that cannot be serialized makes serialize return null, while a null input
        // gives the empty string.
        assertNull(Serializer.serialize(new ArrayList<Object>(Arrays.asList(new Object()))));
        assertNull(Serializer.deserialize(""));
        assertNull(Serializer.deserialize(null));
        // Dropping the first letter makes the text unreadable, and deserialize returns null
        // instead of throwing.
        assertNull(Serializer.deserialize(text.substring(1)));
    }

    /** Asks for permissions as the screens do, and keeps the answer. */
    public static class Asker extends Activity implements PermissionListener {
        /**
         * Boxed so that null can show the listener was never called.
         */
        Boolean granted;

        @Override
        public void onPermissionResult(boolean granted) {
            this.granted = granted;
        }
    }

    @Test
    public void permissionResultsReachTheAskerOrShowASnackbar() {
        Asker asker = Robolectric.buildActivity(Asker.class).setup().get();
        FrameLayout content = new FrameLayout(asker);
        asker.setContentView(content);
        String[] storage = PermissionUtil.storagePermissions;

        // Without the permissions, requestPermissions returns false and asks for exactly the
        // storage permissions.
        assertFalse(PermissionUtil.requestPermissions(asker, content, R.string.permission_rationale_media, storage, false));
        assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(asker).getLastRequestedPermission().requestedPermissions));
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // For request code 2 the listener gets true only when every result is granted. A denied
        // entry or an empty array gives false, and code 3 does not reach the listener at all.
        PermissionUtil.onRequestPermissionsResult(2, new int[]{granted, granted});
        assertTrue(asker.granted);
        PermissionUtil.onRequestPermissionsResult(2, new int[]{granted, denied});
        assertFalse(asker.granted);
        asker.granted = null;
        PermissionUtil.onRequestPermissionsResult(2, new int[0]);
        assertFalse(asker.granted);
        asker.granted = null;
        PermissionUtil.onRequestPermissionsResult(3, new int[]{granted});
        assertNull(asker.granted);

        shadowOf(asker.getApplication()).grantPermissions(storage);
        // Once the permissions are already held, requestPermissions returns true.
        assertTrue(PermissionUtil.requestPermissions(asker, content, R.string.permission_rationale_media, storage, false));

        // For code 0, a single granted result shows the camera message, while two results show the
        // not-granted message. For code 1, two granted results show the contacts message, and a
        // denial shows the not-granted message.
        PermissionUtil.onRequestPermissionsResult(0, new int[]{granted});
        FrameLayout frame = asker.findViewById(android.R.id.content);
        assertEquals(R.string.permision_available_camera, snackbarText(frame));
        PermissionUtil.onRequestPermissionsResult(0, new int[]{granted, granted});
        assertEquals(R.string.permissions_not_granted, snackbarText(frame));
        PermissionUtil.onRequestPermissionsResult(1, new int[]{granted, granted});
        assertEquals(R.string.permision_available_contacts, snackbarText(frame));
        PermissionUtil.onRequestPermissionsResult(1, new int[]{denied});
        assertEquals(R.string.permissions_not_granted, snackbarText(frame));
    }

    /** The string resource whose text the snackbar shown carries; then lets the snackbar time out. */
    private static int snackbarText(FrameLayout content) {
        // The first idle lets the snackbar attach to the frame. Its text is then read from the
        // child added last.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = content.getChildAt(content.getChildCount() - 1).findViewById(android.support.design.R.id.snackbar_text);
        // Five seconds pass so this snackbar times out before the next check reads the frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (int id : new int[]{R.string.permision_available_camera, R.string.permision_available_contacts,
                R.string.permissions_not_granted}) {
            if (content.getResources().getString(id).contentEquals(text.getText())) {
                return id;
            }
        }
        // 0 means the text matched none of the three messages.
        return 0;
    }
}
