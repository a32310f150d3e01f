/*
 * Handles a tap in the popup that lists a contact's numbers. It copies the chosen string into the
 * mobile field, or warns when it is blank, then closes the shared popup in DialogHelper.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

/**
 * A tap on a number in the contact's numbers popup puts it in the field, like a contact with a
 * single number, and closes the popup.
 */
public final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    private final Context context;
    private final EditText contactText;

    public ContactItemClickListener(Context context, EditText contactText) {
        this.context = context;
        this.contactText = contactText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because the popup list is backed by strings.
        String number = (String) parent.getItemAtPosition(position);
        // Catches empty entries, such as a stored number that had no digits once cleaned by
        // ContactNameResolver.
        if (number == null || number.trim().isEmpty()) {
            Toast.makeText(context, "A Valid Mobile Number Not Found..", Toast.LENGTH_SHORT).show();
        } else {
            contactText.setText(number);
            // Places the cursor after the last character.
            contactText.setSelection(contactText.getText().toString().length());
        }
        // Runs on both branches, so the popup closes even after the warning.
        DialogHelper.popupWindow.dismiss();
    }
}
