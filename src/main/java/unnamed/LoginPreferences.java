/*
 * Wraps one SharedPreferences file opened in private mode: the constructor opens it and keeps a
 * single editor, and saveMobileNumber writes the logged-in mobile number under one key and commits
 * it at once.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class LoginPreferences {
	public SharedPreferences prefs = null;
	int mode = Context.MODE_PRIVATE;
	private Context context = null;
	private SharedPreferences.Editor editor = null;

	public LoginPreferences(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("AsusRechargeForms", mode);
		editor = prefs.edit();
	}

	public final void saveMobileNumber(String mobileNumber) {
		editor.putString("logged_in_mobile_number", mobileNumber);
		editor.commit();
	}
}
