/*
 * Shows a support page bundled in the app's assets inside a WebView. newInstance builds a new
 * argument bundle that holds the screen type and the given bundle under "data". onCreateView
 * inflates the layout and loads the asset, swallowing any exception from the lookup or the load so
 * the view is still returned.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appnit.go2pay.zen.R;

public class SupportFragment extends BaseFragment {

	private static SupportFragment instance = null;

	/**
	 * The instance is reset first, so each call builds a new fragment. screenType[0] must be given,
	 * otherwise this throws ArrayIndexOutOfBoundsException.
	 */
	public static SupportFragment newInstance(Bundle dataBundle, int... screenType) {
		instance = null;
		synchronized (SupportFragment.class) {
			if (instance == null) {
				instance = new SupportFragment();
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
		View root = inflater.inflate(R.layout.frag_support_screen, container,
				false);
		try {
			WebView webView = (WebView) root.findViewById(R.id.contentTextView);
			webView.loadUrl("file:///android_asset/support.html");
		} catch (Exception e) {

		}

		return root;
	}
}
