/*
 * Checks a one-time password with the user web service on a background worker and reports the
 * outcome through a local broadcast. The code comes from the "otp" extra and the mobile number
 * from AuthTabsFragment's pendingMsisdn. A non-blank UpdateActivity.userKey switches the call from
 * plain verification to an email update. On success, the email, mobile and a logged-in flag are
 * committed to RechargePreferences before the profile picture is fetched. Every path ends in one
 * ON_OTP_VERIFIED broadcast whose "valid" extra is "true" or "false".
 */
package com.galsalix.util;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galsalix.webServices.User;
import com.galsalix.webServices.UserManagerSoap11Binding;

import unnamed.AuthTabsFragment;
import unnamed.RechargePreferences;
import unnamed.UpdateActivity;

public class OtpService extends IntentService {
	private static String tag = OtpService.class.getSimpleName();
	private UserManagerSoap11Binding userManager = new UserManagerSoap11Binding(this);

	public OtpService() {
		super(OtpService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String otp = intent.getStringExtra("otp");
		RechargePreferences rechargePrefs = new RechargePreferences(getApplicationContext());
		String mobile = AuthTabsFragment.getInstance().pendingMsisdn;
		try {
			User user = null;
			if (UpdateActivity.userKey != null && UpdateActivity.userKey.trim().length() > 0) {
				user = userManager.updateEmailByOTP(mobile, UpdateActivity.userKey, otp);
			} else {
				user = userManager.verifyOTP(mobile, otp);
			}
			if (user != null) { // valid user
				// Concatenating with "" turns a null email into the text "null", which the next
				// check rejects along with blank values.
				String email = user.email + "";
				if ((email == null || email.trim().length() == 0) || email.equalsIgnoreCase("null")){
					throw new UserNotFoundException("User not found");
				}
				rechargePrefs.editor.putString("email", email);
				rechargePrefs.editor.putString("mobile", mobile);
				rechargePrefs.editor.putBoolean("isLoggedIn", true);
				rechargePrefs.editor.commit();
				// A failed picture download is only logged; the login already committed above
				// stays in place.
				try {
					rechargePrefs.saveImage(userManager.getProfilePic(mobile));
				} catch (Exception e) {
					Log.e(tag, OtpService.class.getName());
				}

				Intent otpIntent = new Intent();
				otpIntent.putExtra("otp", otp);
				otpIntent.putExtra("valid", "true");
				otpIntent.setAction("com.appnit.util.ON_OTP_VERIFIED");
				// The email-update key is cleared only after a successful check, so after a
				// failure the next call still goes through updateEmailByOTP.
				UpdateActivity.userKey = null;
				LocalBroadcastManager.getInstance(this).sendBroadcast(otpIntent);
			} else {
				Intent otpIntent = new Intent();
				otpIntent.putExtra("otp", otp);
				otpIntent.putExtra("valid", "false");
				otpIntent.setAction("com.appnit.util.ON_OTP_VERIFIED");
				LocalBroadcastManager.getInstance(this).sendBroadcast(otpIntent);
			}
		} catch (UserNotFoundException e) {
			Intent otpIntent = new Intent();
			otpIntent.putExtra("otp", otp);
			otpIntent.putExtra("valid", "false");
			otpIntent.setAction("com.appnit.util.ON_OTP_VERIFIED");
			LocalBroadcastManager.getInstance(this).sendBroadcast(otpIntent);
			Log.e(tag, OtpService.class.getName());
		} catch (Exception e) {
			Intent otpIntent = new Intent();
			otpIntent.putExtra("otp", otp);
			otpIntent.putExtra("valid", "false");
			otpIntent.setAction("com.appnit.util.ON_OTP_VERIFIED");
			LocalBroadcastManager.getInstance(this).sendBroadcast(otpIntent);
			Log.e(tag, OtpService.class.getName());
		}
	}
}
