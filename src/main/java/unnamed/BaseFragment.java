/*
 * Base class for the app's fragments, holding the attached activity, context, callback and a
 * reusable progress dialog. onAttach fills these fields and fails fast when the host does not
 * implement FragmentCallback, so the helpers that use activity only work while the fragment is
 * attached. It also offers input checks for phone number and amount, a spinner adapter that marks
 * the first entry in a different colour, and a touch handler for the compound icons on the
 * recharge number and amount fields. Tapping the number icon goes through a contacts permission
 * request to the contact picker (request 1011). Tapping the amount icon fetches tariff plans
 * asynchronously and opens TariffPlansScreen (request 1012).
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.go2pay.AnalyticsTrackers;
import com.galsalix.tariffplans.TariffPlansScreen;
import com.galsalix.utils.AsusConstants;
import com.galsalix.webServices.IServiceEvents;
import com.galsalix.webServices.OperationResult;
import com.galsalix.webServices.RechargeManagerSoap11Binding;
import com.galsalix.webServices.TariffPlans;

public class BaseFragment extends Fragment implements PermissionListener {
    protected ProgressDialog pd = null;
    protected FragmentCallback mCallback;
    protected Activity activity = null;
    protected Context context = null;

    /**
     * Wraps the message in a white font tag, sets it as the field's error and moves focus there.
     * The return value is always null.
     */
    public static Spanned showError(String msg, EditText editText) {
        editText.setError(Html.fromHtml("<font color='white'>" + msg + "</font>"));
        editText.requestFocus();
        return null;
    }

    protected static boolean validateMobile(EditText editText) {
        // Accepts exactly ten digits after trimming, and the first must be 7, 8 or 9: "9876543210"
        // passes, while "6876543210" and "987654321" fail.
        if (!editText.getText().toString().trim().matches("^([7-9]{1})([0-9]{9})$")) {
            showError("Please Enter Correct Mobile Number.", editText);
            return false;
        } else {
            return true;
        }
    }

    protected static boolean validateAmount(EditText editText, int minAmount) {
        // The empty check comes first so Integer.valueOf never sees ""; with minAmount 10, "5"
        // fails and "10" passes. Text that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        if (editText.getText().toString().trim().length() == 0 || Integer.valueOf(editText.getText().toString().trim()) < minAmount) {
            showError("Please Enter Amount." + "(Min. Rs." + minAmount + ")", editText);
            return false;
        } else {
            return true;
        }
    }

    private void pickContact() {
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 1011 marks the contact picker result.
        startActivityForResult(i, 1011);
    }

    /**
     * Needs the activity field, so it can only be called after onAttach.
     */
    protected final ArrayAdapter<String> createSpinnerAdapter(final String[] namesArray) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, namesArray) {
            @Override
            public final View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows are built with getView, so they use the same spinner_item layout
                // as the closed spinner.
                View view = super.getView(position, convertView, parent);
                TextView tv = ((TextView) view);
                // Position 0 gets colorPrimary and every other row gets text_color, so the first
                // entry looks different from the choices below it.
                if (position == 0)
                    tv.setTextColor(ActivityCompat.getColor(tv.getContext(), R.color.colorPrimary));
                else
                    tv.setTextColor(ActivityCompat.getColor(tv.getContext(), R.color.text_color));
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return dataAdapter;
    }

    public final void hideProgress() {
        // Only dismisses; pd is kept, so the next showProgress reuses the same dialog.
        if (pd != null) {
            pd.dismiss();
        }
    }

    public final void showProgress(String title, String message, boolean cancelable) {
        // Title, message, cancelability and drawable are applied only when the dialog is first
        // created. A later call shows the old dialog again with its first text, so showProcessing
        // after showProgress("A", "B", false) still reads "B".
        if (pd == null) {
            pd = ProgressDialog.show(activity, title, message, true);
            pd.setCancelable(cancelable);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(ActivityCompat.getDrawable(activity, R.drawable.progress_design));
        }
        if (!pd.isShowing())
            pd.show();
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            // Subclasses that override this, such as AccountFragment, replace the contact-picker
            // action with their own.
            pickContact();
        } else {
            try {
                DialogHelper.showDialog(getActivity(), "Permission", getString(R.string
                                        .permissions_request_granted), false,
                        new DialogInterface.OnClickListener() {
                            @SuppressWarnings("deprecation")
                            public final void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getActivity()
                                        .getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the touch was used for an icon action, and false otherwise or on any
     * error, so the caller can let the field handle the touch normally.
     */
    public final boolean onContactsTouch(View v, MotionEvent event, Fragment fragment) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; it is added when
                // missing so the width check below always has bounds to measure.
                if (((EditText) v).getCompoundDrawables()[2] == null) {
                    ((EditText) v).setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.choose_contacts), null);
                }
                ((EditText) v).setCursorVisible(true);
                // The touch counts as hitting the icon when its x position falls within the icon's
                // width of the field's right edge.
                if (event.getRawX() >= (((EditText) v).getRight() - ((EditText) v).getCompoundDrawables()[2].getBounds().width())) {
                    if (v.getId() == R.id.ed_rech_mobile) { // touching contacts icon
                        if (PermissionUtil.requestPermissions(this, getActivity().findViewById(R.id
                                        .top_view_main),
                                R.string.permission_rationale_contacts, new String[] { Manifest
                                        .permission.READ_CONTACTS}, false)) {
                            pickContact();
                        }
                        // The touch is consumed even when permission is still pending; the picker
                        // then opens only through onPermissionResult.
                        return true;
                    } else if (v.getId() == R.id.ed_rech_amount) { // touching plans icon
                        try {
                            // Operator, circle and number are read from the activity's views, so
                            // these ids must exist in the current layout or the cast fails and the
                            // inner catch returns false.
                            final String operator = ((Spinner)getActivity().findViewById(R.id.sp_rech_operator)).getSelectedItem().toString().trim();
                            final String circle = ((Spinner)getActivity().findViewById(R.id.sp_rech_circle)).getSelectedItem().toString().trim();
                            final String mobile = ((EditText)getActivity().findViewById(R.id.ed_rech_mobile)).getText().toString().trim();

                            // checking if we have a valid number already
                            if (!validateMobile((EditText)getActivity().findViewById(R.id.ed_rech_mobile))) {
                                ((EditText)v).setCursorVisible(false);
                                // An invalid number stops the plan lookup, hides the cursor and
                                // consumes the touch. The error itself is shown by validateMobile.
                                return true;
                            }

                            if (fragment instanceof RechargeFragment) {
                                if (operator != null && circle != null) {
                                    RechargeManagerSoap11Binding rechargeManager = new RechargeManagerSoap11Binding(activity, new IServiceEvents() {
                                        // Called by the service when the request begins, so the
                                        // progress dialog covers the network call.
                                        public final void Starting() {
                                            showProcessing();
                                        }

                                        public final void Completed(final OperationResult serviceOperationResult) {
                                            RechargeFragment rechargeFragment = (RechargeFragment)fragment;
                                            Object resultObj = serviceOperationResult.Result;
                                            // Only a TariffPlans result opens the plan screen. Any
                                            // other result just closes the progress dialog.
                                            if (resultObj instanceof TariffPlans) {
                                                TariffPlans tp = (TariffPlans)resultObj;
                                                Intent intent = new Intent(rechargeFragment.getActivity(), TariffPlansScreen.class);
                                                // The extras are read again from the fragment's own
                                                // spinners at completion time, not from the values
                                                // captured when the touch happened.
                                                intent.putExtra("operator", rechargeFragment.operatorSpinner.getSelectedItem().toString().trim());
                                                intent.putExtra("region", rechargeFragment.circleSpinner.getSelectedItem().toString().trim());
                                                Bundle b = new Bundle();
                                                b.putSerializable("tariffplans", tp);
                                                intent.putExtra("b_plans",b);
                                                // Started from the recharge fragment with code 1012,
                                                // so the chosen plan comes back to that fragment's
                                                // onActivityResult.
                                                rechargeFragment.startActivityForResult(intent, 1012);
                                            }
                                            // Runs for every completion, so the dialog shown by
                                            // Starting is closed whether or not plans came back.
                                            hideProgress();
                                        }
                                    });
                                    rechargeManager.getPlansAsync(operator, circle);
                                    // The touch is consumed as soon as the asynchronous request is
                                    // started.
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void showProcessing() {
        showProgress("", "Processing, please wait...", true);
    }

    public final void hideKeyboard() {
        // Does nothing when no view has focus, because there is then no window token to hide the
        // keyboard from.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These fields are what showProgress, createSpinnerAdapter and hideKeyboard rely on.
        this.activity = getActivity();
        // Also publishes the activity through a static field, and the latest attached fragment
        // overwrites it.
        AsusConstants.activity = activity;
        this.context = context;

        if (context instanceof FragmentCallback) {
            mCallback = (FragmentCallback) context;
        } else {
            // Fails at attach time so a host without the callback is found at once rather than at
            // first use.
            throw new RuntimeException(context.toString() + " must implement FragmentCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the callback is cleared; activity and context keep their references after detach.
        mCallback = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        AnalyticsTracker t = analyticsTrackers.getTracker(AnalyticsTrackers.Target.APP);
        if (t != null) {
            // "&cd" is the analytics screen-name parameter, so each fragment reports its fully
            // qualified class name, for example "unnamed.AccountFragment".
            t.set("&cd", this.getClass().getName());
            t.send(new AnalyticsHits.ScreenHit().build());
        }
    }
}
