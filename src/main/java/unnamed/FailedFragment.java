/*
 * Shows the details of a failed payment (transaction id, number, operator with region, and amount)
 * from its arguments, and offers a retry. The arguments bundle holds "pay_pay_id" at the top level
 * and the payment fields inside a nested "data" bundle. Retry works only while the network is
 * available: it copies seven fields from "data" into a new bundle and starts WebViewPayPlutus from
 * the host activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.go2pay.WebViewPayPlutus;

public final class FailedFragment extends BaseFragment implements View.OnClickListener {
    private TextView txnIdText;
    private TextView numberText;
    private TextView operatorText;
    private TextView amountText;
    private Button retryButton;

    /**
     * The bundle is stored as is; onCreateView expects the nested "data" bundle and "pay_pay_id"
     * inside it.
     */
    public static FailedFragment newInstance(Bundle arguments) {
        FailedFragment fragment = new FailedFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public final void onClick(View v) {
        // Without a network the tap is ignored and no message is shown.
        if (AppUtils.isNetworkAvailable(activity)) {
            if (v == retryButton) {
                Bundle bundle = getArguments().getBundle("data");
                if (bundle != null) {
                    // Only these seven keys go forward, so any other entry in "data" is not passed
                    // to the payment screen.
                    Bundle dataBundle = new Bundle();
                    dataBundle.putString("amount", bundle.getString("amount"));
                    dataBundle.putString("operator", bundle.getString("operator"));
                    dataBundle.putString("region", bundle.getString("region"));
                    dataBundle.putString("number", bundle.getString("number"));
                    dataBundle.putString("name", bundle.getString("name"));
                    dataBundle.putString("email", bundle.getString("email"));
                    dataBundle.putString("user_mobile", bundle.getString("user_mobile"));
                    Intent intent = new Intent(activity.getApplicationContext(), WebViewPayPlutus.class);
                    intent.putExtra("data", dataBundle);
                    // Started through the activity with code 1001, so the payment result goes to
                    // the activity, not to this fragment.
                    activity.startActivityForResult(intent, 1001);
                }
            }
        }
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_failed_screen, container, false);

        txnIdText = (TextView) rootView.findViewById(R.id.tv_fail_txn_id);
        numberText = (TextView) rootView.findViewById(R.id.tv_fail_number);
        operatorText = (TextView) rootView.findViewById(R.id.tv_fail_operator);
        amountText = (TextView) rootView.findViewById(R.id.tv_fail_amount);

        retryButton = (Button) rootView.findViewById(R.id.bt_fail_retry);

        Bundle bundle = getArguments();
        if (bundle != null) {
            Bundle dataBundle = bundle.getBundle("data");
            if (dataBundle != null) {
                numberText.setText(dataBundle.getString("number"));
                amountText.setText(getString(R.string.Rs) + dataBundle.getString("amount"));
                // The transaction id sits at the top level of the arguments, not inside "data".
                txnIdText.setText(getString(R.string.transaction_id_label, bundle.getString("pay_pay_id")));
                // A region equal to "X" in any case is shown as empty, so operator "OP" with
                // region "x" reads "OP-", and region "North" gives "OP-North".
                operatorText.setText(dataBundle.getString("operator") + "-" + (dataBundle.getString("region").equalsIgnoreCase("X") ? "" : dataBundle.getString("region")));
            }
        }

        retryButton.setOnClickListener(this);

        return rootView;
    }
}
