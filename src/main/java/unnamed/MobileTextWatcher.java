/*
 * A TextWatcher on the mobile field that starts an operator and circle lookup from the first five
 * characters on a background thread. The result is posted back to select both spinners, and the
 * keyboard is hidden once the trimmed text is ten characters long.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Watches the mobile field. Once five digits are present, it looks up operator and circle from
 * those digits and preselects both spinners.
 */
public final class MobileTextWatcher implements TextWatcher {
    final BaseFragment fragment;
    /**
     * Always 1 and passed unchanged to AppUtils.findOperator.
     */
    final int searchType;
    final Spinner circleSpinner;
    final Spinner operatorSpinner;
    final EditText mobileEdit;

    public MobileTextWatcher(BaseFragment fragment, Spinner circleSpinner, Spinner operatorSpinner, EditText mobileEdit) {
        this.fragment = fragment;
        this.searchType = 1;
        this.circleSpinner = circleSpinner;
        this.operatorSpinner = operatorSpinner;
        this.mobileEdit = mobileEdit;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence text, int start, final int before, final int count) {
        // Fires when the text has at least 5 characters and either 5 or more were inserted at
        // position 0 (a paste) or one character was inserted at index 4. Typing "98765" one digit
        // at a time fires on the "5".
        if ((text.toString().length() >= 5 || text.toString().length() == 10) &&
                ((start == 0 && count >= 5) ||
                        (start == 4 && before == 0))) {
            // The lookup runs off the UI thread. Spinner changes must be posted back to it.
            // substring(0, 5) is taken here, while the condition above holds (length >= 5); the
            // live text may be shorter by the time the thread runs.
            final String prefix = text.toString().substring(0, 5);
            new Thread(new Runnable() {
                public final void run() {
                    // getActivity() is read on the worker thread, so a fragment detached by then
                    // makes this call fail inside the thread.
                    final OperatorInfo info = AppUtils.findOperator(fragment.getActivity(), prefix, searchType);
                    if (info != null && info.operatorIndex != null && info.circleIndex != null) {
                        try {
                            // Anything thrown on the UI thread inside the posted Runnable escapes
                            // this catch, because only the post itself is covered here.
                            fragment.getActivity().runOnUiThread(new Runnable() {
                                public final void run() {
                                    circleSpinner.setSelection(Integer.valueOf(info.circleIndex), true);
                                    int pos = Integer.valueOf(info.operatorIndex);
                                    // An operator adapter that is empty when the result arrives
                                    // leaves the operator selection unchanged.
                                    int size = operatorSpinner.getAdapter().getCount();
                                    // The operator index is applied only when it is inside the
                                    // adapter's range.
                                    if (size > 0 && pos < size) {
                                        operatorSpinner.setSelection(pos, true);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Logs the failure if the fragment has lost its activity by the time
                            // the lookup finishes.
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            fragment.getActivity().runOnUiThread(new Runnable() {
                                public final void run() {
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
        // Hide the keyboard once a full ten-digit number is entered
        if (text.toString().trim().length() == 10) {
            // Runs on every change. Deleting or editing to a ten-character text also hides the
            // keyboard, and a pasted ten-digit number both starts the lookup and hides it.
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mobileEdit.getWindowToken(), 0);
        }
    }
}
