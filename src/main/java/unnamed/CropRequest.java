package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The request for the crop screen: the image to crop as the intent's data, and the Uri to write
 * the crop to as the "output" extra, which the crop screen also returns with its result. The
 * caller adds the size extras and the target class.
 */
public final class CropRequest {

    public final Intent cropIntent;

    public CropRequest(Uri source, Uri output) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
    }
}
