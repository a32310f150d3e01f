/*
 * Runs a payment session inside a WebView: onCreate builds a form body from the launching intent's
 * "data" bundle and device details, then posts it to the payment page. The page reports back
 * through a JavaScript bridge whose callbacks hop onto the main thread via handler and end the
 * activity with a result. While running, each page start is logged against the transaction id the
 * page supplied, and onPause persists that log. A local broadcast receiver, registered in onResume
 * and removed in onDestroy, takes a bank OTP, shows it in a snackbar and injects it into the
 * page's input fields.
 */
package com.galsalix.go2pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.internal.SnackbarContentLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appnit.go2pay.zen.R;
import com.galsalix.receiver.SmsReceiver;
import com.galsalix.utils.AsusConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.DialogHelper;
import unnamed.AppPrefs;
import unnamed.PermissionUtil;
import unnamed.RechargePreferences;

/**
 * Callers read the outcome from setResult: RESULT_OK carries result and payment-id extras, and
 * RESULT_CANCELED carries a result extra and, on most paths, the original data bundle.
 */
public class WebViewPayPlutus extends AppCompatActivity {

    WebView webView;
    CoordinatorLayout coordinatorLayout;
    Snackbar snackbar;
    /**
     * Static, so it is shared by every instance and outlives the activity; each page start
     * overwrites it with that page's URL or with null.
     */
    public static String secureUrl;
    private Handler handler = null;
    private String amount = null;
    /**
     * True only during the two-second window after a first Back press at the top of the WebView
     * history.
     */
    private Boolean exitPending = false;
    private ProgressBar progressBar = null;

    private Bundle paymentData = null;

    /**
     * Static, and reassigned at the start of each successful onCreate before its parts are
     * appended, so a new session does not inherit the previous body.
     */
    private static String postData;

    /**
     * Keyed by transaction id; starts from the saved tracking details when any exist, so entries
     * from earlier sessions are kept and written back.
     */
    private HashMap<String,String> pageLog = new HashMap<>();

    /**
     * Filled in by the page through the bridge; while it is empty, no page start is logged and
     * onPause saves nothing.
     */
    private String transactionId = "";

    /**
     * Turned off once the page reports success with data, so the pause that follows finish() does
     * not save the log again.
     */
    private boolean persistEnabled = true;

    private TextView titleView;

    /**
     * Returns "cancel" with the original data bundle, and destroys the WebView before finishing;
     * if any step throws, finish() is still called so the user is never left on a dead screen.
     */
    private void cancelPayment()
    {
        try{
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result","cancel");
            returnIntent.putExtra("data",paymentData);
            setResult(Activity.RESULT_CANCELED, returnIntent);
            if(webView != null) {
                webView.removeAllViews();
                webView.destroy();
            }
            finish();
        }
        catch (Exception e)
        {  e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only at its start does the double-press exit
        // apply.
        if(webView.canGoBack())
        {
            webView.goBack();
        }
        else {
            if (exitPending) {
                cancelPayment();
            } else {
                Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
                exitPending = true;
                // The flag resets after 2000 ms, so a second press at, say, 2500 ms warns again
                // instead of cancelling.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Separator for the pipe-delimited parameter string sent to the page and for each page-log
        // entry.
        final String PAYIDSEP = "|";
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview_payplutus);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText("PAYMENT");

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        webView = (WebView) findViewById(R.id.webview_pay_plutus);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Intent intent = getIntent();

        if(intent!=null && intent.getBundleExtra("data")!=null)
        {
            // amount must be a whole-number string such as "150", because the recharge branches
            // pass it through Integer.valueOf; a value like "150.50" would throw there.
            paymentData = intent.getBundleExtra("data");
            amount = paymentData.getString("amount");
        }
        handler = new Handler();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PayJsBridge(), "PayPlutus");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with clearing the cache and history, this makes every session load fresh and
        // keeps Back from reaching pages of an earlier session.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearHistory();

        HashMap<String,String> details = AppPrefs.getTrackingDetails(this);
        if(details!=null && details.size() != 0) {
            pageLog = details;
        }

        // Remote inspection of the page is switched on only for debuggable builds on KitKat or
        // later, where the API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView webView, int newProgress) {
                // WebView reports 0 to 100, and the value is multiplied by 100, so 45% sets the
                // bar to 4500.
                progressBar.setProgress(newProgress * 100);
            }
        });

        // The body below is built only when phone-state and SMS permissions are already granted,
        // since the device id is read from TelephonyManager; otherwise the user is told and the
        // activity finishes.
        if (PermissionUtil.collectMissingPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS})) {
            final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            RechargePreferences preferences = new RechargePreferences(this);
            boolean isLoggedIn = preferences.isLoggedIn();
            if (isLoggedIn) {
                // paymentData is read here without a null check, so the launching intent must
                // carry the "data" bundle; when the user is not logged in or either field is
                // missing, nothing is loaded.
                if (paymentData.getString("email") != null && paymentData.getString("user_mobile")!= null) {
                    // Form-encoded body whose rechargeparams value is left empty so the pipe
                    // string can be appended right after it.
                    postData = "amount=" + amount + "&mobile=" + paymentData.getString("number") + "&name=" + Uri.encode(paymentData.getString("name")) + "&email=" + Uri.encode(paymentData.getString("email")) + "&rechargeparams=";
                    AsusConstants.PaymentType paymentType = AsusConstants.getPaymentType();
                    String imei = telephonyManager.getDeviceId();
                    String email = Uri.encode(paymentData.getString("email"));
                    String userMobile = paymentData.getString("user_mobile");
                    String jioId = null;
                    String number = paymentData.getString("number");
                    String operator = paymentData.getString("operator");
                    String region = paymentData.getString("region");
                    String reserved = null;
                    String rechargeParams = null;
                    // An ampersand inside the region would split the form field, so "A & B"
                    // becomes "A and B" before it is placed in the body.
                    if(region != null) {
                        region = region.replace("&", "and");
                    }

                    // For transfers rechargeParams stays null, and string concatenation appends it
                    // as the text null.
                    if (paymentType == AsusConstants.PaymentType.TRANSFER) {
                        // transfers carry no recharge parameters
                    } else if (paymentType == AsusConstants.PaymentType.RECHARGE) {
                        AsusConstants.RechargeType rechargeType = AsusConstants.getRechargeType();
                        if (rechargeType == AsusConstants.RechargeType.MOBILE) {
                            // Eleven pipe-separated fields in fixed order: email, user mobile, an
                            // always-null field, device id, product label, integer amount,
                            // operator, region, number and two null reserved fields; for example
                            // amount "150" appears as 150 in the sixth field.
                            rechargeParams = (email + PAYIDSEP + userMobile + PAYIDSEP + jioId + PAYIDSEP + imei + PAYIDSEP + "Prepaid-Mobile" + PAYIDSEP + Integer.valueOf(amount) + PAYIDSEP + operator + PAYIDSEP + region + PAYIDSEP + number + PAYIDSEP + reserved + PAYIDSEP + reserved);
                        } else if (rechargeType == AsusConstants.RechargeType.DTH) {
                            // The DTH string uses a fixed region value instead of the one from the
                            // bundle; the other fields keep the same positions.
                            rechargeParams = (email + PAYIDSEP + userMobile + PAYIDSEP + jioId + PAYIDSEP + imei + PAYIDSEP + "DTH" + PAYIDSEP + Integer.valueOf(amount) + PAYIDSEP + operator + PAYIDSEP + "Delhi" + PAYIDSEP + number + PAYIDSEP + reserved + PAYIDSEP + reserved);
                        } else if (rechargeType == AsusConstants.RechargeType.DATACARD) {
                            rechargeParams = (email + PAYIDSEP + userMobile + PAYIDSEP + jioId + PAYIDSEP + imei + PAYIDSEP + "Datacard" + PAYIDSEP + Integer.valueOf(amount) + PAYIDSEP + operator + PAYIDSEP + region + PAYIDSEP + number + PAYIDSEP + reserved + PAYIDSEP + reserved);
                        }
                    } else if (paymentType == AsusConstants.PaymentType.PAY) {
                        AsusConstants.PayType payType = AsusConstants.getPayType();
                        if (payType == AsusConstants.PayType.MOBILE) {
                            rechargeParams = (email + PAYIDSEP + userMobile + PAYIDSEP + jioId + PAYIDSEP + imei + PAYIDSEP + "Postpaid-Mobile" + PAYIDSEP + Integer.valueOf(amount) + PAYIDSEP + operator + PAYIDSEP + region + PAYIDSEP + number + PAYIDSEP + reserved + PAYIDSEP + reserved);
                        } else if (payType == AsusConstants.PayType.DATACARD) {
                            rechargeParams = (email + PAYIDSEP + userMobile + PAYIDSEP + jioId + PAYIDSEP + imei + PAYIDSEP + "Postpaid-Datacard" + PAYIDSEP + Integer.valueOf(amount) + PAYIDSEP + operator + PAYIDSEP + region + PAYIDSEP + number + PAYIDSEP + reserved + PAYIDSEP + reserved);
                        }
                    }
                    postData += rechargeParams;
                    // The app name comes from a string resource and the device id is read a second
                    // time for a separate form field.
                    postData += "&appname=" + getString(R.string.oem_pg_appname) + "&imei=" + telephonyManager.getDeviceId();

                    // The body is sent as the raw bytes of postData, using the platform default
                    // charset, as an HTTP POST.
                    webView.postUrl("https://payplutus.in/PayPlutus/jsp/appConfirmPayment.jsp?", postData.getBytes());
                }
            }
        } else {
            // finish() is only requested here, so onCreate still goes on to install the
            // WebViewClient below.
            Toast.makeText(this, "Please enable permissions of Go2Pay app.", Toast.LENGTH_LONG).show();
            finish();
        }

        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // Only URLs containing the secure prefix are kept; every other page start resets
                // the static field to null.
                if(url.contains("https://secure.payplutus.in/")) {
                    secureUrl = url;
                } else {
                    secureUrl = null;
                }
                // Each page start overwrites the entry for the current transaction with
                // "id|url|appname", so the log keeps only the latest URL for each transaction.
                if(transactionId!=null && !transactionId.isEmpty()) {
                    pageLog.put(transactionId,transactionId+ PAYIDSEP+url+PAYIDSEP+getString(R.string.oem_pg_appname));
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                try{
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebViewPayPlutus.this);
                    builder.setMessage("SSL Certificate seems invalid. The page can't be opened.");
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default handling lets the WebView load every link itself, so navigation
                // stays inside this activity.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onDestroy() {
        // Pairs with the enabling and registration in onResume.
        SmsReceiver.disableReceiver(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pay_cancel_txn:
                // The second listener is the one that cancels the payment; the first only closes
                // the dialog and leaves the session running.
                DialogHelper.showDialog(this, getString(R.string.cancel_txn),  getString(R.string.cancel_txn_message), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        dialog.dismiss();
                        cancelPayment();
                    }
                }, "No", "Yes");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    @Override
    protected void onPause() {
        // The log is saved on every pause, not just on exit, but only while persisting is enabled
        // and a transaction id is known.
        if(persistEnabled) {
            if (transactionId != null && !transactionId.isEmpty()) {
                AppPrefs.saveTrackingDetails(this, pageLog);
            }
        }
        super.onPause();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This screen hides the shared menu's profile entry and shows the cancel-transaction
        // entry.
        menu.removeItem(R.id.profile_icon);
        final MenuItem pay_cancel_txn = menu.findItem(R.id.pay_cancel_txn);
        pay_cancel_txn.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    protected void onResume() {
        SmsReceiver.enableReceiver(this);
        // Registers for the local action under which the OTP broadcasts arrive; it is registered
        // again on each resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver,
                new IntentFilter("com.appnit.oem.asus.sms.receiver"));
        super.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Exposed to page scripts by onCreate; its methods run on a WebView background thread, so each
     * result is posted to handler to run on the main thread.
     */
    final class PayJsBridge {

        @JavascriptInterface
        public void getTransactionId(String transactionId) {
            // Written from the bridge thread and read by onPageStarted and onPause on the main
            // thread.
            WebViewPayPlutus.this.transactionId = transactionId;
        }

        @JavascriptInterface
        public void success(final long paymentId, final String response) {
            // The numeric payment id is returned as a string; a value of 0 comes from the
            // no-argument success() and the response text is not forwarded.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler = null;

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", "success");
                    returnIntent.putExtra("pay_payment_id", String.valueOf(paymentId));

                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void success() {
            success(0, "");
        }

        @JavascriptInterface
        public void failure() {
            // Delegates with an empty string, so the caller sees an empty result extra together
            // with the data bundle.
            failure(""); // NO I18N
        }

        @JavascriptInterface
        public void failure(String data) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent returnIntent = new Intent();
                    // The page's own text becomes the result extra, unlike the two-argument form,
                    // which always sends "failure".
                    returnIntent.putExtra("result", data);
                    returnIntent.putExtra("data",paymentData);

                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void failure(String data, String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent returnIntent = new Intent();
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // This form returns no data bundle, and message is not placed in the result.
                    returnIntent.putExtra("result", "failure");

                    setResult(Activity.RESULT_CANCELED, returnIntent);
                    finish();
                }
            });
        }


        @JavascriptInterface
        public void success(final String data) {

            // Set before posting so it takes effect before the finish() that the posted task may
            // trigger.
            persistEnabled = false;
            try
            {


                final List<String> keyList = new ArrayList<String>();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // StringTokenizer drops empty fields, so "P1|ok||x|y|z|Q9" yields six
                        // tokens, not seven, and shifts every later position.
                        StringTokenizer st= new StringTokenizer(data,"|");

                        while(st.hasMoreTokens())
                        {
                            keyList.add(st.nextToken());
                        }

                        handler = null;
                        System.out.println(data);
                        // the pay id is the sixth token
                        if(keyList.size()>5){
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", keyList.get(1));
                            returnIntent.putExtra("pay_payment_id", keyList.get(0));
                            returnIntent.putExtra("pay_pay_id",keyList.get(5));
                            returnIntent.putExtra("data",paymentData);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        }
                        else {
                            cancelPayment();
                        }
                    }
                });
            } catch (IndexOutOfBoundsException iobe) {
                iobe.printStackTrace();
                cancelPayment();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                cancelPayment();
            }
        }
    }


    /**
     * Runs on the main thread for local broadcasts carrying a "bank_otp" extra; the broadcast's
     * other extras are ignored.
     */
    public BroadcastReceiver otpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that arrive without extras or after the WebView is gone.
            if(webView == null || intent == null || intent.getExtras() == null)
                return;
            final String otp = intent.getStringExtra("bank_otp");
            if(otp != null) {
                try {

                    // The snackbar stays up until dismissed; the timer below closes it about eight
                    // seconds after it appears.
                    snackbar = Snackbar.make(coordinatorLayout,Html.fromHtml(String.format("<font color='%s'> %s  </font>", "#ffffff" , String.format(getResources().getString(R.string.pay_auto_otp), "<font color='#000000'> " + otp + "</font>"))), Snackbar.LENGTH_INDEFINITE);
                    TextView actionView = ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
                    actionView.setTextColor(Color.RED);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(WebViewPayPlutus.this, R.color.colorPrimary));
                    snackbar.show();

                    // Waits four seconds before filling, so the user sees the code first and the
                    // OTP page has time to load its fields.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // escape the OTP so it cannot break out of the script's string literals
                            String safeOtp = otp.replace("\\", "\\\\").replace("'", "\\'");
                            // When elements with the inputBoxLarge class exist, the element with
                            // id otp is filled first; then the inputs are scanned from last to
                            // first, and only the first match is filled: a password field with an
                            // id gets its value set, otherwise a text or password field gets its
                            // value attribute.
                            String jScript = "javascript:  var x = document.getElementsByTagName(\"input\"); "+
                                    "var cls = document.getElementsByClassName(\"inputBoxLarge\");"+
                                    "if(cls.length>0) { var id = document.getElementById(\"otp\"); "+
                                    "if(id!=null ){ document.getElementById(\"otp\").value = '"+ safeOtp+ "' ; "+
                                    " } } for(j=x.length-1; j>=0;j--){ if(x[j].type ==\"password\" && "+
                                    "x[j].hasAttribute(\"id\") ){ document.getElementById(x[j].id).value = '"+ safeOtp+"' ; break; }else if(x[j].type ==\"text\" ||x[j].type ==\"password\" ){ x[j].setAttribute(\"value\", '" + safeOtp + "' ); break; } }";
                            // On KitKat and later the script runs through evaluateJavascript,
                            // where the leading "javascript:" parses as a statement label; older
                            // versions load it as a javascript: URL.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                webView.evaluateJavascript(jScript, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            } else {
                                webView.loadUrl(jScript);
                            }
                            // Waits four more seconds after the fill, then dismisses the snackbar
                            // only if it is still shown or queued.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WebViewPayPlutus.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (snackbar != null && snackbar.isShownOrQueued()) {
                                                snackbar.dismiss();
                                            }
                                        }
                                    });
                                }
                            }, 4*1000);
                        }
                    }, 4*1000);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };
}
