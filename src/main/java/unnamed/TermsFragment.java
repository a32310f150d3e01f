/*
 * Shows the terms page bundled in the app's assets inside a WebView. newInstance puts the screen
 * type and the given bundle under "data" in a new argument bundle. onCreateView inflates the
 * layout and loads the asset, and any exception from the lookup or the load is swallowed so the
 * view is still returned.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appnit.go2pay.zen.R;

public class TermsFragment extends BaseFragment {

	private static TermsFragment instance = null;

	/**
	 * The instance is reset first, so each call builds a new fragment. screenType[0] must be given, or
	 * this throws.
	 */
	public static TermsFragment newInstance(Bundle dataBundle, int... screenType) {
		instance = null;
		synchronized (TermsFragment.class) {
			if (instance == null) {
				instance = new TermsFragment();
				Bundle data = new Bundle();
				data.putInt("screen_type", screenType[0]);
				data.putBundle("data", dataBundle);
				instance.setArguments(data);
			}
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_t_n_c, container, false);
		try {
			WebView webView = (WebView) root.findViewById(R.id.contentTextView);
			webView.loadUrl("file:///android_asset/tnc.html");
		} catch (Exception e) {

		}

		return root;
	}
}
