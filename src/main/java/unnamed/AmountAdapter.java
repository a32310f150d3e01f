/*
 * An ArrayAdapter that shows each amount string in the row_amount layout.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.appnit.go2pay.zen.R;

import java.util.List;

/**
 * The amount grid on a form prefilled from history: one cell per amount paid before for that
 * number. getItem returns the amount string.
 */
public final class AmountAdapter extends ArrayAdapter<String> {

    public AmountAdapter(Context context, List<String> amounts) {
        // The list is the adapter's backing list, so add and remove calls on the adapter change
        // it.
        super(context, R.layout.row_amount, amounts);
    }
}
