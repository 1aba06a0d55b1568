/*
 * Runs MainActivity under Robolectric after signing in as worker. It checks the home counts, the
 * urgent bulletin popup, answers that arrive after the screen is gone, and tab switching and
 * leaving by the back key. Throughout, the ViewPager's current item is the tab index: 2 is the
 * pending list and 3 the search tab. Tests that must delay the server's answers build the activity
 * from the intent logIn returns, while holding the lock on server.
 */
package com.example.use.ntaichung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.use.ntaichung.activity.BulletinContentActivity;
import com.example.use.ntaichung.activity.FileDownloadActivity;
import com.example.use.ntaichung.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

public class MainActivityTest extends AppTestBase {

    @Test
    public void homeShowsTheCountsAndOpensThePendingAndOverdueLists() throws Exception {
        MainActivity main = signIn("worker");
        // The two counts agree with the lists below: ImgPend shows 7 rows and ImgNoPend shows 3.
        assertEquals("7", text(main, R.id.txt_Upcoming));
        assertEquals("3", text(main, R.id.txt_Expired));
        ViewPager pager = view(main, R.id.viewPager);
        ListView pendList = view(main, R.id.pend_list);

        // pendList was looked up before these clicks, so the counts that follow prove the same
        // list view is refilled with a new adapter rather than replaced.
        view(main, R.id.ImgPend).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("案件處理中", text(main, R.id.CaseStatus));
        assertEquals(7, pendList.getAdapter().getCount());

        view(main, R.id.ImgNoPend).performClick();
        assertEquals(3, pendList.getAdapter().getCount());
    }

    @Test
    public void urgentBulletinShowsInAPopupThatClosesAndOpensItsAttachments() throws Exception {
        Intent next = logIn("worker");
        MainActivity main;
        // The activity is built inside the lock on server, so setup, pause and resume all finish
        // before either reply arrives; the popup count below relies on that order.
        synchronized (server) {
            // the user comes back to the screen before its first answer
            main = Robolectric.buildActivity(MainActivity.class, next).setup().pause().resume().get();
        }
        // HomeFragment logs a warning for each answer, so waiting for exactly two puts the popup
        // checks after both answers have been handled.
        waitFor("both answers", () -> ShadowLog.getLogsForTag("HomeFragment").stream().filter(log -> log.type == Log.WARN).count() == 2);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Exactly one PopupDecorView window shows that the resume and the second answer together
        // left one popup, not two.
        assertEquals(1, popups(main));
        View content = popup.getContentView();
        assertEquals("颱風期間案件處理原則", ((TextView) content.findViewById(R.id.bulletindata_subtitle)).getText().toString());

        content.findViewById(R.id.downloadBtn).performClick();
        Intent files = shadowOf(main).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("B-01", files.getStringExtra("BulletinBGuid"));

        content.findViewById(R.id.closeBtn).performClick();
        assertFalse(popup.isShowing());
        assertEquals(0, popups(main));
    }

    /**
     * PopupWindow puts its content inside PopupDecorView, a class private to PopupWindow, so
     * windows are matched by simple class name among the views the shadow window manager holds.
     */
    private static long popups(MainActivity main) {
        return ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews().stream()
                .filter(view -> view.getClass().getSimpleName().equals("PopupDecorView")).count();
    }

    @Test
    public void answersArrivingAfterTheMainScreenIsLeftAreDropped() throws Exception {
        Intent next = logIn("worker");
        // The screen is destroyed before the lock is released, so the held answers reach an
        // activity that is already finished.
        synchronized (server) {
            Robolectric.buildActivity(MainActivity.class, next).setup().pause().stop().destroy();
        }
        // its windows went with it
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        // A fresh sign-in still shows 7, so the dropped answers left nothing behind that breaks
        // the next screen.
        MainActivity main = signIn("worker");
        assertEquals("7", text(main, R.id.txt_Upcoming));
    }

    @Test
    public void footerAndResultsSwitchTabsAndASecondBackLeaves() throws Exception {
        MainActivity main = signIn("worker");
        ViewPager pager = view(main, R.id.viewPager);
        view(main, R.id.imgSearch).performClick();
        assertEquals(3, pager.getCurrentItem());
        // The selected footer label takes colorTabString, and the home label turns gray.
        assertEquals(main.getColor(R.color.colorTabString), ((TextView) view(main, R.id.txtSearch)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.gray), ((TextView) view(main, R.id.txtHome)).getCurrentTextColor());

        // a screen opened from a fragment returns 999 with the tab to show
        main.findViewById(R.id.imgBulletin).performClick();
        ListView bulletins = view(main, R.id.bulletin_list);
        bulletins.performItemClick(null, 0, 0);
        Intent content = shadowOf(main).getNextStartedActivity();
        assertEquals(BulletinContentActivity.class.getName(), content.getComponent().getClassName());
        // The index comes back as a String extra and becomes the pager position.
        shadowOf(main).receiveResult(content, 999, new Intent().putExtra("index", "2"));
        assertEquals(2, pager.getCurrentItem());

        // The first back press starts nothing. The second starts an intent with EXIT set to true
        // and kills the process.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // An activity launched with that exit intent finishes itself during setup.
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
    }
}
