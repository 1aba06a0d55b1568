/*
 * Lists the cases from a search result and shows details for a chosen case. onCreate takes a JSON
 * string from ExtendedDataHolder, and SearchData_get turns it into list rows. Tapping a row opens
 * CaseInFoActivity unless the case status is "已結案". For such a case the list is swapped for an
 * in-page detail panel, which getFinishCaseInfo and then GetCaseComplain fill in from two requests
 * made one after the other. The shared isFinish flag records which panel is showing, and both the
 * on-screen back button and the hardware back key read it to decide between returning to the list
 * and finishing.
 */
package com.example.use.ntaichung.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.use.ntaichung.ExtendedDataHolder;
import com.example.use.ntaichung.R;
import com.example.use.ntaichung.adapter.CaseListItem;
import com.example.use.ntaichung.adapter.PendListAdapter;
import com.example.use.ntaichung.constant.HListView;
import com.example.use.ntaichung.database.ApiConnection;
import com.example.use.ntaichung.database.Memory;
import com.example.use.ntaichung.fragment.PendListFragment;
import com.example.use.ntaichung.fragment.SearchFragment;
import com.example.use.ntaichung.share.DateControlTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListActivity extends BasicActivity {
    /**
     * Set to the current activity in onCreate so it can be reached statically; each new instance
     * overwrites it.
     */
    public static Activity instance;
    /**
     * searchlist and casefinish are the two panels of the layout; the item click and the back
     * handling keep exactly one of them visible.
     */
    View searchlist,casefinish;
    ImageView home, bulletin, pendlist, search;
    Button back;
    TextView txthome, txtSearch,
            casefinish_date,casefinish_no,casefinish_casetype,casefinish_address,casefinish_content,casefinish_answer
        ,   casefinish_Name;
    TextView finishlist_file;

    HListView finishlist_pic;

    ListView casesearch_list;
    LinearLayout casefinish_realAddressList;
    /**
     * True only while the casefinish detail panel is visible; the back button and onKeyDown both
     * read it and reset it.
     */
    public boolean isFinish = false;
    PendListAdapter pendListAdapter;
    @Override
    protected void ViewControl() {

    }


    /**
     * One listener shared by the four tab icons, the back button and the file link, dispatching on
     * the clicked view's id.
     */
    public View.OnClickListener changepage = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {

                // Each tab icon finishes this activity and then asks MainActivity for a page by
                // string index, "0" through "3".
                case R.id.imgHome:
                    finish();
                    MainActivity.ChangeViewPager("0");
                    break;
                case R.id.imgBulletin:
                    finish();
                    MainActivity.ChangeViewPager("1");
                    break;
                case R.id.imgPendList:
                    finish();
                    MainActivity.ChangeViewPager("2");
                    break;
                case R.id.imgSearch:
                    finish();
                    MainActivity.ChangeViewPager("3");
                    break;
                case R.id.back:

                    // With the detail panel open, back only swaps to the list and stays in this
                    // activity.
                    if(isFinish) {

                        searchlist.setVisibility(View.VISIBLE);
                        casefinish.setVisibility(View.GONE);
                        isFinish = false;
                    }else{

                        // From the list, back finishes with result code 999 and index "3", the
                        // same index the search tab passes to ChangeViewPager.
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        bundle.putString("index", "3");
                        intent.putExtras(bundle);
                        intent.setClass(getApplicationContext(), MainActivity.class);
                        SearchListActivity.this.setResult(999, intent);
                        finish();
                    }
                    break;
                case R.id.finishlist_file:

                    // Starts FileDownloadActivity with an empty bundle, so nothing about the shown
                    // case is passed along.
                    Intent i = new Intent(SearchListActivity.this, FileDownloadActivity.class);
                    i.putExtras(new Bundle());
                    startActivity(i);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so any view lookups made during the base class
        // setup can find these views.
        setContentView(R.layout.activity_searchlist);
        super.onCreate(savedInstanceState);

        instance  = this;
        ExtendedDataHolder extras = ExtendedDataHolder.getInstance();
        // Without search data in the holder the list is never filled and stays empty.
        if(extras.hasExtra(SearchFragment.SEARCH_DATA_STRING)){
            String s = (String) extras.getExtra(SearchFragment.SEARCH_DATA_STRING);
            SearchData_get(s);
        }

        // Colours the search tab as the selected one and the home tab as unselected.
        reImgFont();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode){

            // The hardware back key follows the same two-way rule as the back button; other keys
            // go to the base class.
            case KeyEvent.KEYCODE_BACK:

                if(isFinish) {

                    searchlist.setVisibility(View.VISIBLE);
                    casefinish.setVisibility(View.GONE);
                    isFinish = false;
                }else{
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putString("index", "3");
                    intent.putExtras(bundle);
                    intent.setClass(getApplicationContext(), MainActivity.class);
                    SearchListActivity.this.setResult(999, intent);
                    finish();
                }

                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }
    @Override
    protected void initFindViewById() {
        searchlist = findViewById(R.id.searchlist);
        casefinish = findViewById(R.id.casefinish);
        home = findViewById(R.id.imgHome);
        bulletin = findViewById(R.id.imgBulletin);
        pendlist = findViewById(R.id.imgPendList);
        search = findViewById(R.id.imgSearch);
        back  = findViewById(R.id.back);
        txthome = findViewById(R.id.txtHome);
        txtSearch = findViewById(R.id.txtSearch);

        casefinish_date = findViewById(R.id.casefinish_date);
        casefinish_no = findViewById(R.id.casefinish_no);
        casefinish_casetype = findViewById(R.id.casefinish_casetype);
        casefinish_address = findViewById(R.id.casefinish_address);
        casefinish_content = findViewById(R.id.casefinish_content);
        casefinish_Name = findViewById(R.id.casefinish_Name);
        casefinish_answer = findViewById(R.id.casefinish_answer);

        casesearch_list = findViewById(R.id.casesearch_list);

        casefinish_realAddressList = findViewById(R.id.casefinish_realAddressList);
        finishlist_pic = findViewById(R.id.finishlist_pic);
        finishlist_file = findViewById(R.id.finishlist_file);
    }

    /**
     * The adapter is built and attached here and later filled by SearchData_get, which replaces
     * its whole list.
     */
    @Override
    protected void initVar() {
        pendListAdapter = new PendListAdapter(this);
        casesearch_list.setAdapter(pendListAdapter);
    }

    @Override
    protected void setListener() {

        home.setOnClickListener(changepage);
        bulletin.setOnClickListener(changepage);
        pendlist.setOnClickListener(changepage);
        search.setOnClickListener(changepage);
        back.setOnClickListener(changepage);
        finishlist_file.setOnClickListener(changepage);

        casesearch_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The status is compared with a literal, so a null status takes the else branch
                // instead of throwing.
                if ("已結案".equals(pendListAdapter.getItem(position).getCaseStatus())) {
                    isFinish = true;
                    // The panel is switched before the request returns, so it shows the previous
                    // case's text until the new response overwrites it.
                    searchlist.setVisibility(View.GONE);
                    casefinish.setVisibility(View.VISIBLE);
                    getFinishCaseInfo(pendListAdapter.getItem(position).getPcGuid());
                } else {

                    Intent intent = new Intent();
                    intent.setClass(SearchListActivity.this, CaseInFoActivity.class);
                    Bundle extras = new Bundle();

                    // CaseInFoActivity receives the case guid, case number and a mode flag marking
                    // that it was opened from the search list.
                    extras.putString("PCGuid", pendListAdapter.getItem(position).getPcGuid());
                    extras.putString("No", pendListAdapter.getItem(position).getNo());

                    extras.putString("CASEINFO_MODE", "SEARCHLIST_MODE");

                    intent.putExtras(extras);
                    startActivityForResult(intent, PendListFragment.OPENCASEINFO_STATUS);
                }
            }
        });
    }

    /**
     * Any missing key makes getString throw, and the empty catch then abandons the whole parse;
     * the adapter stays unchanged because ChangeList runs only after the loop finishes.
     */
    private void SearchData_get(String jsonText) {

        // case numbers already listed, to skip duplicates
        ArrayList<String> listedNumbers = new ArrayList<>();
        // Only the first entry for each case number is kept; for entries numbered A1, A1, B2 the
        // list gets two rows, A1 and B2.
        try {
            JSONArray reader = new JSONArray(jsonText);
            JSONObject finalObject;
            ArrayList<CaseListItem> FLlist = new ArrayList<CaseListItem>();

            for(int i = 0 ; i < reader.length() ; ++i){
                finalObject = reader.getJSONObject(i);
                if(!listedNumbers.contains(finalObject.getString("No"))){

                    // The three nulls and the final null fill CaseListItem fields for which the
                    // search response supplies no value.
                    FLlist.add(
                                new CaseListItem(
                                        DateControlTool.nullToEmpty(finalObject.getString("CreateDate")),
                                        DateControlTool.nullToEmpty(finalObject.getString("PetitionAddress")),
                                        DateControlTool.nullToEmpty(finalObject.getString("AreaZone")),
                                        DateControlTool.nullToEmpty(finalObject.getString("AutoSubType")),
                                        DateControlTool.nullToEmpty(finalObject.getString("CaseType")),
                                        DateControlTool.nullToEmpty(finalObject.getString("PetitionCaseGuid")),
                                        null,
                                        null,
                                        null,
                                        DateControlTool.nullToEmpty(finalObject.getString("No"))
                                        , null
                                )
                    );
                    // Each loop step scans listedNumbers with contains, so removing duplicates
                    // takes time quadratic in the array length.
                    listedNumbers.add(finalObject.getString("No"));
                }

            }
            // The list is replaced in one step and the view is told to redraw afterward.
            pendListAdapter.ChangeList(FLlist);
            pendListAdapter.notifyDataSetChanged();
        }catch (Exception e){
        }
    }
    private void reImgFont(){
        txthome.setTextColor(getResources().getColor(R.color.gray));
        txtSearch.setTextColor(getResources().getColor(R.color.colorTabString));

        home.setImageResource(R.drawable.home);
        search.setImageResource(R.drawable.search2);
    }

    /**
     * A non-cancelable dialog blocks input while GetCaseInfo runs with the stored account id, or
     * null if none is stored. Both callbacks dismiss the dialog and then call GetCaseComplain, so
     * the second request starts only after the first one ends, and only one dialog is shown at a
     * time.
     */
    private void getFinishCaseInfo(final String PCGid){

        final ProgressDialog mLoginDialog = new ProgressDialog(this);
        mLoginDialog.setMessage(getResources().getText(R.string.please_wait));
        mLoginDialog.setIndeterminate(true);
        mLoginDialog.setCancelable(false);
        mLoginDialog.show();
        ApiConnection.GetCaseInfo(PCGid, Memory.getString(SearchListActivity.this, "ACCOUNTID", null), new ApiConnection.OnConnectResultListener(){
            @Override
            public void onSuccess(final JSONObject response) {
                // The result handling runs inside runOnUiThread because it dismisses the dialog
                // and changes views.
                SearchListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mLoginDialog.dismiss();
                        try {
                            // A response without Result changes no views, leaving the panel with
                            // whatever it showed before.
                            if(response.has("Result")){
                                JSONObject res = new JSONObject(response.get("Result").toString());
                                // Address holds a JSON array whose items are themselves JSON
                                // object strings, and their Address values are joined with line
                                // breaks. For example, items with addresses X and Y give "X\n" +
                                // "Y\n", which becomes "X\nY" once the final break is cut off.
                                JSONArray addresses = new JSONArray(res.getString ("Address"));
                                String addressFinal = "";
                                for(int i = 0; i < addresses.length() ; ++i)
                                    addressFinal += new JSONObject(addresses.getString(i)).getString("Address") + "\n";
                                // drop the trailing line break
                                if (addressFinal.length() > 0)
                                    addressFinal = addressFinal.substring(0, addressFinal.length() - 1);

                                casefinish_date.setText(DateControlTool.nullToEmpty(res.getString("SDate")));
                                casefinish_no.setText(DateControlTool.nullToEmpty(res.getString("No")));
                                // The case-type view is filled from the CaseStatus field.
                                casefinish_casetype.setText(DateControlTool.nullToEmpty(res.getString("CaseStatus")));
                                casefinish_address.setText(DateControlTool.nullToEmpty(addressFinal));
                                casefinish_content.setText(DateControlTool.nullToEmpty(res.getString("Content")));
                                casefinish_answer.setText(DateControlTool.nullToEmpty(res.getString("ReplyContent")));


                                // Rows left from a previously shown case are cleared before the
                                // Place entries are added, so they do not pile up.
                                casefinish_realAddressList.removeAllViews();
                                // Each Place entry becomes one wrap-content TextView of size 15
                                // with extra line spacing of 5.3, added in array order.
                                final JSONArray array = new JSONArray(res.getString("Place"));
                                for (int i = 0; i < array.length(); i++)
                                {
                                    final TextView mTextView = new TextView(SearchListActivity.this);
                                    LinearLayout.LayoutParams richContentLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    mTextView.setLayoutParams(richContentLP);
                                    mTextView.setTextSize(15);
                                    mTextView.setTextColor(Color.parseColor("#333333"));
                                    mTextView.setText(DateControlTool.nullToEmpty(array.getJSONObject(i).getString("Address")));
                                    mTextView.setLineSpacing(5.3f,1);
                                    casefinish_realAddressList.addView(mTextView);
                                }

                            }

                        }catch (Exception e){
                        }
                        // This call comes after the try/catch, so the complainant request runs
                        // even when parsing the case info failed.
                        GetCaseComplain(PCGid);
                    }
                });
            }

            @Override
            public void onFailure(String errorTitle, String errorMessage) {
                SearchListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mLoginDialog.dismiss();
                        GetCaseComplain(PCGid);
                    }
                });
            }
        });
    }
    /**
     * Fills only the complainant name on the detail panel; on failure the dialog is dismissed and
     * the name view keeps its previous text.
     */
    private void GetCaseComplain(String pcGuid){

        final ProgressDialog mLoginDialog = new ProgressDialog(this);
        mLoginDialog.setMessage(getResources().getText(R.string.please_wait));
        mLoginDialog.setIndeterminate(true);
        mLoginDialog.setCancelable(false);
        mLoginDialog.show();
        ApiConnection.GetCaseComplain( pcGuid, new ApiConnection.OnConnectResultListener(){
            @Override
            public void onSuccess(final JSONObject response) {
                SearchListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mLoginDialog.dismiss();
                        try {
                            // The name is set only when the response has a Result object with a
                            // Name field; otherwise the exception is swallowed and the view is
                            // unchanged.
                            if(response.has("Result")){
                                JSONObject res = new JSONObject(response.get("Result").toString());

                                casefinish_Name.setText(DateControlTool.nullToEmpty(res.getString("Name")));

                            }

                        }catch (Exception e){
                        }

                    }
                });
            }

            @Override
            public void onFailure(String errorTitle, String errorMessage) {
                SearchListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        mLoginDialog.dismiss();
                    }
                });
            }
        });
    }
}
