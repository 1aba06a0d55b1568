/*
 * Drives the case detail and handling screen through Robolectric against the test server. The
 * tests cover reading a case, receiving and returning it, saving a handling reply with places,
 * answer templates and photos, refusing bad input, picking a place on MapsActivity and saving
 * memos. Each test signs in as a role first, because the buttons offered depend on it. It then
 * opens a case by PCGuid and number in worklist mode and waits until the complainant's name is
 * filled. Saves are checked both on screen and in server.data through serverCase, so a result
 * counts only when the server has stored it.
 */
package com.example.use.ntaichung;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.example.use.ntaichung.activity.CaseInFoActivity;
import com.example.use.ntaichung.activity.MapsActivity;
import com.example.use.ntaichung.constant.HListView;
import com.example.use.ntaichung.fragment.PendListFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CaseInFoActivityTest extends AppTestBase {

    /**
     * Builds the screen without waiting, for a test that must attach an observer before the first
     * server answer is handled.
     */
    private static CaseInFoActivity build(String pcGuid, String no) {
        return Robolectric.buildActivity(CaseInFoActivity.class, new Intent().putExtra("PCGuid", pcGuid).putExtra("No", no)
                .putExtra("CASEINFO_MODE", CaseInFoActivity.WORKLIST_MODE)).setup().get();
    }

    /** Opens a case from the pending list. */
    private static CaseInFoActivity open(String pcGuid, String no) throws Exception {
        CaseInFoActivity activity = build(pcGuid, no);
        waitForCalls();
        // waitForCalls alone is not enough because the complainant's name appears later, so open
        // also polls until that field has text.
        waitFor("the complainant", () -> text(activity, R.id.caseperson_name).length() > 0);
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /** Touches a row of the photo list for the given time, as a finger does. */
    private static void press(HListView list, int position, long millis) {
        // Idling 100 ms first lets layout finish, so the row found below has real bounds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; for example, position 2 with first visible 0 uses child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Touching the row's centre keeps both events inside the row whatever its size.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The hold time decides the gesture: 50 ms gives a tap, while getLongPressTimeout() + 100
        // gives a long press.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Scans the server's Cases array for the PCGuid. An unknown guid fails the test with an
     * AssertionError naming it.
     */
    private static JSONObject serverCase(String pcGuid) throws Exception {
        for (int i = 0; i < server.data.getJSONArray("Cases").length(); i++) {
            JSONObject c = server.data.getJSONArray("Cases").getJSONObject(i);
            if (c.getString("PCGuid").equals(pcGuid)) return c;
        }
        throw new AssertionError(pcGuid);
    }

    @Test
    public void detailShowsTheCaseItsComplainantPlacesMemosAndPhotos() throws Exception {
        signIn("worker");
        CaseInFoActivity activity;
        List<Boolean> changedOnMainThread = new ArrayList<>();
        // the server answers once the photo list is watched
        synchronized (server) {
            activity = build("C-05", "1150005");
            ((HListView) view(activity, R.id.casework_picList)).getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Records, for each change of the photo list, whether it ran on the main
                    // looper. The last assertion requires that no entry is false.
                    changedOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                }
            });
        }
        waitForCalls();
        waitFor("the complainant", () -> text(activity, R.id.caseperson_name).length() > 0);
        assertEquals("1150005", text(activity, R.id.caseinfo_casenumber));
        assertEquals("已辦理待結案", text(activity, R.id.caseinfo_casetype));
        assertEquals("路面坑洞", text(activity, R.id.caseinfo_autosubtype));
        assertEquals("臺中市西屯區文心路三段200號", text(activity, R.id.caseinfo_address));
        assertEquals("已派員修補坑洞，感謝您的來信。", text(activity, R.id.casework_ansContent));
        assertEquals("周建國", text(activity, R.id.caseperson_name));
        assertEquals("男性", text(activity, R.id.caseperson_sex));
        assertEquals(1, ((ListView) view(activity, R.id.casework_addressList)).getAdapter().getCount());
        assertEquals("施工完成", rowText(view(activity, R.id.casememo_memolist), 0, R.id.casememo_memoString));
        HListView photos = view(activity, R.id.casework_picList);
        // The photo count reaches two only after a later answer, so it is polled rather than read
        // at once.
        waitFor("the uploaded photo", () -> photos.getAdapter().getCount() == 2);
        assertFalse(changedOnMainThread.contains(false));
    }

    @Test
    public void undertakerReceivesAndReturnsUnreadCases() throws Exception {
        signIn("worker");
        CaseInFoActivity receive = open("C-01", "1150001");
        // Receiving as the undertaker is checked four ways: the toast, the ViewFlipper switching
        // to child 2, the hidden receive button and the server's CaseUnitProcess becoming
        // Flow_B40.
        view(receive, R.id.caseinfo_receive).performClick();
        waitForCalls();
        assertEquals("成功收件", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ViewFlipper) view(receive, R.id.vf)).getDisplayedChild());
        assertEquals(View.GONE, view(receive, R.id.caseinfo_receive).getVisibility());
        assertEquals("Flow_B40", serverCase("C-01").getString("CaseUnitProcess"));

        CaseInFoActivity giveBack = open("C-02", "1150002");
        view(giveBack, R.id.caseinfo_return).performClick();
        // Returning asks for confirmation, and here the negative button is the one that goes
        // ahead, as the success toast shows.
        clickDialogButton(BUTTON_NEGATIVE);
        waitForCalls();
        assertEquals("成功退件", ShadowToast.getTextOfLatestToast());
        assertTrue(giveBack.isFinishing());
        // The finished screen hands back index "2" in its result intent.
        assertEquals("2", shadowOf(giveBack).getResultIntent().getStringExtra("index"));
        assertEquals("已退回", serverCase("C-02").getString("CaseStatus"));
        // the lists were refreshed: only C-09 still waits for receipt
        assertEquals(1, PendListFragment.WaitList.size());
    }

    @Test
    public void onlyAnUndertakerSeesReceiveAndTheWorkButtons() throws Exception {
        // A viewer may read the case but gets no receive button, and the work button leaves the fl
        // frame GONE.
        signIn("viewer");
        CaseInFoActivity activity = open("C-01", "1150001");
        assertEquals("1150001", text(activity, R.id.caseinfo_casenumber));
        assertEquals(View.GONE, view(activity, R.id.caseinfo_receive).getVisibility());
        view(activity, R.id.btn_CaseWork).performClick();
        assertEquals(View.GONE, view(activity, R.id.fl).getVisibility());
    }

    @Test
    public void handlingReplyWithPlacesAndPhotoIsStoredAndShownAgain() throws Exception {
        signIn("worker");
        CaseInFoActivity activity = open("C-03", "1150003");
        view(activity, R.id.btn_CaseWork).performClick();
        ListView places = view(activity, R.id.casework_addressList);
        // The case starts with one stored place.
        assertEquals(1, places.getAdapter().getCount());
        type(activity, R.id.casework_addressName, "臺中市南屯區公益路二段12號");
        view(activity, R.id.casework_addAddress).performClick();
        type(activity, R.id.casework_addressName, "暫存地點");
        view(activity, R.id.casework_addAddress).performClick();
        // Counts run 1, then 2, then 3 as places are added. Deleting row 2, the temporary place,
        // asks for confirmation, and after confirming two places remain.
        places.getAdapter().getView(2, null, places).findViewById(R.id.casework_addressList_delete).performClick();
        clickDialogButton(BUTTON_NEGATIVE);
        assertEquals(2, places.getAdapter().getCount());

        // The template dialog lists two answers, and clicking row 1 copies its text into the
        // answer field.
        view(activity, R.id.casework_selAnsTemplate).performClick();
        ListView templates = ShadowDialog.getLatestDialog().findViewById(R.id.anstemplate_listview);
        assertEquals(2, templates.getAdapter().getCount());
        templates.performItemClick(null, 1, 0);
        assertEquals("經查非本局權管，已移請權責單位處理。", text(activity, R.id.casework_ansContent));

        // a photo from the camera, one from the album, and the album's removed again
        HListView photos = view(activity, R.id.casework_picList);
        // A short press on row 0 opens the source dialog. Choosing the camera must fire
        // ACTION_IMAGE_CAPTURE, and its result carries an 8x8 bitmap in the data extra.
        press(photos, 0, 50);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        press(photos, 0, 50);
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Uri picked = Uri.parse("content://media/external/images/1");
        // The album pick is answered with the bytes stored under F-PHOTO-7 in the server's Files.
        // They are registered under a content URI so the activity reads them through its resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(Base64.getDecoder().decode(server.data.getJSONObject("Files").getString("F-PHOTO-7"))));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // After the camera and album pictures are added, the photo list holds three rows.
        assertEquals(3, photos.getAdapter().getCount());
        // A long press on row 2, the album picture, asks to delete it; confirming leaves two rows.
        press(photos, 2, ViewConfiguration.getLongPressTimeout() + 100);
        clickDialogButton(BUTTON_NEGATIVE);
        assertEquals(2, photos.getAdapter().getCount());

        // The telephone is filled because saving refuses a blank one, as the next test shows.
        type(activity, R.id.casework_tel, "04-22289111");
        view(activity, R.id.casework_casesave).performClick();
        // Confirming the save must show the success toast, finish the screen and set result code
        // 999.
        clickDialogButton(BUTTON_NEGATIVE);
        waitForCalls();
        assertEquals("案件處理存檔成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(999, shadowOf(activity).getResultCode());

        // Reopening the case shows what the server stored: the chosen template text, the case
        // type, two places with the typed address in row 1, and the photo.
        CaseInFoActivity again = open("C-03", "1150003");
        assertEquals("經查非本局權管，已移請權責單位處理。", text(again, R.id.casework_ansContent));
        assertEquals("已辦理待結案", text(again, R.id.caseinfo_casetype));
        ListView placesAgain = view(again, R.id.casework_addressList);
        assertEquals(2, placesAgain.getAdapter().getCount());
        assertEquals("臺中市南屯區公益路二段12號", rowText(placesAgain, 1, R.id.casework_addressList_address));
        HListView photosAgain = view(again, R.id.casework_picList);
        waitFor("the uploaded photo", () -> photosAgain.getAdapter().getCount() == 2);

        // saving again does not upload the stored photo a second time
        view(again, R.id.casework_casesave).performClick();
        clickDialogButton(BUTTON_NEGATIVE);
        waitForCalls();
        // After the second save, the server's File array for C-03 must still hold a single entry.
        assertEquals(1, serverCase("C-03").getJSONArray("File").length());
    }

    @Test
    public void handlingReplyRefusesMissingValuesAndAnApprovedCase() throws Exception {
        signIn("worker");
        CaseInFoActivity activity = open("C-03", "1150003");
        // An empty place name is refused with a toast, and the place list keeps its single row.
        type(activity, R.id.casework_addressName, "");
        view(activity, R.id.casework_addAddress).performClick();
        assertEquals("地址不可為空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) view(activity, R.id.casework_addressList)).getAdapter().getCount());

        // Saving checks the answer first and then the telephone; a telephone of one space still
        // counts as missing.
        type(activity, R.id.casework_ansContent, "");
        view(activity, R.id.casework_casesave).performClick();
        assertEquals("答覆處理內容為必填，請檢查。", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.casework_ansContent, "已處理");
        type(activity, R.id.casework_tel, " ");
        view(activity, R.id.casework_casesave).performClick();
        assertEquals("承辦人公務電話為必填，請檢查。", ShadowToast.getTextOfLatestToast());

        // C-06 is already approved, so saving it shows a notice instead of sending anything.
        CaseInFoActivity approved = open("C-06", "1150006");
        ListView places = view(activity, R.id.casework_addressList);
        // Rows of the first screen's place list must still be built with that screen as their
        // context, even after a second screen has been opened.
        assertEquals(activity, places.getAdapter().getView(0, null, places).getContext());
        view(approved, R.id.casework_casesave).performClick();
        android.app.Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(texts(notice.getWindow().getDecorView()).contains("此案件1999已初核通過，無法再次提交結案，如需更改內容請聯繫1999退回。"));
        // Dismissing the notice keeps the screen open, and the server's ReplyContent stays as it
        // was.
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        assertFalse(approved.isFinishing());
        assertEquals("已排定人行道修繕工程。", serverCase("C-06").getString("ReplyContent"));
    }

    @Test
    public void placePickedOnTheMapComesBackIntoTheAddressField() throws Exception {
        signIn("worker");
        CaseInFoActivity activity = open("C-03", "1150003");
        view(activity, R.id.casework_googleMap).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The map button must start MapsActivity, whose result comes back to this screen.
        assertEquals(MapsActivity.class.getName(), pick.getComponent().getClassName());

        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, pick).setup().get();
        Address found = new Address(Locale.TAIWAN);
        found.setAddressLine(0, "臺中市西屯區臺灣大道三段99號");
        // The geocoder field is read by reflection, and its shadow is set to return this one
        // address for the reverse lookup.
        shadowOf((Geocoder) ReflectionHelpers.getField(maps, "geocoder")).setFromLocation(Collections.singletonList(found));
        // The click is made directly at latitude 24.1618 and longitude 120.6469.
        maps.onMapClick(new LatLng(24.1618, 120.6469));
        view(maps, R.id.map_confirm).performClick();
        // Confirming must end MapsActivity with START_LOCATION as its result code.
        assertEquals(CaseInFoActivity.START_LOCATION, shadowOf(maps).getResultCode());

        // The map's result is delivered back to the case screen for the same request intent, which
        // fills the address field.
        shadowOf(activity).receiveResult(pick, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        assertEquals("臺中市西屯區臺灣大道三段99號", text(activity, R.id.casework_addressName));
        view(activity, R.id.casework_addAddress).performClick();
        type(activity, R.id.casework_ansContent, "已會勘");
        view(activity, R.id.casework_casesave).performClick();
        clickDialogButton(BUTTON_NEGATIVE);
        waitForCalls();
        // The new place is element 1, after the stored one. Its Coordinate is stored longitude
        // first, so 24.1618, 120.6469 becomes "120.6469,24.1618".
        JSONObject place = serverCase("C-03").getJSONArray("Place").getJSONObject(1);
        assertEquals("120.6469,24.1618", place.getString("Coordinate"));
    }

    @Test
    public void memoIsSavedOnTheServerAndListed() throws Exception {
        signIn("worker");
        CaseInFoActivity activity = open("C-03", "1150003");
        view(activity, R.id.casework_memo).performClick();
        // The memo button shows the memo layout.
        assertEquals(View.VISIBLE, view(activity, R.id.memo_layout).getVisibility());
        type(activity, R.id.casememo_memo, "明日會勘");
        view(activity, R.id.casework_memoSave).performClick();
        // Confirming the save must list the new memo in row 1 after the existing one, and must put
        // it at index 1 of the server's Memo array.
        clickDialogButton(BUTTON_NEGATIVE);
        waitForCalls();
        ListView memos = view(activity, R.id.casememo_memolist);
        assertEquals(2, memos.getAdapter().getCount());
        assertEquals("明日會勘", rowText(memos, 1, R.id.casememo_memoString));
        assertEquals("明日會勘", serverCase("C-03").getJSONArray("Memo").getJSONObject(1).getString("Memo"));

        // back leaves the memo view first
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, view(activity, R.id.memo_layout).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
