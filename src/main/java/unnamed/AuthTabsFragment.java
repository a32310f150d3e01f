/*
 * Hosts the sign-up and login tabs: it inflates a tab strip and a pager, fills the pager from an
 * AuthPagerAdapter built on the child fragment manager, and hands tab selections to an
 * AuthTabListener. One shared instance is kept in a static field, so other screens can reach its
 * pager and the pending mobile number without a reference being passed. Calling newInstance clears
 * that field, so the next getInstance call builds a fresh fragment.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appnit.go2pay.zen.R;

public class AuthTabsFragment extends BaseFragment
{
    private TabLayout tabLayout = null;
    /**
     * Public so other classes can switch pages; for example, LoginTask calls setCurrentItem(0) to
     * show the sign-up tab.
     */
    public ViewPager viewPager = null;
    private static AuthTabsFragment instance = null;
    /**
     * The number last submitted from the login tab, with its first two digits removed. It is empty
     * until a submit passes validation.
     */
    public String pendingMsisdn = "";

    public static AuthTabsFragment newInstance() {
        instance = null;
        return getInstance();
    }

    /**
     * Created lazily. The same object comes back until newInstance resets it.
     */
    public static AuthTabsFragment getInstance() {
        if(instance == null) {
            synchronized(AuthTabsFragment.class) {
                if(instance == null) {
                    instance = new AuthTabsFragment();
                }
            }
        }

        return instance;
    }

    public final void setScreenTitle(String title) {
        getActivity().setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_ls_screen, container, false);

        // The sign-up title is set here, whichever tab is shown afterwards.
        setScreenTitle("SIGN UP");

        tabLayout = (TabLayout)view.findViewById(R.id.lsLayout);
        viewPager = (ViewPager)view.findViewById(R.id.lsPager);

        AuthPagerAdapter authPagerAdapter = new AuthPagerAdapter(getChildFragmentManager());

        tabLayout.setTabTextColors(getResources().getColor(R.color.tab_other),
                getResources().getColor(R.color.tab_selected));

        viewPager.setAdapter(authPagerAdapter);
        tabLayout.addTab(tabLayout.newTab().setText("SIGN UP"));
        tabLayout.addTab(tabLayout.newTab().setText("LOGIN"));
        tabLayout.setupWithViewPager(viewPager);

        AuthTabListener authTabListener = new AuthTabListener(this);
        tabLayout.setOnTabSelectedListener(authTabListener);

        return view;
    }
}
