/*
 * Login tab: takes a mobile number, prefilled with the last number saved in LoginPreferences, and
 * starts a LoginTask when proceed is tapped and the number is valid. The number is normalized to a
 * Long and its first two digits are dropped. The result is stored as pendingMsisdn in the shared
 * AuthTabsFragment and passed to the task, together with a spinner that the task closes. The
 * keyboard's Done, Next or Enter action only validates; it never submits.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.webServices.UserManagerSoap11Binding;

public class LoginFragment extends BaseFragment implements View.OnClickListener
{
    private TextInputLayout phoneInputLayout = null;
    private Button proceedButton = null;
    /**
     * Package-visible because LoginTask reads this field and prefs from its fragment reference.
     */
    UserManagerSoap11Binding userManager = null;
    private LinearLayout topLayout;
    LoginPreferences prefs = null;

    /**
     * Returns true only when validateMobile accepts the field. In that case the error is cleared
     * and focus moves to the proceed button. On failure, this method changes nothing itself.
     */
    private boolean validatePhone() {
        boolean validate = false;
        if (validateMobile(phoneInputLayout.getEditText())) {
            phoneInputLayout.setError("");
            phoneInputLayout.setErrorEnabled(false);
            proceedButton.requestFocus();
            validate = true;
        }
        return validate;
    }

    @Override
    public void onClick(View view) {

        if(validatePhone()) {

            Long mobileNumber   =   MobileNumberFormatter.normalize(phoneInputLayout.getEditText().getText().toString());
            // For example, if normalize yields 919876543210, the string sent is 9876543210. The
            // normalized number needs at least two digits for substring to work.
            String mobileNumberToSend = String.valueOf(mobileNumber.longValue()).substring(2);

            AuthTabsFragment.getInstance().pendingMsisdn =   mobileNumberToSend;

            ProgressDialog pDialog = new ProgressDialog(getContext());
            pDialog.setCancelable(true);
            pDialog.setMessage(getResources().getString(R.string.otp_wait_message));
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setProgress(0);
            // This overrides the earlier setCancelable(true), so the user cannot dismiss the
            // dialog; LoginTask cancels it when the reply arrives.
            pDialog.setCancelable(false);
            pDialog.setMax(100);
            pDialog.show();

            new LoginTask(this, pDialog, mobileNumberToSend).execute(new String[0]);
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.login_tab, viewGroup, false);
        userManager = new UserManagerSoap11Binding(activity);
        phoneInputLayout = (TextInputLayout)view.findViewById(R.id.input_layout_phone);
        topLayout   =   (LinearLayout)view.findViewById(R.id.topLayout);
        proceedButton = (Button)view.findViewById(R.id.proceed_button);

        proceedButton.setOnClickListener(this);

        phoneInputLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                // Returning true consumes the action when the number is invalid, so the keyboard
                // stays open. A valid number lets the default action run.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                    return !validatePhone();
                return false;
            }
        });

        prefs   =   new LoginPreferences(getContext());
        // Prefills the field with the last number saved after a successful login, or leaves it
        // empty when none was saved.
        phoneInputLayout.getEditText().setText(prefs.prefs.getString("logged_in_mobile_number", ""));


        return view;
    }
}
