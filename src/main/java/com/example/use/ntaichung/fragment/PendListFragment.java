/*
 * Shows the signed-in account's cases in four tabs: all cases, awaiting receipt, in progress, and
 * closed or returned. RefreshPendList asks ApiConnection.CaseList for the account stored under
 * "ACCOUNTID", rebuilds the static lists from the reply on the UI thread, and points the shared
 * adapter at the list the CaseStatus label names. The tab buttons call changePendListTab, which
 * rewrites that label, recolors the buttons and swaps the adapter's list. A row click reads the
 * label again to choose which list to index, then opens CaseInFoActivity with that row's PCGuid
 * and No. The static methods rely on onViewCreated having stored the views, colors, context and
 * activity first.
 */
package com.example.use.ntaichung.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.use.ntaichung.R;
import com.example.use.ntaichung.activity.CaseInFoActivity;
import com.example.use.ntaichung.activity.MainActivity;
import com.example.use.ntaichung.adapter.CaseListItem;
import com.example.use.ntaichung.adapter.PendListAdapter;
import com.example.use.ntaichung.database.ApiConnection;
import com.example.use.ntaichung.database.DBHelper;
import com.example.use.ntaichung.database.Memory;
import com.example.use.ntaichung.share.DateControlTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views, colors, lists and the adapter are all static, so the public static methods can switch
 * tabs or reload from outside an instance, but they only work while the views from the last
 * onViewCreated exist.
 */
public class PendListFragment extends BasicFragment {
    private ListView mListView;
    private ArrayList<Map<String, ?>> mArrayList = new ArrayList<>();
    public static Button AllCase, WaitCase, WorkCase, OkCase;
    public static TextView CaseStatus;
    private String CaseType = "";
    /**
     * The "up" pair colors unselected tab buttons and the "down" pair colors the selected one; all
     * four values are read from resources in onViewCreated.
     */
    private static int pendlist_up_bg, pendlist_up_text, pendlist_down_bg, pendlist_down_text;
    private static Context context;
    private static Activity activity;
    public static PendListAdapter mListViewAdapter;
    /**
     * Every unique case from the server's "List"; WorkList receives exactly the same items in the
     * same order.
     */
    public static ArrayList<CaseListItem> AllList = new ArrayList<>();
    public static ArrayList<CaseListItem> WaitList = new ArrayList<>();
    public static ArrayList<CaseListItem> WorkList = new ArrayList<>();
    /**
     * Closed or returned cases from the server's "CloseList", deduplicated separately from the
     * other lists.
     */
    public static ArrayList<CaseListItem> CloseList = new ArrayList<>();
    /**
     * Subset of AllList whose ExpEndDate is now or already past, shown on the in-progress tab
     * while MainActivity.IsPendList is true.
     */
    public static ArrayList<CaseListItem> OverdueList = new ArrayList<>();
    /**
     * Case numbers already added during the current refresh, used to keep only the first row for
     * each No; cleared at the start of every refresh.
     */
    public static ArrayList<String> allNoList = new ArrayList<>();
    public static ArrayList<String> CloseNoList = new ArrayList<>();

    /**
     * Request code passed with every CaseInFoActivity launch from a row click.
     */
    public static final int OPENCASEINFO_STATUS = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pendlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mListView = view.findViewById(R.id.pend_list);
        AllCase = view.findViewById(R.id.btn_AllCase);
        WaitCase = view.findViewById(R.id.btn_WaitCase);
        WorkCase = view.findViewById(R.id.btn_WorkCase);
        OkCase = view.findViewById(R.id.btn_OkCase);
        CaseStatus =view.findViewById(R.id.CaseStatus);
        pendlist_up_bg = getResources().getColor(R.color.pendlist_up_bg);
        pendlist_up_text = getResources().getColor(R.color.pendlist_up_text);
        pendlist_down_bg = getResources().getColor(R.color.pendlist_down_bg);
        pendlist_down_text = getResources().getColor(R.color.pendlist_down_text);
        // context is stored unconditionally, while activity, which RefreshPendList needs for
        // runOnUiThread, is only stored while the fragment is attached.
        context = getActivity();
        if(isAdded()){
            activity = getActivity();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void viewControl() {

    }

    @Override
    protected void initVar() {
        // The label starts on the all-cases tab, so the first refresh shows AllList and row clicks
        // index AllList; the button colors are not changed here.
        CaseStatus.setText("全部案件");
        // One adapter is shared statically; changePendListTab and RefreshPendList only swap the
        // list it shows rather than creating a new adapter.
        mListViewAdapter = new PendListAdapter(getActivity());
        mListView.setAdapter(mListViewAdapter);
        RefreshPendList();
    }

    @Override
    protected void setListener() {
        AllCase.setOnClickListener(changedata);
        WaitCase.setOnClickListener(changedata);
        WorkCase.setOnClickListener(changedata);
        OkCase.setOnClickListener(changedata);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index is resolved against whichever list the current label names, e.g.
                // label "結案退回" gives 3 and row i reads CloseList.get(i); an unrecognised label
                // leaves -1, no case matches, and the click does nothing.
                int CaseSelect = -1;
                switch (CaseStatus.getText().toString()){
                    case "全部案件":
                        CaseSelect = 0;
                        break;
                    case "待承辦收件":
                        CaseSelect = 1;
                        break;
                    case "案件處理中":
                        CaseSelect = 2;
                        break;
                    case "結案退回":
                        CaseSelect = 3;
                        break;
                }
                // These initial objects are replaced in every matching case below and are never
                // sent on their own.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                switch (CaseSelect){
                    case 0:
                        intent = new Intent(getContext(), CaseInFoActivity.class);
                        bundle = new Bundle();
                        bundle.putString("PCGuid", AllList.get(i).getPcGuid());
                        bundle.putString("No", AllList.get(i).getNo());
                        bundle.putString("CASEINFO_MODE", "WORKLIST_MODE");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, OPENCASEINFO_STATUS);
                        break;
                    case 1:
                        intent = new Intent(getContext(), CaseInFoActivity.class);
                        bundle = new Bundle();
                        bundle.putString("PCGuid", WaitList.get(i).getPcGuid());
                        bundle.putString("No", WaitList.get(i).getNo());
                        bundle.putString("CASEINFO_MODE", "WORKLIST_MODE");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, OPENCASEINFO_STATUS);
                        break;
                    case 2:
                        intent = new Intent(getContext(), CaseInFoActivity.class);
                        bundle = new Bundle();
                        // With IsPendList set, the in-progress tab shows OverdueList after a
                        // refresh, so the click indexes that list to match the rows on screen.
                        if(MainActivity.IsPendList){
                            bundle.putString("PCGuid", OverdueList.get(i).getPcGuid());
                            bundle.putString("No", OverdueList.get(i).getNo());
                        }else{
                            bundle.putString("PCGuid", WorkList.get(i).getPcGuid());
                            bundle.putString("No", WorkList.get(i).getNo());
                        }
                        bundle.putString("CASEINFO_MODE", "WORKLIST_MODE");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, OPENCASEINFO_STATUS);
                        break;
                    case 3:
                        intent = new Intent(getContext(), CaseInFoActivity.class);
                        bundle = new Bundle();
                        bundle.putString("PCGuid",CloseList.get(i).getPcGuid());
                        bundle.putString("No",CloseList.get(i).getNo());
                        bundle.putString("CASEINFO_MODE", "WORKLIST_MODE");
                        intent.putExtras(bundle);
                        startActivityForResult(intent,OPENCASEINFO_STATUS);
                        break;
                }
            }
        });
    }

    /**
     * One listener serves all four tab buttons and dispatches on the clicked view's id to the
     * label text each tab stands for.
     */
    public View.OnClickListener changedata = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_AllCase:
                    changePendListTab("全部案件");
                    break;
                case R.id.btn_WaitCase:
                    changePendListTab("待承辦收件");
                    break;
                case R.id.btn_WorkCase:
                    changePendListTab("案件處理中");
                    break;
                case R.id.btn_OkCase:
                    changePendListTab("結案退回");
                    break;
            }
        }
    };

    /**
     * Rewrites the label, resets every button to the unselected colors, then highlights the chosen
     * one and swaps the adapter's list. A status outside the four labels still sets the label and
     * leaves all buttons unselected, while the adapter keeps its current list and is only
     * refreshed.
     */
    public static void changePendListTab(String status){
        CaseStatus.setText(status);
        reBgFonts();
        int CaseSelect = -1;
        switch (status){
            case "全部案件":
                CaseSelect = 0;
                break;
            case "待承辦收件":
                CaseSelect = 1;
                break;
            case "案件處理中":
                CaseSelect = 2;
                break;
            case "結案退回":
                CaseSelect = 3;
                break;
        }
        switch (CaseSelect){
            case 0:
                AllCase.setBackgroundColor(pendlist_down_bg);
                AllCase.setTextColor(pendlist_down_text);
                mListViewAdapter.ChangeList(AllList);
                break;
            case 1:
                WaitCase.setBackgroundColor(pendlist_down_bg);
                WaitCase.setTextColor(pendlist_down_text);
                mListViewAdapter.ChangeList(WaitList);
                break;
            case 2:
                WorkCase.setBackgroundColor(pendlist_down_bg);
                WorkCase.setTextColor(pendlist_down_text);
                mListViewAdapter.ChangeList(WorkList);
                // Choosing the in-progress tab clears IsPendList, so this tab, later refreshes and
                // row clicks all use WorkList instead of OverdueList.
                MainActivity.IsPendList = false;
                break;
            case 3:
                OkCase.setBackgroundColor(pendlist_down_bg);
                OkCase.setTextColor(pendlist_down_text);
                mListViewAdapter.ChangeList(CloseList);
                break;
        }
        // Runs on every path, including the unmatched one, so the list view redraws after any
        // ChangeList.
        mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Paints all four tab buttons in the unselected colors; changePendListTab then recolors only
     * the chosen one.
     */
    public static void reBgFonts(){
        AllCase.setBackgroundColor(pendlist_up_bg);
        AllCase.setTextColor(pendlist_up_text);
        WaitCase.setBackgroundColor(pendlist_up_bg);
        WaitCase.setTextColor(pendlist_up_text);
        WorkCase.setBackgroundColor(pendlist_up_bg);
        WorkCase.setTextColor(pendlist_up_text);
        OkCase.setBackgroundColor(pendlist_up_bg);
        OkCase.setTextColor(pendlist_up_text);
    }

    /**
     * Reloads every case list from the server and redisplays the active tab. It needs context and
     * activity from onViewCreated, and it blocks the screen with a non-cancelable dialog that each
     * callback dismisses.
     */
    public static void RefreshPendList(){
        Log.e(PendListFragment.class.getSimpleName(),"Account : "+ Memory.getString(context, "ACCOUNTID",null));
        Map<String, String> param = new HashMap<>();
        String apikey = "YOUR_API_KEY";
        param.put("API_KEY", apikey + DBHelper.getDateMD5());
        ProgressDialog mLoginDialog = new ProgressDialog(context);
        mLoginDialog.setMessage(context.getResources().getText(R.string.please_wait));
        mLoginDialog.setIndeterminate(true);
        mLoginDialog.setCancelable(false);
        mLoginDialog.show();
        // Both callbacks post their work to the UI thread through activity, because they dismiss
        // the dialog and touch the adapter and views.
        ApiConnection.CaseList(Memory.getString(context, "ACCOUNTID",null), new ApiConnection.OnConnectResultListener(){
            @Override
            public void onSuccess(final JSONObject response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginDialog.dismiss();
                        try {
                            // A reply without "Result" only closes the dialog, and every list
                            // keeps its previous contents.
                            if (response.has("Result")) {
                                JSONObject jsonObject = new JSONObject(response.get("Result").toString());
                                // A missing "List" or "CloseList" is treated as an empty array, so
                                // the matching lists end up empty after the clears below.
                                JSONArray jsonArray = new JSONArray(jsonObject.has("List") ? jsonObject.get("List").toString() : "[]");
                                JSONArray CloseListArray = new JSONArray(jsonObject.has("CloseList") ? jsonObject.get("CloseList").toString() : "[]");
                                // All lists, including the two number lists used for
                                // deduplication, are emptied before refilling, so duplicates are
                                // only detected within one reply.
                                AllList.clear();
                                WaitList.clear();
                                WorkList.clear();
                                CloseList.clear();
                                OverdueList.clear();
                                allNoList.clear();
                                CloseNoList.clear();
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // getString throws if any of these keys is missing. The outer
                                    // catch then ends the whole rebuild, leaving the lists holding
                                    // only the rows parsed so far.
                                    CaseListItem listItem = new CaseListItem(DateControlTool.nullToEmpty(object.getString("Date"))
                                            ,DateControlTool.nullToEmpty(object.getString("Address"))
                                            ,DateControlTool.nullToEmpty(object.getString("PlaceType"))
                                            ,DateControlTool.nullToEmpty(object.getString("AutoSubTypeSet"))
                                            ,DateControlTool.nullToEmpty(object.getString("CaseStatus"))
                                            ,DateControlTool.nullToEmpty(object.getString("PCGuid"))
                                            ,DateControlTool.nullToEmpty(object.getString("PetitionName"))
                                            ,DateControlTool.nullToEmpty(object.getString("ExpContractorName"))
                                            ,DateControlTool.nullToEmpty(object.getString("AllContractorGuid"))
                                            ,DateControlTool.nullToEmpty(object.getString("No"))
                                            ,DateControlTool.nullToEmpty(object.getString("ExpEndDate"))
                                    );
                                    listItem.setIsRead(DateControlTool.nullToEmpty(object.getString("IsRead")));
                                    // Only the first row for each No is kept; a second row with
                                    // the same No adds nothing to any list.
                                    if(!allNoList.contains(listItem.getNo())){
                                        // The comparison is case-insensitive, so "y" counts as
                                        // read, while "N" or an empty value puts the case on the
                                        // awaiting-receipt tab as well.
                                        if(!"Y".equals(listItem.getIsRead().toUpperCase())){
                                            WaitList.add(listItem);
                                        }
                                        WorkList.add(listItem);
                                        AllList.add(listItem);
                                        allNoList.add(listItem.getNo());
                                        try{
                                            // If convertCEDate or the Date construction throws on
                                            // an unusable ExpEndDate, the case simply stays out of
                                            // OverdueList and is still in AllList and WorkList.
                                            Date nowdate = new Date(DateControlTool.convertCEDate(listItem.getExpEndDate()));
                                            // compareTo returns 0 or more when the current time is
                                            // at or after the expiry, so a case expiring exactly
                                            // now already counts as overdue.
                                            if(new Date().compareTo(nowdate)>=0){
                                                OverdueList.add(listItem);
                                            }
                                        }catch (Exception e){
                                        }
                                    }
                                }
                                // Closed rows are deduplicated against CloseNoList only, so the
                                // same No can appear both here and in AllList.
                                for(int i=0;i<CloseListArray.length();i++){
                                    JSONObject object = CloseListArray.getJSONObject(i);
                                    CaseListItem listItem = new CaseListItem(DateControlTool.nullToEmpty(object.getString("Date"))
                                            ,DateControlTool.nullToEmpty(object.getString("Address"))
                                            ,DateControlTool.nullToEmpty(object.getString("PlaceType"))
                                            ,DateControlTool.nullToEmpty(object.getString("AutoSubTypeSet"))
                                            ,DateControlTool.nullToEmpty(object.getString("CaseStatus"))
                                            ,DateControlTool.nullToEmpty(object.getString("PCGuid"))
                                            ,DateControlTool.nullToEmpty(object.getString("PetitionName"))
                                            ,DateControlTool.nullToEmpty(object.getString("ExpContractorName"))
                                            ,DateControlTool.nullToEmpty(object.getString("AllContractorGuid"))
                                            ,DateControlTool.nullToEmpty(object.getString("No"))
                                            ,DateControlTool.nullToEmpty(object.getString("ExpEndDate"))
                                    );
                                    listItem.setIsRead(DateControlTool.nullToEmpty(object.getString("IsRead")));
                                    if(!CloseNoList.contains(listItem.getNo())){
                                        CloseList.add(listItem);
                                        CloseNoList.add(listItem.getNo());
                                    }
                                }
                                // The list shown is the one the label names, the same one a
                                // row click indexes; any other label shows AllList.
                                if("待承辦收件".equals(CaseStatus.getText().toString())){
                                    mListViewAdapter.ChangeList(WaitList);
                                }else if("案件處理中".equals(CaseStatus.getText().toString())){
                                    mListViewAdapter.ChangeList(MainActivity.IsPendList ? OverdueList : WorkList);
                                }else if("結案退回".equals(CaseStatus.getText().toString())){
                                    mListViewAdapter.ChangeList(CloseList);
                                }else{
                                    mListViewAdapter.ChangeList(AllList);
                                }
                                mListViewAdapter.notifyDataSetChanged();

                            }
                        } catch (Exception e) {
                            // A parse failure is only logged, and the user sees no message.
                            Log.e(PendListFragment.class.getSimpleName(),e.toString());
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String title, final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginDialog.dismiss();
                        // A null message closes the progress dialog without any alert. The retry
                        // button has no click handler, so pressing it only closes the alert and
                        // does not call RefreshPendList again.
                        if (message != null) {
                            new AlertDialog.Builder(context)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.retry, null)
                                    .show();
                        }
                    }
                });
            }
        });

    }

}
