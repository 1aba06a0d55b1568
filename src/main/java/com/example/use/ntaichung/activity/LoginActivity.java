/*
 * Runs the app's start-up screen. On each resume it asks the server for the current Android
 * version, then either signs in automatically with saved credentials or blocks with an update
 * prompt. A version mismatch leads to downloadApkFile, which fetches the new package into the
 * public Downloads folder through xUtils with a progress dialog and then points the user to the
 * system downloads list. The login button listener is the single sign-in path: AutoLogin only
 * fills the two fields and clicks it. newVersionName is the state shared by the version check, the
 * update prompt and that listener.
 */
package com.example.use.ntaichung.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.use.ntaichung.BuildConfig;
import com.example.use.ntaichung.R;
import com.example.use.ntaichung.constant.routerConstant;
import com.example.use.ntaichung.database.ApiConnection;
import com.example.use.ntaichung.database.Memory;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BasicActivity
{
    private String TAG = "LoginActivity";
    /**
     * Set in ViewControl and used by every dialog and by the download callbacks; onResume
     * dereferences it, so ViewControl must have run before the first resume.
     */
    private Context context;
    private EditText edit_account, edit_password;
    private Button login;
    private TextView versionTV;
    private FrameLayout loading_frameLayout;
    /**
     * Request code passed with both permission requests, the one in onCreate and the one in the
     * login listener.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private ImageView loading_logo_imageView, loading_logo_imageView_fonts;

    // 版本更新用
    private String APP_DOWNLOAD_URL = routerConstant.SERVERS_URL + "api/AndroidFile/Download";
    /**
     * newVersionName holds the server's version string and starts empty. Both onResume and the
     * login button treat an empty value as "no update needed". newFileName is set just before the
     * download starts and appears in the progress dialog messages.
     */
    private String newVersionName = "", newFileName="";
    /**
     * Kept so showNewVersionAlert can tell whether its prompt is already on screen.
     */
    private AlertDialog newVersionDialog;
    /**
     * Created in onStarted; the later callbacks of the same download update and dismiss it.
     */
    private ProgressDialog mDownloadDialog ;
    private File downloadDir;
    /**
     * Request settings for the update download: URL, save path and the auto-rename flag.
     */
    private RequestParams params;
    private Callback.ProgressCallback<File> progressCallback;
    /**
     * The layout is set before super.onCreate, so it is already in place while the base class's
     * onCreate runs. Only the camera permission decides whether a request is made. When camera is
     * missing, phone state, camera and external storage writing are all asked for in one request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        int permissionCheck = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]
                    {
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, REQUEST_PERMISSIONS);
        }
    }

    /**
     * Stores the activity as the context for later dialogs and shows the build's version name with
     * the suffix 版, so a version name of 1.2.0 is shown as 1.2.0版.
     */
    @Override
    protected void ViewControl()
    {
        context = this;
        // 設定版本號碼
        versionTV.setText(BuildConfig.VERSION_NAME + "版");
    }

    /**
     * Runs the version check on every resume, including after returning from another screen, so
     * the update prompt or auto-login can happen again. A non-cancelable wait dialog covers the
     * screen until the server answers either way.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        final ProgressDialog mLoginDialog = new ProgressDialog(context);
        mLoginDialog.setMessage(context.getResources().getText(R.string.please_wait));
        mLoginDialog.setIndeterminate(true);
        mLoginDialog.setCancelable(false);
        mLoginDialog.show();
        // Both callbacks post their UI work through runOnUiThread, so they do not depend on which
        // thread ApiConnection calls them on.
        ApiConnection.getVersion(new ApiConnection.OnConnectResultListener()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                try
                {
                    // Reads Result.AndriodVersion with the key spelled exactly as it is in the
                    // reply. If Result or the key is missing, the exception is only printed and
                    // newVersionName keeps its earlier value. On a fresh activity that value is
                    // empty, which leads to auto-login.
                    newVersionName = response.getJSONObject("Result").getString("AndriodVersion");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mLoginDialog.dismiss();
                        // An empty value, or one equal to the installed version name, means no
                        // update is needed. For example, installed 1.2.0 with server 1.2.0
                        // auto-logs in, while server 1.3.0 shows the prompt. The test is exact
                        // string equality, so any difference at all, not only a newer number,
                        // triggers the prompt.
                        if (newVersionName.equals("") || BuildConfig.VERSION_NAME.equals(newVersionName))
                        {
                            AutoLogin();
                        }
                        else
                        {
                            showNewVersionAlert(newVersionName);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorTitle, String errorContent)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // On a failed check only the wait dialog is closed, and neither auto-login
                        // nor the prompt runs. The user can still tap login, which then goes by
                        // whatever newVersionName holds, empty on a first check.
                        mLoginDialog.dismiss();
                    }
                });
            }
        });


    }

    /**
     * Builds a non-cancelable prompt naming the new version. Confirm starts downloadApkFile, and
     * Cancel only closes the prompt. Because the login button rechecks the version, tapping login
     * afterwards just reopens this prompt.
     */
    private void showNewVersionAlert(String newVersionName)
    {
        // Returns early while a prompt is still showing, so repeated resumes or taps don't stack
        // several copies.
        if (newVersionDialog!=null&&newVersionDialog.isShowing())
        {
            return;
        }
        String message = "已有新版("+newVersionName+")請重新下載更新始可正常使用APP，點選確認前往下載新版APP。";
        newVersionDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("確認", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        downloadApkFile();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .create();
        newVersionDialog.show();
    }

    /**
     * Downloads the package with xUtils into the public Downloads directory under the name
     * NTaichung.apk. The callback drives one progress dialog from start to finish. On success it
     * offers to open the system downloads list, where the user installs the file by hand.
     */
    private void downloadApkFile()
    {
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // x.http() is used below, so the library is first initialized with the application, and
        // this happens on every call.
        x.Ext.init(getApplication());
        x.Ext.setDebug(false);
        progressCallback = new Callback.ProgressCallback<File>()
        {
            @Override
            public void onWaiting()
            {
            }

            @Override
            public void onStarted()
            {
                // onLoading, onError, onCancelled and onFinished all use this dialog, so they
                // depend on onStarted having created it.
                mDownloadDialog = new ProgressDialog(context);
                mDownloadDialog.setMessage(newFileName + " 準備下載...");
                mDownloadDialog.setIndeterminate(true);
                mDownloadDialog.setCancelable(false);
                mDownloadDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading)
            {
                Log.e(TAG, "DownloadLoading...Max : " + (int) total + ", Progress : " + (int) current);
                // The message is the file name plus a percentage from getPercent, so 1048576 of
                // 4194304 bytes reads as NTaichung.apk 下載...25.00%.
                mDownloadDialog.setMessage(newFileName + " 下載..." + getPercent((int) current, (int) total));
            }

            @Override
            public void onSuccess(File result)
            {
                Log.e(TAG, "DownloadSuccess!!");
                // The progress dialog is closed by onFinished, and this alert takes its place. Its
                // confirm button opens the system downloads screen through ACTION_VIEW_DOWNLOADS.
                new AlertDialog.Builder(context)
                        .setTitle("下載完成")
                        .setMessage("請至系統『下載』資料夾內點擊安裝。")
                        .setCancelable(false)
                        .setPositiveButton("確認", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                Intent intent = new Intent();
                                intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                                startActivity(intent);
                            }
                        })
                        .show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                // Closes the progress dialog and shows the exception message as-is, in an alert
                // whose only button just closes it.
                mDownloadDialog.dismiss();
                String error = ex.getMessage();
                Log.e(TAG, "DownloadError : " + error);
                new AlertDialog.Builder(context)
                        .setTitle("下載失敗")
                        .setMessage(error)
                        .setCancelable(false)
                        .setPositiveButton("確認", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {

                            }
                        })
                        .create()
                        .show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex)
            {
                mDownloadDialog.dismiss();
            }

            @Override
            public void onFinished()
            {
                mDownloadDialog.dismiss();
            }
        };
        // The name must be set before the request starts, because onStarted and onLoading put it
        // in their messages.
        newFileName  = "NTaichung.apk";
        File outputFile = new File(downloadDir, newFileName);
        // Built only on the first call, while the callback is rebuilt every time. Later downloads
        // reuse this object, so its URL, save path and auto-rename setting stay those of the first
        // call.
        if (params == null)
        {
            params = new RequestParams(APP_DOWNLOAD_URL);
            params.setAutoRename(true);
            params.setSaveFilePath(outputFile.toString());
        }
        // Starts the asynchronous GET and returns at once; all further work happens in
        // progressCallback.
        x.http().get(params, progressCallback);
    }

    /**
     * Turns bytes done and bytes total into a percentage with two decimals: 512 of 2048 gives
     * 0.25, formatted as 25.00%. Multiplying by 1.0 forces floating-point division, since integer
     * division would give 0 for every value below the total. A total of 0 yields an infinite or
     * NaN ratio, not an exception.
     */
    private String getPercent(int current, int total)
    {
        DecimalFormat dfp = new DecimalFormat("0.00%");
        double percent = current *1.0/ total;
        return dfp.format(percent);
    }

    /**
     * Signs in without user input when both saved values exist. It fills the fields and fires the
     * login button's click listener, so it passes the same version, permission and server checks
     * as a manual tap. The password is saved only on the State 111 path, so both keys exist only
     * after a login that took that path.
     */
    private void AutoLogin()
    {
        String accountID = Memory.getString(this, "ACCOUNTID", null);
        String password = Memory.getString(this, "PASSWORD", null);
        // If either key is missing, for example on first launch, nothing happens and the user
        // types the credentials.
        if (accountID != null && password != null)
        {
            edit_account.setText(accountID);
            edit_password.setText(password);
            login.performClick();
        }
    }

    @Override
    protected void initVar()
    {

    }

    /**
     * Installs the one login handler, used both by manual taps and by AutoLogin.
     */
    @Override
    protected void setListener()
    {
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Rechecks the version first so that a mismatched build cannot sign in; the else
                // branch reopens the update prompt instead.
                if (newVersionName.equals("") || BuildConfig.VERSION_NAME.equals(newVersionName))
                {
                    // Stops if initFindViewById has not bound the two fields.
                    if (edit_account == null || edit_password == null)
                    {
                        return;
                    }
                    String account = edit_account.getText().toString();
                    final String password = edit_password.getText().toString();
                    // Without phone-state permission, the tap only asks for it and stops, so the
                    // user must tap again after granting it. onCreate may already have asked for
                    // it together with the camera.
                    int permissionCheck = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSIONS);
                    }
                    else
                    {
                        // Any failure while fetching the push token is swallowed, so login still
                        // goes ahead with whatever TOKEN Memory already held.
                        try
                        {
                            // 取得token
                            Memory.setString(LoginActivity.this, "TOKEN", FirebaseInstanceId.getInstance().getToken());
                            Log.e("Token", FirebaseInstanceId.getInstance().getToken());
                        }
                        catch (Exception e)
                        {

                        }

                        // The device id from getDeviceId_2 is sent along with the credentials and
                        // is also logged next to the account name.
                        String DeviceId = getDeviceId_2();
                        Log.e(LoginActivity.class.getSimpleName(), "account : " + account + ", getDeviceId : " + DeviceId);
                        final ProgressDialog mLoginDialog = new ProgressDialog(context);
                        mLoginDialog.setMessage(context.getResources().getText(R.string.please_wait));
                        mLoginDialog.setIndeterminate(true);
                        mLoginDialog.setCancelable(false);
                        mLoginDialog.show();
                        // The token argument is read with the literal Empty as its fallback, for
                        // when no token was ever stored.
                        ApiConnection.login(account, password, DeviceId, Memory.getString(context, "TOKEN", "Empty"), new ApiConnection.OnConnectResultListener()
                        {
                            @Override
                            public void onSuccess(final JSONObject response)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mLoginDialog.dismiss();
                                        try
                                        {
                                            // A null reply, or one without State, closes the wait
                                            // dialog and does nothing more. State values other
                                            // than 111, 110 and 112 behave the same way.
                                            if (response != null && response.has("State"))
                                            {
                                                // State 111 clears the fields, opens MainActivity
                                                // and finishes this screen. finish only schedules
                                                // the close, so the profile writes below still run
                                                // in this same callback.
                                                if (response.get("State").toString().equals("111"))
                                                {
                                                    edit_account.setText("");
                                                    edit_password.setText("");

                                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                                    finish();

                                                    //回放Result資料
                                                    if (response.has("Result"))
                                                    {
                                                        //解析Result
                                                        JSONObject result = new JSONObject(response.get("Result").toString());
                                                        // Each profile field is copied into Memory under an
                                                        // upper-case key, and a field absent from Result is
                                                        // stored as null. Only this branch also stores the
                                                        // typed password, which is what lets AutoLogin run
                                                        // on the next resume.
                                                        Memory.setString(LoginActivity.this, "ACCOUNTGUID", result.has("AccountGuid") ? result.get("AccountGuid").toString() : null);
                                                        Memory.setString(LoginActivity.this, "ACCOUNTID", result.has("AccountId") ? result.get("AccountId").toString() : null);
                                                        Memory.setString(LoginActivity.this, "PASSWORD", password);
                                                        Memory.setString(LoginActivity.this, "NAME", result.has("Name") ? result.get("Name").toString() : null);
                                                        Memory.setString(LoginActivity.this, "EMAIL", result.has("Email") ? result.get("Email").toString() : null);
                                                        Memory.setString(LoginActivity.this, "TEL", result.has("Tel") ? result.get("Tel").toString() : null);
                                                        Memory.setString(LoginActivity.this, "FAX", result.has("Fax") ? result.get("Fax").toString() : null);
                                                        Memory.setString(LoginActivity.this, "MAINUNITGUID", result.has("MainUnitGuid") ? result.get("MainUnitGuid").toString() : null);
                                                        Memory.setString(LoginActivity.this, "MEMBERNO", result.has("MemberNo") ? result.get("MemberNo").toString() : null);
                                                        Memory.setString(LoginActivity.this, "MINORUNITGUID", result.has("MinorUnitGuid") ? result.get("MinorUnitGuid").toString() : null);
                                                        Memory.setString(LoginActivity.this, "LOGINCOUNT", result.has("LoginCount") ? result.get("LoginCount").toString() : null);
                                                        Memory.setString(LoginActivity.this, "MAINUNITNAME", result.has("MainUnitName") ? result.get("MainUnitName").toString() : null);
                                                        Memory.setString(LoginActivity.this, "ROLE_ID", result.has("RoleId") ? result.get("RoleId").toString() : null);
                                                    }
                                                }
                                                else if (response.get("State").toString().equals("110"))
                                                {
                                                    //回放Result資料
                                                    //解析Result
                                                    JSONObject result = new JSONObject(response.get("Result").toString());
                                                    // State 110 stores the same profile fields, without
                                                    // the password, and opens RegisterActivity without
                                                    // finishing, so Back returns here. This branch
                                                    // parses Result without checking has first, so a
                                                    // reply without Result throws into the catch below.
                                                    Memory.setString(LoginActivity.this, "ACCOUNTGUID", result.has("AccountGuid") ? result.get("AccountGuid").toString() : null);
                                                    Memory.setString(LoginActivity.this, "ACCOUNTID", result.has("AccountId") ? result.get("AccountId").toString() : null);
                                                    Memory.setString(LoginActivity.this, "NAME", result.has("Name") ? result.get("Name").toString() : null);
                                                    Memory.setString(LoginActivity.this, "EMAIL", result.has("Email") ? result.get("Email").toString() : null);
                                                    Memory.setString(LoginActivity.this, "TEL", result.has("Tel") ? result.get("Tel").toString() : null);
                                                    Memory.setString(LoginActivity.this, "FAX", result.has("Fax") ? result.get("Fax").toString() : null);
                                                    Memory.setString(LoginActivity.this, "MAINUNITGUID", result.has("MainUnitGuid") ? result.get("MainUnitGuid").toString() : null);
                                                    Memory.setString(LoginActivity.this, "MEMBERNO", result.has("MemberNo") ? result.get("MemberNo").toString() : null);
                                                    Memory.setString(LoginActivity.this, "MINORUNITGUID", result.has("MinorUnitGuid") ? result.get("MinorUnitGuid").toString() : null);
                                                    Memory.setString(LoginActivity.this, "LOGINCOUNT", result.has("LoginCount") ? result.get("LoginCount").toString() : null);
                                                    Memory.setString(LoginActivity.this, "MAINUNITNAME", result.has("MainUnitName") ? result.get("MainUnitName").toString() : null);
                                                    Memory.setString(LoginActivity.this, "ROLE_ID", result.has("RoleId") ? result.get("RoleId").toString() : null);
                                                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                                    startActivity(intent);
                                                }
                                                else if (response.get("State").toString().equals("112"))
                                                {
                                                    //回放Result資料
                                                    //解析Result
                                                    JSONObject result = new JSONObject(response.get("Result").toString());
                                                    // State 112 takes exactly the same steps as the 110
                                                    // branch: the same fields, no password, and
                                                    // RegisterActivity opened on top of this screen.
                                                    Memory.setString(LoginActivity.this, "ACCOUNTGUID", result.has("AccountGuid") ? result.get("AccountGuid").toString() : null);
                                                    Memory.setString(LoginActivity.this, "ACCOUNTID", result.has("AccountId") ? result.get("AccountId").toString() : null);
                                                    Memory.setString(LoginActivity.this, "NAME", result.has("Name") ? result.get("Name").toString() : null);
                                                    Memory.setString(LoginActivity.this, "EMAIL", result.has("Email") ? result.get("Email").toString() : null);
                                                    Memory.setString(LoginActivity.this, "TEL", result.has("Tel") ? result.get("Tel").toString() : null);
                                                    Memory.setString(LoginActivity.this, "FAX", result.has("Fax") ? result.get("Fax").toString() : null);
                                                    Memory.setString(LoginActivity.this, "MAINUNITGUID", result.has("MainUnitGuid") ? result.get("MainUnitGuid").toString() : null);
                                                    Memory.setString(LoginActivity.this, "MEMBERNO", result.has("MemberNo") ? result.get("MemberNo").toString() : null);
                                                    Memory.setString(LoginActivity.this, "MINORUNITGUID", result.has("MinorUnitGuid") ? result.get("MinorUnitGuid").toString() : null);
                                                    Memory.setString(LoginActivity.this, "LOGINCOUNT", result.has("LoginCount") ? result.get("LoginCount").toString() : null);
                                                    Memory.setString(LoginActivity.this, "MAINUNITNAME", result.has("MainUnitName") ? result.get("MainUnitName").toString() : null);
                                                    Memory.setString(LoginActivity.this, "ROLE_ID", result.has("RoleId") ? result.get("RoleId").toString() : null);

                                                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            // Any parsing or lookup error from the branches above
                                            // ends here and is only logged at debug level; the
                                            // user sees no message.
                                            Log.d(TAG + "Error", "onSuccess: " + e.getMessage());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final String errorTitle, final String errorContent)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Closes the wait dialog. When errorContent is present, it
                                        // also shows the server's title and text with a retry
                                        // button, which only closes the alert.
                                        mLoginDialog.dismiss();
                                        if (errorContent != null)
                                        {
                                            new AlertDialog.Builder(LoginActivity.this)
                                                    .setTitle(errorTitle)
                                                    .setMessage(errorContent)
                                                    .setPositiveButton(R.string.retry, null).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
                else
                {
                    showNewVersionAlert(newVersionName);
                }
            }
        });
    }


    /**
     * Binds the views from activity_login. ViewControl and the login listener use these fields, so
     * this must run before either of them.
     */
    @Override
    protected void initFindViewById()
    {
        loading_frameLayout = findViewById(R.id.loading_framelayout);
        loading_logo_imageView = findViewById(R.id.loading_logo_imageView);
        loading_logo_imageView_fonts = findViewById(R.id.loading_logo_imageView_fonts);
        login = findViewById(R.id.btn_login);
        edit_account = findViewById(R.id.edit_account);
        edit_password = findViewById(R.id.edit_password);
        versionTV = findViewById(R.id.versionTV);
    }

}
