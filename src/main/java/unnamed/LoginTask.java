/*
 * Runs the sign-in call for one mobile number off the main thread and acts on the reply. Before
 * calling, it clears UpdateActivity.userKey and enables the OTP SMS receiver; any exception
 * becomes the reply "failed". Back on the main thread it closes the dialog. A trimmed "success" in
 * any case saves the number and opens the OTP screen. A reply containing "invalid" sends the user
 * to sign up with the number. Any other reply shows a temporary-error toast.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.appnit.go2pay.zen.R;
import com.galsalix.util.LSOTPSmsReceiver;

final class LoginTask extends AsyncTask
{
    final LoginFragment loginFragment;
    final ProgressDialog progressDialog;
    final String msisdn;

    LoginTask(LoginFragment loginFragment, ProgressDialog progressDialog, String msisdn) {
        super();
        this.loginFragment = loginFragment;
        this.progressDialog = progressDialog;
        this.msisdn = msisdn;
    }

    private String signIn() {
        String response;

        try
        {
            // With the key cleared, OtpResendClickListener later resends through signIn instead of
            // the email-update request.
            UpdateActivity.userKey  =   null;
            LSOTPSmsReceiver.enableReceiver(loginFragment.getContext());

            response =   loginFragment.userManager.signIn(msisdn);
        }
        catch(Exception exception) {
            response =   "failed";
        }

        return response;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return signIn();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String response = (String)obj;
        progressDialog.cancel();
        if(response != null && "success".equalsIgnoreCase(response.trim())) {
            loginFragment.prefs.saveMobileNumber(msisdn);
            (new Handler()).post(new LoginTaskRunnable(this));
            return;
        }
        if(response != null && response.toLowerCase().contains("invalid")) {
            String message = String.format(loginFragment.getResources().getString(R.string.non_registered_user_message), msisdn);
            Toast.makeText(loginFragment.getContext(), message, Toast.LENGTH_LONG).show();
            AuthTabsFragment.getInstance().viewPager.setCurrentItem(0);
            // The number travels in the msisdn extra of a local broadcast with this action, after
            // the pager has been switched to the sign-up page.
            LocalBroadcastManager.getInstance(loginFragment.getActivity()).sendBroadcast((new Intent("com.refresh.signup")).putExtra("msisdn", msisdn));
            return;
        }
        if(response != null) {
            Toast.makeText(loginFragment.getContext(), R.string.temp_error_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        else {
            Toast.makeText(loginFragment.getContext(), R.string.temp_error_msg, Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
