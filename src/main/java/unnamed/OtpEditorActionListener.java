/*
 * Keyboard action handler for the OTP field. On Enter, Done or Next, it validates the text through
 * OtpFragment.validateOtp and consumes the action when the code is invalid, which keeps the
 * keyboard open. A valid code, or any other action, falls through to default handling. Nothing is
 * submitted here.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class OtpEditorActionListener implements TextView.OnEditorActionListener
{
    final OtpFragment otpFragment;

    OtpEditorActionListener(OtpFragment otpFragment) {
        this.otpFragment = otpFragment;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int actionid, KeyEvent keyevent) {

        if((keyevent != null && keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                actionid == EditorInfo.IME_ACTION_DONE || actionid == EditorInfo.IME_ACTION_NEXT) {

            String s   =   otpFragment.otpEditText.getText().toString();
            if(!otpFragment.validateOtp(s))
                return true;
        }

        return false;
    }
}
