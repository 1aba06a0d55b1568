/*
 * Shows one service case in three flipped tabs (case details, complainant, handling work) plus a
 * memo panel, loads it from the server and lets a handling user receive, return or close the case.
 * onCreate reads PCGuid, No and the mode from the intent, then CaseInfoData_get fills the tabs,
 * the address list, the memos, the reply templates and the stored photos. Saving runs as a chain:
 * searchCase re-checks the case status, uploadCaseFile sends new photos one at a time under one
 * shared uuid, and uploadCase then posts the handling record. The mode string decides how leaving
 * the screen reports back: either setResult with a tab index, or closing SearchListActivity and
 * switching MainActivity's pager.
 */
package com.example.use.ntaichung.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.example.use.ntaichung.R;
import com.example.use.ntaichung.adapter.AnsTemplateAdapter;
import com.example.use.ntaichung.adapter.CaseMemoListAdapter;
import com.example.use.ntaichung.adapter.CaseMemoListItem;
import com.example.use.ntaichung.adapter.CaseWorkAddressAdapter;
import com.example.use.ntaichung.adapter.CaseWorkAddressItem;
import com.example.use.ntaichung.adapter.PicListAdapter;
import com.example.use.ntaichung.adapter.PicListItem;
import com.example.use.ntaichung.constant.HListView;
import com.example.use.ntaichung.constant.routerConstant;
import com.example.use.ntaichung.database.ApiConnection;
import com.example.use.ntaichung.database.Memory;
import com.example.use.ntaichung.fragment.HomeFragment;
import com.example.use.ntaichung.fragment.PendListFragment;
import com.example.use.ntaichung.share.DateControlTool;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseInFoActivity extends BasicActivity {

    // 頁面模式
    public static final int CASEINFO_MODE_CODE = 995;
    public static final String CASEINFO_MODE_STRING = "CASEINFO_MODE";
    /**
     * SEARCHLIST_MODE and WORKLIST_MODE are the only two values of the CASEINFO_MODE extra that
     * this class acts on. Any other value leaves the footer unhighlighted and puts no index in the
     * result bundle. It also makes the four footer buttons do nothing.
     */
    public static final String SEARCHLIST_MODE = "SEARCHLIST_MODE";
    public static final String WORKLIST_MODE = "WORKLIST_MODE";

    // Use when pass bundle between activity
    public static final String LAT_CODE = "LAT";
    public static final String LNG_CODE = "LNG";
    public static final String ADDRESS_CODE = "ADDRESS";
    /**
     * START_LOCATION has three roles here. It is the request code for MapsActivity and the result
     * code that onActivityResult checks for. As the string "998", it is also the extra key of the
     * bundle that holds ADDRESS_CODE, LNG_CODE and LAT_CODE.
     */
    public static final int START_LOCATION = 998;

    // 拍照與選取圖片的 request code
    public static final int TAKE_PHOTO_REQUEST = 999;
    /**
     * Request codes for the camera and gallery intents started from showBottomSheetDialog.
     * onActivityResult switches on them only when the result code is not START_LOCATION.
     */
    public static final int CHOOSE_IMAGE_REQUEST = 997;

    /**
     * Copied from the intent extras in onCreate. It is read by reImgFont, onKeyDown, the back and
     * footer handlers, and every success path that closes the screen, to pick the tab index sent
     * back.
     */
    public String CASEINFO_MODE;

    View line_caseinfo, line_caseperson, line_casework;
    ViewFlipper vf;
    Button caseinfo, caseperson, casework;
    Button back;

    ImageView home, bulletin, pendlist, search;
    TextView txthome, txtPendList, txtsearch;

    ImageView casework_googleMap;
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    // caseinfo
    TextView caseinfo_title, caseinfo_casetype, caseinfo_date;
    TextView caseinfo_casenumber, caseinfo_autosubtype, caseinfo_address;
    TextView caseinfo_content, caseinfo_edate;
    Button caseinfo_receive;
    Button caseinfo_return;
    // caseperson
    TextView caseperson_name, caseperson_sex, caseperson_handphone, caseperson_mobile, caseperson_home;
    // casework
    TextView casework_date;
    EditText casework_addressName;
    ImageView casework_addAddress;
    ListView casework_addressList;
    TextView casework_selAnsTemplate;
    EditText casework_tel;
    EditText casework_ansContent;
    HListView casework_picList;
    TextView casework_casesave, casework_memo, casework_memoSave;
    // memo
    ListView casememo_memolist;
    EditText casememo_memo;
    ScrollView memo_layout;
    /**
     * Hidden in onCreate when the role has no handling rights, and hidden while the memo panel is
     * open. reTextLine shows it again only when isUndertake is true.
     */
    FrameLayout fl;

    CaseWorkAddressAdapter caseWorkAddressAdapter;
    CaseMemoListAdapter caseMemoListAdapter;
    /**
     * Position 0 always holds the add-photo placeholder. Items after it are either photos picked
     * on this screen, which have no Guid, or stored photos loaded by showUploadedImage, which have
     * their Guid set.
     */
    PicListAdapter picListAdapter;

    private String PCGuid;
    private String Case_No;
    /**
     * Filled from the Place field in CaseInfoData_get and only used there to seed
     * caseWorkAddressAdapter. uploadCase builds a fresh array from the adapter instead of reading
     * this one.
     */
    private JSONArray tmpAddressArray;          // for create api in order to upload address list
    private JSONArray tmpMemoArray;             // for memo api in order to store memo information
    /**
     * Set by onActivityResult from the map screen and consumed by the next address add, which
     * resets both to empty strings. Before any map pick both are null.
     */
    private String tmpLng, tmpLat;              // for gps map return value
    /**
     * Reply templates for the case's sub type. The GetCaseTemplate callback clears and refills
     * this list on each success. While it is empty, the template button only shows a toast.
     */
    private ArrayList<String> TemplateArray = new ArrayList<>();
    private String AutoSubTypeGuid;             // for Template Array get

    /**
     * True while memo_layout replaces the tabs. While it is set, the hardware back key and the
     * back button close the memo panel instead of leaving the screen.
     */
    private boolean isMemo;
    /**
     * Guards against a second submit while the photo and case upload chain is running.
     */
    private boolean IsSave = false;
    boolean isUndertake = false;
    ProgressDialog globalProgressDialog;
    /**
     * Holds the activity itself; the dialogs and API callbacks use it as their Context.
     */
    Context context;

    // dateTime
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMin;
    private int mSec;

    // 審核工單狀態
    String unitProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The calls after super.onCreate,
        // CaseInfoData_get, reImgFont and the use of fl, therefore rely on the view fields being
        // bound by the time super.onCreate returns.
        setContentView(R.layout.activity_caseinfo);
        super.onCreate(savedInstanceState);

        context = this;

        // One shared, non-cancelable dialog for the save chain. searchCase shows it, and whichever
        // step of the chain ends first dismisses it.
        globalProgressDialog = new ProgressDialog(context);
        globalProgressDialog.setMessage(context.getResources().getText(R.string.please_wait));
        globalProgressDialog.setIndeterminate(true);
        globalProgressDialog.setCancelable(false);

        // 接收 Bundle
        Bundle bundle = this.getIntent().getExtras();
        // getExtras is used without a null check, so the starting intent must carry extras. PCGuid
        // keys almost every API call here. No is only used by the status check in searchCase.
        PCGuid = bundle.getString("PCGuid");
        Case_No = bundle.getString("No");
        CASEINFO_MODE = bundle.getString("CASEINFO_MODE");

        // 案件資料擷取
        CaseInfoData_get();
        // Highlights the footer tab matching the mode the screen was opened from.
        reImgFont();

        // 角色不含承辦時, 將 FrameLayout 隱藏
        isUndertake = Memory.getString(this, "ROLE_ID", "").contains("9");
        // ROLE_ID is tested with contains. Any stored role string with the digit 9 anywhere, such
        // as "9" or "19", therefore counts as a handling role. isUndertake also gates the receive
        // and return buttons after loading.
        if (!isUndertake) {
            fl.setVisibility(View.GONE);
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the memo panel is open, the back key only restores the tabs. Otherwise it sends a
        // tab index back to MainActivity through setResult and finishes, the same as the on-screen
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMemo) {
                fl.setVisibility(View.VISIBLE);
                vf.setVisibility(View.VISIBLE);
                memo_layout.setVisibility(View.GONE);
                isMemo = false;
            } else {
                Bundle newbundle = new Bundle();
                Intent mainIntent = new Intent();

                // The index tells MainActivity which tab to show: "3" when opened from the search
                // list, "2" from the work list. With any other mode the bundle stays empty.
                if (SEARCHLIST_MODE.equals(CASEINFO_MODE)) {
                    //建立傳遞的參数
                    newbundle.putString("index", "3");
                } else if (WORKLIST_MODE.equals(CASEINFO_MODE)){
                    //建立傳遞的參数
                    newbundle.putString("index", "2");
                }
                //添加到intent
                mainIntent.putExtras(newbundle);

                mainIntent.setClass(getApplicationContext(), MainActivity.class);
                // Result code 999 is what the caller reads. The same code is used by uploadCase,
                // the return handler, the back button and the work-list footer exits.
                setResult(999, mainIntent);
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty; view states here are set in setListener, onCreate and the API callbacks.
     */
    @Override
    protected void ViewControl() {

    }

    @Override
    protected void initFindViewById() {
        // Binds every view field used later, including the memo widgets and casework_tel. The
        // lookups happen while memo_layout is still hidden, which does not stop findViewById from
        // finding the views inside it.
        caseinfo = findViewById(R.id.btn_CaseInfo);
        caseperson = findViewById(R.id.btn_CasePerson);
        casework = findViewById(R.id.btn_CaseWork);
        line_caseinfo = findViewById(R.id.line_CaseInfo);
        line_caseperson = findViewById(R.id.line_CasePerson);
        line_casework = findViewById(R.id.line_Casework);
        vf = findViewById(R.id.vf);
        fl = findViewById(R.id.fl);
        memo_layout = findViewById(R.id.memo_layout);
        back = findViewById(R.id.back);
        // foot
        home = findViewById(R.id.imgHome);
        bulletin = findViewById(R.id.imgBulletin);
        pendlist = findViewById(R.id.imgPendList);
        search = findViewById(R.id.imgSearch);
        txthome = findViewById(R.id.txtHome);
        txtPendList = findViewById(R.id.txtPendList);
        txtsearch = findViewById(R.id.txtSearch);

        // caseinfo
        caseinfo_title = findViewById(R.id.caseinfo_title);
        caseinfo_casetype = findViewById(R.id.caseinfo_casetype);
        caseinfo_date = findViewById(R.id.caseinfo_date);
        caseinfo_casenumber = findViewById(R.id.caseinfo_casenumber);
        caseinfo_autosubtype = findViewById(R.id.caseinfo_autosubtype);
        caseinfo_address = findViewById(R.id.caseinfo_address);
        caseinfo_content = findViewById(R.id.caseinfo_content);
        caseinfo_edate = findViewById(R.id.caseinfo_edate);
        caseinfo_receive = findViewById(R.id.caseinfo_receive);
        caseinfo_return = findViewById(R.id.caseinfo_return);

        // caseperson
        caseperson_name = findViewById(R.id.caseperson_name);
        caseperson_sex = findViewById(R.id.caseperson_sex);
        caseperson_handphone = findViewById(R.id.caseperson_handphone);
        caseperson_mobile = findViewById(R.id.caseperson_mobile);
        caseperson_home = findViewById(R.id.caseperson_home);

        // casework
        casework_date = findViewById(R.id.casework_date);
        casework_addressName = findViewById(R.id.casework_addressName);          // 地點
        casework_addAddress = findViewById(R.id.casework_addAddress);
        casework_selAnsTemplate = findViewById(R.id.casework_selAnsTemplate);    // 回覆範本
        casework_ansContent = findViewById(R.id.casework_ansContent);            // 辦理回覆內容
        casework_picList = findViewById(R.id.casework_picList);
        casework_casesave = findViewById(R.id.casework_casesave);                        // 存檔
        casework_memo = findViewById(R.id.casework_memo);                        //備註
        casework_memoSave = findViewById(R.id.casework_memoSave);
        //地點地址清單
        casework_addressList = findViewById(R.id.casework_addressList);
        //google map 開啟
        casework_googleMap = findViewById(R.id.casework_googleMap);

        //備註清單
        casememo_memolist = findViewById(R.id.casememo_memolist);
        casememo_memo = findViewById(R.id.casememo_memo);
        casework_tel = findViewById(R.id.casework_tel);

    }

    @Override
    protected void initVar() {

        //取得現在時間
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the usual 1 to 12.
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // 時間
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMin = calendar.get(Calendar.MINUTE);
        mSec = calendar.get(Calendar.SECOND);

        String strMonth = String.valueOf(mMonth);
        // Each part is left-padded to two digits: month 3 becomes "03", and 9 seconds becomes
        // "09". With single-digit padding only, values 10 and above pass through unchanged.
        if (strMonth.length() == 1) {
            strMonth = "0" + strMonth;
        }
        String strDay = String.valueOf(mDay);
        if (strDay.length() == 1) {
            strDay = "0" + strDay;
        }
        String HOUR = String.valueOf(mHour);
        if (HOUR.length() == 1) {
            HOUR = "0" + HOUR;
        }
        String MIN = String.valueOf(mMin);
        if (MIN.length() == 1) {
            MIN = "0" + MIN;
        }
        String SEC= String.valueOf(mSec);
        if (SEC.length() == 1) {
            SEC = "0" + SEC;
        }

        // 民國年格式
        final String dateStr = (mYear-1911) + "/" + strMonth + "/" + strDay + " " + HOUR + ":" + MIN + ":" + SEC;
        // For a clock time of 8:05:09 on the 3rd of March, the text reads <ROC year>/03/03
        // 08:05:09. uploadCase later sends this exact text as the handling date.
        casework_date.setText(dateStr);

        // Tapping any item in the photo strip, the placeholder included, opens the camera or album
        // sheet. The position passed in is not used.
        picListAdapter = new PicListAdapter(this, new PicListAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                showBottomSheetDialog();
            }
        });
        casework_picList.setAdapter(picListAdapter);
        // The empty PicListItem is the add-photo placeholder that every later index check depends
        // on.
        picListAdapter.addItem(new PicListItem());

        caseWorkAddressAdapter = new CaseWorkAddressAdapter(this);
        casework_addressList.setAdapter(caseWorkAddressAdapter);

        caseMemoListAdapter = new CaseMemoListAdapter(this);
        casememo_memolist.setAdapter(caseMemoListAdapter);

        // 取得儲存的電話
        String tel_ = Memory.getString(this, "TEL", "");
        // Prefills the office phone from the TEL value in Memory. Saving later requires this
        // field, after trimming, to be neither empty nor the text "null".
        casework_tel.setText(DateControlTool.nullToEmpty(tel_.trim()));
    }

    @Override
    protected void onResume() {
        // Repeats the time stamp from initVar, so the shown time refreshes each time the screen
        // comes back, for example after the camera, gallery or map. Because uploadCase sends this
        // text, the handling time is that of the last resume, not that of the save press.
        super.onResume();
        //取得現在時間
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // 時間
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMin = calendar.get(Calendar.MINUTE);
        mSec = calendar.get(Calendar.SECOND);

        String strMonth = String.valueOf(mMonth);
        if (strMonth.length() == 1) {
            strMonth = "0" + strMonth;
        }
        String strDay = String.valueOf(mDay);
        if (strDay.length() == 1) {
            strDay = "0" + strDay;
        }
        String HOUR = String.valueOf(mHour);
        if (HOUR.length() == 1) {
            HOUR = "0" + HOUR;
        }
        String MIN = String.valueOf(mMin);
        if (MIN.length() == 1) {
            MIN = "0" + MIN;
        }
        String SEC= String.valueOf(mSec);
        if (SEC.length() == 1) {
            SEC = "0" + SEC;
        }

        final String dateStr = (mYear-1911) + "/" + strMonth + "/" + strDay + " " + HOUR + ":" + MIN + ":" + SEC;
        casework_date.setText(dateStr);
    }

    @Override
    protected void setListener() {
        // All of these controls share the changepage listener, which dispatches on the view id.
        caseinfo.setOnClickListener(changepage);
        caseperson.setOnClickListener(changepage);
        casework.setOnClickListener(changepage);
        home.setOnClickListener(changepage);
        bulletin.setOnClickListener(changepage);
        pendlist.setOnClickListener(changepage);
        search.setOnClickListener(changepage);
        back.setOnClickListener(changepage);
        back.setVisibility(View.VISIBLE);
        caseinfo_receive.setOnClickListener(changepage);
        caseinfo_return.setOnClickListener(changepage);
        casework_addAddress.setOnClickListener(changepage);
        casework_selAnsTemplate.setOnClickListener(changepage);
        casework_casesave.setOnClickListener(changepage);
        casework_memo.setOnClickListener(changepage);
        casework_memoSave.setOnClickListener(changepage);
        casework_googleMap.setOnClickListener(changepage);

        // Only positions above 0 can be deleted, which keeps the placeholder. In this dialog the
        // delete action is on the negative button labelled 確定, and the positive 取消 button just
        // closes the dialog.
        casework_picList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                if (pos > 0) {
                    new AlertDialog.Builder(CaseInFoActivity.this)
                            .setTitle("刪除")
                            .setMessage("確定刪除此照片？")
                            .setPositiveButton("取消", null)
                            .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // pos is final, so the callback removes the item that was
                                    // long-pressed even though it runs after the dialog closes.
                                    picListAdapter.removeItem(pos);
                                }
                            }).create().show();
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The map screen is recognised by its result code, not by the request code. Its data
        // intent must be non-null, and the address and coordinates are read only if the "998"
        // bundle extra is present.
        if (resultCode == START_LOCATION) {        // from map
            String infbundle = Integer.toString(START_LOCATION);
            if (data.hasExtra(infbundle)) {
                Bundle bundle = data.getBundleExtra(infbundle);
                // 將獲得的地址值設定給 casework_addressName
                casework_addressName.setText(bundle.getString(ADDRESS_CODE));
                tmpLng = bundle.getString(LNG_CODE);
                tmpLat = bundle.getString(LAT_CODE);
            }
        } else {
            Bitmap bitmap = null;
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST:
                    // RESULT_CANCELED means the user backed out of the camera.
                    if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(this, "取消拍照", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The capture intent is started without an output URI, so the camera returns
                    // only a small bitmap in the data extra. That thumbnail is what gets shown and
                    // later uploaded.
                    bitmap = data.getParcelableExtra("data");
                    picListAdapter.addItem(new PicListItem(bitmap));
                    break;
                case CHOOSE_IMAGE_REQUEST:
                    if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(this, "取消選取", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The picked content URI is opened through the ContentResolver and decoded in
                    // one pass, and the stream is closed right after. A failed open is only
                    // logged, so the null bitmap check below is what tells the user.
                    InputStream stream = null;
                    try {
                        stream = getContentResolver().openInputStream(data.getData());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bitmap = BitmapFactory.decodeStream(stream);
                    try {
                        if (stream != null) stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (bitmap == null) {
                        Toast.makeText(this, "取得圖片失敗", Toast.LENGTH_LONG).show();
                        return;
                    }
                    picListAdapter.addItem(new PicListItem(bitmap));
                    break;
            }
        }
    }

    /**
     * Both sheet choices start an activity for result and dismiss the sheet. The outcome arrives
     * in onActivityResult under TAKE_PHOTO_REQUEST or CHOOSE_IMAGE_REQUEST.
     */
    private void showBottomSheetDialog() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(CaseInFoActivity.this);
        bottomSheetDialog.setContentView(R.layout.bottomsheet_select_image);

        // The camera and album views are looked up on the sheet after setContentView, so both ids
        // must exist in bottomsheet_select_image.
        LinearLayout ll = bottomSheetDialog.findViewById(R.id.camera);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, TAKE_PHOTO_REQUEST);
                bottomSheetDialog.dismiss();
            }
        });

        ll = bottomSheetDialog.findViewById(R.id.album);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");

                // Wrapping ACTION_PICK in a chooser lets the user pick which gallery app supplies
                // the image.
                Intent destIntent = Intent.createChooser(intent, "選擇檔案");
                startActivityForResult(destIntent, CHOOSE_IMAGE_REQUEST);
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    // 確認案件狀態後, 上傳照片與處理結果
    private void searchCase(final String tel) {
        // Only Case_No and the account id are passed to SearchCase, and the other filters are
        // empty strings. Only the first entry of the result is checked, as this case's current
        // status.
        globalProgressDialog.show();
        ApiConnection.SearchCase("", "", "", "", Case_No, "",
                Memory.getString(context, "ACCOUNTID", null),
                new ApiConnection.OnConnectResultListener() {
                    @Override
                    public void onSuccess(final JSONObject json) {
                        Log.e(CaseInFoActivity.class.getSimpleName(), json.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (json.has("Result")) {
                                        JSONArray jsonArray = new JSONArray(json.get("Result").toString());
                                        if (jsonArray.length() != 0) {
                                            String CaseType = jsonArray.getJSONObject(0).getString("CaseType");
                                            // Only these two status values let the save go on. For
                                            // any other status the case has moved on, so the
                                            // screen closes and both list fragments reload. An
                                            // empty result or a missing Result key just closes the
                                            // dialog without a message.
                                            if ("待辦中".equals(CaseType) || CaseType.equals("已辦理待結案")) {
                                                // IsSave is set before the first upload starts and
                                                // is cleared when an upload or CaseHandle ends. While
                                                // it is true, another press of save is turned away
                                                // with a toast.
                                                IsSave = true;
                                                uploadCaseFile(UUID.randomUUID(), tel);
                                            } else {
                                                globalProgressDialog.dismiss();
                                                Toast.makeText(CaseInFoActivity.this, "此案件已處理，將跳回待處理清單。", Toast.LENGTH_SHORT).show();
                                                finish();
                                                PendListFragment.RefreshPendList();
                                                HomeFragment.Homeget();
                                            }
                                        } else {
                                            globalProgressDialog.dismiss();
                                        }
                                    } else {
                                        globalProgressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    globalProgressDialog.dismiss();
                                    Log.e(CaseInFoActivity.class.getSimpleName(), e.getMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorTitle, String errorMessage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                globalProgressDialog.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * Uploads the photos one at a time, starting from the last list item. After each successful
     * upload that item is removed and the method calls itself again. When only the placeholder at
     * index 0 is left, the case record is sent. Every file and the case record share the same uuid
     * as MasterGuid, which is what ties the photos to this handling record. A failed upload stops
     * the chain and leaves the unsent photos in the list. Photos already sent have been removed by
     * then, and photos loaded from the server carry their Guid, so neither is sent again.
     */
    private void uploadCaseFile(final UUID uuid, final String tel) {
        // The last photo without a Guid is taken each time. Position 0 is always the add-photo
        // placeholder created in initVar and is never uploaded.
        int last = picListAdapter.getCount() - 1;
        // Worked example: for [placeholder, stored A with Guid, new B, stored C with Guid], last
        // starts at 3, skips C and stops at 2, so B is sent. After B is removed, the scan skips C
        // and A and ends at 0, which calls uploadCase.
        while (last > 0 && picListAdapter.getItem(last).getGuid() != null) {
            last--;
        }
        final int position = last;
        if (position > 0) {
            Bitmap bitmap = picListAdapter.getItem(position).getBitmap();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is encoded as JPEG at quality 100 in memory, then Base64 encoded.
            // Base64.DEFAULT also inserts line breaks into the encoded text.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String input = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            if (input != null) {
                Date date = new Date();
                Log.e(CaseInFoActivity.class.getSimpleName(), "PCGUID : " + PCGuid);
                Log.e(CaseInFoActivity.class.getSimpleName(), "FileName : " + date.getTime() + ".jpg");
                Log.e(CaseInFoActivity.class.getSimpleName(), "MasterGuid : " + uuid.toString());
                // The file name is built from the current time in milliseconds with .jpg appended.
                // PCGuid and the shared uuid are sent along so the server can link the file to the
                // case and to this handling record.
                ApiConnection.FileUpload(PCGuid, date.getTime() + ".jpg", ".jpg",
                        input, uuid.toString(), new ApiConnection.OnConnectResultListener() {
                            @Override
                            public void onSuccess(final JSONObject json) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e(CaseInFoActivity.class.getSimpleName(), json.toString());
                                        // Removal runs on the UI thread before the next call, so
                                        // the next call sees one photo fewer and ends once only
                                        // the placeholder and stored photos remain.
                                        picListAdapter.removeItem(position);
                                        uploadCaseFile(uuid, tel);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String errorTitle, String errorMessage) {
                                IsSave = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        globalProgressDialog.dismiss();
                                        Toast.makeText(context, "檔案上傳失敗", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
            } else {
                globalProgressDialog.dismiss();
                Toast.makeText(context, "檔案格式錯誤", Toast.LENGTH_SHORT).show();
            }
        } else {// upload case data
            // Reached when no new photo remains, including when none was added at all. From here
            // only the case record is left to send.
            uploadCase(uuid, tel);
        }
    }

    /**
     * Sends the handling record: the reply text, the shared uuid, the shown date, the joined
     * address text, the unit and account ids from Memory, the phone, and a JSON array of the
     * listed places. On success it closes the screen just as the back button does.
     */
    private void uploadCase(UUID uuid, String tel) {
        JSONArray jsonArray = new JSONArray();

        // 每個地點的座標以 "經度,緯度" 字串上傳
        Log.e(CaseInFoActivity.class.getSimpleName(), "Size : " + caseWorkAddressAdapter.getCount());

        try {
            // The try block wraps the whole loop, so a JSONException stops it, and the array sent
            // holds only the items built up to that point.
            for (int i = 0; i < caseWorkAddressAdapter.getCount(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Address", caseWorkAddressAdapter.getItem(i).getAddress());
                // The coordinate is written as longitude then latitude, matching how
                // CaseInfoData_get splits it on load. An item with lng "x" and lat "y" gives
                // "x,y", and an item with empty strings gives ",".
                jsonObject.put("Coordinate", caseWorkAddressAdapter.getItem(i).getLng() + "," + caseWorkAddressAdapter.getItem(i).getLat());
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            Log.e(CaseInFoActivity.class.getSimpleName(), e.getMessage());
        }

        Log.e(CaseInFoActivity.class.getSimpleName(),
                "PCGUID : " + PCGuid + ", " +
                        "UUID : " + uuid.toString() + ", " +
                        "Date : " + casework_date.getText().toString() + ", " +
                        "Address : " + caseinfo_address.getText().toString() + ", " +
                        "MainUnitGuid : " + Memory.getString(CaseInFoActivity.this, "MAINUNITGUID", null) + ", " +
                        "PlaceJsonArray : " + jsonArray.toString());

        ApiConnection.CaseHandle(PCGuid,
                casework_ansContent.getText().toString(),
                uuid.toString(),
                casework_date.getText().toString(),
                caseinfo_address.getText().toString(),
                Memory.getString(CaseInFoActivity.this, "MAINUNITGUID", null),
                jsonArray.toString(), tel,
                Memory.getString(context, "ACCOUNTID", null),
                new ApiConnection.OnConnectResultListener() {
                    @Override
                    public void onSuccess(final JSONObject json) {
                        // IsSave is cleared before the UI work, so a new save is possible as soon
                        // as the response arrives.
                        IsSave = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                globalProgressDialog.dismiss();
                                try {
                                    // The screen closes on any successful response, whatever the
                                    // message says. The message, if present, is only shown as a
                                    // toast.
                                    if (json.has("Message")) {
                                        Toast.makeText(CaseInFoActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                    Bundle newbundle = new Bundle();
                                    Intent mainIntent = new Intent();

                                    if (SEARCHLIST_MODE.equals(CASEINFO_MODE)) {
                                        //建立傳遞的參数
                                        newbundle.putString("index", "3");
                                    } else if (WORKLIST_MODE.equals(CASEINFO_MODE)){
                                        //建立傳遞的參数
                                        newbundle.putString("index", "2");
                                    }
                                    //添加到intent
                                    mainIntent.putExtras(newbundle);

                                    mainIntent.setClass(getApplicationContext(), MainActivity.class);
                                    setResult(999, mainIntent);
                                    finish();
                                    // RefreshPendList and Homeget are static calls on the
                                    // fragments. They run after finish, so the lists behind this
                                    // screen reload with the new case status.
                                    PendListFragment.RefreshPendList();
                                    HomeFragment.Homeget();
                                } catch (Exception e) {

                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorTitle, String errorMessage) {
                        IsSave = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                globalProgressDialog.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * One handler for tabs, case actions, address and template tools, save, memo and navigation,
     * chosen by view id. Every action that calls the server shows a progress dialog and dismisses
     * it in both callbacks.
     */
    public View.OnClickListener changepage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_CaseInfo:
                    // Child indices 0, 1 and 2 of vf must match the order of the info, person and
                    // work pages in the layout. reTextLine clears all tab marks first, then the
                    // chosen tab's underline and colour are set.
                    vf.setDisplayedChild(0);
                    reTextLine();
                    line_caseinfo.setVisibility(View.VISIBLE);
                    caseinfo.setTextColor(getResources().getColor(R.color.caseinfo_top_down_text));
                    break;
                case R.id.btn_CasePerson:
                    vf.setDisplayedChild(1);
                    reTextLine();
                    line_caseperson.setVisibility(View.VISIBLE);
                    caseperson.setTextColor(getResources().getColor(R.color.caseinfo_top_down_text));
                    break;
                case R.id.btn_CaseWork:
                    vf.setDisplayedChild(2);
                    reTextLine();
                    line_casework.setVisibility(View.VISIBLE);
                    casework.setTextColor(getResources().getColor(R.color.caseinfo_top_down_text));
                    break;
                // This uses its own progress dialog rather than globalProgressDialog. Only the
                // exact message 成功收件 moves to the work tab and hides both the receive and return
                // buttons; any other message is just shown as a toast.
                case R.id.caseinfo_receive: {
                    final ProgressDialog mProgressDialog = new ProgressDialog(context);
                    mProgressDialog.setMessage(context.getResources().getText(R.string.please_wait));
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    ApiConnection.CaseReceive(Memory.getString(CaseInFoActivity.this, "ACCOUNTID", null), PCGuid, new ApiConnection.OnConnectResultListener() {
                        @Override
                        public void onSuccess(final JSONObject json) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    try {
                                        if (json.has("Message")) {
                                            Toast.makeText(CaseInFoActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                            if ("成功收件".equals(json.getString("Message"))) {
                                                vf.setDisplayedChild(2);
                                                reTextLine();
                                                line_casework.setVisibility(View.VISIBLE);
                                                casework.setTextColor(getResources().getColor(R.color.caseinfo_top_down_text));
                                                caseinfo_receive.setVisibility(View.GONE);
                                                caseinfo_return.setVisibility(View.GONE);

                                                PendListFragment.RefreshPendList();
                                                HomeFragment.Homeget();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Do nothing
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorTitle, String errorMessage) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                }
                            });
                        }
                    });
                    break;
                }
                // The confirm action is on the negative button. After the exact message 成功退件, the
                // screen returns to MainActivity with the list index, as the back button does, and
                // both fragments reload.
                case R.id.caseinfo_return:
                    new AlertDialog.Builder(CaseInFoActivity.this)
                            .setTitle("案件退回")
                            .setMessage("請確認是否退回？")
                            .setNegativeButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    final ProgressDialog mProgressDialog = new ProgressDialog(context);
                                    mProgressDialog.setMessage(context.getResources().getText(R.string.please_wait));
                                    mProgressDialog.setIndeterminate(true);
                                    mProgressDialog.setCancelable(false);
                                    mProgressDialog.show();
                                    ApiConnection.CaseRetrun(Memory.getString(CaseInFoActivity.this, "ACCOUNTID", null), PCGuid, new ApiConnection.OnConnectResultListener() {
                                        @Override
                                        public void onSuccess(final JSONObject json) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mProgressDialog.dismiss();
                                                    try {
                                                        if (json.has("Message")) {
                                                            Toast.makeText(CaseInFoActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                                            if ("成功退件".equals(json.getString("Message"))) {
                                                                Bundle newbundle = new Bundle();
                                                                Intent mainIntent = new Intent();

                                                                if (SEARCHLIST_MODE.equals(CASEINFO_MODE)) {
                                                                    //建立傳遞的參数
                                                                    newbundle.putString("index", "3");
                                                                } else if (WORKLIST_MODE.equals(CASEINFO_MODE)){
                                                                    //建立傳遞的參数
                                                                    newbundle.putString("index", "2");
                                                                }
                                                                //添加到intent
                                                                mainIntent.putExtras(newbundle);

                                                                mainIntent.setClass(getApplicationContext(), MainActivity.class);
                                                                setResult(999, mainIntent);
                                                                finish();

                                                                PendListFragment.RefreshPendList();
                                                                HomeFragment.Homeget();
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        // Do nothing
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(String errorTitle, String errorMessage) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mProgressDialog.dismiss();
                                                }
                                            });
                                        }
                                    });
                                }
                            })
                            .setPositiveButton("取消", null)
                            .create().show();
                    break;
                case R.id.casework_addAddress:      // 新增地點到清單
                    // The typed address is taken as it is, and its coordinates come from the last
                    // map pick, if there was one. Resetting tmpLng and tmpLat to empty strings
                    // keeps one map result from being attached to a later typed address.
                    if (casework_addressName.getText().toString().equals("")) {
                        Toast.makeText(CaseInFoActivity.this, "地址不可為空", Toast.LENGTH_SHORT).show();
                    } else {
                        final String address = casework_addressName.getText().toString();
                        final String lng = tmpLng;
                        final String lat = tmpLat;
                        CaseWorkAddressItem caseWorkAddressItem = new CaseWorkAddressItem(address, lng, lat);
                        caseWorkAddressAdapter.addItem(caseWorkAddressItem);

                        // 新增地點後初始回傳資料
                        tmpLng = "";
                        tmpLat = "";
                        // The list's height is recomputed from its children after each add, as is
                        // also done once loading finishes.
                        CaseWorkAddressAdapter.setListViewHeightBasedOnChildren(casework_addressList);
                        casework_addressName.setText("");
                    }
                    break;
                case R.id.casework_googleMap: {
                    // The map screen answers through onActivityResult with the result code
                    // START_LOCATION.
                    Intent startLocation = new Intent(CaseInFoActivity.this, MapsActivity.class);
                    startActivityForResult(startLocation, START_LOCATION);
                    break;
                }
                case R.id.casework_selAnsTemplate:
                    // Templates load asynchronously after the case info arrives, so pressing this
                    // before that call returns shows the "none set" toast. Picking a template
                    // replaces the whole reply text and closes the dialog.
                    if (TemplateArray.size() == 0) {
                        Toast.makeText(CaseInFoActivity.this, "無設定回覆範本", Toast.LENGTH_SHORT).show();
                    } else {
                        View dialog_view = LayoutInflater.from(CaseInFoActivity.this)
                                .inflate(R.layout.layout_anstemplate, null);
                        ListView selanslist = dialog_view.findViewById(R.id.anstemplate_listview);
                        selanslist.setAdapter(new AnsTemplateAdapter(CaseInFoActivity.this, TemplateArray));
                        final AlertDialog ansDialog = new AlertDialog.Builder(CaseInFoActivity.this)
                                .setTitle("請選擇回覆範本")
                                .setView(dialog_view)
                                .create();
                        ansDialog.show();
                        selanslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                casework_ansContent.setText(TemplateArray.get(i));
                                ansDialog.cancel();
                            }
                        });
                    }
                    break;
                case R.id.casework_casesave: {
                    // 判斷資料
                    final String tel = casework_tel.getText().toString().trim();
                    // Checks run in order: reply text, phone, an upload already running, then the
                    // case flow. The reply text is not trimmed, so only a completely empty field
                    // is refused. The phone is trimmed, and the literal text "null" is refused as
                    // well.
                    if ("".equals(casework_ansContent.getText().toString())) {
                        Toast.makeText(CaseInFoActivity.this, "答覆處理內容為必填，請檢查。", Toast.LENGTH_SHORT).show();
                    } else if (tel.equals("null") || tel.equals("")) {
                        Toast.makeText(CaseInFoActivity.this, "承辦人公務電話為必填，請檢查。", Toast.LENGTH_SHORT).show();
                    } else {
                        // IsSave is only set once searchCase has confirmed the status. Until then,
                        // a second press that reaches here opens another confirmation dialog.
                        if (IsSave) {
                            Toast.makeText(CaseInFoActivity.this, "資料送出中，請勿重複送出！", Toast.LENGTH_SHORT).show();
                        } else {
                            // unitProcess comes from CaseUnitProcess in GetCaseInfo, and when it
                            // equals Flow_C11 saving is blocked with an information dialog. Before
                            // that call returns, the field is still null, so this check does not
                            // match.
                            if ("Flow_C11".equals(unitProcess)) {
                                new AlertDialog.Builder(CaseInFoActivity.this)
                                        .setMessage("此案件1999已初核通過，無法再次提交結案，如需更改內容請聯繫1999退回。")
                                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Do nothing
                                            }
                                        })
                                        .show();
                            } else {
                                Log.e(CaseInFoActivity.class.getSimpleName(), "Case_No : " + Case_No);
                                // The confirm action is on the negative button. Only after
                                // confirmation does the chain start, with searchCase receiving the
                                // trimmed phone.
                                new AlertDialog.Builder(CaseInFoActivity.this)
                                        .setTitle("儲存案件處理")
                                        .setMessage("送出後資料即無法修正，請問是否確認送出？")
                                        .setPositiveButton("取消", null)
                                        .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                searchCase(tel);
                                            }
                                        }).create().show();
                            }
                        }
                    }
                    break;
                }
                // Swaps the tabs and fl for the memo panel. isMemo makes the back key and back
                // button return to the tabs, and reTextLine does the same when a tab is pressed.
                case R.id.casework_memo:
                    fl.setVisibility(View.GONE);
                    vf.setVisibility(View.GONE);
                    memo_layout.setVisibility(View.VISIBLE);
                    isMemo = true;
                    break;
                // The memo text is read twice: once when it is sent, and again when the success
                // callback lists it. Edits made while the request runs therefore change what gets
                // listed. On any successful response the memo is listed and the field is cleared.
                case R.id.casework_memoSave:// 儲存備註
                    new AlertDialog.Builder(CaseInFoActivity.this)
                            .setTitle("儲存備註")
                            .setMessage("請問是否確認儲存備註？")
                            .setPositiveButton("取消", null)
                            .setNegativeButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    final ProgressDialog dialog = new ProgressDialog(context);
                                    dialog.setMessage(context.getResources().getText(R.string.please_wait));
                                    dialog.setIndeterminate(true);
                                    dialog.setCancelable(false);
                                    dialog.show();

                                    dialog.show();
                                    ApiConnection.CaseMemo(PCGuid,
                                            Memory.getString(CaseInFoActivity.this, "MAINUNITGUID", null),
                                            casememo_memo.getText().toString(),
                                            Memory.getString(context, "ACCOUNTID", null), new ApiConnection.OnConnectResultListener() {
                                                @Override
                                                public void onSuccess(final JSONObject json) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                            try {
                                                                if (json.has("Message"))
                                                                    Toast.makeText(CaseInFoActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                                                CaseMemoListItem caseMemoListItem = new CaseMemoListItem();
                                                                caseMemoListItem.setMemoString(casememo_memo.getText().toString());
                                                                caseMemoListAdapter.addItem(caseMemoListItem);

                                                                casememo_memo.setText("");
                                                            } catch (Exception e) {
                                                                // Do nothing
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(String errorTitle, String errorMessage) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                }
                                            });
                                }
                            })
                            .create().show();
                    break;
                // The four footer buttons share one pattern. In search mode, this screen and
                // SearchListActivity.instance are both finished and MainActivity switches pages
                // through a static call. In work-list mode, the target index goes back through
                // setResult. The indices are home "0", bulletin "1", pending list "2" and search
                // "3".
                case R.id.imgBulletin:
                    if (SEARCHLIST_MODE.equals(CASEINFO_MODE)) {
                        finish();
                        // SearchListActivity.instance is a static reference, and this path expects
                        // it to be set whenever the mode is SEARCHLIST_MODE.
                        SearchListActivity.instance.finish();
                        MainActivity.ChangeViewPager("1");
                    } else if (WORKLIST_MODE.equals(CASEINFO_MODE)){
                        Bundle newbundle = new Bundle();
                        Intent mainIntent = new Intent();
                        //建立傳遞的參数
                        newbundle.putString("index", "1");
                        //添加到intent
                        mainIntent.putExtras(newbundle);

                        mainIntent.setClass(getApplicationContext(), MainActivity.class);
                        setResult(999, mainIntent);
                        finish();
                    }
                    break;
                case R.id.imgHome:
                    if (SEARCHLIST_MODE.equals(CASEINFO_MODE)) {
                        finish();
                        SearchListActivity.instance.finish();
                        MainActivity.ChangeViewPager("0");
                    } else if (WORKLIST_MODE.equals(CASEINFO_MODE)){
                        Bundle newbundle = new Bundle();
                        Intent mainIntent = new Intent();
                        //建立傳遞的參数
                        newbundle.putString("index", "0");
                        //添加到intent
                        mainIntent.putExtras(newbundle);

                        mainIntent.setClass(getApplicationContext(), MainActivity.class);
                        setResult(999, mainIntent);
                        finish();
                    }
                    break;
                case R.id.imgPendList:
                    if (SEARCHLIST_MODE.equals(CASEINFO_MODE)) {
                        finish();
                        SearchListActivity.instance.finish();
                        MainActivity.ChangeViewPager("2");
                    } else if (WORKLIST_MODE.equals(CASEINFO_MODE)){
                        Bundle newbundle = new Bundle();
                        Intent mainIntent = new Intent();
                        //建立傳遞的參数
                        newbundle.putString("index", "2");
                        //添加到intent
                        mainIntent.putExtras(newbundle);

                        mainIntent.setClass(getApplicationContext(), MainActivity.class);
                        setResult(999, mainIntent);
                        finish();
                    }
                    break;
                case R.id.imgSearch:
                    if (SEARCHLIST_MODE.equals(CASEINFO_MODE)) {
                        finish();
                        SearchListActivity.instance.finish();
                        MainActivity.ChangeViewPager("3");
                    } else if (WORKLIST_MODE.equals(CASEINFO_MODE)){
                        Bundle newbundle = new Bundle();
                        Intent mainIntent = new Intent();
                        //建立傳遞的參数
                        newbundle.putString("index", "3");
                        //添加到intent
                        mainIntent.putExtras(newbundle);

                        mainIntent.setClass(getApplicationContext(), MainActivity.class);
                        setResult(999, mainIntent);
                        finish();
                    }
                    break;
                case R.id.back:
                    // Mirrors onKeyDown: it leaves memo mode first if the panel is open, and
                    // otherwise returns to MainActivity with the list index.
                    if (isMemo) {
                        fl.setVisibility(View.VISIBLE);
                        vf.setVisibility(View.VISIBLE);
                        memo_layout.setVisibility(View.GONE);
                        isMemo = false;
                    } else {
                        Bundle newbundle = new Bundle();
                        Intent mainIntent = new Intent();

                        if (SEARCHLIST_MODE.equals(CASEINFO_MODE)) {
                            //建立傳遞的參数
                            newbundle.putString("index", "3");
                        } else if (WORKLIST_MODE.equals(CASEINFO_MODE)){
                            //建立傳遞的參数
                            newbundle.putString("index", "2");
                        }
                        //添加到intent
                        mainIntent.putExtras(newbundle);

                        mainIntent.setClass(getApplicationContext(), MainActivity.class);
                        setResult(999, mainIntent);
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Resets the three tab buttons to the unselected colour and hides their underlines. It also
     * leaves memo mode, so switching tabs always closes the memo panel and shows fl again for
     * handling roles.
     */
    public void reTextLine() {
        line_caseinfo.setVisibility(View.INVISIBLE);
        line_caseperson.setVisibility(View.INVISIBLE);
        line_casework.setVisibility(View.INVISIBLE);
        memo_layout.setVisibility(View.GONE);
        fl.setVisibility(isUndertake ? View.VISIBLE : View.GONE);
        vf.setVisibility(View.VISIBLE);
        isMemo = false;
        caseinfo.setTextColor(getResources().getColor(R.color.caseinfo_up_text));
        caseperson.setTextColor(getResources().getColor(R.color.caseinfo_up_text));
        casework.setTextColor(getResources().getColor(R.color.caseinfo_up_text));
    }

    // 擷取: 開單案件資訊 ; 開單人資訊
    private void CaseInfoData_get() {
        final ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getText(R.string.please_wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        ApiConnection.GetCaseInfo(PCGuid,
                Memory.getString(this, "ACCOUNTID", null),
                new ApiConnection.OnConnectResultListener() {
            @Override
            public void onSuccess(final JSONObject json) {
                runOnUiThread(new Runnable() {
                    // Kept as a field of the Runnable so that both the display string and the
                    // fallback place loop further down read the same parsed array.
                    JSONArray address;
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        try {
                            if (json.has("Result")) {
                                Log.e(CaseInFoActivity.class.getSimpleName(), json.get("Result").toString());
                                JSONObject text = new JSONObject(json.get("Result").toString());
                                address = new JSONArray(text.getString("Address"));

                                // 取出地址拼裝為字串用於呈現在畫面上
                                String address_str = "";
                                // Example: two entries with Address A and B build "A\nB\n", and
                                // the substring drops the last newline to give "A\nB". An empty
                                // array leaves an empty string.
                                if (address.length() != 0) {
                                    for (int i = 0 ; i < address.length() ; i++) {
                                        // Each element is parsed again from its string form, so
                                        // the array may hold objects or JSON strings of objects.
                                        JSONObject tmp = new JSONObject(address.getString(i));
                                        address_str += tmp.getString("Address") + "\n";
                                    }
                                    address_str = address_str.substring(0, address_str.length() - 1);
                                }

                                // CaseUnitProcess may be absent and then becomes "". It decides
                                // both the save block for Flow_C11 and whether the receive and
                                // return buttons appear.
                                unitProcess = text.has("CaseUnitProcess") ? text.getString("CaseUnitProcess") : "";

                                // read API
                                caseinfo_title.setText(DateControlTool.nullToEmpty(text.getString("PlaceType")));
                                caseinfo_casetype.setText(DateControlTool.nullToEmpty(text.getString("CaseStatus")));
                                caseinfo_date.setText(text.getString("SDate"));
                                caseinfo_casenumber.setText(text.getString("No"));
                                caseinfo_autosubtype.setText(DateControlTool.nullToEmpty(text.getString("AutoSubTypeSet")));
                                caseinfo_address.setText(address_str);
                                caseinfo_content.setText(DateControlTool.nullToEmpty(text.getString("Content")));
                                caseinfo_edate.setText(text.getString("EDate"));
                                // The saved reply is preloaded, so text from an earlier handling
                                // shows up and a template pick overwrites it.
                                casework_ansContent.setText(text.getString("ReplyContent"));
                                AutoSubTypeGuid = text.getString("AutoSubTypeGuid");
                                String isRead = text.getString("IsRead");

                                //回覆範本API
                                ApiConnection.GetCaseTemplate(AutoSubTypeGuid, new ApiConnection.OnConnectResultListener() {
                                    @Override
                                    public void onSuccess(JSONObject json) {
                                        TemplateArray.clear();
                                        try {
                                            if (json.has("Result")) {
                                                JSONArray Template = new JSONArray(json.get("Result").toString());
                                                for (int i=0; i < Template.length(); i++) {
                                                    TemplateArray.add(Template.getJSONObject(i).getString("Template"));
                                                }
                                                Log.e(CaseInFoActivity.class.getSimpleName(), TemplateArray.size() + "");
                                            }
                                        } catch (Exception e) {
                                            // do nothing
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errorTitle, String errorMessage) {

                                    }
                                });

                                // Place holds places saved by earlier handling, and Memo holds
                                // earlier memos. Both must be JSON array strings, or the catch
                                // below skips the rest of the setup.
                                tmpAddressArray = new JSONArray(text.getString("Place"));    // for store "place"
                                tmpMemoArray = new JSONArray(text.getString("Memo"));        // for store "memo"

                                for (int i = 0 ; i < tmpAddressArray.length() ; i++) {
                                    try {
                                        JSONObject jsonObject = tmpAddressArray.getJSONObject(i);
                                        // Coordinate is split into longitude and latitude in that
                                        // order. The text "null" yields an item with empty
                                        // coordinates. A value without a comma makes point[1]
                                        // throw, and that entry is only logged and left out.
                                        String[] point = jsonObject.getString("Coordinate").split(",");
                                        if (point.length != 0 && !point[0].equals("null")) {
                                            CaseWorkAddressItem caseWorkAddressItem = new CaseWorkAddressItem(jsonObject.getString("Address"), point[0], point[1]);
                                            caseWorkAddressAdapter.addItem(caseWorkAddressItem);
                                        } else {
                                            CaseWorkAddressItem caseWorkAddressItem = new CaseWorkAddressItem(jsonObject.getString("Address"), "", "");
                                            caseWorkAddressAdapter.addItem(caseWorkAddressItem);
                                        }
                                    } catch (Exception e) {
                                        try {
                                            Log.e(CaseInFoActivity.class.getSimpleName(), e.toString());
                                        } catch (Exception ex) {
                                            break;
                                        }
                                    }
                                }

                                // 若 "Place" 為空, 改用 "Address" 的地點
                                if (tmpAddressArray.length() == 0 && address.length() != 0) {
                                    for (int i = 0 ; i < address.length() ; i++) {
                                        JSONObject tmp = new JSONObject(address.getString(i));
                                        String[] address_point = tmp.getString("Coordinate").split(",");
                                        if (address_point.length == 2) {
                                            CaseWorkAddressItem caseWorkAddressItem = new CaseWorkAddressItem(tmp.getString("Address"), address_point[0], address_point[1]);
                                            caseWorkAddressAdapter.addItem(caseWorkAddressItem);
                                        } else if (address_point.length == 1 && !"".equals(tmp.getString("Address"))) {
                                            CaseWorkAddressItem caseWorkAddressItem = new CaseWorkAddressItem(tmp.getString("Address"), "", "");
                                            caseWorkAddressAdapter.addItem(caseWorkAddressItem);
                                        }
                                    }
                                }

                                CaseWorkAddressAdapter.setListViewHeightBasedOnChildren(casework_addressList);

                                //備註畫面 拿到備註清單
                                for (int i = 0 ; i < tmpMemoArray.length() ; i++) {
                                    JSONObject text_ = tmpMemoArray.getJSONObject(i);
                                    CaseMemoListItem caseMemoListItem = new CaseMemoListItem();
                                    caseMemoListItem.setMemoString(text_.getString("Memo"));
                                    caseMemoListAdapter.addItem(caseMemoListItem);
                                }

                                // condition true visible caseinfo_receive and caseinfo_return
                                if (isUndertake && "Flow_B30".equals(unitProcess) && !"Y".equals(isRead.toUpperCase())) {
                                    caseinfo_receive.setVisibility(View.VISIBLE);
                                    caseinfo_return.setVisibility(View.VISIBLE);
                                }

                                // The File array is read last, so any missing key above means no
                                // stored photos are shown either.
                                JSONArray fileList = new JSONArray(text.getString("File"));
                                showUploadedImage(fileList);
                            }
                        } catch (Exception e) {
                            Log.e(CaseInFoActivity.class.getSimpleName(), e.toString());
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorTitle, String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                    }
                });
            }
        });

        // 擷取開單人資訊
        ApiConnection.GetCaseComplain(PCGuid, new ApiConnection.OnConnectResultListener() {
            @Override
            public void onSuccess(final JSONObject json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (json.has("Result")) {
                                JSONObject text = new JSONObject(json.get("Result").toString());
                                caseperson_name.setText(DateControlTool.nullToEmpty(text.getString("Name")));
                                String sex = text.getString("Sex");
                                // "B" shows male and "G" shows female. "N" and any other code show
                                // unknown.
                                switch (sex) {
                                    case "B":
                                        caseperson_sex.setText("男性");
                                        break;
                                    case "G":
                                        caseperson_sex.setText("女性");
                                        break;
                                    case "N":
                                    default:
                                        caseperson_sex.setText("未知");
                                        break;
                                }
                                text.getString("Tel");
                                caseperson_handphone.setText(DateControlTool.nullToEmpty(text.getString("Tel")));
                                caseperson_mobile.setText(DateControlTool.nullToEmpty(text.getString("Phone")));
                                caseperson_home.setText(DateControlTool.nullToEmpty(text.getString("Address")));
                            }
                        } catch (Exception e) {
                            // Any missing key or parse error stops here and leaves the remaining
                            // person fields as they were.
                            return;
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorTitle, String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Fetches the already uploaded files, one request per RealNameGuid. This runs on a separate
     * thread because Android does not allow network access on the main thread. The results are
     * appended after the placeholder, on the UI thread, which alone may change the list's views.
     */
    private void showUploadedImage(final JSONArray jsonArray) {
        // Downloads run one after another on this one thread, so many files delay the later
        // photos, but the UI stays responsive meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // Each entry needs a RealNameGuid. A missing key throws a JSONException
                        // that skips only that file and lets the loop go on.
                        String guid = jsonArray.getJSONObject(i).getString("RealNameGuid");
                        String imgUrl = routerConstant.SERVERS_URL + "api/app/file/GetFile?RealNameGuid=" + guid;
                        // A failed download still gives an item, with a null bitmap. Because its
                        // Guid is set, uploadCaseFile always skips it.
                        final PicListItem item = new PicListItem(getBitmapFromURL(imgUrl));
                        item.setGuid(guid);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each item is posted on its own, so photos appear one by one in
                                // the order of the File array, after the placeholder.
                                picListAdapter.addItem(item);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * A blocking HTTP request whose body is decoded straight into a Bitmap, so it must be called
     * off the main thread. Any IOException, including a malformed URL or a failed connection,
     * returns null. So does a body that is not an image.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            final URL url = new URL(strURL);
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            final InputStream input = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                // The finally block closes the stream and disconnects even when decoding throws.
                input.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Marks the footer tab the user came from: search in search mode, and the pending list in
     * work-list mode. Home is set to its plain look in both modes, and nothing changes for other
     * modes.
     */
    public void reImgFont() {
        if (SEARCHLIST_MODE.equals(CASEINFO_MODE)) {
            txthome.setTextColor(getResources().getColor(R.color.gray));
            txtsearch.setTextColor(getResources().getColor(R.color.colorTabString));
            home.setImageResource(R.drawable.home);
            search.setImageResource(R.drawable.search2);
        } else if (WORKLIST_MODE.equals(CASEINFO_MODE)) {
            txthome.setTextColor(getResources().getColor(R.color.gray));
            txtPendList.setTextColor(getResources().getColor(R.color.colorTabString));
            home.setImageResource(R.drawable.home);
            pendlist.setImageResource(R.drawable.pendlist2);
        }
    }
}
