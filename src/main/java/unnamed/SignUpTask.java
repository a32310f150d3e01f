/*
 * Background sign-up that registers an email and mobile, turns the service's duplicate replies
 * into status strings, and updates the screen from them. signUp runs off the main thread.
 * onPostExecute runs on the main thread, re-enables the proceed button and closes the progress
 * dialog. It then either saves the mobile and opens the OTP screen, shows a message, or offers to
 * send an OTP through SendOtpTask for a mobile already registered.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.appnit.go2pay.zen.R;
import com.galsalix.util.LSOTPSmsReceiver;

public final class SignUpTask extends AsyncTask {
	String mobile, email;
	ProgressDialog progressDialog;
	SignupFragment fragment;

	public SignUpTask(String mobile, String email, ProgressDialog progressDialog, SignupFragment fragment) {
		this.mobile = mobile;
		this.email = email;
		this.progressDialog = progressDialog;
		this.fragment = fragment;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return signUp();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String signupStatus = (String) result;

		fragment.proceedButton.setEnabled(true);
		progressDialog.cancel();

		if (signupStatus != null && signupStatus.trim().toLowerCase().contains("success")) {
			new LoginPreferences(fragment.getContext()).saveMobileNumber(mobile);
			try {
				new Handler().post(new Runnable() {
					public final void run() {
						OtpFragment.newInstance().msisdn = mobile;
						fragment.getActivity().getSupportFragmentManager().beginTransaction()
								.replace(R.id.home_content_frame, OtpFragment.getInstance(), "otpfg").commitAllowingStateLoss();
					}
				});
			} catch (Exception e) {
			}

		} else if ("email_already_reg".equalsIgnoreCase(signupStatus)) {
			Toast.makeText(fragment.getContext(), R.string.alread_reg_message, Toast.LENGTH_SHORT).show();
		} else if (signupStatus != null && signupStatus.contains("mobile_already_reg")) {
			try {
				String message = fragment.getResources().getString(R.string.used_mobile_message);
				// The reply's second "|" field is the registered email, and the mask keeps its
				// first character and final dot suffix while hiding the rest. A reply without that
				// field throws and is silently dropped, so no dialog appears.
				String registeredEmail = signupStatus.split("\\|")[1];
				String maskEmail = registeredEmail.replaceAll("\\b(\\w)[^@]+@\\S+(\\.[^\\s.]+)", "$1***@****$2");

				new AlertDialog.Builder(fragment.getActivity()).setTitle("Confirmation")
						.setMessage(String.format(message, maskEmail)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// OK reopens the progress dialog, which SendOtpTask closes when it
							// finishes.
							progressDialog.show();
							new SendOtpTask(mobile, email, progressDialog, fragment).execute(new String[0]);
						} catch (Exception e) {
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			} catch (Exception e) {
			}
		} else if ("failed".equalsIgnoreCase(signupStatus)) {
			Toast.makeText(fragment.getContext(), R.string.temp_error_msg, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(fragment.getContext(), R.string.temp_error_msg, Toast.LENGTH_SHORT).show();
		}
	}

	private String signUp() {
		String result = null;
		try {
			LSOTPSmsReceiver.enableReceiver(fragment.getContext());
			// SendOtpTask sets this to the new email, so it is cleared here before a fresh
			// sign-up.
			UpdateActivity.userKey = null;
			result = fragment.userService.signUp(email, mobile);

			// Only a reply containing both "duplicate" and "|" is rewritten. The second field is
			// tested for email, then mobile, then all, and the first match wins. Example:
			// "duplicate|mobile|X" becomes "mobile_already_reg|X", while "duplicate|mobile" with
			// no third field stays as it is and later shows the temporary-error message.
			if (result != null && result.toLowerCase().contains("duplicate") & result.contains("|")) {
				String[] res = result.split("\\|");
				String duplicateField = res[1];

				if (duplicateField.toLowerCase().contains("email")) {
					result = "email_already_reg";
				} else if (duplicateField.toLowerCase().contains("mobile")) {
					if (res.length > 2) {
						result = "mobile_already_reg" + "|" + res[2];
					}
				} else if (duplicateField.toLowerCase().contains("all")) {
					// A reply naming "all" signs in with the mobile and is reported as success.
					fragment.userService.signIn(mobile);
					result = "success";
				}
			}
	    } catch (Exception e) {
		    result = "failed";
	    }
		return result;
	}
}
