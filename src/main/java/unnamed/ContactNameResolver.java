/*
 * Queries the contacts provider through the content resolver. Each cursor is closed by
 * try-with-resources, and any failure is printed and turned into a null result.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Reads the device contacts: the name saved for a number, and the numbers of a picked contact.
 */
public final class ContactNameResolver {

    /**
     * The display name of the first contact holding this number, or null when none does or the
     * contacts cannot be read.
     */
    public static String resolve(Context context, String number) {
        // The number is URI-encoded so that characters such as '+' or '#' survive as part of the
        // path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is DISPLAY_NAME, the only column requested.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The phone numbers of the contact that contactUri (a ContactsContract.Contacts row) names,
     * digits only, and at most the last ten, as the mobile field takes them. Null when the
     * contact cannot be read.
     */
    public static ArrayList<String> getPhoneNumbers(Uri contactUri, Context context) {
        // First reads the contact's _ID, which then filters the phone table by CONTACT_ID.
        try (Cursor contact = context.getContentResolver().query(contactUri,
                new String[]{ContactsContract.Contacts._ID}, null, null, null)) {
            if (contact == null || !contact.moveToFirst()) {
                // An empty or missing row gives null, while a contact with no phones gives an
                // empty list.
                return null;
            }
            ArrayList<String> numbers = new ArrayList<>();
            try (Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contact.getString(0)}, null)) {
                while (phones != null && phones.moveToNext()) {
                    // String.valueOf turns a null number into "null", which then cleans to "", and
                    // that empty entry reaches the list.
                    String digits = String.valueOf(phones.getString(0)).replaceAll("\\D", "");
                    // "+91 98765-43210" becomes "919876543210", and its last ten digits
                    // "9876543210" are kept. A shorter number is kept whole.
                    numbers.add(digits.length() > 10 ? digits.substring(digits.length() - 10) : digits);
                }
            }
            return numbers;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
