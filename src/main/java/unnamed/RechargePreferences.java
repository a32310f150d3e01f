/*
 * Reads login state, email, mobile and a Base64 profile image from one private preferences file,
 * and stores the image. The editor is created once in the constructor and shared by saveImage and
 * any caller using the public field.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class RechargePreferences {
	
	private SharedPreferences prefs;
	Context context;
	public SharedPreferences.Editor editor;
	
	int mode = Context.MODE_PRIVATE;
	

	public RechargePreferences(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("AsusRecharge", mode);
		editor = prefs.edit();
	}

	public final boolean isLoggedIn() {
		return prefs.getBoolean("isLoggedIn", false);
	}

	public final String getEmail() {
		return prefs.getString("email", null);
	}

	/**
	 * Text containing "ERROR" anywhere is not stored; commit writes synchronously.
	 */
	public final void saveImage(String image) {
		if (image != null && image.indexOf("ERROR") < 0) {
			editor.putString("image", image);
			editor.commit();
		}
	}

	public final Bitmap getImage() {
		Bitmap bitmap = null;
		String imageString = prefs.getString("image", null);

		if (imageString != null) {
			// a stored error message is not an image
			if (imageString.length() > 4 && imageString.substring(0, 5).equalsIgnoreCase("ERROR")) {
		    } else {
			    try {
				    // Undecodable Base64 throws and is ignored, and bytes that are not an image
				    // make decodeByteArray return null. Both give a null bitmap.
				    byte[] imageBytes = Base64.decode(imageString, Base64.DEFAULT);
				    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			    } catch (Exception e) {
			    }
		    }
	    }
		return bitmap;
	}

	public final String getMobile() {
		return prefs.getString("mobile", null);
	}
}
