/*
 * Shows a transaction history list. onCreateView reads a showTransactionResponse under "TXN_HIS"
 * from the arguments, copies its items into an ArrayList for TxnHistoryAdapter and hands the same
 * list to AppUtils.saveRechargeHistory. When the entry is missing or of another type, no adapter
 * is set and the list shows its empty view.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.appnit.go2pay.zen.R;
import com.galsalix.webServices.showTransactionResponse;

import java.io.Serializable;
import java.util.ArrayList;

public final class TransactionHistoryFragment extends BaseFragment {
	public static TransactionHistoryFragment newInstance(Bundle args) {
		TransactionHistoryFragment fragment = new TransactionHistoryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.frag_transation_history,
				container, false);

		final ListView lstView = (ListView) view
				.findViewById(R.id.lv_txn_history);

		View emptyView = view.findViewById(R.id.empty);

		lstView.setEmptyView(emptyView);

		// getArguments must not be null here; newInstance sets the arguments.
		Serializable objModel = getArguments().getSerializable("TXN_HIS");

		if (objModel != null && objModel instanceof showTransactionResponse) {
			showTransactionResponse model = (showTransactionResponse) objModel;
			ArrayList transactions = new ArrayList(model);
			TxnHistoryAdapter adapter = new TxnHistoryAdapter(activity,
					transactions);

			lstView.setAdapter(adapter);

			// The history is saved only when a response was found, and it is saved after the
			// adapter is set.
			AppUtils.saveRechargeHistory(activity, transactions);
		}

		return view;
	}

}
