/*
 * Shows the bulletins for today's date and opens one when it is tapped. Each resume calls
 * getBulletinData, which shows a blocking progress dialog, requests the bulletins for today's date
 * given as a Republic of China year, and on success parses the answer on the UI thread. The parsed
 * rows go into mArrayList, are sorted newest first, and then Bulletin_Guid is rebuilt in that same
 * order before a new adapter is installed. A tap uses the row position to pick a GUID from
 * Bulletin_Guid and starts BulletinContentActivity with it.
 */
package com.example.use.ntaichung.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.use.ntaichung.R;
import com.example.use.ntaichung.activity.BulletinContentActivity;
import com.example.use.ntaichung.adapter.BulletinListAdapter;
import com.example.use.ntaichung.database.ApiConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BulletinListFragment extends BasicFragment {

    private FragmentManager mFragmentManager;
    private FragmentTransaction ft;
    private BulletinListAdapter mListViewAdapter;
    /**
     * Rows shown by the adapter, each map holding BulletinBGuid, Title, UnitNameT and DateS.
     */
    private ArrayList<Map<String, ?>> mArrayList;
    private String TAG = "BulletinFragment";
    /**
     * Parallel to mArrayList: entry i is the BulletinBGuid of row i, which the click listener
     * relies on.
     */
    private ArrayList<String> Bulletin_Guid;

    public BulletinListFragment() {
        mArrayList = new ArrayList<Map<String, ?>>();
        Bulletin_Guid = new ArrayList<String>();
    }

    ListView BulletinList;

    /**
     * pos is the row index in the adapter, and it matches the index in Bulletin_Guid because both
     * lists are filled from the same sorted list. The request code 999 tags the result coming back
     * from the content screen.
     */
    public AdapterView.OnItemClickListener changepage = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {

            Intent i = new Intent(getContext(), BulletinContentActivity.class);
            Bundle data = new Bundle();
            data.putString("BulletinBGuid", Bulletin_Guid.get(pos));
            i.putExtras(data);
            startActivityForResult(i, 999);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bulletinlist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Found before super.onViewCreated, because that call runs the setup hooks.
        BulletinList = view.findViewById(R.id.bulletin_list);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initVar() {
        mFragmentManager = getFragmentManager();
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void viewControl() {
        Log.e(TAG, "viewControl");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches again on every resume, including the return from the content screen, so the list
        // always shows the latest answer.
        getBulletinData();
    }

    /**
     * 獲取公告
     */
    private void getBulletinData() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1; a single-digit month or day gets a leading
        // zero.
        String month = Integer.toString(c.get(Calendar.MONTH) + 1);
        if (month.length() == 1) {
            month = "0" + month;
        }
        String day = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1) {
            day = "0" + day;
        }

        // 民國年
        String TodayDate = Integer.toString(c.get(Calendar.YEAR) - 1911) + "/" + month + "/" + day;
        // Not cancelable, so the user waits for the answer; each callback dismisses it on the UI
        // thread.
        final ProgressDialog mLoginDialog = new ProgressDialog(getContext());
        mLoginDialog.setMessage(getContext().getResources().getText(R.string.please_wait));
        mLoginDialog.setIndeterminate(true);
        mLoginDialog.setCancelable(false); //讓progressdiliog不會輕易被取消
        mLoginDialog.show();
        /*******Connect to Give Notice*******/
        ApiConnection.Bulletin_get(TodayDate, new ApiConnection.OnConnectResultListener() {
            @Override
            public void onSuccess(final JSONObject response) {
                // A screen left before the answer has no activity to show it in.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginDialog.dismiss();
                        try {
                            Log.e(BulletinListFragment.class.getSimpleName(), response.toString());
                            // Expects Result.Data to be an array of objects with BulletinBGuid,
                            // Title, UnitNameT and DateS. They are read into a new list first, so
                            // a missing key, which throws, leaves the shown list and its GUIDs as
                            // they were.
                            ArrayList<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
                            for (int i = 0; i < response.getJSONObject("Result").getJSONArray("Data").length(); i++) {
                                /*******資料讀擷取處*******/
                                Map<String, String> itemHashMap = new HashMap<String, String>();
                                itemHashMap.put("BulletinBGuid", response.getJSONObject("Result").getJSONArray("Data").getJSONObject(i).getString("BulletinBGuid"));
                                //公告
                                itemHashMap.put("Title", response.getJSONObject("Result").getJSONArray("Data").getJSONObject(i).getString("Title")); //公告
                                itemHashMap.put("UnitNameT", response.getJSONObject("Result").getJSONArray("Data").getJSONObject(i).getString("UnitNameT")); //單位
                                itemHashMap.put("DateS", response.getJSONObject("Result").getJSONArray("Data").getJSONObject(i).getString("DateS")); //日期

                                list.add(itemHashMap);
                            }
                            // 重新載入時清除舊資料
                            mArrayList.clear();
                            Bulletin_Guid.clear();
                            mArrayList.addAll(list);

                            // Sorted by BulletinListComparator, newest DateS first, before the
                            // GUIDs are collected.
                            Collections.sort(mArrayList, new BulletinListComparator());
                            // Guid 順序需與排序後的列表一致
                            for (Map<String, ?> item : mArrayList) {
                                Bulletin_Guid.add(item.get("BulletinBGuid").toString());
                            }
                            // Each load replaces the old adapter with a new one over mArrayList
                            // and sets the click listener again.
                            mListViewAdapter = new BulletinListAdapter(getActivity(), mArrayList);
                            BulletinList.setOnItemClickListener(changepage);
                            BulletinList.setAdapter(mListViewAdapter);

                        } catch (Exception e) {
                            // Any parse failure is only logged; by this point the dialog is
                            // already dismissed and the previous rows stay on screen.
                            Log.d(TAG + "Error", "onSuccess: " + e.getMessage());
                        }

                    }
                });
            }

            //連接失敗
            @Override
            public void onFailure(final String title, final String message) {
                // Skips all UI work when the fragment is no longer attached to an activity.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginDialog.dismiss();
                        if (message != null) {
                            // The retry button has no listener, so it only closes the alert; the
                            // list is fetched again on the next resume.
                            new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message).setPositiveButton(R.string.retry, null).show();
                        }
                    }
                });
            }
        });
    }
}
