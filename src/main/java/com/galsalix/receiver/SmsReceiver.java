/*
 * Catches incoming SMS broadcasts only while the manifest component is switched on, and splits
 * each one into its PDUs. It runs each part's text through AppUtils.extractOtp and forwards each
 * code found through LocalBroadcastManager, so only listeners inside this process receive it.
 * enableReceiver and disableReceiver toggle the component, and the payment page calls
 * enableReceiver in onResume.
 */
package com.galsalix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.galsalix.util.LSOTPSmsReceiver;

import unnamed.AppUtils;

/**
 * Reads incoming SMS parts while the payment page is open and passes each bank OTP it finds to
 * that page as a local "com.appnit.oem.asus.sms.receiver" broadcast with the code in "bank_otp".
 */
public class SmsReceiver extends BroadcastReceiver {
	/**
	 * Log tag taken from the class name.
	 */
	private static final String tag = SmsReceiver.class.getSimpleName();

	/**
	 * Switches the manifest component on; the payment page calls it in onResume. Failures are
	 * ignored.
	 */
	public static void enableReceiver(Context context) {
		LSOTPSmsReceiver.setComponentState(context, SmsReceiver.class, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	/**
	 * The counterpart to enableReceiver: once the component is disabled, the system no longer
	 * delivers SMS broadcasts to it.
	 */
	public static void disableReceiver(Context context) {
		LSOTPSmsReceiver.setComponentState(context, SmsReceiver.class, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Bundle bundle = intent.getExtras();
		try {
			if (bundle == null) {
				return;
			}
			// Each element is one PDU, so a message that arrives in several parts is checked part
			// by part.
			Object[] pdusObj = (Object[]) bundle.get("pdus");
			for (Object pdu : pdusObj) {
				SmsMessage currentMessage = LSOTPSmsReceiver.createFromPdu(bundle, pdu);
				// Six or eight digits, as AppUtils.extractOtp finds them; parts without one are
				// skipped.
				String otp = AppUtils.extractOtp(currentMessage.getDisplayMessageBody());
				if (otp != null) {
					// The payment page must register for this exact action string to get the code.
					Intent otpIntent = new Intent("com.appnit.oem.asus.sms.receiver");
					otpIntent.putExtra("bank_otp", otp);
					LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
				}
			}
		} catch (Exception e) {
			// Any exception, such as a bundle without "pdus", ends the loop here, so later parts
			// of that broadcast are not read.
			Log.e(tag, "Exception: " + e.getMessage());
		}
	}
}
