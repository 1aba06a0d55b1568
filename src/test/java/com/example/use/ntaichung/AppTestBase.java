package com.example.use.ntaichung;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.use.ntaichung.activity.LoginActivity;
import com.example.use.ntaichung.activity.MainActivity;
import com.example.use.ntaichung.database.Memory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.CaseServer;

/**
 * Runs the app against the stand-in case server of stubs/, started once on 127.0.0.1 and pointed
 * at by the ntaichung.server setting; each test starts from its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static CaseServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new CaseServer(0);
            System.setProperty("ntaichung.server", server.url());
        } else {
            server.load();
        }
    }

    /** What a user grants when the app asks. */
    protected static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Pumps the main looper, where the server's answers arrive, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** The next screen the activity starts, once it has started one. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        waitFor("a started activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits until no progress dialog of the app has shown for a while; the calls that show none
     * answer meanwhile.
     */
    protected static void waitForCalls() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 30; i++) {
            shadowOf(getMainLooper()).idle();
            quiet = progressShowing() ? 0 : quiet + 1;
            Thread.sleep(10);
        }
        if (quiet < 30) fail("timed out waiting for the server's answers");
    }

    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /** Signs in the way a returning user does: the stored account logs in by itself. */
    protected static MainActivity signIn(String account) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(account)).setup().get();
        waitForCalls();
        return main;
    }

    /** Logs the stored account in; the intent that starts the main screen. */
    protected static Intent logIn(String account) throws InterruptedException {
        grantPermissions();
        Memory.setString(RuntimeEnvironment.getApplication(), "ACCOUNTID", account);
        Memory.setString(RuntimeEnvironment.getApplication(), "PASSWORD", "1234");
        return nextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    /** The texts a view tree shows, in order: each text, or the hint of an empty field. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The text of a view in a list's row. */
    protected static String rowText(android.widget.AdapterView<?> list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Clicks a button (DialogInterface.BUTTON_...) of the latest dialog. */
    protected static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // the dialog hands the click on through the main looper
        shadowOf(getMainLooper()).idle();
    }

    /** The text a TextView of the activity shows. */
    protected static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }
}
