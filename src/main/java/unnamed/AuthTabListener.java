package unnamed;

import android.support.design.widget.TabLayout;

public final class AuthTabListener implements TabLayout.OnTabSelectedListener {
	private AuthTabsFragment fragment;

	public AuthTabListener(AuthTabsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onTabSelected(TabLayout.Tab tab) {
		// The pager follows tab.getPosition(). Value 0 is titled SIGN UP and any other value LOGIN.
		this.fragment.viewPager.setCurrentItem(tab.getPosition());

		if (tab.getPosition() == 0) {
			this.fragment.setScreenTitle("SIGN UP");
		} else {
			this.fragment.setScreenTitle("LOGIN");
		}
	}

	/** Only a selection moves the pager. */
	@Override
	public final void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public final void onTabReselected(TabLayout.Tab tab) {
	}
}
