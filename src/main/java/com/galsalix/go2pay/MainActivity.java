/*
 * Hosts the single-activity UI: a navigation drawer and a custom toolbar title around one content
 * frame, whose fragment showScreen swaps by screen number. Fragments call notifyListener with an
 * Integer or with a Bundle carrying "screen", drawer items go through onNavigationItemSelected,
 * and both paths end in showScreen. An OTP broadcast either sends a saved payment request to the
 * payment page under request code 1001, whose result opens the success screen, or reloads history
 * and goes home. A crop result becomes a circular avatar that is stored in the session, shown, and
 * uploaded in the background. session, userName, userId, userKey and savedBundle are inherited
 * state that these paths share.
 */
package com.galsalix.go2pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appnit.go2pay.zen.R;
import com.galsalix.service.PgUrlTrackingService;
import com.galsalix.webServices.IServiceEvents;
import com.galsalix.webServices.OperationResult;
import com.galsalix.webServices.RechargeBean;
import com.galsalix.webServices.RechargeManagerSoap11Binding;
import com.galsalix.webServices.UserManagerSoap11Binding;
import com.galsalix.webServices.showTransactionResponse;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import unnamed.AccountFragment;
import unnamed.AppUtils;
import unnamed.AuthTabsFragment;
import unnamed.DialogHelper;
import unnamed.FragmentCallback;
import unnamed.HomeFragment;
import unnamed.OtpFragment;
import unnamed.FailedFragment;
import unnamed.RechargeFragment;
import unnamed.RechargeSuccessFragment;
import unnamed.SupportFragment;
import unnamed.TermsFragment;
import unnamed.TransactionHistoryFragment;
import unnamed.UpdateActivity;

public class MainActivity extends UpdateActivity implements NavigationView.OnNavigationItemSelectedListener, FragmentCallback {

    /**
     * Screen number last passed to showScreen; it is -1 until onCreate shows screen 0.
     * onBackPressed reads it to choose between going home and the default Back.
     */
    private int currentScreen = -1;
    private NavigationView navigationView = null;
    /**
     * Created in onCreate and then used on a worker thread by the profile picture upload.
     */
    private UserManagerSoap11Binding userManager = null;

    /**
     * Title view inside the toolbar; setTitle writes here, so it must be found before any title is
     * applied.
     */
    public TextView titleView;

    /**
     * Returns a new bitmap turned clockwise by rotation degrees, with filtering on; a 90 or 270
     * turn swaps the dimensions, so 300x200 becomes 200x300.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Screen numbers: 0 home, 1 to 5 the recharge or bill form, 6 history, 7 failed, 8 success,
     * 100 account, 101 sign up, 102 support, 103 terms. An unknown number replaces no fragment but
     * still overwrites currentScreen, so the next Back takes the default path. Nothing is added to
     * a back stack.
     */
    private void showScreen(int screenNo, Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        currentScreen = screenNo;
        // Home is unchecked up front; only the home, account, sign-up, support and terms cases
        // check an item again afterwards.
        navigationView.getMenu().getItem(0).setChecked(false);

        transaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

        switch (screenNo) {
            case 1:
                applyTitle("RECHARGE");
                // Cases 1 to 5 share RechargeFragment and differ only in title, tag and the
                // screenNo passed to newInstance.
                transaction.replace(R.id.home_content_frame, RechargeFragment.newInstance(bundle, screenNo), "recharge_pre");
                break;
            case 2:
                applyTitle("BILL PAY");
                transaction.replace(R.id.home_content_frame, RechargeFragment.newInstance(bundle, screenNo), "recharge_post");
                break;
            case 3:
                applyTitle("RECHARGE");
                transaction.replace(R.id.home_content_frame, RechargeFragment.newInstance(bundle, screenNo), "recharge_dth");
                break;
            case 4:
                applyTitle("RECHARGE");
                transaction.replace(R.id.home_content_frame, RechargeFragment.newInstance(bundle, screenNo), "recharge_pre_data");
                break;
            case 5:
                applyTitle("BILL PAY");
                transaction.replace(R.id.home_content_frame, RechargeFragment.newInstance(bundle, screenNo), "recharge_post_data");
                break;
            case 100:
                applyTitle("ACCOUNT DETAIL");
                // Drawer items are found by position, so account and sign-up both check index 1,
                // and reordering the menu resource changes which item is checked.
                navigationView.getMenu().getItem(1).setChecked(true);
                transaction.replace(R.id.home_content_frame, AccountFragment.newInstance(bundle, screenNo), "account_screen_tag");
                break;
            case 101:
                applyTitle("SIGN UP");
                navigationView.getMenu().getItem(1).setChecked(true);
                transaction.replace(R.id.home_content_frame, AuthTabsFragment.newInstance(), "signup_screen_tag");
                break;
            case 8:
                applyTitle("TRANSACTION SUCCESS");
                transaction.replace(R.id.home_content_frame, RechargeSuccessFragment.newInstance(bundle), "rech_success");
                break;
            case 7:
                applyTitle("TRANSACTION FAILED");
                transaction.replace(R.id.home_content_frame, FailedFragment.newInstance(bundle), "rech_fail");
                break;
            case 6:
                applyTitle("TXN-HISTORY");
                transaction.replace(R.id.home_content_frame, TransactionHistoryFragment.newInstance(bundle), "transaction_history");
                break;
            case 102:
                applyTitle("SUPPORT");
                navigationView.getMenu().getItem(4).setChecked(true);
                transaction.replace(R.id.home_content_frame, SupportFragment.newInstance(bundle, screenNo), "support");
                break;
            case 103:
                applyTitle("Terms of Services");
                navigationView.getMenu().getItem(3).setChecked(true);
                transaction.replace(R.id.home_content_frame, TermsFragment.newInstance(bundle, screenNo), "tnc");
                break;
            case 0:
                navigationView.setCheckedItem(R.id.nav_home);
                navigationView.getMenu().getItem(0).setChecked(true);
                transaction.replace(R.id.home_content_frame, new HomeFragment(), "home");
                applyTitle("Go2Pay");
                break;
            default:
                break;
        }

        // The OTP answer can arrive after the activity state was saved (app in the background),
        // where commit() would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    /**
     * All titles go through the overridden setTitle, which writes titleView. An exception there,
     * such as titleView still being null, is printed instead of thrown.
     */
    private void applyTitle(String strTitle) {
        try {
            setTitle(strTitle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With showProgress, the result is routed through onServiceResult with callId 1012,
     * which opens screen 6. Without it, history is stored quietly with no UI. No request is made
     * while userName is null.
     */
    private void loadTransactions(final boolean showProgress) {
        // A new binding per call, so each request has its own callbacks that capture showProgress.
        RechargeManagerSoap11Binding rechargeManager = new RechargeManagerSoap11Binding(MainActivity.this, new IServiceEvents() {
            @Override
            public void Starting() {
                if (showProgress)
                    showProgress();
            }

            @Override
            public void Completed(OperationResult op) {
                try {
                    if (showProgress) {
                        dismissProgress();
                        //noinspection WrongConstant
                        onServiceResult(op.Result, 1012, System.currentTimeMillis());
                    } else {
                        // The cast and copy treat the result as a collection of RechargeBean; a
                        // result of another type, or null, ends in the catch and nothing is saved.
                        showTransactionResponse transactions = (showTransactionResponse) op.Result;
                        AppUtils.saveRechargeHistory(MainActivity.this, new ArrayList<RechargeBean>(transactions));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // userName is loaded from the session by refreshDrawer or the OTP receiver; while it is
        // null the request is skipped.
        if (userName != null)
            rechargeManager.showTransactionAsync(userName, userId);
    }

    @Override
    public void onProfileIconClick() {
        // Opens the account screen whether or not the user is logged in, unlike the header tap,
        // which picks sign-up when logged out.
        showScreen(100, null);
    }

    /**
     * An Integer maps directly to a screen, except 11, which reloads history into storage without
     * changing screen; other values do nothing. A Bundle's "screen" entry (0 if missing) picks the
     * screen, and the bundle goes along as fragment arguments. Only 1 to 5, 7 and 100 to 103 are
     * accepted from a Bundle, so a Bundle for 0, 6 or 8, or one with no "screen", does nothing.
     */
    @Override
    public void notifyListener(Object args) {
        if (args instanceof Integer) {
            if (((Integer) args) == 1) {
                showScreen(1, null);
            } else if (((Integer) args) == 2) {
                showScreen(2, null);
            } else if (((Integer) args) == 3) {
                showScreen(3, null);
            } else if (((Integer) args) == 4) {
                showScreen(4, null);
            } else if (((Integer) args) == 5) {
                showScreen(5, null);
            } else if (((Integer) args) == 0) {
                showScreen(0, null);
            } else if (((Integer) args) == 11) {
                loadTransactions(false);
            } else if (((Integer) args) == 100) {
                showScreen(100, null);
            } else if (((Integer) args) == 101) {
                showScreen(101, null);
            } else if (((Integer) args) == 102) {
                showScreen(102, null);
            } else if (((Integer) args) == 103) {
                showScreen(103, null);
            }

        } else if (args instanceof Bundle) {
            Bundle bundle = (Bundle) args;
            int screenNo = bundle.getInt("screen");
            if (screenNo == 1) {
                showScreen(1, bundle);
            } else if (screenNo == 2) {
                showScreen(2, bundle);
            } else if (screenNo == 3) {
                showScreen(3, bundle);
            } else if (screenNo == 4) {
                showScreen(4, bundle);
            } else if (screenNo == 5) {
                showScreen(5, bundle);
            } else if (screenNo == 7) {
                showScreen(7, bundle);
            } else if (screenNo == 100) {
                showScreen(100, bundle);
            } else if (screenNo == 101) {
                showScreen(101, bundle);
            } else if (screenNo == 102) {
                showScreen(102, bundle);
            } else if (screenNo == 103) {
                showScreen(103, bundle);
            }
        }
    }

    @Override
    public void onServiceResult(Object result, int callId, long completedAt) {
        // Only the history call id with a matching result type opens screen 6. Every result,
        // handled or not, still reaches the superclass.
        if (callId == 1012 && result instanceof showTransactionResponse) {

            showTransactionResponse transactions = (showTransactionResponse) result;
            Bundle bundle = new Bundle();
            bundle.putSerializable("TXN_HIS", transactions);
            showScreen(6, bundle);
        }
        super.onServiceResult(result, callId, completedAt);
    }

    @SuppressWarnings({"StatementWithEmptyBody", "unused"})
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Drawer navigation drops any payment request that was saved to resume after OTP login.
        savedBundle = null;

        // The checks are separate ifs, not else-ifs; an item has a single id, so at most one
        // branch runs.
        if (id == R.id.nav_home) {
            showScreen(0, null);
        } if (id == R.id.nav_signout) {
            // The session must be cleared before refreshDrawer, which reads the login state to
            // rebuild the drawer as logged out.
            session.editor.clear();
            session.editor.commit();
            // userName and userKey are nulled here because refreshDrawer only assigns userName and
            // userId when logged in.
            userName = null;
            userKey = null;
            refreshDrawer();
            showScreen(100, null);
        } if (id == R.id.nav_account) {
            showScreen(100, null);
        } if (id == R.id.nav_txn_history) {
            // History opens only once the request returns, through onServiceResult; the drawer
            // closes right away.
            loadTransactions(true);
        } if (id == R.id.nav_support) {
            showScreen(102, null);
        } if (id == R.id.nav_terms) {
            showScreen(103, null);
        } if (id == R.id.nav_about) {
            DialogHelper.showDialog(MainActivity.this, getString(R.string.about_title),
                    getString(R.string.oem_copyright) + " 1.1.0", true, null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return ;
                        }
                    });
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false for About leaves that item unselected, so the drawer keeps showing the
        // current screen as checked.
        return id != R.id.nav_about;
    }

    /**
     * Rebuilds the drawer from the session. When logged in, it shows sign-out, history and the
     * logged-in header with email, mobile and picture, and it loads userName and userId. When
     * logged out, it hides those items, shows the logged-out header and leaves userName and userId
     * as they were.
     */
    @SuppressWarnings("deprecation")
    public final void refreshDrawer() {
        MenuItem nav_logOut = navigationView.getMenu().findItem(R.id.nav_signout);
        MenuItem nav_transactionHistory = navigationView.getMenu().findItem(R.id.nav_txn_history);
        LinearLayout loggedIn = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.logged_in_header);
        LinearLayout loggedOut = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.logged_out_header);
        updateProfileIcon();

        if (session.isLoggedIn()) {
            nav_logOut.setVisible(true);
            nav_transactionHistory.setVisible(true);
            loggedIn.setVisibility(View.VISIBLE);
            userName = session.getEmail();
            userId = session.getMobile();
            // INVISIBLE rather than GONE keeps both headers laid out, so the header height stays
            // the same in both states.
            loggedOut.setVisibility(View.INVISIBLE);
            ((TextView) loggedIn.findViewById(R.id.email_header)).setText(session.getEmail());
            ((TextView) loggedIn.findViewById(R.id.mobile_header)).setText(session.getMobile());

            ImageView imageView = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.user_image);
            Bitmap bitmap = session.getImage();

            // A session with no stored image falls back to the logged-in placeholder icon.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.user_phone_icon_loggedin);
            }

        } else {
            nav_logOut.setVisible(false);
            nav_transactionHistory.setVisible(false);
            loggedIn.setVisibility(View.INVISIBLE);
            loggedOut.setVisibility(View.VISIBLE);
            ((ImageView) navigationView.getHeaderView(0).findViewById(R.id.user_image)).setImageResource(R.drawable.user);
        }
        updateProfileIcon();
        // Forces the options menu to be prepared again, which runs onPrepareOptionsMenu and so
        // updateProfileIcon once more.
        supportInvalidateOptionsMenu();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1001:
                // The tracking service gets "pg_data" for every payment-page result, whatever the
                // result code, before the code is checked.
                Intent intent = new Intent(this, PgUrlTrackingService.class);
                intent.putExtra("action", "pg_data");
                startService(intent);
                if (resultCode == RESULT_OK) {
                    Bundle intentData = new Bundle();
                    // On RESULT_OK, the request bundle returned under "data", both payment ids and
                    // the result string are forwarded to the success screen (8). Any result code
                    // other than OK or CANCELED leaves the current screen in place.
                    intentData.putBundle("data", data.getBundleExtra("data"));
                    String paymentId = data.getExtras().getString("pay_payment_id");
                    String payId = data.getExtras().getString("pay_pay_id");
                    intentData.putString("pay_payment_id", paymentId);
                    intentData.putString("pay_pay_id", payId);
                    intentData.putString("result", data.getExtras().getString("result"));
                    intentData.putString("PASSWORD", "1234");
                    showScreen(8, intentData);
                } else if (resultCode == RESULT_CANCELED) {
                    showScreen(0, null);
                }
                break;
            // Crop result. The output Uri path is opened as a file to read its EXIF orientation.
            case Crop.REQUEST_CROP:
                // result of the image crop screen
                if (resultCode == RESULT_OK) {
                    final Uri resultUri = Crop.getOutput(data);
                    try {
                        // A path that cannot be opened throws here, which skips the rest and shows
                        // the error toast from the outer catch.
                        ExifInterface ei = new ExifInterface(resultUri.getPath());
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                        // 90, 180 and 270 are corrected. Any other orientation is drawn as stored.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bitmap = rotateBitmap(bitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bitmap = rotateBitmap(bitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                bitmap = rotateBitmap(bitmap, 270);
                                break;
                        }

                        // The avatar is always a 256x256 ARGB bitmap, which starts transparent, so
                        // the corners outside the clip stay see-through.
                        Bitmap conv_bm = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(conv_bm);

                        // radius is 256 / 2 = 128 in int arithmetic, and the centre is 255 / 2 =
                        // 127.5, so the circle spans -0.5 to 255.5 and touches each edge.
                        float radius = Math.min(conv_bm.getWidth(), conv_bm.getHeight()) / 2;
                        Path path = new Path();
                        path.addCircle(((float) (conv_bm.getWidth() - 1)) / 2, ((float) (conv_bm.getHeight() - 1)) / 2, radius, Path.Direction.CCW);
                        canvas.clipPath(path);
                        // The whole source is scaled into the 256 square without keeping its
                        // aspect ratio, so a 400x300 crop is stretched before the circular clip.
                        Rect dest = new Rect(0, 0, conv_bm.getWidth(), conv_bm.getHeight());
                        Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        canvas.drawBitmap(bitmap, source, dest, null);

                        // Views are updated only while the account fragment is attached. Its image
                        // gets a further toCircle pass, while the drawer header gets conv_bm
                        // directly.
                        AccountFragment fragment = AccountFragment.getInstance();
                        if (fragment.isAdded()) {
                            fragment.userImage.setImageBitmap(AccountFragment.toCircle(conv_bm));
                            fragment.userImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            ((ImageView) ((NavigationView) fragment.getActivity().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_image)).setImageBitmap(conv_bm);
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        conv_bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        // PNG ignores the quality value. Base64.DEFAULT wraps lines, so the
                        // string contains newlines.
                        final String encoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        // The picture is stored in the session before the upload starts, so it
                        // still shows locally when the upload fails.
                        session.saveImage(encoded);
                        updateProfileIcon();
                        if (profileMenuItem != null) {
                            if (conv_bm != null) {
                                setMenuIcon(new BitmapDrawable(getResources(), conv_bm));
                            } else {
                                setMenuIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.user_phone_icon_loggedin));
                            }
                        }
                        supportInvalidateOptionsMenu();

                        (new AsyncTask<Boolean, Void, Boolean>() {
                            // Runs on the worker thread; an exception, or any reply other than
                            // true, ends in the error toast shown by onPostExecute.
                            private Boolean uploadImage() {
                                try {
                                    return userManager.saveProfilePic(session.getMobile(), encoded);
                                } catch (Exception e) {
                                    // upload failed
                                }
                                return false;
                            }

                            @Override
                            protected Boolean doInBackground(Boolean... params) {
                                return uploadImage();
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                // Boolean.TRUE.equals also treats a null result as a failure.
                                if (!Boolean.TRUE.equals(aBoolean)) {
                                    Toast.makeText(MainActivity.this, R.string.temp_error_msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).execute();

                    } catch (Exception e) {
                        // the cropped image could not be processed
                        Toast.makeText(this, R.string.temp_error_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Back first closes an open drawer. Because showScreen never uses a back stack, Back from any
     * listed screen returns home. From home, from the initial -1 or from an unknown number it does
     * the default Back.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            switch (currentScreen) {
                case 3:
                case 2:
                case 1:
                case 4:
                case 5:
                case 100:
                case 6:
                case 7:
                case 8:
                case 101:
                case 102:
                case 103:
                    showScreen(0, null);
                    break;
                default:
                    super.onBackPressed();
                    break;
            }
        }
    }

    /**
     * The order matters here. titleView and navigationView must be set before refreshDrawer and
     * showScreen, which use both. userManager must exist before a crop result starts an upload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        userManager = new UserManagerSoap11Binding(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The built-in title is hidden; titles appear in the custom toolbar_title view through
        // setTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle follows drawer slides to animate the toolbar icon, and syncState sets the
        // icon to match the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // A header tap opens account when logged in and sign-up otherwise, and it drops any saved
        // payment request, as the drawer items do.
        navigationView.getHeaderView(0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                savedBundle = null;
                if (session.isLoggedIn()) {
                    showScreen(100, null);
                } else {
                    showScreen(101, null);
                }
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        // Registered through the local broadcast manager, so only broadcasts sent in-process
        // through it arrive; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.appnit.util.ON_OTP_VERIFIED");
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(otpReceiver, filter);
        refreshDrawer();
        showScreen(0, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(otpReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the options menu is prepared, including after every
        // supportInvalidateOptionsMenu.
        updateProfileIcon();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void setTitle(CharSequence title) {
        // If this runs before onCreate assigns titleView, it throws a NullPointerException, which
        // applyTitle catches.
        titleView.setText(title);
        super.setTitle(title);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Handles the OTP verification broadcast: it puts the "otp" extra into the field, closes the
     * wait dialog, stops the fragment's countdown and timers, then branches on the "valid" extra.
     * Only the string "true", in any letter case, counts as valid, so a missing extra takes the
     * not-verified path.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            OtpFragment otpFragment = OtpFragment.getInstance();
            String otp = intent.getStringExtra("otp");
            // The field is filled only while the fragment is attached and its view exists;
            // dismissWaitDialog on the next line is called either way.
            if (otpFragment.isAdded() && otpFragment.otpEditText != null) {
                otpFragment.otpEditText.setText(otp);
            }
            OtpFragment.getInstance().dismissWaitDialog();

            // stop waiting for the OTP
            OtpFragment otpWaiting = OtpFragment.getInstance();
            if (otpWaiting.isAdded()) {
                otpWaiting.stopCountdown();
                if (otpWaiting.otpEditText != null) {
                    otpWaiting.otpEditText.setEnabled(true);
                }
                // Each cancel has its own try, so a failure in one, such as a null otpTimer, does
                // not stop the others from being cancelled.
                try {
                    otpWaiting.otpTimer.cancel();
                } catch (Exception e) {
                }
                try {
                    if (otpWaiting.resendTimer != null) {
                        otpWaiting.resendTimer.cancel();
                    }
                } catch (Exception e) {
                }
                if (otpWaiting.timeoutTask != null) {
                    try {
                        otpWaiting.timeoutTask.cancel(true);
                    } catch (Exception e) {
                    }
                }
            }

            if ("true".equalsIgnoreCase(intent.getStringExtra("valid"))) {
                refreshDrawer();
                userName = session.getEmail();
                userId = session.getMobile();

                // A payment request saved before login continues once both ids are known: email
                // and user_mobile are added, and the bundle goes to the payment page under 1001,
                // whose result onActivityResult handles. savedBundle is cleared first, so a second
                // broadcast cannot resend it.
                if (userId != null && userName != null && savedBundle != null) {
                    Bundle bundle = savedBundle;
                    bundle.putString("email", userName);
                    bundle.putString("user_mobile", userId);
                    savedBundle = null;
                    Intent pgIntent = new Intent(getApplicationContext(), WebViewPayPlutus.class);
                    pgIntent.putExtra("data", bundle);
                    startActivityForResult(pgIntent, 1001);
                } else {
                    // A plain login without a saved request fetches history into storage in the
                    // background and shows home.
                    loadTransactions(false);
                    showScreen(0, null);
                }
            } else {
                //otp not verified
                OtpFragment otpError = OtpFragment.getInstance();
                // Wrong OTP: the field is emptied and shows an error message, and the timers stay
                // cancelled from above.
                if (otpError.isAdded() && otpError.otpEditText != null) {
                    otpError.otpEditText.setText("");
                    otpError.otpEditText.setError(otpError.getResources().getString(R.string.otp_wrong_msg));
                }
            }
        }
    };

}
