/*
 * Home tab that shows counts of upcoming and expired cases, has two images that switch to the
 * pending-case tab, and pops up the bulletin returned by getEmcBulletin. onViewCreated stores the
 * two count views, the context and the activity in static fields, then lets the base class run
 * setListener and viewControl. viewControl calls the static Homeget, which reads the saved account
 * ID, requests the home counts and writes them into those static views. Each resume also fetches
 * the bulletin unless its popup is still showing, and showBulletinDialog shows it as a full-screen
 * popup over a dimmed window until it is closed.
 */
package com.example.use.ntaichung.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.use.ntaichung.R;
import com.example.use.ntaichung.activity.FileDownloadActivity;
import com.example.use.ntaichung.activity.MainActivity;
import com.example.use.ntaichung.database.ApiConnection;
import com.example.use.ntaichung.database.Config;
import com.example.use.ntaichung.database.DBHelper;
import com.example.use.ntaichung.database.Memory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BasicFragment {

    /**
     * Static so that the static Homeget can write to them; they point at the views from this
     * fragment's most recently created view.
     */
    private static TextView Upcoming;
    private static TextView Expired;
    private ImageView Pend;
    private ImageView NoPend;
    private static String TAG = "HomeFragment";
    /**
     * Set in onViewCreated before super is called, because Homeget needs them and viewControl runs
     * inside that super call.
     */
    private static Context context;
    private static Activity activity;
    private JSONObject result;
    private View view;
    private PopupWindow infoWindow;

    //region Listener
    public View.OnClickListener changepage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both images open tab 2 of MainActivity and select the pending tab by its label. The
            // second flag and MainActivity.IsPendList differ between the two images, and only
            // ImgNoPend switches the pending list's adapter to PendListFragment.OverdueList.
            switch (v.getId()) {
                case R.id.ImgPend: //待辦案件有跳轉
                    MainActivity.changeMainTab(2, false);
                    PendListFragment.changePendListTab("案件處理中");
                    MainActivity.IsPendList =false;
                    break;
                case R.id.ImgNoPend: //無待辦案件
                    MainActivity.changeMainTab(2, true);
                    PendListFragment.changePendListTab("案件處理中");
                    PendListFragment.mListViewAdapter.ChangeList(PendListFragment.OverdueList);
                    MainActivity.IsPendList =true;
                    break;
            }
        }
    };
    //endregion

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "");

        //進入其他畫面
        Pend = view.findViewById(R.id.ImgPend);
        NoPend = view.findViewById(R.id.ImgNoPend);
        //待辦案件
        Upcoming = view.findViewById(R.id.txt_Upcoming);
        //逾期案件
        Expired = view.findViewById(R.id.txt_Expired);
        context = getContext();
        // getActivity returns null when the fragment is not added, and in that case activity keeps
        // its earlier value.
        if (isAdded()) {
            activity = getActivity();
        }
        // Must come after the assignments above: super runs viewControl, which calls Homeget,
        // which reads context, activity, Upcoming and Expired.
        super.onViewCreated(view, savedInstanceState);
    }



    @Override
    protected void initVar() {
        Log.e(TAG, "");
    }

    @Override
    protected void setListener() {
        Pend.setOnClickListener(changepage);
        NoPend.setOnClickListener(changepage);
    }

    @Override
    protected void viewControl() {
        Homeget();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While an earlier bulletin popup is still open, no new fetch is made, so a second popup
        // does not replace the one being read.
        if (infoWindow != null && infoWindow.isShowing()) {
            return;
        }
        getEmcBulletin();
    }


    private void getEmcBulletin() {
        ApiConnection.getEmcBulletin(new ApiConnection.OnConnectResultListener() {
            @Override
            public void onSuccess(final JSONObject response) {
                Log.w(TAG, response.toString());
                // A screen left before the answer has no activity to show it in.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBulletinDialog(response);
                    }
                });
            }

            @Override
            public void onFailure(final String title, final String message) {
                // Failures are only logged and nothing is shown to the user.
                if (message != null) {
                    Log.e(TAG, "getEmcBulletin()" + message);
                }
            }
        });
    }

    private void showBulletinDialog(JSONObject obj) {
        String title = "";
        String subtitle = "";
        String content = "";
        String date = "";
        String DataGuid = "";

        View customView = View.inflate(getContext(), R.layout.dialog_bulletin, null);
        // A popup of an earlier resume's answer gives way to this one.
        if (infoWindow != null) infoWindow.dismiss();
        infoWindow = new PopupWindow(customView);
        infoWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        infoWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        View v = getActivity().findViewById(R.id.popup_show_as_view); // 這裡可以放跟popupwindow同一包裡的任意一個view就好
        // Full-screen popup anchored below popup_show_as_view with no offset.
        infoWindow.showAsDropDown(v, 0, 0);

        // Keys are read in order, and the first missing one throws, leaving that field and every
        // later field as "". For example, a Data without DateS still shows the GUID and unit name,
        // but the date, title and content stay empty.
        try {
            DataGuid = obj.getJSONObject("Result").getJSONObject("Data").getString("BulletinBGuid");
            title = obj.getJSONObject("Result").getJSONObject("Data").getString("UnitNameT");
            date = obj.getJSONObject("Result").getJSONObject("Data").getString("DateS");
            subtitle = obj.getJSONObject("Result").getJSONObject("Data").getString("Title");

            content = obj.getJSONObject("Result").getJSONObject("Detail").getString("Content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView bulletindata_title = customView.findViewById(R.id.bulletindata_title);
        TextView bulletindata_date = customView.findViewById(R.id.bulletindata_date);
        TextView bulletindata_subtitle = customView.findViewById(R.id.bulletindata_subtitle);
        TextView bulletindata_content = customView.findViewById(R.id.bulletindata_content);

        bulletindata_title.setText(title);
        bulletindata_date.setText(date);
        bulletindata_subtitle.setText(subtitle);
        // Content is parsed as HTML and shown as styled text.
        bulletindata_content.setText(Html.fromHtml(content));

        Button closeBtn = customView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoWindow.dismiss();
                // Restores full opacity and removes the dim that was added when the popup opened.
                setWindowAlpha(getActivity().getWindow(), 1f);
            }
        });


        // Copied to a local that is never reassigned so the click listener can capture it;
        // DataGuid itself is reassigned above.
        String finalDataGuid = DataGuid;
        Button downloadBtn = customView.findViewById(R.id.downloadBtn);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent g = new Intent(getContext(), FileDownloadActivity.class);
                Bundle data = new Bundle();
                data.putString("BulletinBGuid", finalDataGuid);
                g.putExtras(data);
                startActivity(g);

            }
        });

        // Dims the window behind the popup; closeBtn undoes this.
        setWindowAlpha(getActivity().getWindow(), 0.5f);
    }

    //背景變灰
    private void setWindowAlpha(Window window, float alpha) {
        // Only an alpha of exactly 1 counts as undimmed, and any other value adds FLAG_DIM_BEHIND.
        // The change takes effect when setAttributes writes params back to the window.
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        if (alpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
    }

    //抓ACID
    public static void Homeget() {
        // The account ID saved under PREFERENCES_ACCOUNTID, or null if none was saved; it is
        // passed to getNewHome unchanged.
        final String account = Memory.getString(context, Config.PREFERENCES_ACCOUNTID, null);
        Map<String, String> map = new HashMap<>();
        map.put("API_KEY", "YOUR_API_KEY" + DBHelper.getDateMD5());
        Log.e(HomeFragment.class.getSimpleName(), "Account : " + account);
        // Uses the static context, so onViewCreated must already have run.
        final ProgressDialog mLoginDialog = new ProgressDialog(context);
        mLoginDialog.setMessage(context.getResources().getText(R.string.please_wait));
        mLoginDialog.setIndeterminate(true);
        mLoginDialog.setCancelable(false); //讓progressdiliog不會輕易被取消
        mLoginDialog.show();

        ApiConnection.getNewHome(account,new ApiConnection.OnConnectResultListener() {
            /**
             * 連接成功
             * @param response  JSONObject
             */
            @Override
            public void onSuccess(final JSONObject response) {
                // Runs on the stored activity, and the results land in the static Upcoming and
                // Expired views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginDialog.dismiss();
                        try {
                            // If Result or Upcoming is missing, this log line throws first, and
                            // the outer catch leaves both counts unchanged.
                            Log.e(HomeFragment.class.getSimpleName(),response.getJSONObject("Result").getString("Upcoming"));

                            try{
                                // When Upcoming is present but Expired is missing, only the first
                                // count is updated.
                                Upcoming.setText(response.getJSONObject("Result").getString("Upcoming"));
                                Expired.setText(response.getJSONObject("Result").getString("Expired"));
                            } catch (Exception e) {
                                Log.e(TAG + "Error", "onSuccess: " + e.getMessage());
                            }

                        } catch (Exception e) {
                            Log.e(TAG + "Error", "onSuccess: " + e.getMessage());
                        }
                    }
                });
            }

            // 連接失敗
            @Override
            public void onFailure(final String title, final String message) {
                // A failure only closes the progress dialog; no message is shown, and both counts
                // keep their old text.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginDialog.dismiss();
                    }
                });
            }
        });
    }
}
