/*
 * Lets the user pick one image from the device gallery and returns its file-system path to the
 * caller. onCreate launches the picker with request code 100, but only on a first start.
 * onActivityResult then looks up the path and finishes with RESULT_OK and a "picturePath" extra.
 * It finishes with RESULT_CANCELED when nothing was picked or the lookup fails.
 */
package com.galsalix.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

public class ImageSelectorActivity extends Activity {
	File photoFile = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 100:
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				final String picturePath;
				try {
					Uri selectedImage = data.getData();
					// Asks MediaStore for the DATA column, which holds the image's file path.
					String[] filePath = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage,
							filePath, null, null, null);
					try {
						// If the cursor is null or empty, the following calls throw, and the outer
						// catch finishes with RESULT_CANCELED.
						c.moveToFirst();
						int columnIndex = c.getColumnIndex(filePath[0]);
						picturePath = c.getString(columnIndex);
					} finally {
						c.close();
					}
					Intent intent = new Intent();
					intent.putExtra("picturePath", picturePath);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					setResult(Activity.RESULT_CANCELED, new Intent());
					finish();
				}
			} else {
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}
			break;

		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity already has its picker open.
		if (savedInstanceState != null) {
			return;
		}
		try {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, 100);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		}
	}
}
