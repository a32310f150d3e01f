package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.model.TariffPlansModel;

import java.util.List;

/**
 * One tab's plan list: price, validity and description of each plan. A null list shows no rows.
 */
public final class TariffPlansAdapter extends BaseAdapter {
    private final List<TariffPlansModel> plans;
    private final Context context;

    public TariffPlansAdapter(List<TariffPlansModel> plans, Context context) {
        this.plans = plans;
        this.context = context;
    }

    @Override
    public int getCount() {
        return plans == null ? 0 : plans.size();
    }

    @Override
    public Object getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_tariff_plan, parent, false);
        TariffPlansModel plan = plans.get(position);
        ((TextView) row.findViewById(R.id.tv_tariff_price)).setText(context.getString(R.string.Rs) + plan.getPrice());
        ((TextView) row.findViewById(R.id.tv_tariff_validity)).setText(plan.getValidity());
        ((TextView) row.findViewById(R.id.tv_tariff_description)).setText(plan.getDescription());
        return row;
    }
}
