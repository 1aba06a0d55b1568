/*
 * Exercises the bulletin screens against the test server from AppTestBase: the main list, the
 * content screen and the attachment download screen. Each activity is built with a BulletinBGuid
 * extra, and the test calls waitForCalls before reading views, so the assertions see the server's
 * answer rather than an empty layout. Server data edited partway through a test stays edited for
 * the rest of that test, so later steps depend on earlier ones.
 */
package com.example.use.ntaichung;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.example.use.ntaichung.activity.BulletinContentActivity;
import com.example.use.ntaichung.activity.FileDownloadActivity;
import com.example.use.ntaichung.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BulletinTest extends AppTestBase {

    /**
     * Builds an activity of the given type with the bulletin guid as its BulletinBGuid extra, runs
     * it through setup and waits for its calls, so callers get a screen already filled from the
     * server.
     */
    private static <T extends Activity> T open(Class<T> type, String guid) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("BulletinBGuid", guid)).setup().get();
        waitForCalls();
        return activity;
    }

    @Test
    public void listShowsTodaysBulletinsNewestFirstAndOpensTheClickedOne() throws Exception {
        // The controller is kept, not just the activity, so the screen can later be paused and
        // resumed to trigger a reload.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, logIn("worker")).setup();
        waitForCalls();
        MainActivity main = screen.get();
        ListView list = view(main, R.id.bulletin_list);
        // Three rows are expected, and the newest-first order is checked subtitle by subtitle.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("颱風期間案件處理原則", rowText(list, 0, R.id.bulletin_subtitle));
        assertEquals("新版派工流程說明", rowText(list, 1, R.id.bulletin_subtitle));
        assertEquals("系統維護公告", rowText(list, 2, R.id.bulletin_subtitle));

        // a reload whose answer lacks a field keeps the list as it was
        server.data.getJSONArray("Bulletins").getJSONObject(1).remove("UnitNameT");
        // Pausing and resuming drives a reload. The count is still three after the second bulletin
        // lost UnitNameT, which shows the incomplete answer was not applied.
        screen.pause().resume();
        waitForCalls();
        assertEquals(3, list.getAdapter().getCount());

        // Position 1 is the second row, so the started activity must carry that bulletin's guid,
        // B-03.
        list.performItemClick(null, 1, 0);
        assertEquals("B-03", shadowOf(main).getNextStartedActivity().getStringExtra("BulletinBGuid"));
    }

    @Test
    public void contentShowsTheBulletinAndHidesDownloadWithoutFiles() throws Exception {
        BulletinContentActivity content = open(BulletinContentActivity.class, "B-02");
        assertEquals("資訊中心", text(content, R.id.bulletindata_title));
        assertEquals("系統維護公告", text(content, R.id.bulletindata_subtitle));
        assertEquals("本週六系統維護，暫停服務。", text(content, R.id.bulletindata_content).trim());
        // B-02 has no attachments, so the download button must stay GONE.
        assertEquals(View.GONE, view(content, R.id.download).getVisibility());

        // Back must not simply close the screen: it sets result code 999 and an index extra of
        // "1".
        content.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(999, shadowOf(content).getResultCode());
        assertEquals("1", shadowOf(content).getResultIntent().getStringExtra("index"));

        BulletinContentActivity withFiles = open(BulletinContentActivity.class, "B-03");
        assertEquals(View.VISIBLE, view(withFiles, R.id.download).getVisibility());
        view(withFiles, R.id.download).performClick();
        assertEquals("B-03", shadowOf(withFiles).getNextStartedActivity().getStringExtra("BulletinBGuid"));
        // imgSearch also sets a result, but with index "3", unlike the back key's "1".
        view(withFiles, R.id.imgSearch).performClick();
        assertEquals("3", shadowOf(withFiles).getResultIntent().getStringExtra("index"));
    }

    @Test
    public void attachmentRowEnqueuesItsDownloadFromTheServer() throws Exception {
        // The controller is kept so the screen can be destroyed at the end and its receiver
        // registration checked.
        ActivityController<FileDownloadActivity> screen = Robolectric.buildActivity(FileDownloadActivity.class,
                new Intent().putExtra("BulletinBGuid", "B-03")).setup();
        waitForCalls();
        FileDownloadActivity files = screen.get();
        ListView list = view(files, R.id.list_filedownload);
        assertEquals(2, list.getAdapter().getCount());

        // Rows are clicked in the order 1 then 0, so request 0 belongs to the second attachment,
        // F-B03-2, as the URL assertion checks.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 0, 0);
        DownloadManager manager = (DownloadManager) files.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(server.url() + "api/app/file/GetFile?RealNameGuid=F-B03-2", shadowOf(request).getUri().toString());

        // the latest download's completion opens the downloads screen once
        shadowOf(shadowOf(manager).getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        files.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Idling the main looper delivers the broadcast to the activity's receiver.
        shadowOf(getMainLooper()).idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(files).getNextStartedActivity().getAction());
        // A second started activity would mean a duplicate downloads screen, so null here proves
        // it opened once.
        assertNull(shadowOf(files).getNextStartedActivity());
        // Destroying the screen must unregister its download receiver, which leaves the
        // application with no registered receivers.
        screen.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }
}
