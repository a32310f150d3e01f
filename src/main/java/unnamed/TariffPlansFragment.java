/*
 * Lists one group of tariff plans and returns the chosen plan's price to the calling activity. The
 * plans arrive as a Serializable under "Plans" in the arguments and feed a TariffPlansAdapter.
 * Tapping a row reads its price text, keeps only digits, puts that in the result intent as "price"
 * and finishes the activity with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnit.go2pay.zen.R;
import com.galsalix.model.TariffPlansModel;

import java.util.List;

public final class TariffPlansFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView listView = null;
	private List<TariffPlansModel> plans;

	public TariffPlansFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// Inflated with no parent, so the layout's root parameters are not applied from a
		// container.
		View v = inflater.inflate(R.layout.fragment_tariffplans, null);
		final Bundle args = getArguments();

		// When "Plans" is missing or not a List, plans stays null and the adapter is given null.
		if (args.getSerializable("Plans") instanceof List) {
			plans = (List<TariffPlansModel>) args.getSerializable("Plans");
		}
		listView = (ListView) v.findViewById(R.id.lv_tariffplans);
		TextView emptyView = (TextView) v.findViewById(android.R.id.empty);

		listView.setOnItemClickListener(this);
		TariffPlansAdapter adapter = new TariffPlansAdapter(plans, getActivity());
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		String tariff = ((TextView) view.findViewById(R.id.tv_tariff_price))
				.getText().toString().trim();
		Intent intent = new Intent();

		if (tariff != null && tariff.length() != 0) {
			// Every run of non-digits is removed: "Rs. 199" gives "199" and "Rs 1,499.50" gives
			// "149950".
			intent.putExtra("price", tariff.replaceAll("\\D+", ""));

		} else {
			Toast.makeText(getActivity(), "Not Valid Amount..",
					Toast.LENGTH_SHORT).show();
			// An empty price still finishes the activity with RESULT_OK, with "price" set to an
			// empty string.
			intent.putExtra("price", "");
		}
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
}
