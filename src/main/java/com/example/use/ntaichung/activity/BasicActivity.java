/*
 * Abstract base for the app's screens. Its onCreate gives ApiConnection the application context,
 * then runs four subclass hooks in a fixed order: views are looked up first, then variables,
 * listeners and view setup can use them. It also turns the back key into a double-press exit that
 * routes through MainActivity. A helper returns a device identifier and asks for the phone-state
 * permission when it is missing.
 */
package com.example.use.ntaichung.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.use.ntaichung.database.ApiConnection;

import java.util.UUID;

public abstract class BasicActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet, so
     * the first press always falls outside the 2000 ms window.
     */
    private long mkeyTime=0;
    protected abstract void setListener();
    protected abstract void initFindViewById();
    protected abstract void initVar();
    protected abstract void ViewControl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiConnection.context = getApplicationContext();
        // Subclasses call setContentView before super.onCreate, so findViewById in this hook sees
        // their layout.
        initFindViewById();
        initVar();
        setListener();
        ViewControl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            // A press more than 2000 ms after the last hint only refreshes the timestamp; e.g.
            // presses at 10000 and 11500 ms exit, while at 10000 and 12500 ms the second only
            // shows the hint again.
            if ((System.currentTimeMillis()-mkeyTime)>2000)
            {
                mkeyTime=System.currentTimeMillis();
                Toast.makeText(this,"再按一次返回鍵離開程式",Toast.LENGTH_LONG).show();
            }
            else
            {
                Intent startMain = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP with the EXIT extra brings MainActivity to the top of the stack before
                // the process is killed.
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startMain.putExtra("EXIT", true);
                startActivity(startMain);
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();

            }
            // Returning false without calling super keeps the default back handling from finishing
            // the activity on the first press.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
    public String getDeviceId_2()
    {
        // The random UUID is what gets returned while the permission is not granted; the request
        // is asynchronous, so only a later call can return the real identifier.
        String deviceId=UUID.randomUUID().toString();

        if(ActivityCompat.checkSelfPermission(BasicActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            //請求權限
            ActivityCompat.requestPermissions(BasicActivity.this,new String[]{Manifest.permission.READ_PHONE_STATE},REQUEST_PERMISSIONS);
        }else
        {
            TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // On Android O and later the ANDROID_ID setting is read instead of the telephony
            // device id.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            {
                deviceId= Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }else
            {
                deviceId= tm.getDeviceId();
            }

        }
        return deviceId;

    }

}
