/*
 * Requests an OTP for a mobile number in the background and, on success, replaces the sign-up
 * screen with the OTP screen. sendOtp runs off the main thread and returns the service's reply, or
 * "failed" when it throws. onPostExecute runs on the main thread, re-enables the proceed button,
 * closes the progress dialog and acts on the reply.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.appnit.go2pay.zen.R;
import com.galsalix.util.LSOTPSmsReceiver;

public class SendOtpTask extends AsyncTask {
    String mobile, email;
    ProgressDialog progressDialog;
    SignupFragment fragment;

    public SendOtpTask(String mobile, String email, ProgressDialog progressDialog, SignupFragment fragment) {
        this.mobile = mobile;
        this.email = email;
        this.progressDialog = progressDialog;
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendOtp();
    }

    @Override
    protected void onPostExecute(Object result) {
        String otpStatus = (String) result;
        fragment.proceedButton.setEnabled(true);
        progressDialog.cancel();

        // A reply containing "success" in any case switches screens. "failed" shows the network
        // message, and null or anything else shows the temporary-error message.
        if (otpStatus != null && otpStatus.trim().toLowerCase().contains("success")) {
            try {
                // The Handler binds to the main thread here, so the replacement runs after this
                // callback; commitAllowingStateLoss lets it commit even after state is saved.
                new Handler().post(new Runnable() {
                    public final void run() {
                        OtpFragment.newInstance().msisdn = mobile;
                        fragment.getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.home_content_frame, OtpFragment.getInstance(), "otpfg").commitAllowingStateLoss();
                    }
                });
            } catch (Exception e) {
            }
        } else if ("failed".equalsIgnoreCase(otpStatus)) {
            Toast.makeText(fragment.getContext(), R.string.network_msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getContext(), R.string.temp_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    private String sendOtp() {
        String result = null;
        try {
            LSOTPSmsReceiver.enableReceiver(fragment.getContext());
            // Unlike SignUpTask, which clears userKey, this flow keeps the new email in it.
            UpdateActivity.userKey = email;
            result = fragment.userService.sendOtpForUpdateEmail(mobile);
        } catch (Exception e) {
            result = "failed";
        }
        return result;
    }
}
