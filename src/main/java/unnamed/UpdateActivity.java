/*
 * A base AppCompatActivity. Its first onCreate in a process fires two background SOAP calls whose
 * answers come back to onServiceResult through resultTo. It builds the toolbar menu and keeps the
 * profile icon in line with the session. It owns one reusable progress dialog and passes
 * permission answers on to PermissionUtil. Static fields carry the OTP login and payment state
 * between screens.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.appnit.go2pay.zen.R;
import com.galsalix.utils.AsusConstants;
import com.galsalix.webServices.IServiceEvents;
import com.galsalix.webServices.OperationResult;
import com.galsalix.webServices.RechargeManagerSoap11Binding;
import com.galsalix.webServices.SSLConnection;

import java.io.File;

/**
 * Base of the app's screens. It keeps the session and the toolbar's profile icon, and once per
 * app start sends the installation details (once per install) and checks for a newer version.
 */
public class UpdateActivity extends AppCompatActivity {

    /**
     * The new email of an already registered mobile. While it is non-blank, OtpService confirms
     * an email update instead of a login.
     */
    public static String userKey;
    /**
     * The payment form kept while the user logs in. A verified OTP opens the payment page with
     * it.
     */
    public static Bundle savedBundle;
    public static String mEmail;
    public static String mMobile;

    /**
     * Set by the first screen created, so the update calls run once per app start.
     */
    private static boolean updateChecked = false;

    /**
     * Created anew in each activity's onCreate, before any subclass code that reads it.
     */
    protected RechargePreferences session;
    protected String userName;
    protected String userId;
    protected MenuItem profileMenuItem;
    /**
     * Created on the first showProgress and reused after that, one per activity instance.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the update calls and before any menu work that reads login state.
        session = new RechargePreferences(this);
        // RechargeManager's HTTPS calls read the pinned certificate through this activity.
        AsusConstants.activity = this;

        // updateChecked is static, so it survives across activities and is reset only when the
        // process restarts.
        if (!updateChecked) {
            updateChecked = true;
            // A null flag means the install details were never accepted, so they are sent again on
            // the next start.
            if (AppPrefs.getDetailSend(this) == null) {
                new RechargeManagerSoap11Binding(this, resultTo(1013)).saveInstallationDetailsAsync(AppUtils.getDeviceInfo(this));
            }
            try {
                // The installed versionCode lets the service decide whether a newer build exists.
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                new RechargeManagerSoap11Binding(this, resultTo(1014)).getVersionUpdateStatusAsync(versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands a call's result to onServiceResult under callId. These calls run in the
     * background, with no progress shown.
     */
    private IServiceEvents resultTo(final int callId) {
        return new IServiceEvents() {
            @Override
            public void Starting() {
                // nothing to show while the call runs
            }

            @Override
            public void Completed(OperationResult op) {
                // completedAt is taken when the answer arrives, not when the call started.
                onServiceResult(op.Result, callId, System.currentTimeMillis());
            }
        };
    }

    /**
     * Takes the service results by callId. 1013, saveInstallationDetails: any answer marks the
     * details as sent. 1014, getVersionUpdateStatus: an https URL of a newer APK, anything else
     * means no update. An APK already downloaded there that is newer than this install is
     * installed as it is; otherwise ApkDownloadTask fetches it and starts its install.
     * Subclasses add their own callIds.
     */
    public void onServiceResult(Object result, int callId, long completedAt) {
        // Any non-null answer, including false, counts as sent.
        if (callId == 1013 && result != null) {
            AppPrefs.saveDetailSend(this, "true");
        } else if (callId == 1014 && result instanceof String && ((String) result).startsWith("https://")) {
            String url = (String) result;
            ApkDownloadTask download = new ApkDownloadTask();
            download.activity = this;
            download.destDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
            // A URL whose path ends in app-release.apk gives that file name, under the app's
            // external downloads folder.
            download.fileName = Uri.parse(url).getLastPathSegment();
            if (AppUtils.isUpdateAvailable(this, new File(download.destDir, download.fileName).getPath())) {
                // Installs the existing file without downloading it again.
                download.startInstall();
            } else {
                // Runs before execute, so the SSL context is in place before the task connects.
                SSLConnection.installSSLContext("apk-download", this);
                download.execute(url);
            }
        }
    }

    /**
     * A tap on the profile icon. Here it goes back to the screen beneath; MainActivity opens the
     * account screen instead.
     */
    public void onProfileIconClick() {
        finish();
    }

    public final void showProgress() {
        if (progressDialog == null) {
            // An indeterminate dialog with no title, and setCanceledOnTouchOutside(false) keeps it
            // up on outside taps.
            progressDialog = ProgressDialog.show(this, "", "Processing, please wait...", true);
            progressDialog.setCanceledOnTouchOutside(false);
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public final void dismissProgress() {
        // Does nothing when no dialog exists or none is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The profile icon shows the stored photo, or the logged-in or logged-out picture. Nothing
     * happens before the menu exists.
     */
    public final void updateProfileIcon() {
        if (profileMenuItem == null) {
            return;
        }
        // A logged-out session never shows a stored photo.
        Bitmap photo = session.isLoggedIn() ? session.getImage() : null;
        if (photo != null) {
            setMenuIcon(new BitmapDrawable(getResources(), photo));
        } else {
            setMenuIcon(ContextCompat.getDrawable(this, session.isLoggedIn() ? R.drawable.user_phone_icon_loggedin : R.drawable.user));
        }
    }

    public final void setMenuIcon(Drawable icon) {
        profileMenuItem.setIcon(icon);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // profileMenuItem is null until this runs, which is why updateProfileIcon checks it first.
        profileMenuItem = menu.findItem(R.id.profile_icon);
        profileMenuItem.setOnMenuItemClickListener(new MenuClickListener(this));
        // cancelling belongs to the payment page only
        menu.findItem(R.id.pay_cancel_txn).setVisible(false);
        // Called after profileMenuItem is set, so the first icon matches the session.
        updateProfileIcon();
        return true;
    }

    /**
     * PermissionUtil asks from the activity, so the answer arrives here rather than in the
     * fragment that asked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil receives the request code and grant results only, not the permission
        // names.
        PermissionUtil.onRequestPermissionsResult(requestCode, grantResults);
    }
}
