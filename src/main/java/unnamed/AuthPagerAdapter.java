/*
 * A FragmentPagerAdapter with a fixed pair of auth pages. The page count and the tab titles both
 * come from one array.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages under AuthTabsFragment's tabs: 0 sign up, 1 login. setupWithViewPager takes the
 * tab titles from getPageTitle.
 */
public final class AuthPagerAdapter extends FragmentPagerAdapter {
    /**
     * Position 0 maps to "SIGN UP" and position 1 to "LOGIN", matching getItem's order.
     */
    private static final String[] TITLES = {"SIGN UP", "LOGIN"};

    public AuthPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields a LoginFragment. FragmentPagerAdapter calls this only
        // when the manager does not already hold the page.
        return position == 0 ? new SignupFragment() : new LoginFragment();
    }

    @Override
    public int getCount() {
        // Adding a tab means adding a title here and a branch in getItem.
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
