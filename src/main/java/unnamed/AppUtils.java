/*
 * Static helpers for app updates, device details, OTP extraction, operator lookup, recharge
 * history and network state. findOperator loads the first sheet of the workbook asset once into a
 * shared static field. It scans that sheet for the number's series and passes the matched
 * "operator|circle" text to buildOperatorInfo, which turns it into index strings into the shared
 * circle and operator arrays. saveRechargeHistory groups records by mobile number, adds contact
 * names, stores the map in preferences through Serializer and then sends a local broadcast.
 * isUpdateAvailable, getDeviceInfo, extractOtp and findOperator catch every exception and return
 * false or null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.galsalix.model.RechHistoryModel;
import com.galsalix.utils.AsusConstants;
import com.galsalix.webServices.RechargeBean;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;

public final class AppUtils {

	public static Boolean isUpdateAvailable(Activity activity, String filePath) {
		try {
			if (new File(filePath).exists()) {
				PackageManager pm = activity.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
				PackageInfo downloadedAppInfo = pm.getPackageArchiveInfo(filePath, 0);
				int currentVersionCode = pi.versionCode;
				int downloadedVersionCode = downloadedAppInfo.versionCode;

				// True only when the archive exists, its versionCode starts with the installed
				// code's first two digits, and it is higher. For example, installed 2105 with
				// downloaded 2107 gives true, while a downloaded 3100 fails the prefix test. An
				// installed code under 10 or an unreadable archive throws, which yields false.
				if (String.valueOf(downloadedVersionCode).startsWith(String.valueOf(currentVersionCode).substring(0, 2))) {
					if (downloadedVersionCode > currentVersionCode) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Eight fields joined by "|": device ID, model, manufacturer, device, brand, SDK level,
	 * version name and version code. Any exception, such as getDeviceId being refused without
	 * phone-state permission, leaves the result null.
	 */
	public static String getDeviceInfo(Context context) {
		String deviceInfo = null;
		
		try {
			String model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;
			String device = Build.DEVICE;
			String brand = Build.BRAND;
			int sdkInt = Build.VERSION.SDK_INT;
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int versionCode = pi.versionCode;
			String versionName = pi.versionName;
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

			deviceInfo = telephonyManager.getDeviceId() + "|" + model + "|" + manufacturer + "|" + device + "|" + brand + "|" + sdkInt + "|" + versionName + "|" + versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return deviceInfo;
	}

	public static String extractOtp(String messageBody) {
		String otp = null;
		
		try {
			Pattern pattern = Pattern.compile("(^|\\W)\\d{6,8}($|\\W)");
			Matcher matcher = pattern.matcher(messageBody);
			
			// The pattern has two groups, so groupCount is 2 and at most two matches are tried. A
			// failed find makes group throw, and the catch returns null. Example: "1234567 or
			// 123456." first yields a 7-digit run, which is rejected, then "123456", which is
			// returned.
			for (int i = 0; i < matcher.groupCount(); i++) {
				matcher.find();
				otp = matcher.group().replaceAll("\\D+", "");

				if(otp != null && (otp.length() == 6 || otp.length() == 8))
					return otp;
			}

			otp = null;
		} catch (Exception e) {
			e.printStackTrace();
			otp = null;
		}


		return otp;
	}

	public static synchronized OperatorInfo findOperator(Context context, String mobile, int operatorType) {
		try {
            // The sheet is loaded only while the shared field is null, so later calls reuse it. A
            // failed load leaves it null; the next line then throws and null is returned.
            if (AsusConstants.sheet == null) {
                try {
                    InputStream inputStream = context.getAssets().open("CheckOperator.xls");
                    POIFSFileSystem fs = new POIFSFileSystem(inputStream);
                    HSSFWorkbook wb = new HSSFWorkbook(fs);
                    AsusConstants.sheet = wb.getSheetAt(0);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            Iterator<Row> rowIterator = AsusConstants.sheet.rowIterator();

            while (rowIterator.hasNext()) {
                HSSFRow row = (HSSFRow) rowIterator.next();
                HSSFCell cell = row.getCell(3);

                // The first 4 characters of column 3 must occur in mobile. Then the first of
                // columns 6 to 15 whose first 5 characters occur in mobile picks the row, and
                // columns 4 and 5 supply operator and circle. A missing cell throws and ends the
                // search with null.
                if (cell.toString().length() >= 4 && mobile.contains(cell.toString().subSequence(0, 4))) {
                    for (int i = 6; i < 16; i++) {
                        HSSFCell sCell = row.getCell(i);

                        if (sCell.toString().length() >= 5 && mobile.contains(sCell.toString().subSequence(0, 5))) {
                            HSSFCell operatorCell = row.getCell(4);
                            HSSFCell circleCell = row.getCell(5);

                            return buildOperatorInfo(operatorCell.toString() + "|" + circleCell.toString(), operatorType);
                        }
                    }//end for
                }
            }//end while
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * StringTokenizer drops empty tokens, so an empty operator or circle leaves no second token.
	 * get(1) then throws, and findOperator's catch handles it.
	 */
	private synchronized static OperatorInfo buildOperatorInfo(String operatorAndCircle, int operatorType) {
        StringTokenizer stringTokenizer = new StringTokenizer(operatorAndCircle, "|");
        OperatorInfo operatorInfo = new OperatorInfo();
        List<String> operatorTokens = new ArrayList<>();

        while (stringTokenizer.hasMoreTokens()) {
            String newOperatorToken = stringTokenizer.nextToken();
            operatorTokens.add(newOperatorToken);
        }

        // circleIndex is the first entry whose lowercased text contains the circle token. The two
        // named circles get 21 and 22 instead, unless the first entry already contains them. With
        // no match, circleIndex is not set here.
        for (int i = 0; i < AsusConstants.circles.length; i++) {
            if (AsusConstants.circles[i].toLowerCase().trim().contains(operatorTokens.get(1).toLowerCase().trim())) {
                operatorInfo.circleIndex = String.valueOf(i);
                break;
            }

            if (operatorTokens.get(1).equalsIgnoreCase("UTTAR PRADESH (E)")) {
                operatorInfo.circleIndex = "21";
                break;
            }

            if (operatorTokens.get(1).equalsIgnoreCase("UTTAR PRADESH (W) & UTTARAKHAND")) {
                operatorInfo.circleIndex = "22";
                break;
            }
        }

        if ((operatorType == 1) && AsusConstants.PaymentType.RECHARGE == AsusConstants.getPaymentType()) {
            // Both searches pick the first entry containing the operator token's first 4
            // characters. Here each miss sets "6", so a search with no match ends at "6". The
            // short-name search below has no fallback and leaves operatorIndex unset.
            for (int i = 0; i < AsusConstants.operators.length; i++) {
                String operatorName = AsusConstants.operators[i];
                if (operatorTokens.get(0).trim().length() >= 4 && operatorName.toLowerCase().trim().contains(operatorTokens.get(0).toLowerCase().trim().substring(0, 4))) {
                    operatorInfo.operatorIndex = String.valueOf(i);
                    break;
                } else {
                    // index kept when no operator matches
                    operatorInfo.operatorIndex = "6";

                }
            }
        } else {
            for (int i = 0; i < AsusConstants.shortOperators.length; i++) {
                String operatorName = AsusConstants.shortOperators[i];
                if (operatorTokens.get(0).trim().length() >= 4 && operatorName.toLowerCase().trim().contains(operatorTokens.get(0).toLowerCase().trim().substring(0, 4))) {
                    operatorInfo.operatorIndex = String.valueOf(i);
                    break;
                }
            }
        }

        return operatorInfo;
    }

	public static void saveRechargeHistory(Context context, ArrayList<RechargeBean> recharges) {
		Map<String, RechHistoryModel> rechHistoryMap = new LinkedHashMap<String, RechHistoryModel>();

		for (int i = 0; i < recharges.size(); i++) {

			RechargeBean rechObj = recharges.get(i);

			if (rechHistoryMap.get(rechObj.mobileNo) == null) {
				Set<String> amountList = new LinkedHashSet<String>();

				RechHistoryModel rechHistModl = new RechHistoryModel();

				amountList.add(String.valueOf(rechObj.ammount));

				rechHistModl.setAmountList(amountList);

				rechHistModl.setMobile(rechObj.mobileNo);

				rechHistModl.setAmount(String.valueOf(rechObj.ammount));
				rechHistModl.setRech_type(rechObj.rechargeType);
				rechHistModl.setOperator(rechObj.serviceProvider);
				rechHistModl.setCircle(rechObj.region);
				rechHistModl.setRech_response(rechObj.spResponse);

				rechHistoryMap.put(rechObj.mobileNo, rechHistModl);
			} else {
				// Later records add their amount to the set, which keeps order and drops repeats.
				// The first amount stays, the response is always the latest, and type, operator
				// and circle change only on "success". Example: 10 failed then 20 success gives
				// amounts {10, 20}, amount "10", and the second record's operator with response
				// "success".
				Set<String> amountList = rechHistoryMap.get(rechObj.mobileNo).getAmountList();

				amountList.add(String.valueOf(rechObj.ammount));

				RechHistoryModel rechHistModl = rechHistoryMap.get(rechObj.mobileNo);

				rechHistModl.setAmountList(amountList);

				rechHistModl.setMobile(rechObj.mobileNo);
				if (rechHistModl.getAmount() == null)
					rechHistModl.setAmount(String.valueOf(rechObj.ammount));

				if (rechObj.spResponse != null && rechObj.spResponse.equalsIgnoreCase("success")) {
					rechHistModl.setRech_type(rechObj.rechargeType);
					rechHistModl.setOperator(rechObj.serviceProvider);
					rechHistModl.setCircle(rechObj.region);
				}

				rechHistModl.setRech_response(rechObj.spResponse);

			}
		}

		String mobileList[] = new String[rechHistoryMap.size()];
		mobileList = rechHistoryMap.keySet().toArray(mobileList);

		for (int u = 0; u < mobileList.length; u++) {
			String name = ContactNameResolver.resolve(context, mobileList[u]);

			if (name != null && !name.trim().isEmpty()) {
				name = name.toUpperCase(Locale.getDefault());
				rechHistoryMap.get(mobileList[u]).setName(name);
			}
		}

		// The map replaces any stored "rech_history" as Serializer text; it is not merged with
		// earlier history.
		PrefsCommitter.commit(AppPrefs.getEditor(context)
				.putString("rech_history", Serializer.serialize((LinkedHashMap<String, RechHistoryModel>) rechHistoryMap)));

		try {
			Intent intent = new Intent(context, HomeFragment.class);
			intent.setAction("com.appnit.oem.asus.history_ref");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * No active network gives false; a network that is still connecting counts as available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
}
