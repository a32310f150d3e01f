/*
 * An editor action listener for one field. The Done key hides the soft keyboard using that field's
 * window token and then triggers the given button's click handlers, so submitting from the
 * keyboard runs the same code as tapping the button.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * On the keyboard's Done action, hides the keyboard for editText and clicks button as if it were
 * tapped.
 */
public final class DoneActionListener implements TextView.OnEditorActionListener {
    final BaseFragment fragment;
    /**
     * Supplies the InputMethodManager system service.
     */
    final Context context;
    final EditText editText;
    final Button button;

    public DoneActionListener(BaseFragment fragment, Context context, EditText editText, Button button) {
        this.fragment = fragment;
        this.context = context;
        this.editText = editText;
        this.button = button;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions, such as Next, are not handled here.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // Runs after the keyboard is hidden, so any dialog the click opens is not covered by
            // it.
            button.performClick();
            // Consumes Done only. Other actions return false so their default handling runs.
            return true;
        }
        return false;
    }
}
