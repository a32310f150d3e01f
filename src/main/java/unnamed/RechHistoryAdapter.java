package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.model.RechHistoryModel;

import java.util.List;

/**
 * The home screen's recent list: one row per recharged number, with the contact name (the number
 * when none is known), number, operator and last amount. getItem returns the model.
 */
public final class RechHistoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<RechHistoryModel> items;

    public RechHistoryAdapter(Context context, List<RechHistoryModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_rech_history, parent, false);
        RechHistoryModel model = items.get(position);
        ((TextView) row.findViewById(R.id.tv_recent_name)).setText(model.getName() != null ? model.getName() : model.getMobile());
        ((TextView) row.findViewById(R.id.tv_recent_mobile)).setText(model.getMobile());
        ((TextView) row.findViewById(R.id.tv_recent_operator)).setText(model.getOperator());
        ((TextView) row.findViewById(R.id.tv_recent_amount)).setText(context.getString(R.string.Rs) + model.getAmount());
        return row;
    }
}
