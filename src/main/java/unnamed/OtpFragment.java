/*
 * Screen where the user waits for a one-time code and then enters it. Creating the view shows a
 * spinner with a countdown and schedules a timeout of resendSeconds on a shared single-thread
 * scheduler. When the timeout fires, on the UI thread, the spinner closes and the entry and resend
 * areas appear; if the code arrives first, stopCountdown does this early. Verify sends the code
 * without dashes to OtpService. Resend goes through userManager, whose Completed callback starts a
 * new wait cycle. A single static instance is shared, and LoginTaskRunnable sets msisdn on it
 * before the view is built.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.util.LSOTPSmsReceiver;
import com.galsalix.util.OtpService;
import com.galsalix.webServices.IServiceEvents;
import com.galsalix.webServices.OperationResult;
import com.galsalix.webServices.UserManagerSoap11Binding;

import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OtpFragment extends BaseFragment implements View.OnClickListener
{
    public EditText otpEditText;
    private Button resendButton;
    private Button verifyButton;
    private TextView messageText;

    LinearLayout resendLayout;
    LinearLayout otpLayout;

    private static OtpFragment instance = null;
    /**
     * Static, so a single scheduler thread serves every instance and outlives each of them.
     */
    private final static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * The pending timeout, cancelled by stopCountdown, by the timeout itself and by onDestroyView.
     */
    public ScheduledFuture timeoutTask             =   null;
    /** The running countdown and its resend timer, kept so an arriving OTP can stop them. */
    public CountDownTimer otpTimer  =   null;
    public Timer resendTimer        =   null;
    public String msisdn        =   "";
    public ProgressDialog waitDialog   =   null;
    /**
     * Length of each wait in seconds, used for both the countdown and the timeout.
     */
    private int resendSeconds    =   15;
    /**
     * Reset to resendSeconds at the start of each wait and decremented once per tick to label the
     * spinner.
     */
    private int remainingSeconds = 0;
    public ProgressDialog submitDialog = null;

    UserManagerSoap11Binding userManager    = null;

    public static OtpFragment newInstance() {
        instance = null;
        return getInstance();
    }

    public static OtpFragment getInstance() {
        if(instance == null) {
            synchronized(OtpFragment.class) {
                if(instance == null)
                    instance = new OtpFragment();
            }
        }
        return instance;
    }

    /**
     * Requires at least six characters once dashes are removed; other characters still count. For
     * example, "1-2-3-4-5" is 5 long after stripping and fails, while "1-2-3-4-5-6" passes. Blank
     * text fails first. Both failures set the same error on the field.
     */
    boolean validateOtp(String s) {
        boolean validate = false;
        if (s == null || s.trim().length() == 0) {
            otpEditText.setError(getResources().getString(R.string.otp_val_msg));
            validate = false;
        } else if (s.replaceAll("-", "").length() < 6) {
            otpEditText.setError(getResources().getString(R.string.otp_val_msg));
            validate = false;
        } else {
            otpEditText.setError(null);
            validate = true;
        }

        return validate;
    }

    /**
     * Builds a new dialog on each call and replaces waitDialog; the countdown's ticks fill in its
     * message.
     */
    private void showWaitDialog() {
        waitDialog  =   new ProgressDialog(getContext());
        waitDialog.setCancelable(true);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setProgress(0);
        waitDialog.setCancelable(false);
        waitDialog.setMax(100);
        waitDialog.show();

    }

    private void startCountdown() {

        remainingSeconds    =   resendSeconds;

        // With resendSeconds at 15, the timer runs for 15000 ms and ticks every 1000 ms. The label
        // shows 15, 14 and so on as remainingSeconds falls. Ticks do nothing once the fragment is
        // detached or the count reaches zero.
        final CountDownTimer countdown = otpTimer = new CountDownTimer(resendSeconds*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(remainingSeconds > 0 && isAdded()) {
                    waitDialog.setMessage(getResources().getString(R.string.otp_wait_message) + " (" + remainingSeconds + ")");
                    remainingSeconds--;
                }
            }

            @Override
            public void onFinish() {}
        }.start();

        resendTimer = new Timer();

        if(resendLayout != null)
            resendLayout.setVisibility(View.INVISIBLE);

        if(otpLayout != null)
            otpLayout.setVisibility(View.INVISIBLE);

        // The scheduler thread cannot touch views, so the work is posted to the activity's UI
        // thread. This requires getContext to still return an Activity when the timeout fires.
        timeoutTask = scheduler.schedule(new Runnable()
        {
            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        dismissWaitDialog();

                        otpLayout.setVisibility(View.VISIBLE);

                        showResendLayout();
                        otpEditText.setEnabled(true);
                        otpEditText.requestFocus();

                        timeoutTask.cancel(true);
                        // Stopping the countdown prevents further ticks from relabelling the
                        // closed dialog.
                        countdown.cancel();
                    }
                });
            }
        }, resendSeconds, TimeUnit.SECONDS);
    }

    public final void dismissWaitDialog() {
        // Returns early when the fragment is detached or no wait dialog has been created yet.
        if(!isAdded() || waitDialog == null)
            return;
        try {
            waitDialog.cancel();
            // the verify tap's dialog waits for the same answer
            submitDialog.cancel();
        }
        catch(Exception e) { }
    }

    /**
     * Ends the wait early once the OTP has arrived: stops the countdown and the pending timeout and
     * shows the entry and resend areas that the timeout would have shown.
     */
    public final void stopCountdown() {
        // Precondition: startCountdown has already run, because otpTimer and timeoutTask start out
        // null.
        otpTimer.cancel();
        timeoutTask.cancel(true);
        otpLayout.setVisibility(View.VISIBLE);
        showResendLayout();
    }

    public final void showResendLayout() {
        resendLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        // Validation runs on the masked text, and the dashes are removed only for sending; for
        // example, "1-2-3-4-5-6" is sent as "123456".
        String s   =   otpEditText.getText().toString();

        if(validateOtp(s)) {

            String otp   =   s.replaceAll("-","");
            // The submit dialog stays up until something else cancels it, such as
            // dismissWaitDialog or a resend's Completed callback.
            submitDialog.show();

            Intent intent   =   new Intent(context, OtpService.class);
            intent.putExtra("otp",otp);
            context.startService(intent);
        }

    }

    @Override
    public Animation onCreateAnimation(int i, boolean enter, int j) {
        return super.onCreateAnimation(i, enter, j);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_otp_screen,container,false);

        // Resend callbacks. Starting hides resend and entry and shows the submit dialog; Completed
        // starts a new wait cycle.
        userManager =   new UserManagerSoap11Binding(activity, new IServiceEvents()
        {
            @Override
            public void Completed(OperationResult result) {
                showResendLayout();
                otpEditText.setEnabled(true);
                submitDialog.cancel();
                showWaitDialog();
                startCountdown();
            }

            @Override
            public void Starting() {
                resendLayout.setVisibility(View.INVISIBLE);
                otpLayout.setVisibility(View.INVISIBLE);
                submitDialog.show();
            }
        });

        // Paired with disableReceiver in onDestroyView.
        LSOTPSmsReceiver.enableReceiver(getContext());

        otpEditText =   (EditText)v.findViewById(R.id.otp_edittext);

        // The mask inserts a dash between six characters, which validateOtp and onClick strip
        // again.
        otpEditText.addTextChangedListener(new MaskingTextWatcher("#-#-#-#-#-#"));

        resendButton =   (Button)v.findViewById(R.id.resend_button);
        verifyButton =   (Button)v.findViewById(R.id.verify_button);

        messageText =   (TextView)v.findViewById(R.id.otp_message);

        resendLayout    =   (LinearLayout)v.findViewById(R.id.resend_layout);

        otpLayout   =   (LinearLayout)v.findViewById(R.id.otp_layout);

        // Built once per view and reused by verify and by the resend callbacks, which show and
        // cancel it.
        submitDialog    =   new ProgressDialog(getContext());
        submitDialog.setMessage(getResources().getString(R.string.otp_wait_message));
        submitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        submitDialog.setProgress(0);
        submitDialog.setCancelable(false);
        submitDialog.setMax(100);


        verifyButton.setOnClickListener(this);

        otpEditText.setOnEditorActionListener(new OtpEditorActionListener(this));
        resendButton.setOnClickListener(new OtpResendClickListener(this));

        // msisdn must already be set when the view is created, or the message shows an empty
        // number.
        messageText.setText(String.format(getResources().getString(R.string.otp_message),msisdn));

        if(((Activity)getContext()).getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) getContext()).getCurrentFocus().getWindowToken(), 0);
        }

        // Each view creation starts a wait cycle immediately.
        showWaitDialog();
        startCountdown();


        getActivity().setTitle("OTP");

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The wait cycle that onCreateView starts ends with its view.
        timeoutTask.cancel(true);
        otpTimer.cancel();
        waitDialog.cancel();
        LSOTPSmsReceiver.disableReceiver(getContext());
    }
}
