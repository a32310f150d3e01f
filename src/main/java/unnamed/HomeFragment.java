/*
 * Home screen that offers five recharge kinds and a list of recent recharges. Each button or its
 * label, and each history row, becomes a selection passed to mCallback. A button passes a plain
 * number from 1 to 5. A row passes a Bundle that holds its history model and the matching screen
 * number. The history list is rebuilt from AppPrefs in onStart, and again whenever the
 * history-refresh local broadcast arrives while the receiver is registered (from onResume to
 * onDestroy). A down arrow tells the user there are more rows than fit on screen.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appnit.go2pay.zen.R;
import com.galsalix.model.RechHistoryModel;

import java.util.ArrayList;
import java.util.HashMap;


public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private ImageButton prepaidButton = null;
    private ImageButton postpaidButton = null;
    private TextView prepaidLabel = null;
    private TextView postpaidLabel = null;
    private ImageButton dthButton = null;
    private TextView dthLabel = null;
    private ListView historyList = null;
    private ImageButton preDataButton = null;
    private ImageButton postDataButton = null;
    private TextView preDataLabel = null;
    private TextView postDataLabel = null;
    private ImageView arrowDown = null;
    private LinearLayout topView;

    public BroadcastReceiver historyRefreshReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only the history-refresh action triggers a reload. Any exception thrown by the
            // reload is printed and dropped.
            if(intent != null && intent.getAction().equalsIgnoreCase("com.appnit.oem.asus.history_ref"))
            try {
                refreshHistory();
            }
            catch(Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Does nothing when no callback is attached, so selections made at that point are lost.
     */
    private void dispatchSelection(Object o) {
        if(mCallback != null)
            mCallback.notifyListener(o);
    }

    /**
     * Reads the saved history map. With at least one entry, it shows the recent heading and the
     * arrow and installs a new adapter over the map's values, in whatever order the HashMap yields
     * them. With no entries, it hides those views and leaves the current adapter in place. The
     * view lookups are guarded because a broadcast can call this after the view is gone.
     */
    public final void refreshHistory() {
        try {
            HashMap<String, RechHistoryModel> history = AppPrefs.getRechHistory(activity);
            if(history != null && history.size()>0) {
                if(getView() != null && getView().findViewById(R.id.tv_recent)!=null) {
                    getView().findViewById(R.id.tv_recent).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.ib_arrow_down).setVisibility(View.VISIBLE);
                }

                RechHistoryAdapter adapter = new RechHistoryAdapter(activity, new ArrayList<>(history.values()));
                historyList.setAdapter(adapter);
            }
            else {
                if(getView() != null && getView().findViewById(R.id.tv_recent)!=null) {
                    getView().findViewById(R.id.tv_recent).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.ib_arrow_down).setVisibility(View.INVISIBLE);
                }
            }
        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // A button and its label map to the same number: prepaid 1, postpaid 2, DTH 3, prepaid
        // data 4, postpaid data 5. These are the same screen numbers that onItemClick puts in its
        // Bundle.
        if(view == prepaidButton || view == prepaidLabel)
            dispatchSelection(1);
        else if(view == postpaidButton || view == postpaidLabel)
            dispatchSelection(2);
        else if(view == dthButton || view == dthLabel)
            dispatchSelection(3);
        else if(view == preDataButton || view == preDataLabel)
            dispatchSelection(4);
        else if(view == postDataButton || view == postDataLabel)
            dispatchSelection(5);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view   =   layoutInflater.inflate(R.layout.frag_home_screen, viewGroup, false);
        prepaidButton   =   (ImageButton)view.findViewById(R.id.bt_home_prepaid);
        postpaidButton = (ImageButton) view.findViewById(R.id.bt_home_postpaid);
        dthButton = (ImageButton) view.findViewById(R.id.bt_home_dth);
        preDataButton = (ImageButton) view.findViewById(R.id.bt_home_data_pre);
        postDataButton = (ImageButton) view.findViewById(R.id.bt_home_data_post);
        prepaidLabel = (TextView) view.findViewById(R.id.tv_home_prepaid);
        postpaidLabel = (TextView) view.findViewById(R.id.tv_home_postpaid);
        dthLabel = (TextView) view.findViewById(R.id.tv_home_dth);
        preDataLabel = (TextView) view.findViewById(R.id.tv_home_data_pre);
        postDataLabel = (TextView) view.findViewById(R.id.tv_home_data_post);
        arrowDown = (ImageView) view.findViewById(R.id.ib_arrow_down);
        historyList = (ListView) view.findViewById(R.id.lv_rech_his);
        topView = (LinearLayout) view.findViewById(R.id.top_view_home_sceen);
        prepaidButton.setOnClickListener(this);
        postpaidButton.setOnClickListener(this);
        dthButton.setOnClickListener(this);
        preDataButton.setOnClickListener(this);
        postDataButton.setOnClickListener(this);
        prepaidLabel.setOnClickListener(this);
        postpaidLabel.setOnClickListener(this);
        dthLabel.setOnClickListener(this);
        preDataLabel.setOnClickListener(this);
        postDataLabel.setOnClickListener(this);

        historyList.setOnItemClickListener(this);

        historyList.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // For example, 4 visible of 10 shows the arrow, and 10 of 10 hides it.
                if (visibleItemCount < totalItemCount)
                    arrowDown.setVisibility(View.VISIBLE);
                else
                    arrowDown.setVisibility(View.INVISIBLE);
            }

            // After scrolling settles, the arrow is hidden only when the last row is the last
            // visible position and its bottom lies inside the list. For example, with 10 rows,
            // last visible position 9 and a child bottom of 480 in a list 500 high, the arrow is
            // hidden. A bottom of 520 keeps it visible.
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                try {
                    if (view.getLastVisiblePosition() != view.getAdapter().getCount() - 1 ||
                            view.getChildAt(view.getChildCount() - 1).getBottom() > view.getHeight())
                        arrowDown.setVisibility(View.VISIBLE);
                    else
                        arrowDown.setVisibility(View.INVISIBLE);
                }
                catch(Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        hideKeyboard();

        return view;
    }

    @Override
    public void onDestroy() {
        // The receiver stays registered from onResume until here, so refreshes are also handled
        // while the fragment is paused or stopped.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(historyRefreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row's model comes from the adapter that refreshHistory last installed.
        RechHistoryModel recentModel = (RechHistoryModel) parent.getAdapter().getItem(position);

        String rechargeType = recentModel.getRech_type();


        Bundle bundle = new Bundle();

        bundle.putSerializable("history_model",recentModel);


        // The type is matched ignoring case; for example, "postpaid-datacard" gives screen 5. An
        // unknown type puts no "screen" key in the Bundle, so the listener receives only the
        // model.
        if(rechargeType.equalsIgnoreCase("Prepaid-Mobile")) {
            bundle.putInt("screen",1);
        }else if(rechargeType.equalsIgnoreCase("Postpaid-Mobile")) {
            bundle.putInt("screen",2);
        }else if(rechargeType.equalsIgnoreCase("DTH")) {
            bundle.putInt("screen",3);
        }else if(rechargeType.equalsIgnoreCase("Datacard")) {
            bundle.putInt("screen",4);
        }else if(rechargeType.equalsIgnoreCase("Postpaid-Datacard")) {
            bundle.putInt("screen",5);
        }

        dispatchSelection(bundle);



    }

    @Override
    public void onResume() {

        // With no network, a long white-on-primary snackbar warns the user, but the receiver is
        // still registered and the screen stays usable.
        if(!AppUtils.isNetworkAvailable(activity)) {

            Snackbar snackbar = Snackbar.make(topView, R.string.no_internet, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

        LocalBroadcastManager.getInstance(activity).registerReceiver(historyRefreshReceiver, new IntentFilter("com.appnit.oem.asus.history_ref"));


        super.onResume();
    }

    @Override
    public void onStart() {
         super.onStart();
        // Reloads on every start so the list includes recharges saved while the fragment was off
        // screen.
        try { refreshHistory(); }catch(Exception e) { e.printStackTrace(); }
    }

}
