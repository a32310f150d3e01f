package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.appnit.go2pay.zen.R;
import com.galsalix.util.LSOTPSmsReceiver;

/**
 * Sends the sign-in request in the background and reacts on the UI thread: OTP screen, sign-up
 * tab, or an error toast.
 */
final class LoginTask extends AsyncTask
{
    final LoginFragment loginFragment;
    final ProgressDialog progressDialog;
    final String msisdn;

    LoginTask(LoginFragment loginfragment, ProgressDialog progressdialog, String s) {
        super();
        loginFragment = loginfragment;
        progressDialog = progressdialog;
        msisdn = s;
    }

    private String signIn() {
        String s;

        try
        {
            // Clearing userKey makes the OTP screen's resend call signInAsync rather than the
            // email-update request.
            UpdateActivity.userKey  =   null;
            // The OTP SMS receiver is enabled before the request is sent.
            LSOTPSmsReceiver.enableReceiver(loginFragment.getContext());

            s =   loginFragment.userManager.signIn(msisdn);
        }
        catch(Exception exception) {
            // Any exception becomes "failed", which ends in the generic error toast.
            s =   "failed";
        }

        return s;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return signIn();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String s = (String)obj;
        progressDialog.cancel();
        // Success is matched after trimming and ignoring case. Only then is the number saved for
        // the next prefill.
        if(s != null && "success".equalsIgnoreCase(s.trim())) {
            loginFragment.prefs.saveMobileNumber(msisdn);
            (new Handler()).post(new LoginTaskRunnable(this));
            return;
        }
        // A reply containing "invalid" counts as an unregistered number. The user goes to the
        // sign-up tab, and the number is broadcast so sign-up can use it.
        if(s != null && s.toLowerCase().contains("invalid")) {
            String s1 = String.format(loginFragment.getResources().getString(R.string.non_registered_user_message), new Object[]{
                            msisdn
                    });
            Toast.makeText(loginFragment.getContext(), s1, Toast.LENGTH_LONG).show();
            AuthTabsFragment.getInstance().viewPager.setCurrentItem(0);
            LocalBroadcastManager.getInstance(loginFragment.getActivity()).sendBroadcast((new Intent("com.refresh.signup")).putExtra("msisdn", msisdn));
            return;
        }
        // Every other reply, null included, shows the same temporary error.
        if(s != null) {
            Toast.makeText(loginFragment.getContext(), R.string.temp_error_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        else {
            Toast.makeText(loginFragment.getContext(), R.string.temp_error_msg, Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
