package unnamed;

import com.appnit.go2pay.zen.R;

/**
 * Replaces the login screen with a fresh OtpFragment that carries the number.
 */
final class LoginTaskRunnable implements Runnable
{
    final LoginTask loginTask;

    LoginTaskRunnable(LoginTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public final void run() {
        OtpFragment otpFragment;
        try {

            // The singleton is reset so the OTP screen starts with new state. msisdn must be set
            // before the commit because onCreateView reads it.
            otpFragment =   OtpFragment.newInstance();
            otpFragment.msisdn    =   loginTask.msisdn;

            // Also commits after the activity's state was saved (the user left during the call).
            // Any other failure is swallowed and leaves the login screen showing.
            loginTask.loginFragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.home_content_frame, OtpFragment.getInstance(), "otpfg").commitAllowingStateLoss();
        }
        catch(Exception e) {
            // ignored
        }
    }
}
