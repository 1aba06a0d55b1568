/*
 * Lists the attachments of one bulletin and downloads the tapped one through the system
 * DownloadManager. onCreate binds the views via BasicActivity, fetches the file list for the
 * BulletinBGuid extra into the adapter, and registers a completion receiver. Tapping an item
 * enqueues a request to the server's GetFile endpoint and keeps the returned id in downloadId. On
 * success the receiver checks only that id and opens the system downloads screen.
 */
package com.example.use.ntaichung.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.example.use.ntaichung.R;
import com.example.use.ntaichung.adapter.FileDownloadListAdapter;
import com.example.use.ntaichung.adapter.FileDownloadListItem;
import com.example.use.ntaichung.constant.routerConstant;
import com.example.use.ntaichung.database.ApiConnection;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileDownloadActivity extends BasicActivity {
    private ListView mListView;
    private String BulletinBGuid;
    private FileDownloadListAdapter mfileDownloadListAdapter;
    public static final String filePath = "file:///mnt/sdcard/Download/";
    private DownloadManager manager;
    private BroadcastReceiver receiver;
    private DownloadManager.Request request;
    /**
     * Holds the id of the most recently enqueued download only. If a second item is tapped, the
     * earlier download's completion is no longer reported.
     */
    private long downloadId;
    private Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, since BasicActivity.onCreate binds the views
        // and initVar attaches the adapter.
        this.setContentView(R.layout.activity_filedownloadlist);
        super.onCreate(savedInstanceState);

        Bundle bundle=this.getIntent().getExtras();
        BulletinBGuid=bundle.getString("BulletinBGuid");

        // Without a guid no list is requested and the list stays empty, but the completion
        // receiver is still registered.
        if(BulletinBGuid!=null)
            FileDownloadData_get();
        initData();


    }

    /**
     * Registers the receiver for the downloads that item clicks start, once; onDestroy unregisters
     * it.
     */
    private void initData() {
        // 获取系统的下载服务
        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // 下载完成事件的广播
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // 只查询当前下载任务的状态
                    DownloadManager.Query downloadQuery = new DownloadManager.Query();
                    // The broadcast's own id is never read; the query always looks up downloadId,
                    // so a broadcast for another download shows nothing unless this one has also
                    // succeeded.
                    downloadQuery.setFilterById(downloadId);
                    Cursor c = manager.query(downloadQuery);
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Only a successful status gets a response; failed or still-running
                        // downloads pass silently.
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            Log.e(FileDownloadActivity.class.getSimpleName(), ("URI : " + fileUri));
                            Intent intent2 = new Intent();
                            intent2.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                            startActivity(intent2);//开启下载管理器页面
                            Toast.makeText(FileDownloadActivity.this, "下載完成",Toast.LENGTH_SHORT).show();
                        }

                    }
                    // The cursor is closed whether or not a row matched.
                    c.close();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver in initData, which onCreate always reaches.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
                if(keyCode== KeyEvent.KEYCODE_BACK){
                    FileDownloadActivity.this.finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initFindViewById() {
        mListView=findViewById(R.id.list_filedownload);
        back=findViewById(R.id.back);
    }

    @Override
    protected void initVar() {
        // Runs from BasicActivity.onCreate before FileDownloadData_get starts, so the adapter
        // exists by the time results arrive.
        mfileDownloadListAdapter=new FileDownloadListAdapter(this);
        mListView.setAdapter(mfileDownloadListAdapter);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileDownloadActivity.this.finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Toast.makeText(FileDownloadActivity.this,"檔案下載中",Toast.LENGTH_SHORT).show();
                FileDownloadListItem downloaditem = mfileDownloadListAdapter.getItem(i);
                    // The URL is SERVERS_URL plus the GetFile path, with the item's RealNameGuid
                    // as a query parameter. The file is saved in the public Download directory
                    // under its UploadName.
                    request = new DownloadManager.Request(Uri.parse(routerConstant.SERVERS_URL + "api/app/file/GetFile?RealNameGuid="+downloaditem.getRealNameGuid()));
                Log.e("FileDownloadActivty",routerConstant.SERVERS_URL + "api/app/file/GetFile?RealNameGuid="+downloaditem.getRealNameGuid());
                    request.setDestinationInExternalPublicDir("Download",downloaditem.getUploadName());

                    // 判断文件是否存在
                    File dir = new File(Environment.getExternalStorageDirectory()+"/Download");
                    // Creates the Download directory when it is missing or is not a directory,
                    // before the download is enqueued.
                    if (!dir.exists() || !dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    // 调用下载服务
                    downloadId = manager.enqueue(request);
            }
        });
    }



    private void FileDownloadData_get(){
        //dialog start

        final ProgressDialog mLoginDialog = new ProgressDialog(this);
        mLoginDialog.setMessage(getResources().getText(R.string.please_wait));
        mLoginDialog.setIndeterminate(true);
        mLoginDialog.setCancelable(false);
        mLoginDialog.show();
        ApiConnection.BulletinFileget(BulletinBGuid,new ApiConnection.OnConnectResultListener() {


            @Override
            public void onSuccess(final JSONObject response) {
                FileDownloadActivity.this .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginDialog.dismiss();

                        try {
                        // Result and then Data are re-parsed from their string forms, and each
                        // element of Data becomes one list item. A response without Result leaves
                        // the list empty.
                        if (response.has("Result")) {
                            JSONObject data = new JSONObject(response.get("Result").toString());
                            JSONArray list = new JSONArray(data.getString("Data"));
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject obj = list.getJSONObject(i);
                                FileDownloadListItem item = new FileDownloadListItem();
                                item.setUploadName(obj.getString("UploadName"));
                                item.setExtension(obj.getString("Extension"));
                                item.setRealNameGuid(obj.getString("RealNameGuid"));
                                mfileDownloadListAdapter.AddItem(item);
                            }
                        }
                        }catch (Exception e) {
                            // A parse error stops the loop at that element; items already added
                            // stay in the list.
                            Log.e(FileDownloadActivity.class.getSimpleName(), e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(String title, String message) {
                // A failure only dismisses the dialog: no message is shown and the list stays
                // empty.
                FileDownloadActivity.this .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginDialog.dismiss();
                    }
                });

            }
        });

    }


    @Override
    protected void ViewControl() {

    }
}
