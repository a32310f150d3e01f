/*
 * Shows an operator's tariff plans for a region as eight swipeable pages under matching action-bar
 * tabs. onCreate reads the intent extras "b_plans", "operator" and "region". It copies the plans
 * bundle into the pager adapter and sets the bar's logo and title from the operator and region. A
 * page listener and a tab listener drive each other: swiping moves the selected tab, and tapping a
 * tab moves the pager. Both use the same position, so the tab order must follow the adapter's page
 * order.
 */
package com.galsalix.tariffplans;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;

import com.appnit.go2pay.zen.R;

import unnamed.FragmentCallback;
import unnamed.TariffPlansPagerAdapter;
import unnamed.UpdateActivity;

public class TariffPlansScreen extends UpdateActivity implements FragmentCallback {
	private ViewPager viewPager;
	private ActionBar actionBar;
	private ActionBar.Tab tab;

	@Override
	public void notifyListener(Object message) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tariff_plans);

		// A fresh Bundle receives a copy of the "b_plans" entries, and that copy is what the
		// adapter gets.
		Bundle bundle = new Bundle();
		bundle.putAll(getIntent().getBundleExtra("b_plans"));

		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Pick the operator's logo from its name
		String operator = getIntent().getStringExtra("operator");
		// The first match in this chain wins, and an unknown name yields 0, meaning no logo
		// resource. "RELIANCE" is tested for equality before the "RELIANCE CDMA" substring. So
		// "Reliance CDMA" is not equal to "RELIANCE", falls through, and then gets the CDMA logo.
		// The "operator" extra must be present, since trim() on null throws NullPointerException.
		actionBar.setLogo(operator.trim().toUpperCase().contains("AIRCEL") ? R.drawable.provider_aircel_topup
				: operator.trim().toUpperCase().contains("AIRTEL") ? R.drawable.provider_airtel_topup
				: operator.trim().toUpperCase().contains("BSNL") ? R.drawable.provider_bsnl
				: operator.trim().toUpperCase().contains("IDEA") ? R.drawable.provider_idea_topup
				: operator.trim().toUpperCase().contains("LOOP") ? R.drawable.provider_loop_mobile_topup
				: operator.trim().toUpperCase().contains("MTNL") ? R.drawable.provider_mtnl_topup
				: operator.trim().toUpperCase().contains("MTS") ? R.drawable.provider_mts
				: operator.trim().toUpperCase().equalsIgnoreCase("RELIANCE") ? R.drawable.provider_reliance_gsm
				: operator.trim().toUpperCase().contains("RELIANCE CDMA") ? R.drawable.provider_reliance_cdma
				: operator.trim().toUpperCase().contains("TATA") ? R.drawable.provider_tata_indicom
				: operator.trim().toUpperCase().contains("UNINOR") ? R.drawable.provider_uninor
				: operator.trim().toUpperCase().contains("VIDEOCON") ? R.drawable.provider_videocon
				: operator.trim().toUpperCase().contains("VIRGIN") ? R.drawable.provider_virgin_topup
				: operator.trim().toUpperCase().contains("VODAFONE") ? R.drawable.provider_vodafone_topup : 0);
		// Html.fromHtml renders the gray font tag, giving a title such as "Airtel Delhi Plans"; a
		// missing region extra prints as "null".
		actionBar.setTitle(Html.fromHtml("<font color='#505050'>"
				+ getIntent().getStringExtra("operator") + " "
				+ getIntent().getStringExtra("region") + " Plans</font>"));
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setPageTransformer(true, new DepthPageTransformer());

		FragmentManager fm = getSupportFragmentManager();
		ViewPager.OnPageChangeListener tabSetter = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Keeps the highlighted tab in step when the user swipes.
				actionBar.setSelectedNavigationItem(position);
			}
		};
		viewPager.setOnPageChangeListener(tabSetter);
		TariffPlansPagerAdapter adapter = new TariffPlansPagerAdapter(fm, bundle);
		viewPager.setAdapter(adapter);

		// Tab Listener
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// The tab's position is used directly as the page index.
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};

		// Create Tabs
		tab = actionBar.newTab().setText("ISD")
				.setTabListener(tabListener);
		actionBar.addTab(tab);
		tab = actionBar.newTab().setText("LOCAL")
				.setTabListener(tabListener);
		actionBar.addTab(tab);
		tab = actionBar.newTab().setText("TOPUP")
				.setTabListener(tabListener);
		actionBar.addTab(tab);
		tab = actionBar.newTab().setText("SMS")
				.setTabListener(tabListener);
		actionBar.addTab(tab);
		tab = actionBar.newTab().setText("STD")
				.setTabListener(tabListener);
		actionBar.addTab(tab);
		tab = actionBar.newTab().setText("3G")
				.setTabListener(tabListener);
		actionBar.addTab(tab);
		tab = actionBar.newTab().setText("OTHER")
				.setTabListener(tabListener);
		actionBar.addTab(tab);
		tab = actionBar.newTab().setText("2G")
				.setTabListener(tabListener);
		actionBar.addTab(tab);
		// Opens on position 2, the TOPUP page; the page listener then selects the TOPUP tab as
		// well.
		viewPager.setCurrentItem(2);
	}
}
