/*
 * Watches incoming SMS broadcasts for a one-time password and passes each code it finds to
 * OtpService. enableReceiver and disableReceiver switch this receiver's manifest entry on or off,
 * so it only runs while enabled. onReceive decodes each PDU and checks its sender and body. It
 * then pulls out the first run of digits and starts the service with it in an "otp" extra.
 */
package com.galsalix.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LSOTPSmsReceiver extends BroadcastReceiver {
	private static final String tag = LSOTPSmsReceiver.class.getSimpleName();

	public static void enableReceiver(Context context) {
		setComponentState(context, LSOTPSmsReceiver.class, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public static void disableReceiver(Context context) {
		setComponentState(context, LSOTPSmsReceiver.class, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	/** Switches a manifest receiver of this app on or off; SmsReceiver does the same with its own. */
	public static void setComponentState(Context context, Class<?> receiver, int state) {
		// Failures are swallowed, so the caller gets no sign when the state did not change;
		// DONT_KILL_APP keeps the app process running during the change.
		try {
			PackageManager pm = context.getPackageManager();
			pm.setComponentEnabledSetting(
					new ComponentName(context, receiver),
					state,
					PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
		}
	}

	/** One part of an SMS_RECEIVED broadcast. */
	public static SmsMessage createFromPdu(Bundle bundle, Object pdu) {
		// From Android M on, the PDU is decoded using the "format" extra of the same broadcast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String format = bundle.getString("format");
			return SmsMessage.createFromPdu((byte[]) pdu, format);
		}
		return SmsMessage.createFromPdu((byte[]) pdu);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Bundle bundle = intent.getExtras();
		try {
			if (bundle == null) {
				return;
			}
			Object[] pdusObj = (Object[]) bundle.get("pdus");
			for (Object pdu : pdusObj) {
				SmsMessage currentMessage = createFromPdu(bundle, pdu);
				String phoneNumber = currentMessage.getDisplayOriginatingAddress();
				String message = currentMessage.getDisplayMessageBody();
				// Stop at the first part that is not an OTP message from the expected sender
				if (!phoneNumber.toLowerCase().contains("PAYPTS".toLowerCase())
						|| !message.toLowerCase().contains("otp")) {
					return;
				}
				String otp = null;
				// Takes the first digit run in the body: "OTP 4821 valid 10 min" gives "4821". Any
				// number placed earlier in the text would be taken instead.
				Pattern pattern = Pattern.compile("\\d+");
				Matcher matcher = pattern.matcher(message);
				if (matcher.find()) {
					otp = matcher.group();
				} else {
					// A body with no digits ends the loop here. The catch below only logs it, as
					// it does when the "pdus" array is missing.
					throw new NumberFormatException("For input string [" + message + "]");
				}
				Intent myIntent = new Intent(context, OtpService.class);
				myIntent.putExtra("otp", otp);
				context.startService(myIntent);
			}

		} catch (Exception e) {
			Log.e(tag, "Exception: " + e.getMessage());
		}
	}
}
