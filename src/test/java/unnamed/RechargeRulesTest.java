/*
 * Checks rules the recharge flow rests on: operator lookup by number prefix, history grouping, OTP
 * extraction from SMS text, the payment gateway's POST body, TariffPlans sorting, and
 * RechargeSuccessFragment's outcomes. Screen tests reuse start, tap, text and idle from
 * RechargeJobsTest, and closeApp destroys whatever they started. Lookup results depend on the
 * recharge and pay types held in AsusConstants, so the tests that need them set those types first.
 */
package unnamed;

import static com.galsalix.go2pay.RechargeJobsTest.destroyStarted;
import static com.galsalix.go2pay.RechargeJobsTest.start;
import static com.galsalix.go2pay.RechargeJobsTest.tap;
import static com.galsalix.go2pay.RechargeJobsTest.text;
import static com.galsalix.go2pay.RechargeJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.appnit.go2pay.zen.R;
import com.galsalix.go2pay.MainActivity;
import com.galsalix.go2pay.PaymentJobsTest.PostingWebView;
import com.galsalix.go2pay.WebViewPayPlutus;
import com.galsalix.model.RechHistoryModel;
import com.galsalix.model.TariffPlansModel;
import com.galsalix.utils.AsusConstants;
import com.galsalix.webServices.OperationResult;
import com.galsalix.webServices.RechargeBean;
import com.galsalix.webServices.TariffPlans;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RechargeRulesTest {

    @After
    public void closeApp() {
        destroyStarted();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private String indexes(String mobile) {
        OperatorInfo info = AppUtils.findOperator(app, mobile, 1);
        // Joins the circle and operator positions as "circle|operator", or returns null when no
        // row matches the number's prefix.
        return info == null ? null : info.circleIndex + "|" + info.operatorIndex;
    }

    @Test
    public void sheetRowGivesCircleAndOperatorPositionsOfThePaymentTypesList() {
        AsusConstants.setRechargeType(AsusConstants.RechargeType.MOBILE);
        // Under the mobile recharge type, "98117" maps to position 15 for both circle and
        // operator. A prefix with no row gives null.
        assertEquals("15|15", indexes("98117"));
        assertEquals("21|3", indexes("94150"));
        assertEquals("22|3", indexes("94120"));
        assertNull(indexes("70000"));
        AsusConstants.setPayType(AsusConstants.PayType.MOBILE);
        // Under the mobile pay type, the same prefix keeps circle 15 but gets operator 8. For
        // "94150" the operator index becomes null, so operator positions depend on the
        // payment-type list.
        assertEquals("15|8", indexes("98117"));
        assertEquals("21|null", indexes("94150"));
    }

    private static RechargeBean bean(String mobile, int amount, String type, String operator, String response) {
        RechargeBean bean = new RechargeBean();
        bean.mobileNo = mobile;
        bean.ammount = amount;
        bean.rechargeType = type;
        bean.serviceProvider = operator;
        bean.spResponse = response;
        return bean;
    }

    @Test
    public void historyGroupsByNumberKeepingDistinctAmountsAndTheLastSuccessfulType() {
        ArrayList<RechargeBean> list = new ArrayList<>();
        list.add(bean("9811712345", 10, "Prepaid-Mobile", "Vodafone", "Success"));
        list.add(bean("1234567890", 300, "DTH", "Tata Sky", "Success"));
        list.add(bean("9811712345", 100, "Postpaid-Mobile", "Airtel", "Failed"));
        list.add(bean("9811712345", 10, "Prepaid-Mobile", "Idea", "success"));
        list.add(bean("9811712345", 50, "Postpaid-Mobile", "Airtel", "Pending"));
        AppUtils.saveRechargeHistory(app, list);
        HashMap<String, RechHistoryModel> saved = AppPrefs.getRechHistory(app);
        // Numbers are kept in first-appearance order, one entry each.
        assertEquals("[9811712345, 1234567890]", saved.keySet().toString());
        RechHistoryModel model = saved.get("9811712345");
        // Amounts are kept distinct in first-seen order: the repeated 10 appears once, then 100
        // and 50.
        assertEquals("[10, 100, 50]", model.getAmountList().toString());
        // Type and operator come from the last successful row, the "success" row, so the match
        // ignores case. The response comes from the last row overall (Pending), the amount is 10,
        // and the name is null.
        assertEquals("10|Prepaid-Mobile|Idea|Pending|null",
                model.getAmount() + "|" + model.getRech_type() + "|" + model.getOperator() + "|" + model.getRech_response() + "|" + model.getName());
    }

    @Test
    public void otpIsASixOrEightDigitRunAmongTheFirstTwoFound() {
        assertEquals("123456", AppUtils.extractOtp("Code 123456."));
        assertEquals("12345678", AppUtils.extractOtp("12345678 is your OTP"));
        // The first digit run has seven digits and the second has six, so the second is returned.
        assertEquals("654321", AppUtils.extractOtp("Ref 1234567, OTP 654321"));
        // The six-digit run comes third, after the two first runs, so it is never considered and
        // null results.
        assertNull(AppUtils.extractOtp("Ref 1234567, card 7654321, OTP 654321"));
        // Here 123456 directly follows letters, and the result is still null.
        assertNull(AppUtils.extractOtp("OTP 12345 or OTP123456"));
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void gatewayPostCarriesEachPaymentTypesParameters() {
        // The logged-in flag and both permissions are set so the screens and the gateway page open
        // without prompting.
        app.getSharedPreferences("AsusRecharge", 0).edit().putBoolean("isLoggedIn", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
        Bundle data = new Bundle();
        for (String pair : "amount=300,number=1234567890,name=AsusRecharge,email=a@mail.example,user_mobile=9000000001,operator=Airtel,region=Bihar & Jharkhand".split(",")) {
            data.putString(pair.split("=")[0], pair.split("=")[1]);
        }
        MainActivity main = start();
        int[] forms = {R.id.bt_home_dth, R.id.bt_home_data_pre, R.id.bt_home_postpaid, R.id.bt_home_data_post};
        // Per form, these are the type, amount, operator and region. For DTH the region becomes
        // Delhi whatever the bundle holds. For the other forms, "&" in the region becomes "and".
        String[] params = {"DTH|300|Airtel|Delhi", "Datacard|300|Airtel|Bihar and Jharkhand",
                "Postpaid-Mobile|300|Airtel|Bihar and Jharkhand", "Postpaid-Datacard|300|Airtel|Bihar and Jharkhand"};
        for (int i = 0; i < forms.length; i++) {
            tap(main, forms[i]);
            // Tapping selects the form's payment type in the shared settings. Going back leaves
            // that choice in place for the gateway page built next.
            main.onBackPressed();
            Robolectric.buildActivity(WebViewPayPlutus.class, new Intent().putExtra("data", data)).setup();
            // The email is URL-encoded as %40 in both fields. Fields absent from the bundle appear
            // as "null" inside the pipe-joined rechargeparams and as imei.
            assertEquals("amount=300&mobile=1234567890&name=AsusRecharge&email=a%40mail.example&rechargeparams=a%40mail.example|9000000001|null|null|"
                    + params[i] + "|1234567890|null|null&appname=Go2Pay&imei=null", PostingWebView.data);
        }
    }

    private static PropertyInfo property(String name, Object value) {
        PropertyInfo property = new PropertyInfo();
        property.setName(name);
        property.setValue(value);
        return property;
    }

    @Test
    public void plansAreSortedByPlanTypeInResponseOrder() {
        // Each plan's price is its response position, so the joined prices show where each plan
        // ended up.
        SoapObject response = new SoapObject("", "getPlansResponse");
        String[] types = {"topupPlans", "TWOGPLANS", "isdPlans", "unknownPlans", "topupPlans", "smsPlans",
                "localPlans", "stdPlans", "threeGPlans", "otherPlans"};
        for (int i = 0; i < types.length; i++) {
            SoapObject plan = new SoapObject("", "return");
            plan.addProperty(property("planType", types[i]));
            plan.addProperty(property("price", String.valueOf(i)));
            response.addProperty(property("return", plan));
        }
        TariffPlans plans = new TariffPlans(response, null);
        StringBuilder prices = new StringBuilder();
        for (List<TariffPlansModel> list : new List[]{plans.isdPlans, plans.localPlans, plans.topupPlans, plans.smsPlans,
                plans.stdPlans, plans.threeGPlans, plans.otherPlans, plans.twoGPlans}) {
            for (TariffPlansModel plan : list) {
                prices.append(plan.getPrice());
            }
            prices.append('|');
        }
        // Lists are read in the order isd, local, topup, sms, std, 3G, other, 2G. Topup holds 0
        // and 4 in response order. "TWOGPLANS" (1) lands in twoGPlans, so type names match
        // regardless of case, and the unknown type (3) appears nowhere.
        assertEquals("2|6|04|5|7|8|9|1|", prices.toString());
    }

    @Test
    public void rechargeResultShowsPendingOrTheFailedScreen() {
        MainActivity main = start();
        Bundle data = new Bundle();
        data.putString("amount", "10");
        data.putString("region", "Mumbai");
        Bundle args = new Bundle();
        args.putBundle("data", data);
        RechargeSuccessFragment fragment = RechargeSuccessFragment.newInstance(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.home_content_frame, fragment).commitNow();
        OperationResult<String> result = new OperationResult<>();
        result.Result = "pending";
        // A "pending" result shows the pending title and texts with the amount from the bundle,
        // and keeps the result layout visible.
        fragment.Completed(result);
        assertEquals("TRANSACTION PENDING|Pending!|Your recharge of Rs. 10 is pending. It will be completed shortly.",
                main.titleView.getText() + "|" + text(main, R.id.tv_success_header_status) + "|" + text(main, R.id.tv_success_status));
        assertTrue(main.findViewById(R.id.lay_success_frag).isShown());
        result.Exception = new Exception("read timed out");
        // An exception in the result switches to the failed screen. The title changes only after
        // the looper is idled.
        fragment.Completed(result);
        idle();
        assertEquals("TRANSACTION FAILED", main.titleView.getText().toString());
    }

    @Test
    public void rechargeStartsWhenThePageGaveNoResult() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AsusConstants.setRechargeType(AsusConstants.RechargeType.MOBILE);
        MainActivity main = start();
        Bundle data = new Bundle();
        for (String pair : "amount=10,number=9811712345,email=a@mail.example,user_mobile=9000000001,operator=Vodafone,region=Mumbai".split(",")) {
            data.putString(pair.split("=")[0], pair.split("=")[1]);
        }
        Bundle args = new Bundle();
        args.putBundle("data", data);
        args.putString("PASSWORD", "1234");
        args.putString("pay_pay_id", "P1");
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_content_frame, RechargeSuccessFragment.newInstance(args)).commitNow();
        // The arguments carry a password and pay id but no result from the page, so the fragment
        // begins the recharge itself and shows "Processing...".
        assertEquals("Processing...", main.titleView.getText().toString());
    }
}
