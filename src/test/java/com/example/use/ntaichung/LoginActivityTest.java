package com.example.use.ntaichung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.use.ntaichung.activity.LoginActivity;
import com.example.use.ntaichung.activity.MainActivity;
import com.example.use.ntaichung.database.Memory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginWithState111StoresTheProfileAndOpensMain() throws Exception {
        grantPermissions();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        waitForCalls();
        assertTrue(texts(login.getWindow().getDecorView()).contains("1.8版"));

        ((TextView) login.findViewById(R.id.edit_account)).setText("worker");
        ((TextView) login.findViewById(R.id.edit_password)).setText("1234");
        login.findViewById(R.id.btn_login).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("U-ROAD", Memory.getString(RuntimeEnvironment.getApplication(), "MAINUNITGUID", null));
        assertEquals("2,9", Memory.getString(RuntimeEnvironment.getApplication(), "ROLE_ID", null));
        assertEquals("1234", Memory.getString(RuntimeEnvironment.getApplication(), "PASSWORD", null));
    }
}
