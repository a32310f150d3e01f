/*
 * Supplies eight pager pages, each a new TariffPlansFragment showing one list taken from the
 * TariffPlans stored in the extras under "tariffplans". getItem maps positions 0 to 7 to isdPlans,
 * localPlans, topupPlans, smsPlans, stdPlans, threeGPlans, otherPlans and twoGPlans in that order,
 * and any other position returns null.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galsalix.webServices.TariffPlans;

import java.io.Serializable;

public final class TariffPlansPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Has to match the cases in getItem: 8 pages for positions 0 to 7.
	 */
	private final int pageCount = 8;

	private Bundle args = null;
	private TariffPlans tariffPlans = null;

	public TariffPlansPagerAdapter(FragmentManager fm, Bundle extras) {
		super(fm);
		// If "tariffplans" is missing, tariffPlans is null and the first getItem throws
		// NullPointerException.
		tariffPlans = (TariffPlans) extras.getSerializable("tariffplans");
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		TariffPlansFragment tariffPlansFragment = new TariffPlansFragment();
		// A new bundle is made on each call, so each fragment keeps its own arguments; the field
		// only holds the latest one.
		args = new Bundle();
		switch (position) {
		case 0:
			args.putSerializable("Plans", (Serializable) tariffPlans.isdPlans);
			tariffPlansFragment.setArguments(args);
			fragment = tariffPlansFragment;
			break;

		case 1:
			args.putSerializable("Plans", (Serializable) tariffPlans.localPlans);
			tariffPlansFragment.setArguments(args);
			fragment = tariffPlansFragment;
			break;

		case 2:
			args.putSerializable("Plans", (Serializable) tariffPlans.topupPlans);
			tariffPlansFragment.setArguments(args);
			fragment = tariffPlansFragment;
			break;

		case 3:
			args.putSerializable("Plans", (Serializable) tariffPlans.smsPlans);
			tariffPlansFragment.setArguments(args);
			fragment = tariffPlansFragment;
			break;

		case 4:
			args.putSerializable("Plans", (Serializable) tariffPlans.stdPlans);
			tariffPlansFragment.setArguments(args);
			fragment = tariffPlansFragment;
			break;

		case 5:
			args.putSerializable("Plans", (Serializable) tariffPlans.threeGPlans);
			tariffPlansFragment.setArguments(args);
			fragment = tariffPlansFragment;
			break;

		case 6:
			args.putSerializable("Plans", (Serializable) tariffPlans.otherPlans);
			tariffPlansFragment.setArguments(args);
			fragment = tariffPlansFragment;
			break;

		case 7:
			args.putSerializable("Plans", (Serializable) tariffPlans.twoGPlans);
			tariffPlansFragment.setArguments(args);
			fragment = tariffPlansFragment;
			break;
		}
		return fragment;
	}
}
