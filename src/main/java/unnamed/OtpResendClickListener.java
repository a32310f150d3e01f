/*
 * Resend button handler. With no UpdateActivity.userKey, it repeats sign-in for the fragment's
 * number; otherwise it requests the email-update OTP. It then clears the field error and hides the
 * resend and entry areas until the request's callbacks or a new wait cycle show them again.
 */
package unnamed;

import android.view.View;

final class OtpResendClickListener implements View.OnClickListener
{
    final OtpFragment otpFragment;

    OtpResendClickListener(OtpFragment otpFragment) {
        this.otpFragment = otpFragment;
    }

    @Override
    public final void onClick(View view) {

        if(UpdateActivity.userKey == null || UpdateActivity.userKey.trim().length() == 0)
            otpFragment.userManager.signInAsync(otpFragment.msisdn);
        else
            otpFragment.userManager.sendOtpForUpdateEmailAsync(otpFragment.msisdn);

        otpFragment.otpEditText.setError(null);

        otpFragment.resendLayout.setVisibility(View.INVISIBLE);
        otpFragment.otpLayout.setVisibility(View.INVISIBLE);
    }
}
