/*
 * An ArrayAdapter over tariff models that inflates row_tariff_plan or reuses a recycled row. It
 * writes the rupee-prefixed price, the validity and the description for each position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.model.TariffPlansModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab's plan list: price, validity and description of each plan. A null list shows no rows.
 */
public final class TariffPlansAdapter extends ArrayAdapter<TariffPlansModel> {
    public TariffPlansAdapter(List<TariffPlansModel> plans, Context context) {
        // A fresh empty list stands in for null, so getCount is 0 and later adds have a list to go
        // into.
        super(context, R.layout.row_tariff_plan, plans == null ? new ArrayList<TariffPlansModel>() : plans);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every text is rewritten on each call, so recycled rows show only the current plan.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_tariff_plan, parent, false);
        // getItem returns the plan at position from the backing list.
        TariffPlansModel plan = getItem(position);
        ((TextView) row.findViewById(R.id.tv_tariff_price)).setText(getContext().getString(R.string.Rs) + plan.getPrice());
        ((TextView) row.findViewById(R.id.tv_tariff_validity)).setText(plan.getValidity());
        ((TextView) row.findViewById(R.id.tv_tariff_description)).setText(plan.getDescription());
        return row;
    }
}
