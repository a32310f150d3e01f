/*
 * A static utility that builds and shows an AlertDialog in one call and returns it so the caller
 * can dismiss it. It also holds the one open popup in a shared static field.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.PopupWindow;

/**
 * Shows the app's simple two-button dialogs. A null listener leaves that button out.
 */
public final class DialogHelper {

    /** The popup currently open on a form, so a list item tap can dismiss it. */
    public static PopupWindow popupWindow;

    /**
     * The private constructor leaves the class with static members only.
     */
    private DialogHelper() {
    }

    public static AlertDialog showDialog(Context context, String title, String message, boolean cancelable,
                                         DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnClickListener positiveListener) {
        // Uses the platform's cancel and OK labels.
        return showDialog(context, title, message, cancelable, negativeListener, positiveListener,
                context.getString(android.R.string.cancel), context.getString(android.R.string.ok));
    }

    public static AlertDialog showDialog(Context context, String title, String message, boolean cancelable,
                                         DialogInterface.OnClickListener negativeListener,
                                         DialogInterface.OnClickListener positiveListener,
                                         String negativeText, String positiveText) {
        // With cancelable false, back and outside taps do not close the dialog. With both
        // listeners null it shows no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (negativeListener != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        AlertDialog dialog = builder.create();
        // Shown before return, so the caller gets a dialog already on screen.
        dialog.show();
        return dialog;
    }
}
