/*
 * Builds the case search screen: two date fields shown as ROC (Republic of China) dates, three
 * option spinners filled from the server, a case number box and a search button. initVar asks the
 * server for the spinner options and fills each spinner on the UI thread. It also seeds the dates
 * with the two weeks ending today. setListener lets each date be changed through a picker seeded
 * from the text on screen, and sends the chosen filters to the search service. A non-empty result
 * array reaches SearchListActivity through ExtendedDataHolder under SEARCH_DATA_STRING rather than
 * through the intent; an empty one shows a toast.
 */
package com.example.use.ntaichung.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.use.ntaichung.ExtendedDataHolder;
import com.example.use.ntaichung.R;
import com.example.use.ntaichung.activity.SearchListActivity;
import com.example.use.ntaichung.adapter.SearchOptionItem;
import com.example.use.ntaichung.adapter.SearchOptionSpinnerItemAdapter;
import com.example.use.ntaichung.database.ApiConnection;
import com.example.use.ntaichung.database.Memory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends BasicFragment {
    /**
     * Key under which the raw result array text is put in ExtendedDataHolder before
     * SearchListActivity starts; whatever reads it must use the same key.
     */
    public static final String SEARCH_DATA_STRING = "SEARCH_DATA_DATA";
    private TextView search_sel_startDate;      //查詢起始日期
    private TextView search_sel_endDate;        //查詢截止日期
    private Spinner search_sel_autoCaseType;    //案件型態
    private Spinner search_sel_area;            //轄區
    private Spinner search_sel_caseStatus;      //案件狀態
    private EditText search_sel_no;             //案件編號
    private Button search_sel;                  //查詢按鈕
    /**
     * Gregorian year, zero-based Calendar month and day; initVar and the start picker reuse them
     * as scratch values, and choosing a date in the picker updates only the text, so they need not
     * match what is on screen.
     */
    private int startYear, startMonth, startDay;
    /**
     * Same layout for the end date; only the end date click writes them, just before opening its
     * picker.
     */
    private int endYear, endMonth, endDay;
    /**
     * Each adapter stays null until its part of the options answer is parsed; the search sends an
     * empty value for a null adapter.
     */
    private SearchOptionSpinnerItemAdapter autoCaseTypeAdapter;
    private SearchOptionSpinnerItemAdapter areaAdapter;
    private SearchOptionSpinnerItemAdapter caseStatusAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before calling the base class, so anything it triggers finds these
        // fields set; initVar and setListener both dereference them.
        search_sel_startDate = view.findViewById(R.id.search_sel_startDate);
        search_sel_endDate = view.findViewById(R.id.search_sel_endDate);
        search_sel_autoCaseType = view.findViewById(R.id.search_sel_autoCaseType);
        search_sel_area = view.findViewById(R.id.search_sel_area);
        search_sel_caseStatus = view.findViewById(R.id.search_sel_caseStatus);
        search_sel_no = view.findViewById(R.id.search_sel_no);
        search_sel = view.findViewById(R.id.search_sel);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initVar() {
        // Options are requested for the unit guid saved under MAINUNITGUID. The answer arrives
        // later through the listener, and the date defaults below are set at once without waiting
        // for it.
        ApiConnection.GetSearchOption(Memory.getString(getContext(), "MAINUNITGUID", null), new ApiConnection.OnConnectResultListener() {
            @Override
            public void onSuccess(final JSONObject response) {
                Log.e(SearchFragment.class.getSimpleName(), response.toString());
                // A screen left before the answer has no activity to show it in.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Result is read again from its string form; a missing CaseStatus,
                            // Area, SubTypeSet or SubTypePersonSet key becomes an empty array, so
                            // that spinner shows only the blank entry. A missing Result or a bad
                            // entry jumps to the catch and keeps the spinners filled so far: if
                            // Area fails, case status is filled but area and type keep no adapter.
                            JSONObject resultObj = new JSONObject(response.get("Result").toString());
                            JSONArray caseStatusArr = new JSONArray(resultObj.has("CaseStatus") ? resultObj.get("CaseStatus").toString() : "[]");
                            JSONArray areaArr = new JSONArray(resultObj.has("Area") ? resultObj.get("Area").toString() : "[]");
                            JSONArray subTypeArr = new JSONArray(resultObj.has("SubTypeSet") ? resultObj.get("SubTypeSet").toString() : "[]");
                            JSONArray subTypePersonArr = new JSONArray(resultObj.has("SubTypePersonSet") ? resultObj.getString("SubTypePersonSet") : "[]");
                            List<SearchOptionItem> caseStatusList = new ArrayList<SearchOptionItem>();
                            JSONObject jObj = null;
                            // Position 0 of each list is a blank item, so the default selection
                            // sends no filter.
                            caseStatusList.add(new SearchOptionItem("", "", ""));
                            for (int i = 0; i < caseStatusArr.length(); i++) {
                                jObj = caseStatusArr.getJSONObject(i);
                                caseStatusList.add(new SearchOptionItem("", jObj.getString("Name"), jObj.getString("ParameterGuid")));
                            }
                            caseStatusAdapter = new SearchOptionSpinnerItemAdapter(getActivity(), caseStatusList);
                            search_sel_caseStatus.setAdapter(caseStatusAdapter);
                            List<SearchOptionItem> areaList = new ArrayList<SearchOptionItem>();
                            areaList.add(new SearchOptionItem("", "", ""));
                            for (int i = 0; i < areaArr.length(); i++) {
                                jObj = areaArr.getJSONObject(i);
                                // Area entries get an empty guid; the search sends the area name
                                // instead.
                                areaList.add(new SearchOptionItem("", jObj.getString("Name"), ""));
                            }
                            areaAdapter = new SearchOptionSpinnerItemAdapter(getActivity(), areaList);
                            search_sel_area.setAdapter(areaAdapter);
                            List<SearchOptionItem> subTypeList = new ArrayList<SearchOptionItem>();
                            List<SearchOptionItem> subTypePersonList = new ArrayList<SearchOptionItem>();
                            List<SearchOptionItem> removeList = new ArrayList<SearchOptionItem>();
                            subTypeList.add(new SearchOptionItem("", "", ""));
                            for (int i = 0; i < subTypeArr.length(); i++) {
                                jObj = subTypeArr.getJSONObject(i);
                                subTypeList.add(new SearchOptionItem(jObj.has("MainName") ? jObj.getString("MainName") : "", jObj.getString("Name"), jObj.getString("AutoSubTypeGuid")));
                            }
                            for (int i = 0; i < subTypePersonArr.length(); i++) {
                                jObj = subTypePersonArr.getJSONObject(i);
                                subTypePersonList.add(new SearchOptionItem(jObj.has("MainName") ? jObj.getString("MainName") : "", jObj.getString("Name"), jObj.getString("AutoSubTypeGuid")));
                            }
                            // Person subtypes are appended after the regular ones, skipping any
                            // whose guid already appears among them, the blank item's empty guid
                            // included. Example: SubTypeSet guids A, B and SubTypePersonSet guids
                            // B, C give blank, A, B, C.
                            for (int i = 0; i < subTypeList.size(); i++) {
                                for (SearchOptionItem item : subTypePersonList) {
                                    if (subTypeList.get(i).getGuid().equals(item.getGuid())) {
                                        removeList.add(item);
                                    }
                                }
                            }
                            subTypePersonList.removeAll(removeList);
                            subTypeList.addAll(subTypePersonList);
                            autoCaseTypeAdapter = new SearchOptionSpinnerItemAdapter(getActivity(), subTypeList);
                            search_sel_autoCaseType.setAdapter(autoCaseTypeAdapter);
                        } catch (Exception ex) {
                            Log.e(SearchFragment.class.getSimpleName(), ex.toString());
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorTitle, String errorMessage) {
                // Only logged: the spinners keep no adapter, and the search then sends empty
                // values for them.
                Log.e(SearchFragment.class.getSimpleName(), errorMessage);
            }
        });

        // End date is today. The start date is 14 days back, with Calendar carrying across month
        // and year, so January 5 gives December 22 of the year before; the start fields end up
        // holding that start date.
        Calendar calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        search_sel_endDate.setText(setDateFormat(startYear, startMonth, startDay));    //設定結束日期(現在日期)

        calendar.add(Calendar.DAY_OF_MONTH, -14);
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        search_sel_startDate.setText(setDateFormat(startYear, startMonth, startDay));    //設定起始日期(預設現在日期往前推2周)
    }

    @Override
    protected void setListener() {
        search_sel_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown ROC text is parsed back to seed the picker: "113/01/05" gives 2024,
                // month 0, day 5. The picked date is written back to the text only.
                String[] startDate = search_sel_startDate.getText().toString().split("/");
                startYear = Integer.valueOf(startDate[0]) + 1911;
                startMonth = Integer.valueOf(startDate[1]) - 1;
                startDay = Integer.valueOf(startDate[2]);
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        search_sel_startDate.setText(setDateFormat(y, m, d));
                    }
                }, startYear, startMonth, startDay).show();
            }
        });

        search_sel_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] endDate = search_sel_endDate.getText().toString().split("/");
                // Same parsing as the start date, into the end fields.
                endYear = Integer.valueOf(endDate[0]) + 1911;
                endMonth = Integer.valueOf(endDate[1]) - 1;
                endDay = Integer.valueOf(endDate[2]);
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        search_sel_endDate.setText(setDateFormat(y, m, d));
                    }
                }, endYear, endMonth, endDay).show();
            }
        });

        search_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so it stays until a callback dismisses it; both
                // callbacks do so only while the fragment still has an activity.
                final ProgressDialog mLoginDialog = new ProgressDialog(getContext());
                mLoginDialog.setMessage(getContext().getResources().getText(R.string.please_wait));
                mLoginDialog.setIndeterminate(true);
                mLoginDialog.setCancelable(false);
                mLoginDialog.show();
                // Dates are sent in the ROC text form shown on screen. Type and status send guids,
                // area sends its name. Position 0, or a spinner whose options have not arrived,
                // sends an empty value.
                ApiConnection.SearchCase(search_sel_startDate.getText().toString(), search_sel_endDate.getText().toString(), autoCaseTypeAdapter == null ? "" : autoCaseTypeAdapter.getItem(search_sel_autoCaseType.getSelectedItemPosition()).getGuid(),
                        caseStatusAdapter == null ? "" : caseStatusAdapter.getItem(search_sel_caseStatus.getSelectedItemPosition()).getGuid(), search_sel_no.getText().toString(), areaAdapter == null ? "" : areaAdapter.getItem(search_sel_area.getSelectedItemPosition()).getName(), Memory.getString(getContext(), "ACCOUNTID", null), new ApiConnection.OnConnectResultListener() {
                            @Override
                            public void onSuccess(final JSONObject response) {
                                Log.e(SearchFragment.class.getSimpleName(), response.toString());
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoginDialog.dismiss();
                                        try {
                                            // Result must be JSON array text. An empty array shows
                                            // a no-results toast; otherwise the text is put in
                                            // ExtendedDataHolder and SearchListActivity starts.
                                            // Without a Result key, nothing happens after the
                                            // dismiss.
                                            if (response.has("Result")) {
                                                if (new JSONArray(response.get("Result").toString()).length() == 0) {
                                                    Toast.makeText(getActivity(), "查無結果。", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Intent intent = new Intent(getActivity(), SearchListActivity.class);
                                                    ExtendedDataHolder.getInstance().putExtra(SEARCH_DATA_STRING, response.get("Result").toString());
                                                    startActivity(intent);
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.e(SearchFragment.class.getSimpleName(), e.getMessage());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String errorTitle, String errorMessage) {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoginDialog.dismiss();
                                    }
                                });
                            }
                        });
            }
        });
    }

    @Override
    protected void viewControl() {

    }

    /**
     * Turns a Gregorian date with a zero-based month into ROC text, year minus 1911. Month and day
     * are padded to two digits but the year is not: (2024, 0, 5) gives "113/01/05", and (2010, 11,
     * 31) gives "99/12/31".
     */
    private String setDateFormat(int y, int m, int d) {
        String month = String.valueOf(m + 1);
        String day = String.valueOf(d);

        if (month.length() == 1) {
            month = "0" + month;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }

        return String.valueOf(y - 1911) + "/" + month + "/" + day;
    }
}
