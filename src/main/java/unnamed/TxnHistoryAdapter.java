/*
 * An ArrayAdapter over RechargeBean results that inflates row_txn_history or reuses a recycled
 * row. It copies six bean fields straight into text views, with the amount prefixed by the rupee
 * string.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.webServices.RechargeBean;

import java.util.List;

/**
 * The transaction history list: one row per recharge from showTransaction, with its number,
 * operator, amount, status, time and transaction id.
 */
public final class TxnHistoryAdapter extends ArrayAdapter<RechargeBean> {
    public TxnHistoryAdapter(Context context, List<RechargeBean> items) {
        // The list from showTransaction is used as it is, in its given order.
        super(context, R.layout.row_txn_history, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All six texts are reset on each call, so reused rows never carry another transaction's
        // values.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_txn_history, parent, false);
        RechargeBean bean = getItem(position);
        ((TextView) row.findViewById(R.id.tv_txn_number)).setText(bean.mobileNo);
        ((TextView) row.findViewById(R.id.tv_txn_operator)).setText(bean.serviceProvider);
        ((TextView) row.findViewById(R.id.tv_txn_amount)).setText(getContext().getString(R.string.Rs) + bean.ammount);
        ((TextView) row.findViewById(R.id.tv_txn_status)).setText(bean.spResponse);
        ((TextView) row.findViewById(R.id.tv_txn_date)).setText(bean.dateTime);
        ((TextView) row.findViewById(R.id.tv_txn_id)).setText(bean.trxId);
        return row;
    }
}
