/*
 * Reads and writes app settings in the private SharedPreferences file "ASUS_RECHARGE" through a
 * shared editor helper and PrefsCommitter. String values are stored directly. The maps are turned
 * into strings with Serializer before they are stored and rebuilt on read. Each save method
 * commits and then reads the key back, so it returns what is now stored. The map getters return
 * null when the key is absent or deserializing throws.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsalix.model.RechHistoryModel;

import java.util.HashMap;

public final class AppPrefs {

    public static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences("ASUS_RECHARGE", Context.MODE_PRIVATE).edit();
    }

    public static String saveAppVersion(Context context, String appver) {
        PrefsCommitter.commit(getEditor(context).putString("appver", appver));
        return context.getSharedPreferences("ASUS_RECHARGE", Context.MODE_PRIVATE).getString("appver", null);
    }

    public static String getAppVersion(Context context) {
        return context.getSharedPreferences("ASUS_RECHARGE", Context.MODE_PRIVATE).getString("appver", null);
    }

    /**
     * No method in this class writes "update_Type", so this only returns what other code has
     * stored under that key, or null.
     */
    public static String getUpdateType(Context context) {
        return context.getSharedPreferences("ASUS_RECHARGE", Context.MODE_PRIVATE).getString("update_Type", null);
    }


    public static String saveDetailSend(Context context, String detailSend) {
        PrefsCommitter.commit(getEditor(context).putString("detail_send", detailSend));
        return context.getSharedPreferences("ASUS_RECHARGE", Context.MODE_PRIVATE).getString("detail_send", null);
    }

    public static String getDetailSend(Context context) {
        return context.getSharedPreferences("ASUS_RECHARGE", Context.MODE_PRIVATE).getString("detail_send", null);
    }

    public static HashMap<String, String> getTrackingDetails(Context context) {
        HashMap<String, String> status = null;
        try {
            String savedVal = context.getSharedPreferences("ASUS_RECHARGE", Context.MODE_PRIVATE).getString("tracking_details", null);
            // The cast is unchecked, so a stored value of another map type shows up only when
            // entries are used.
            status = (HashMap<String, String>) Serializer.deserialize(savedVal);

            return status;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return status;
    }

    public static HashMap<String, RechHistoryModel> getRechHistory(Context ctx) {
        HashMap<String, RechHistoryModel> res = null;
        try {
            String val = ctx.getSharedPreferences("ASUS_RECHARGE", Context.MODE_PRIVATE).getString("rech_history", null);

            res = (HashMap<String, RechHistoryModel>) Serializer.deserialize(val);
            return res;
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    public static void saveTrackingDetails(Context context, HashMap<String, String> data) {
        try {
            // Serializer failures are caught and logged, and in that case nothing is written for
            // "tracking_details".
            PrefsCommitter.commit(getEditor(context).putString("tracking_details", Serializer.serialize(data)));
        } catch (Exception e) {e.printStackTrace();}
    }

}
