/*
 * An ArrayAdapter over a plain array in the row_string_item layout.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.appnit.go2pay.zen.R;

/**
 * One row per string, used for the picked contact's phone numbers in RechargeFragment's popup.
 */
public final class StringArrayAdapter extends ArrayAdapter<String> {

    public StringArrayAdapter(Context context, String[] items) {
        // ArrayAdapter wraps the array in a fixed-size list, so add and remove on this adapter
        // throw.
        super(context, R.layout.row_string_item, items);
    }
}
