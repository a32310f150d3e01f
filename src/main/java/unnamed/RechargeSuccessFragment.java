/*
 * Runs the last step of a payment: onCreateView reads recharge details from the arguments, checks
 * that each is present, and then sets a failure title, hands the arguments back for screen 7, or
 * starts an asynchronous RechargeManagerSoap11Binding call whose service type string comes from
 * the AsusConstants payment, recharge and pay types. The binding reports back through Starting,
 * which shows progress, and Completed, which shows the success or pending layout or the failed
 * screen. Listener messages go through mCallback and are dropped when it is null.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.utils.AsusConstants;
import com.galsalix.utils.AsusConstants.PayType;
import com.galsalix.utils.AsusConstants.PaymentType;
import com.galsalix.utils.AsusConstants.RechargeType;
import com.galsalix.webServices.IServiceEvents;
import com.galsalix.webServices.OperationResult;
import com.galsalix.webServices.RechargeManagerSoap11Binding;

public final class RechargeSuccessFragment extends BaseFragment implements
		View.OnClickListener, IServiceEvents {

	/**
	 * Built in onCreateView with this fragment as its IServiceEvents, so its Starting and
	 * Completed callbacks land here.
	 */
	RechargeManagerSoap11Binding rechargeManager = null;
	private LinearLayout successLayout;
	private String amount, rechargeNumber, email, userMobile, operator,
			deviceId, region, payId, result, password;
	private Button proceedButton;
	private TextView statusText,headerStatusText;

	public RechargeSuccessFragment() {
	}

	public static RechargeSuccessFragment newInstance(Bundle args) {
		RechargeSuccessFragment fragment = new RechargeSuccessFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.frag_success_screen,
				container, false);
		rechargeManager = new RechargeManagerSoap11Binding(activity, this);
		
		successLayout = (LinearLayout) view.findViewById(R.id.lay_success_frag);
		statusText = (TextView) view.findViewById(R.id.tv_success_status);
		headerStatusText = (TextView) view.findViewById(R.id.tv_success_header_status);
		proceedButton = (Button) view.findViewById(R.id.proceed_button);
		// Stays invisible until Completed receives "Success" or "pending".
		successLayout.setVisibility(View.INVISIBLE);
		proceedButton.setOnClickListener(this);
		boolean hasData = false;
		Bundle data = null;
		Bundle args = getArguments();
		// The recharge details sit in a nested "data" bundle; without it hasData stays false.
		if (args != null && !args.isEmpty()) {
			data = args.getBundle("data");
			hasData = data == null ? false : true;
		}
		if (hasData) {

			email = data.getString("email");
			userMobile = data.getString("user_mobile");
			rechargeNumber = data.getString("number");
			amount = data.getString("amount");
			// password, payId and result come from the outer arguments, not from the "data"
			// bundle.
			password = args.getString("PASSWORD"); 
			payId = args.getString("pay_pay_id");
			operator = data.getString("operator");
			region = data.getString("region");
			result = args.getString("result");

			// every field has to be present for the recharge to go ahead
			hasData = email == null || email.trim().isEmpty() ? false : true;
			hasData = hasData && (userMobile == null || userMobile.trim().isEmpty() ? false
					: true);

			hasData = hasData && (rechargeNumber == null || rechargeNumber.trim().isEmpty() ? false
					: true);

			hasData = hasData && (amount == null || amount.trim().isEmpty() ? false : true);
			hasData = hasData && (password == null || password.trim().isEmpty() ? false
					: true);
			hasData = hasData && (payId == null || payId.trim().isEmpty() ? false : true);
			hasData = hasData && (operator == null || operator.trim().isEmpty() ? false
					: true);

			// region only has to be non-null, so an empty or blank region passes, unlike the
			// fields above, which must hold non-blank text.
			hasData = hasData && (region == null ? false : true);

		}

		// With missing data no call is made and the listener is not notified; only the title
		// changes, and only when payId is known.
		if (!hasData) {
			if (payId != null) {
				activity.setTitle("Transaction Failed-" + payId);
			}
		} else {

			PaymentType paymentType = AsusConstants.getPaymentType();
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The device id from TelephonyManager is sent as the fourth argument of every recharge
			// call.
			deviceId = telephonyManager.getDeviceId();

			// "Fail", in any case, skips the service call and hands the arguments back with
			// "screen" set to 7. A missing result goes on to the call.
			if ("Fail".equalsIgnoreCase(result)) {
				args.putInt("screen", 7);
				notifyListener(args);
			} else {

				// For TRANSFER no call is made, so neither Starting nor Completed runs and the
				// success layout stays hidden.
				if (paymentType == PaymentType.TRANSFER) {

				} else if (paymentType == PaymentType.RECHARGE) {
					RechargeType rechargeType = AsusConstants.getRechargeType();
					if (rechargeType == RechargeType.MOBILE) {
						// Integer.valueOf(amount) throws NumberFormatException for text that is
						// not a whole number, such as "10.5" or " 10", and that exception leaves
						// onCreateView.
						rechargeManager.rechargeAsync(email, userMobile, payId,
								deviceId, "Prepaid-Mobile", Integer
										.valueOf(amount), operator, region,
								rechargeNumber, "", "");
						
					} else if (rechargeType == RechargeType.DTH) {
						// DTH sends the fixed region "Delhi" rather than the region read from the
						// arguments.
						rechargeManager.rechargeAsync(email, userMobile, payId,
								deviceId, "DTH", Integer.valueOf(amount),
								operator, "Delhi", rechargeNumber,
								"", "");
						
					} else if (rechargeType == RechargeType.DATACARD) {
						rechargeManager.rechargeAsync(email, userMobile, payId,
								deviceId, "Datacard", Integer.valueOf(amount),
								operator, region, rechargeNumber, "",
								"");
						
					}
				} else if (paymentType == PaymentType.PAY) {
					PayType payType = AsusConstants.getPayType();
					if (payType == PayType.MOBILE) {
						rechargeManager.rechargeAsync(email, userMobile, payId,
								deviceId, "Postpaid-Mobile", Integer
										.valueOf(amount), operator, region,
								rechargeNumber, "", "");
						
					} else if (payType == PayType.DATACARD) {
						rechargeManager.rechargeAsync(email, userMobile, payId,
								deviceId, "Postpaid-Datacard", Integer
										.valueOf(amount), operator, region,
								rechargeNumber, "", "");
						
					}
				}
			}
		}

		return view;
	}
	@Override
	public void onClick(View v) {
		if (v == proceedButton) {
			// The proceed button reports 0 to the listener; other views passed here are ignored.
			notifyListener(Integer.valueOf(0));
		}
	}
	
	/**
	 * Writes screen 7 into the fragment's own argument bundle and sends that same bundle to the
	 * listener.
	 */
	private void showFailedScreen() {
		Bundle bundle = getArguments();
		bundle.putInt("screen", 7);
		notifyListener(bundle);
	}
	private void notifyListener(Object obj) {
		if (mCallback != null) {
			mCallback.notifyListener(obj);
		}
	}
	/**
	 * A service error, a non-String result, any text other than "Success" or "pending"
	 * (case-insensitive), or an exception while handling the result all end in showFailedScreen.
	 */
	@Override
	public void Completed(OperationResult result) {		
		Exception ex = result.Exception;
		Object obj = result.Result;
		try {
			if(ex !=null){				
				hideProgress();
				if(ex.getMessage()!=null){
					ex.getMessage();
				}else{
					ex.printStackTrace();
				}
				showFailedScreen();
			}else{
				// 11 goes to the listener before the result is checked, so it is sent for success,
				// pending and failure alike, and a failure then also sends the screen 7 bundle.
				notifyListener(Integer.valueOf(11));
				hideProgress();			
							
				if(obj instanceof String && ((String)obj).equalsIgnoreCase("Success")){
					
					activity.setTitle("TRANSACTION SUCCESS");
					successLayout.setVisibility(View.VISIBLE);
				}else if(obj instanceof String && ((String)obj).equalsIgnoreCase("pending")){
					successLayout.setVisibility(View.VISIBLE);
					activity.setTitle("TRANSACTION PENDING");
					if(headerStatusText!=null){
						headerStatusText.setText("Pending!");
					}
					// pay_pending_recharge is formatted with the amount text from the arguments.
					statusText.setText(getString(R.string.pay_pending_recharge,amount));
				}else{
					showFailedScreen();			
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showFailedScreen();			
		}
	}
	@Override
	public void Starting() {
		activity.setTitle("Processing...");
		showProgress("", "Verifying please wait....", false);
	}

}
