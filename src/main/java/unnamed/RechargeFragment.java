/*
 * Builds one recharge or bill-payment form whose spinner lists, number hint and visible rows
 * depend on the screen type given to newInstance. onCreateView wires the listeners and fills the
 * spinners, and it can prefill the form from a history record in the arguments; onStart then shows
 * or hides the operator, circle and DTH rows. On the DTH screen the selected operator position
 * drives three parallel switches: the hint in updateHint, the length cap in limitDthNumberLength
 * and the minimum length and message in validateInput. Pressing pay validates the fields, packs
 * them into a Bundle and either starts the payment activity or hands the Bundle to UpdateActivity
 * and signals 101 when the user is not logged in.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appnit.go2pay.zen.R;
import com.galsalix.go2pay.WebViewPayPlutus;
import com.galsalix.model.RechHistoryModel;
import com.galsalix.utils.AsusConstants;

import java.util.ArrayList;

/**
 * Acts as its own listener for clicks, touches, item clicks and DTH operator selections, so each
 * callback tells views apart by identity or by screenType.
 */
public final class RechargeFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private AutoCompleteTextView mobileEdit;
    private EditText amountEdit;
    public Spinner operatorSpinner;
    public Spinner circleSpinner;
    private Spinner dthOperatorSpinner;
    private Button payButton;
    private ImageView typeIcon;
    private TextView typeLabel;
    private Button cancelButton;
    private GridView amountGrid;
    /**
     * Stays -1 until onCreateView reads it from the arguments; every branch below tests for the
     * values 1 to 5.
     */
    private int screenType = -1;
    private LinearLayout screenLayout;
    /**
     * -1 means no DTH operator selection has been handled yet. The first selection event therefore
     * keeps the number field's text, such as a number prefilled from history, and each later
     * change clears it.
     */
    private int lastSelectedPosition = -1;
    private View amountDivider;
    private RelativeLayout circleLayout;
    private RelativeLayout dthLayout;
    private RelativeLayout operatorLayout;

    /**
     * @param screenType 1 -> Prepaid 2 -> Postpaid 3 -> Dth 4 -> Prepaid Data card 5 -> Postpaid Data card
     * @return Fragment object
     */
    public static RechargeFragment newInstance(Bundle rechargeData, int... screenType) {
        // Only screenType[0] is stored, so at least one value must be passed and any extra values
        // are ignored.
        Bundle args = new Bundle();
        args.putInt("screen_type", screenType[0]);
        args.putBundle("data", rechargeData);
        RechargeFragment frag = new RechargeFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * The hint is set on the TextInputLayout two parents above the number field, so the layout
     * must keep that nesting or the cast fails.
     */
    private void updateHint(int position) {
        // Positions are DTH operator spinner positions and match those in limitDthNumberLength
        // and validateInput. Position 0 and unlisted positions leave the current hint as it is.
        if (position == 1 || position == 6) {
            ((TextInputLayout) mobileEdit.getParent().getParent()).setHint("Customer ID");
        } else if (position == 2 || position == 4) {
            ((TextInputLayout) mobileEdit.getParent().getParent()).setHint("Smart Card Number");
        } else if (position == 3) {
            ((TextInputLayout) mobileEdit.getParent().getParent()).setHint("Viewing Card Number");
        } else if (position == 5) {
            ((TextInputLayout) mobileEdit.getParent().getParent()).setHint("Subscriber ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View frag = inflater.inflate(R.layout.frag_recharge_screen, container, false);

        mobileEdit = (AutoCompleteTextView) frag.findViewById(R.id.ed_rech_mobile);
        amountEdit = (EditText) frag.findViewById(R.id.ed_rech_amount);
        operatorSpinner = (Spinner) frag.findViewById(R.id.sp_rech_operator);
        dthOperatorSpinner = (Spinner) frag.findViewById(R.id.sp_rech_dth_operator);
        circleSpinner = (Spinner) frag.findViewById(R.id.sp_rech_circle);
        payButton = (Button) frag.findViewById(R.id.bt_rech_pay);
        cancelButton = (Button) frag.findViewById(R.id.bt_rech_cancel);
        typeIcon = (ImageView) frag.findViewById(R.id.iv_rech_type);
        typeLabel = (TextView) frag.findViewById(R.id.tv_rech_type);
        amountGrid = (GridView) frag.findViewById(R.id.gv_rech_amount);
        screenLayout = (LinearLayout) frag.findViewById(R.id.lay_rech_screen);
        circleLayout = (RelativeLayout) frag.findViewById(R.id.lay_rech_circle);
        dthLayout = (RelativeLayout) frag.findViewById(R.id.lay_rech_dth_opreator);
        operatorLayout = (RelativeLayout) frag.findViewById(R.id.lay_rech_opreator);
        amountDivider = frag.findViewById(R.id.view_rech_amount);


        // Read before any of the branches below, which all depend on it.
        screenType = getArguments().getInt("screen_type");

        payButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        mobileEdit.setOnTouchListener(this);
        mobileEdit.setOnItemClickListener(this);
        amountEdit.setOnTouchListener(this);
        amountGrid.setOnItemClickListener(this);

        // The DTH row starts hidden on every screen; onStart swaps the rows for screen type 3.
        dthLayout.setVisibility(View.GONE);
        operatorLayout.setVisibility(View.VISIBLE);
        // Only the DTH screen listens for selections, so the other screens never change the hint
        // or length cap.
        if (screenType == 3)
            dthOperatorSpinner.setOnItemSelectedListener(this);

        if (screenType == 1) {
            typeIcon.setImageResource(R.drawable.pre_postpaid_icon_homescreen);
            typeLabel.setText("Prepaid".toUpperCase());
            circleSpinner.setAdapter(createSpinnerAdapter(AsusConstants.circles));
            operatorSpinner.setAdapter(createSpinnerAdapter(AsusConstants.operators));
            // Prepaid, DTH and prepaid data card screens record a recharge type in static state,
            // while the two postpaid screens record a pay type instead.
            AsusConstants.setRechargeType(AsusConstants.RechargeType.MOBILE);
        } else if (screenType == 2) {
            typeIcon.setImageResource(R.drawable.pre_postpaid_icon_homescreen);
            typeLabel.setText("Postpaid".toUpperCase());
            circleSpinner.setAdapter(createSpinnerAdapter(AsusConstants.circles));
            // Postpaid uses the short operator list, whereas prepaid uses the full one.
            operatorSpinner.setAdapter(createSpinnerAdapter(AsusConstants.shortOperators));
            AsusConstants.setPayType(AsusConstants.PayType.MOBILE);

        } else if (screenType == 3) {
            typeIcon.setImageResource(R.drawable.d2h_icon_homepage);
            typeLabel.setText("DTH".toUpperCase());

            ((TextInputLayout) mobileEdit.getParent().getParent()).setHint("Customer ID");
            dthOperatorSpinner.setAdapter(createSpinnerAdapter(AsusConstants.dthOperators));
            AsusConstants.setRechargeType(AsusConstants.RechargeType.DTH);
        } else if (screenType == 4) {
            typeIcon.setImageResource(R.drawable.datacard_home_screen);
            typeLabel.setText("Prepaid Data Card".toUpperCase());

            ((TextInputLayout) mobileEdit.getParent().getParent()).setHint("Data Card Number");
            circleSpinner.setAdapter(createSpinnerAdapter(AsusConstants.circles));
            operatorSpinner.setAdapter(createSpinnerAdapter(AsusConstants.datacardOperators));
            AsusConstants.setRechargeType(AsusConstants.RechargeType.DATACARD);
        } else if (screenType == 5) {
            typeIcon.setImageResource(R.drawable.datacard_home_screen);
            typeLabel.setText("Postpaid Data Card".toUpperCase());

            ((TextInputLayout) mobileEdit.getParent().getParent()).setHint("Data Card Number");
            operatorSpinner.setAdapter(createSpinnerAdapter(AsusConstants.datacardOperators));
            circleSpinner.setAdapter(createSpinnerAdapter(AsusConstants.circles));
            AsusConstants.setPayType(AsusConstants.PayType.DATACARD);
        }

        final FragmentActivity activity = getActivity();

        amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, Done or Next hides the keyboard and moves focus to the pay button, and
                // returning true consumes the action. Any other action returns false and keeps its
                // default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)) {

                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    payButton.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // Only the two mobile screens attach the watcher that works with the circle and operator
        // spinners as the number is typed.
        if (screenType == 1 || screenType == 2) {
            mobileEdit.addTextChangedListener(new MobileTextWatcher(this, circleSpinner, operatorSpinner, mobileEdit));
        }

        // The data Bundle is optional; without a history record the amount grid and screenLayout
        // are left as the layout defines them.
        Bundle data = getArguments().getBundle("data");
        if (data != null) {
            try {
                RechHistoryModel model = (RechHistoryModel) data.getSerializable("history_model");
                if (model != null) {
                    String mobile = model.getMobile();
                    String amt = model.getAmount() == null ? "" : model.getAmount();

                    // The record type is matched without regard to case, e.g. "dth" takes this
                    // branch, and "Datacard" and "Postpaid-Datacard" share the next one.
                    if (model.getRech_type().equalsIgnoreCase("DTH")) {
                        ArrayAdapter<String> adapter = (ArrayAdapter<String>) dthOperatorSpinner.getAdapter();
                        int position = adapter.getPosition(model.getOperator());
                        dthOperatorSpinner.setSelection(position);
                        // The hint and length cap are applied here straight away, so they already
                        // match the restored operator when the number text is set below.
                        updateHint(position);
                        limitDthNumberLength();
                    } else if (model.getRech_type().equalsIgnoreCase("Datacard") || model.getRech_type().equalsIgnoreCase("Postpaid-Datacard")) {
                        ArrayAdapter<String> operatorAdapter = (ArrayAdapter<String>) operatorSpinner.getAdapter();
                        operatorSpinner.setSelection(operatorAdapter.getPosition(model.getOperator()));

                        ArrayAdapter<String> circleAdapter = (ArrayAdapter<String>) circleSpinner.getAdapter();
                        circleSpinner.setSelection(circleAdapter.getPosition(model.getCircle()));
                    }

                    // The cursor is placed at the end of each restored value.
                    mobileEdit.setText(mobile);
                    mobileEdit.setSelection(mobileEdit.getText().toString().length());

                    amountEdit.setText(amt);
                    amountEdit.setSelection(amountEdit.getText().length());
                    amountEdit.requestFocus();

                    // The grid gets its own ArrayList built from the record's amount list.
                    AmountAdapter adapter = new AmountAdapter(this.activity, new ArrayList<String>(model.getAmountList()));
                    amountGrid.setAdapter(adapter);

                    // The amount panel is made visible only when a history record was restored.
                    screenLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return frag;
    }

    /**
     * Forwards a result code to mCallback when one is set; this class sends 101 when a login is
     * needed and 0 on cancel.
     */
    private void notifyListener(Object dataToReturn) {
        if(mCallback != null){
            mCallback.notifyListener(dataToReturn);
        }
    }

    /*
     * Limits the number field to the length used by the selected DTH operator
     */
    private void limitDthNumberLength() {
        if (dthOperatorSpinner != null) {
            final int spinnerPosition = dthOperatorSpinner.getSelectedItemPosition();
            // Worked example: position 3 gives 11, so the filter blocks a 12th character. Position
            // 0 and any position above 6 keep the default of 12.
            int characterLength = 12;
            if (spinnerPosition == 1) {
                characterLength = 10;
            } else if (spinnerPosition == 2) {
                characterLength = 12;
            } else if (spinnerPosition == 3) {
                characterLength = 11;
            } else if (spinnerPosition == 4) {
                characterLength = 11;
            } else if (spinnerPosition == 5) {
                characterLength = 10;
            } else if (spinnerPosition == 6) {
                characterLength = 10;
            }

            // Replaces every filter on the number field with this single length filter.
            mobileEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(characterLength)});
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Handles a contact result. When the Uri resolves to exactly one number, that number
            // fills the field; several numbers are offered in a popup list; and null or no numbers
            // leave the field unchanged.
            case 1011: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    FragmentActivity activity = getActivity();
                    ArrayList<String> phones = ContactNameResolver.getPhoneNumbers(uri, activity);

                    if (phones != null && !phones.isEmpty() && phones.size() == 1) {
                        String myNumber = phones.get(0);
                        // A single number that is null or blank only shows a toast.
                        if (myNumber == null || myNumber.trim().isEmpty()) {
                            Toast.makeText(activity, "A Valid Mobile Number Not Found..", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            mobileEdit.setText(myNumber);
                            mobileEdit.setSelection(mobileEdit.getText().toString().length());
                        }

                    } else if (phones != null && !phones.isEmpty()) {
                        Context context = mobileEdit.getContext();
                        String[] phonesStr = new String[phones.size()];
                        phones.toArray(phonesStr);
                        // The popup is also kept in the static DialogHelper.popupWindow.
                        PopupWindow popupWindow = DialogHelper.popupWindow = new PopupWindow(context);
                        ListView listView = new ListView(context);
                        listView.setCacheColorHint(Color.TRANSPARENT);
                        listView.setVerticalScrollBarEnabled(false);
                        listView.setBackgroundColor(Color.WHITE);
                        listView.setAdapter(new StringArrayAdapter(context, phonesStr));

                        popupWindow.setFocusable(true);
                        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                        popupWindow.setContentView(listView);
                        // It drops down below the number field, shifted 5 pixels to the left.
                        popupWindow.showAsDropDown(mobileEdit, -5, 0);
                        ((ListView) popupWindow.getContentView()).setOnItemClickListener(
                                new ContactItemClickListener(activity, mobileEdit)
                        );
                    }
                }
                break;
            }
            case 1012:
                // Fills the amount from a non-blank "price" extra; a missing or blank price leaves
                // the amount as it is.
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    String price = extras.getString("price");
                    if (price != null && !(price.trim().length() == 0)) {
                        amountEdit.setText(price);
                        amountEdit.setSelection(amountEdit.getText().length());
                        amountEdit.requestFocus();
                    }
                }
                break;
        }
    }

    /*
     * Checks number, operator, circle and amount for the current screen type
     */
    private boolean validateInput() {
        // For DTH, position 0 opens the spinner and fails. Each other position sets the minimum
        // length and message, and the amount must be at least 5.
        if (screenType == 3) {
            int minLength = 12;
            String errorMsg = "Please Enter Valid Subs. ID..";
            if (dthOperatorSpinner != null) {
                int position = dthOperatorSpinner.getSelectedItemPosition();
                if (position == 0) {
                    dthOperatorSpinner.performClick();
                    Toast.makeText(getContext(), "Please select dth operator type first.", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (position == 1) {
                    minLength = 10;
                    errorMsg = "Please enter a valid 10 digit customer ID.";
                } else if (position == 2) {
                    minLength = 12;
                    errorMsg = "Smart card number is 12 digits long.";
                } else if (position == 3) {
                    minLength = 11;
                    errorMsg = "Your viewing card (VC) number is 11 digits long.";
                } else if (position == 4) {
                    minLength = 11;
                    errorMsg = "Smart card number is 11 digits long.";
                } else if (position == 5) {
                    minLength = 10;
                    errorMsg = "Subscriber ID is 10 digits long.";
                } else if (position == 6) {
                    // Worked example: position 6 needs at least 6 characters, and the length
                    // filter caps it at 10, so 6 to 10 characters pass.
                    minLength = 6;
                    errorMsg = "Please Enter Valid Subs. ID..";
                }
            }
            // This checks only the minimum. The filter from limitDthNumberLength caps the maximum,
            // so position 2 needs exactly 12 characters.
            if (mobileEdit.getText().toString().trim().length() < minLength) {
                showError(errorMsg, mobileEdit);
                return false;
            }
            return validateAmount(amountEdit, 5);
        }

        // The checks run in a fixed order (number, operator, circle, then amount), and the first
        // failure stops the rest. An empty spinner choice also opens that spinner for the user.
        if (screenType == 1 || screenType == 2 || screenType == 4 || screenType == 5) {
            // prepaid screens accept a lower minimum amount than postpaid ones
            int minAmount = (screenType == 1 || screenType == 4) ? 5 : 100;
            if (!validateMobile(mobileEdit)) {
                return false;
            }
            if (operatorSpinner.getSelectedItemPosition() == 0) {
                operatorSpinner.performClick();
                Toast.makeText(getContext(), "Please select operator type first.", Toast.LENGTH_LONG).show();
                return false;
            }
            if (circleSpinner.getSelectedItemPosition() == 0) {
                circleSpinner.performClick();
                Toast.makeText(getContext(), "Please select circle type first.", Toast.LENGTH_LONG).show();
                return false;
            }
            // Worked example: on a postpaid screen an amount of 50 is checked against 100, while
            // on a prepaid screen it is checked against 5.
            return validateAmount(amountEdit, minAmount);
        }

        // Screen types other than 1 to 5 pass without any checks.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {

            // The network check comes before validation; on failure a white-text snackbar is
            // anchored to the activity's top_view_rech view and nothing else happens.
            if (!AppUtils.isNetworkAvailable(activity)) {
                Snackbar snackbar = Snackbar
                        .make(activity.findViewById(R.id.top_view_rech), R.string.network_msg, Snackbar.LENGTH_LONG);
                final TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
                return;
            }

            boolean isOk = validateInput();
            if (isOk) {
                final Bundle data = new Bundle();

                data.putString("amount", amountEdit.getText().toString().trim());
                if (screenType == 3) {
                    data.putString("operator", dthOperatorSpinner.getSelectedItem().toString().trim());
                } else {
                    data.putString("operator", operatorSpinner.getSelectedItem().toString().trim());
                }
                // On the DTH screen the circle spinner never gets an adapter, so it has no
                // selected item and the region is sent as "X".
                data.putString("region", circleSpinner.getSelectedItem() == null ? "X" : circleSpinner.getSelectedItem().toString().trim());
                data.putString("number", mobileEdit.getText().toString().trim());
                data.putString("name", "AsusRecharge");
                // Both are put again below, after the login check.
                data.putString("email", UpdateActivity.mEmail);
                data.putString("user_mobile", UpdateActivity.mMobile);

                RechargePreferences preferences = new RechargePreferences(activity);
                boolean isOkToPay = false;

                // A logged-in user has the static email and mobile refreshed from preferences
                // before they are used for payment.
                if (preferences.isLoggedIn()) {
                    isOkToPay = true;
                    UpdateActivity.mEmail = preferences.getEmail();
                    UpdateActivity.mMobile = preferences.getMobile();
                } else {
                    isOkToPay = false;
                    UpdateActivity.savedBundle = data;
                    notifyListener(101);
                }


                // Payment starts only when the user is logged in and both static values are
                // non-null; the values are then written into the Bundle again.
                if (isOkToPay && UpdateActivity.mEmail != null && UpdateActivity.mMobile != null) {
                    data.putString("email", UpdateActivity.mEmail);
                    data.putString("user_mobile", UpdateActivity.mMobile);
                    Intent intent = new Intent(activity.getApplicationContext(), WebViewPayPlutus.class);
                    intent.putExtra("data", data);
                    // The payment activity is started through the activity with request code 1001,
                    // so its result goes to the activity's onActivityResult and not to this
                    // fragment's handler.
                    activity.startActivityForResult(intent, 1001);
                }
            }
        } else if (v == cancelButton) {

            notifyListener(0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The number and amount fields both route their touches to the base class's contact-touch
        // handling.
        return super.onContactsTouch(v, event, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid adapter's items must be Strings, because the clicked item is cast and copied
        // into the amount field.
        String amt = (String) parent.getAdapter().getItem(position);

        amountEdit.setText(amt);
        amountEdit.setSelection(amountEdit.getText().length());
        amountEdit.requestFocus();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the DTH operator spinner registers for selections, so position is a DTH operator
        // position.
        updateHint(position);
        limitDthNumberLength();

        if (lastSelectedPosition != -1) {
            mobileEdit.setText("");
            lastSelectedPosition = position;
        }

        lastSelectedPosition = position;

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start. Postpaid, DTH and data card screens remove the fields'
        // compound drawables, and only the prepaid screen keeps them.
        if (screenType == 2) {
            amountEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (screenType == 3) {
            // The DTH screen hides both circle and operator rows and shows the DTH operator row
            // instead.
            circleSpinner.setVisibility(View.GONE);
            circleLayout.setVisibility(View.GONE);
            operatorLayout.setVisibility(View.GONE);
            dthLayout.setVisibility(View.VISIBLE);

            amountEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mobileEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            // The cap is reapplied on each start so it follows the currently selected DTH
            // operator.
            limitDthNumberLength();
        } else if (screenType == 4) {
            amountEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mobileEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (screenType == 5) {
            amountEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mobileEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
