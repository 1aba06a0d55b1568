/*
 * Drives LoginActivity against the test server. It covers a normal login that stores the profile
 * and opens MainActivity, a login state that leads to RegisterActivity, refused and unreachable
 * logins, and the update download when the server reports a newer version. Which path a test takes
 * is chosen by the account, the password and the server's data. The unreachable case stops the
 * server and must restart it on the same port, so later tests still find it.
 */
package com.example.use.ntaichung;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.example.use.ntaichung.activity.LoginActivity;
import com.example.use.ntaichung.activity.MainActivity;
import com.example.use.ntaichung.activity.RegisterActivity;
import com.example.use.ntaichung.database.Memory;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.CaseServer;

public class LoginActivityTest extends AppTestBase {

    /**
     * Grants permissions, launches the screen as the launcher would and waits for its startup
     * calls. It then types the credentials and presses login without waiting for the answer,
     * leaving that to the caller.
     */
    private static LoginActivity logIn(String account, String password) throws InterruptedException {
        grantPermissions();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        waitForCalls();
        ((TextView) login.findViewById(R.id.edit_account)).setText(account);
        ((TextView) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static String latestAlertText() {
        return String.join("|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void loginWithState111StoresTheProfileAndOpensMain() throws Exception {
        LoginActivity login = logIn("worker", "1234");
        // The version label shown on screen must read 1.8.
        assertTrue(texts(login.getWindow().getDecorView()).contains("1.8版"));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("U-ROAD", Memory.getString(RuntimeEnvironment.getApplication(), "MAINUNITGUID", null));
        assertEquals("2,9", Memory.getString(RuntimeEnvironment.getApplication(), "ROLE_ID", null));
        // State 111 must store the unit, the roles and the password.
        assertEquals("1234", Memory.getString(RuntimeEnvironment.getApplication(), "PASSWORD", null));
    }

    @Test
    public void state110OpensRegisterWithTheStoredProfileButNoPassword() throws Exception {
        LoginActivity login = logIn("newbie", "1234");
        Intent register = nextStarted(login);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // State 110 must not store the password.
        assertEquals(null, Memory.getString(login, "PASSWORD", null));
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        // The register screen shows the stored name followed by the account in brackets.
        assertTrue(((TextView) screen.findViewById(R.id.register_account)).getText().toString().startsWith("張新進（newbie）"));
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedOrUnreachableLoginShowsAnAlert() throws Exception {
        LoginActivity login = logIn("worker", "wrong");
        waitForCalls();
        assertEquals("系統提示|帳號或密碼錯誤，請重新輸入。|重試", latestAlertText());
        assertFalse(login.isFinishing());

        // The port is kept so that a new server can listen on it again.
        int port = new URL(server.url()).getPort();
        server.stop();
        try {
            login.findViewById(R.id.btn_login).performClick();
            waitForCalls();
            assertEquals("連線發生問題|連線逾時，請檢查網路後再試一次。|重試", latestAlertText());
        } finally {
            // Restarting in finally keeps the server available even when an assertion above fails.
            server = new CaseServer(port);
        }
    }

    @Test
    public void newerVersionDownloadsTheUpdateIntoDownloads() throws Exception {
        // AndriodVersion 1.9 is higher than the 1.8 the login screen shows, so startup offers the
        // update.
        server.data.put("AndriodVersion", "1.9");
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitForCalls();
        assertTrue(latestAlertText().startsWith("已有新版(1.9)"));
        clickDialogButton(BUTTON_POSITIVE);
        // The download finishes later, so the test polls until the completion alert appears.
        waitFor("the download", () -> latestAlertText().startsWith("下載完成"));
        // The file must land in the public Downloads directory as NTaichung.apk, holding exactly
        // the bytes the server sent.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "NTaichung.apk");
        assertEquals("NTaichung 1.9 (stand-in package)", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}
