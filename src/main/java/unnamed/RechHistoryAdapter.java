/*
 * An ArrayAdapter over history models that inflates row_rech_history, or reuses a recycled row. It
 * fills four text views from the item at each position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.model.RechHistoryModel;

import java.util.List;

/**
 * The home screen's recent list: one row per recharged number, with the contact name (the number
 * when none is known), number, operator and last amount.
 */
public final class RechHistoryAdapter extends ArrayAdapter<RechHistoryModel> {
    public RechHistoryAdapter(Context context, List<RechHistoryModel> items) {
        super(context, R.layout.row_rech_history, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and all four texts are set on every call, so no value from an
        // earlier item remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_rech_history, parent, false);
        // Each item must be non-null, because its getters are called directly.
        RechHistoryModel model = getItem(position);
        ((TextView) row.findViewById(R.id.tv_recent_name)).setText(model.getName() != null ? model.getName() : model.getMobile());
        ((TextView) row.findViewById(R.id.tv_recent_mobile)).setText(model.getMobile());
        ((TextView) row.findViewById(R.id.tv_recent_operator)).setText(model.getOperator());
        ((TextView) row.findViewById(R.id.tv_recent_amount)).setText(getContext().getString(R.string.Rs) + model.getAmount());
        return row;
    }
}
