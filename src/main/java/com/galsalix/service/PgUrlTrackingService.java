/*
 * Runs on an IntentService worker thread and only for intents whose "action" extra is "pg_data".
 * It loads the stored tracking map and splits each value into txnId, url and appname. Each one
 * goes to savePaymentURL, and the trimmed map is then written back in a single save.
 */
package com.galsalix.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.galsalix.webServices.UserManagerSoap11Binding;

import java.util.HashMap;
import java.util.Iterator;

import unnamed.AppPrefs;

/**
 * Sends the payment page log that WebViewPayPlutus stores (AppPrefs tracking details: one
 * "txnId|url|appname" entry per transaction, keyed by txnId) to the service, on its worker
 * thread. Entries the service accepted are dropped; the ones that failed stay for the next
 * payment.
 */
public class PgUrlTrackingService extends IntentService {
	private static String tag = PgUrlTrackingService.class.getSimpleName();

	public PgUrlTrackingService() {
		super(PgUrlTrackingService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any other intent, or one with no "action" extra, leaves the stored log untouched.
		if (intent == null || !"pg_data".equals(intent.getStringExtra("action"))) {
			return;
		}
		HashMap<String, String> details = AppPrefs.getTrackingDetails(this);
		if (details == null || details.isEmpty()) {
			return;
		}
		UserManagerSoap11Binding userManager = new UserManagerSoap11Binding(this);
		// Iterating the values view lets entries.remove() delete the matching key from details
		// itself, which is what gets saved afterwards.
		Iterator<String> entries = details.values().iterator();
		while (entries.hasNext()) {
			String entry = entries.next();
			// The url sits between the first and the last separator, so a '|' inside it is kept.
			int first = entry.indexOf('|');
			int last = entry.lastIndexOf('|');
			try {
				// An entry with no '|' or only one is dropped unsent. For "T1|a|b|App", first is 2
				// and last is 6, giving txnId "T1", url "a|b" and appname "App". A null or false
				// answer keeps the entry.
				if (first < 0 || first == last || Boolean.TRUE.equals(userManager.savePaymentURL(
						entry.substring(0, first), entry.substring(first + 1, last), entry.substring(last + 1)))) {
					entries.remove();
				}
			} catch (Exception e) {
				Log.e(tag, "savePaymentURL failed: " + e.getMessage());
			}
		}
		// Runs after every entry is tried, so the accepted and malformed ones are gone and the
		// failed ones stay stored.
		AppPrefs.saveTrackingDetails(this, details);
	}
}
