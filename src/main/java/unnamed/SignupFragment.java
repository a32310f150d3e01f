/*
 * Collects an email and a phone number, checks them in that order, and starts SignUpTask with the
 * normalized number. A local broadcast with action com.refresh.signup can fill the phone field
 * from its msisdn extra. The receiver is registered in onResume and unregistered in onDestroy.
 * Submitting also stores the number in AuthTabsFragment's pendingMsisdn, clears
 * UpdateActivity.userKey, shows a non-cancelable progress dialog and disables the button while the
 * task runs.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.webServices.UserManagerSoap11Binding;

public class SignupFragment extends BaseFragment implements View.OnClickListener {
    public UserManagerSoap11Binding userService = null;
    private TextInputLayout emailLayout;
    private TextInputLayout phoneLayout;
    public Button proceedButton;
    /**
     * Broadcasts without an msisdn extra are ignored.
     */
    private BroadcastReceiver signupRefreshReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("msisdn") != null) {
                phoneLayout.getEditText().setText(intent.getStringExtra("msisdn"));
            }
        }
    };

    /**
     * The views stay null until onCreateView assigns them, so the validators must not run before
     * then.
     */
    public SignupFragment() {
        emailLayout = null;
        phoneLayout = null;
        proceedButton = null;
    }

    /**
     * Checks the email. When valid it clears the error and moves focus to the phone
     * field.
     */
    private boolean validateEmail() {
        boolean isOk = false;
        EditText emailEdit = emailLayout.getEditText();
        String emailStr = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(emailStr) || !Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
            showError(getResources().getString(R.string.email_val_msg), emailEdit);
        } else {
            isOk = true;
        }

        if (isOk) {
            emailLayout.setErrorEnabled(false);
            emailLayout.setError("");
            phoneLayout.requestFocus();
        }
        return isOk;
    }

    /**
     * Relies on the base class's validateMobile; on success it clears the error and moves focus to
     * the proceed button.
     */
    private boolean validatePhone() {
        boolean isvalid = false;
        if (validateMobile(phoneLayout.getEditText())) {
            phoneLayout.getEditText().setError(null);
            phoneLayout.setErrorEnabled(false);
            proceedButton.requestFocus();
            isvalid = true;
        }

        return isvalid;
    }

    @Override
    public void onClick(View v) {
        // The && short-circuits, so the phone is checked only after the email passes, and each
        // passing check moves the focus as a side effect.
        if (validateEmail() && validatePhone()) {

            String email = emailLayout.getEditText().getText().toString();
            String number = phoneLayout.getEditText().getText().toString();

            // The normalized number's long value is turned into a string and its first two
            // characters are dropped, so a 12-digit value keeps its last 10 digits.
            String phone = String.valueOf(MobileNumberFormatter.normalize(number).longValue()).substring(2);

            AuthTabsFragment.getInstance().pendingMsisdn = phone;
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getResources().getString(R.string.otp_wait_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);

            progressDialog.show();
            // Disabling the button stops a second tap from starting another request while the
            // dialog is shown.
            proceedButton.setEnabled(false);
            SignUpTask signUpTask = new SignUpTask(phone, email, progressDialog, this);
            // The stored user key is cleared before the task starts.
            UpdateActivity.userKey = null;
            signUpTask.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.signup_tab, container, false);

        userService = new UserManagerSoap11Binding(activity);

        emailLayout = (TextInputLayout) view.findViewById(R.id.input_layout_email);
        phoneLayout = (TextInputLayout) view.findViewById(R.id.input_layout_phone);
        proceedButton = (Button) view.findViewById(R.id.proceed_button);

        emailLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    // consume the action while the email is invalid
                    if (!validateEmail()) {
                        return true;
                    }
                    // Returning false for a valid email lets the Next or Done action go on to its
                    // default handling.
                    return false;
                }
                return false;
            }
        });

        phoneLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    // consume the action while the phone number is invalid
                    if (!validatePhone()) {
                        return true;
                    }
                    // Returning false for a valid phone lets the default Done or Next handling
                    // proceed.
                    return false;
                }
                return false;
            }
        });

        proceedButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver comes off in onDestroy, whereas registration happens in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(signupRefreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(signupRefreshReceiver, new IntentFilter("com.refresh.signup"));
    }

}
