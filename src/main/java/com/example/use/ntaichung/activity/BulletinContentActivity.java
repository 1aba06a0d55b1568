/*
 * Shows one bulletin, chosen by the BulletinBGuid extra, by fetching it through ApiConnection and
 * filling the title, subtitle, date and HTML content views. The tab icons, the back button and the
 * back key all finish with result code 999 and an "index" extra, "0" to "3", that tells
 * MainActivity which tab to show. The download button passes the same guid on to
 * FileDownloadActivity. That button is hidden when the server reports no files.
 */
package com.example.use.ntaichung.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.use.ntaichung.R;
import com.example.use.ntaichung.database.ApiConnection;

import org.json.JSONObject;

public class BulletinContentActivity extends BasicActivity {
    String TAG = "BulletinContent";
    ImageView home, bulletin, pendlist, search;
    Button back, download;
    TextView txthome, txtbulletin, txtbulletindata_title, txtbulletindata_subtitle, txtbulletindata_date, txtbulletindata_content;
    /**
     * Read from the launching intent; used both for the content request and as the extra handed to
     * FileDownloadActivity.
     */
    private String BulletinBGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because BasicActivity.onCreate calls
        // initFindViewById, which needs these views.
        setContentView(R.layout.activity_bulletincontent);
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry extras, with the bulletin guid under the key
        // BulletinBGuid.
        BulletinBGuid = bundle.getString("BulletinBGuid");

        // Runs after super.onCreate so the text views and the download button are already bound
        // when the response arrives.
        BulletinData_get();
        reImgFont();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            // Index "1" returns to the bulletin tab, the same result the on-screen back button
            // gives.
            bundle.putString("index", "1");
            intent.putExtras(bundle);
            intent.setClass(getApplicationContext(), MainActivity.class);
            // Result code 999 marks a navigation request; MainActivity picks the tab from the
            // index extra.
            BulletinContentActivity.this.setResult(999, intent);
            BulletinContentActivity.this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initFindViewById() {
        home = findViewById(R.id.imgHome);
        bulletin = findViewById(R.id.imgBulletin);
        pendlist = findViewById(R.id.imgPendList);
        search = findViewById(R.id.imgSearch);

        txthome = findViewById(R.id.txtHome);
        txtbulletin = findViewById(R.id.txtBulletin);

        txtbulletindata_title = findViewById(R.id.bulletindata_title);
        txtbulletindata_subtitle = findViewById(R.id.bulletindata_subtitle);
        txtbulletindata_date = findViewById(R.id.bulletindata_date);
        txtbulletindata_content = findViewById(R.id.bulletindata_content);
        download=findViewById(R.id.download);
        back=findViewById(R.id.back);
    }

    @Override
    protected void initVar() {

    }

    public void BulletinData_get() {
        //dialog start

        final ProgressDialog mLoginDialog = new ProgressDialog(this);
        // The indeterminate, non-cancelable dialog blocks the screen until one of the two
        // callbacks dismisses it.
        mLoginDialog.setMessage(getResources().getText(R.string.please_wait));
        mLoginDialog.setIndeterminate(true);
        mLoginDialog.setCancelable(false);
        mLoginDialog.show();
        ApiConnection.BulletinData_get(BulletinBGuid, new ApiConnection.OnConnectResultListener() {


            @Override
            public void onSuccess(final JSONObject response) {
                // Both callbacks switch to the UI thread before touching the views and the dialog.
                BulletinContentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginDialog.dismiss();
                        try {
                            // Every field comes from the first element of Result.Data: UnitNameT
                            // goes to the title and Title to the subtitle. A missing key throws,
                            // is logged, and leaves every later view unset.
                            txtbulletindata_title.setText(response.getJSONObject("Result").getJSONArray("Data").getJSONObject(0).getString("UnitNameT"));
                            // Content holds HTML, so it is rendered through Html.fromHtml rather
                            // than shown as raw markup.
                            txtbulletindata_content.setText(Html.fromHtml(response.getJSONObject("Result").getJSONArray("Data").getJSONObject(0).getString("Content")));
                            txtbulletindata_subtitle.setText(response.getJSONObject("Result").getJSONArray("Data").getJSONObject(0).getString("Title"));
                            txtbulletindata_date.setText(response.getJSONObject("Result").getJSONArray("Data").getJSONObject(0).getString("DateS"));
                            // FileCount is compared as the string "0"; any other value keeps the
                            // download button visible.
                            if("0".equals(response.getJSONObject("Result").getString("FileCount")))
                            {
                                download.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Log.d(TAG + "Error", "onSuccess: " + e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String title,final String message) {
                    BulletinContentActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mLoginDialog.dismiss();
                            // A null message shows no alert, so the failure only dismisses the
                            // progress dialog. The retry button just closes the alert and does not
                            // resend the request.
                            if(message!=null)
                                new AlertDialog.Builder(BulletinContentActivity.this)
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.retry, null)
                                        .show();
                        }
                    });
            }
        });
    }

    @Override
    protected void setListener() {
        home.setOnClickListener(changepage);
        bulletin.setOnClickListener(changepage);
        pendlist.setOnClickListener(changepage);
        search.setOnClickListener(changepage);
        back.setOnClickListener(changepage);
        download.setOnClickListener(changepage);


    }

    /**
     * One click handler is shared by all six buttons and dispatches on the view id. The four tab
     * icons return indexes 0 to 3, and the back button returns 1, each with result 999 before
     * finishing.
     */
    public View.OnClickListener changepage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.imgHome:
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putString("index", "0");
                    intent.putExtras(bundle);
                    intent.setClass(getApplicationContext(), MainActivity.class);
                    BulletinContentActivity.this.setResult(999, intent);
                    BulletinContentActivity.this.finish();

                    break;
                case R.id.imgBulletin:
                    Bundle bundle1 = new Bundle();
                    Intent intent1 = new Intent();
                    bundle1.putString("index", "1");
                    intent1.putExtras(bundle1);
                    intent1.setClass(getApplicationContext(), MainActivity.class);
                    BulletinContentActivity.this.setResult(999, intent1);
                    BulletinContentActivity.this.finish();
                    break;
                case R.id.imgPendList:
                    Bundle bundle2 = new Bundle();
                    Intent intent2 = new Intent();
                    bundle2.putString("index", "2");
                    intent2.putExtras(bundle2);
                    intent2.setClass(getApplicationContext(), MainActivity.class);
                    BulletinContentActivity.this.setResult(999, intent2);
                    BulletinContentActivity.this.finish();
                    break;


                case R.id.imgSearch:
                    Bundle bundle3 = new Bundle();
                    Intent intent3 = new Intent();
                    bundle3.putString("index", "3");
                    intent3.putExtras(bundle3);
                    intent3.setClass(getApplicationContext(), MainActivity.class);
                    BulletinContentActivity.this.setResult(999, intent3);
                    BulletinContentActivity.this.finish();
                    break;

                // Opens the file list without finishing this screen, so leaving the list comes
                // back here.
                case R.id.download:
                    Intent intent4=new Intent(BulletinContentActivity.this,FileDownloadActivity.class);
                    Bundle bundle4=new Bundle();
                    bundle4.putString("BulletinBGuid",BulletinBGuid);
                    intent4.putExtras(bundle4);
                    BulletinContentActivity.this.startActivity(intent4);
                    break;

                case R.id.back:
                    Bundle bundle5 = new Bundle();
                    Intent intent5 = new Intent();
                    bundle5.putString("index", "1");
                    intent5.putExtras(bundle5);
                    intent5.setClass(getApplicationContext(), MainActivity.class);
                    BulletinContentActivity.this.setResult(999, intent5);
                    BulletinContentActivity.this.finish();
            }

        }
    };


    /**
     * Marks the bulletin tab as current: the home label is gray with the plain icon, and the
     * bulletin label takes the tab color with the bulletin2 icon.
     */
    public void reImgFont() {
        //字色還原
        txthome.setTextColor(getResources().getColor(R.color.gray));
        txtbulletin.setTextColor(getResources().getColor(R.color.colorTabString));

        //圖片還原
        home.setImageResource(R.drawable.home);
        bulletin.setImageResource(R.drawable.bulletin2);
    }

    @Override
    protected void ViewControl() {

    }
}
