package unnamed;

import android.support.design.widget.TabLayout;

public final class AuthTabListener implements TabLayout.b {
	private AuthTabsFragment fragment;

	public AuthTabListener(AuthTabsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void a(TabLayout.e tab) {
		// The pager follows tab.e. Value 0 is titled SIGN UP and any other value LOGIN.
		this.fragment.viewPager.setCurrentItem(tab.e);

		if (tab.e == 0) {
			this.fragment.setScreenTitle("SIGN UP");
		} else {
			this.fragment.setScreenTitle("LOGIN");
		}
	}
}
