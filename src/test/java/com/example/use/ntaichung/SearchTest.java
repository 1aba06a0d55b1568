/*
 * Exercises the search tab and SearchListActivity: the form's default ROC date range, its options
 * and the date picker. It also covers a search that opens the result list, one that finds nothing,
 * a search sent before the options arrive, and how the result list handles duplicate rows, open
 * and closed cases and the back key. Results travel from SearchFragment to SearchListActivity as
 * JSON text held in ExtendedDataHolder under SEARCH_DATA_STRING.
 */
package com.example.use.ntaichung;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.use.ntaichung.activity.CaseInFoActivity;
import com.example.use.ntaichung.activity.MainActivity;
import com.example.use.ntaichung.activity.SearchListActivity;
import com.example.use.ntaichung.fragment.SearchFragment;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

    /**
     * Formats a day as the form shows it. The ROC year is the Gregorian year minus 1911, and
     * Calendar months start at 0, so 5 March 2026 gives 115/03/05.
     */
    private static String roc(Calendar day) {
        return String.format("%d/%02d/%02d", day.get(Calendar.YEAR) - 1911, day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void searchFormFindsTheUnitsCasesOrSaysNothingMatches() throws Exception {
        MainActivity main = signIn("worker");
        view(main, R.id.imgSearch).performClick();
        Calendar day = Calendar.getInstance();
        // The form opens on the 14 days that end today.
        assertEquals(roc(day), text(main, R.id.search_sel_endDate));
        day.add(Calendar.DAY_OF_MONTH, -14);
        assertEquals(roc(day), text(main, R.id.search_sel_startDate));
        Spinner types = view(main, R.id.search_sel_autoCaseType);
        // The type spinner gets an adapter only once the search options have arrived.
        waitFor("the search options", () -> types.getAdapter() != null);
        assertEquals(4, types.getAdapter().getCount());
        assertEquals("路燈-路燈故障", rowText(types, 3, R.id.searchOption_Value));
        assertEquals(5, ((Spinner) view(main, R.id.search_sel_caseStatus)).getAdapter().getCount());

        // the picker opens on the shown ROC date and writes the picked one back
        view(main, R.id.search_sel_startDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker works in Gregorian years, so the ROC date shown was converted back when the
        // picker opened.
        assertEquals(day.get(Calendar.YEAR), shadowOf(picker).getYear());
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) - 1);
        clickDialogButton(BUTTON_POSITIVE);
        // Moves the expected date back by the same one day picked above.
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(roc(day), text(main, R.id.search_sel_startDate));

        ((Spinner) view(main, R.id.search_sel_caseStatus)).setSelection(1);
        view(main, R.id.search_sel).performClick();
        waitForCalls();
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), results.getComponent().getClassName());
        // The results are handed over through the singleton, not the intent; this search found 5
        // cases.
        assertEquals(5, new JSONArray((String) ExtendedDataHolder.getInstance().getExtra(SearchFragment.SEARCH_DATA_STRING)).length());

        ((EditText) view(main, R.id.search_sel_no)).setText("9999999");
        // The case number is added on top of the earlier choices. No case has 9999999, so a toast
        // appears instead of the result screen.
        view(main, R.id.search_sel).performClick();
        waitForCalls();
        assertEquals("查無結果。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchRunsBeforeTheOptionsArriveAndWithoutTheAreaOptions() throws Exception {
        // Without Areas in the server data, the options answer carries no area list.
        server.data.remove("Areas");
        Intent next = logIn("worker");
        MainActivity main;
        synchronized (server) {
            // The search is clicked while the server is held, before any options have come back,
            // and it still opens the results.
            main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            view(main, R.id.search_sel).performClick();
        }
        waitForCalls();
        assertEquals(SearchListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, ((Spinner) view(main, R.id.search_sel_caseStatus)).getAdapter().getCount());
        // With no areas received, the area spinner keeps a single entry.
        assertEquals(1, ((Spinner) view(main, R.id.search_sel_area)).getAdapter().getCount());
    }

    /**
     * Builds one result row with the keys a search answer carries. CaseType is the status that
     * decides what a click on the row does.
     */
    private static JSONObject row(String no, String status, String guid) throws Exception {
        return new JSONObject().put("CreateDate", "115/12/01").put("PetitionAddress", "臺中市").put("AreaZone", "西屯區")
                .put("AutoSubType", "路面坑洞").put("CaseType", status).put("PetitionCaseGuid", guid).put("No", no);
    }

    @Test
    public void resultsListEachCaseOnceAndOpenClosedCasesInline() throws Exception {
        signIn("worker");
        ExtendedDataHolder.getInstance().putExtra(SearchFragment.SEARCH_DATA_STRING, new JSONArray()
                .put(row("1150007", "已結案", "C-07")).put(row("1150007", "已結案", "C-07")).put(row("1150003", "待辦中", "C-03")).toString());
        SearchListActivity results = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        ListView list = view(results, R.id.casesearch_list);
        // The two identical C-07 rows appear once, which leaves the closed case at position 0 and
        // C-03 at position 1.
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(results).getNextStartedActivity();
        assertEquals(CaseInFoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("C-03", open.getStringExtra("PCGuid"));
        assertEquals(CaseInFoActivity.SEARCHLIST_MODE, open.getStringExtra(CaseInFoActivity.CASEINFO_MODE_STRING));

        // A closed case is loaded into this screen's casefinish panel instead of opening
        // CaseInFoActivity.
        list.performItemClick(null, 0, 0);
        waitForCalls();
        assertEquals(View.VISIBLE, view(results, R.id.casefinish).getVisibility());
        assertEquals("坑洞已修補完成。", text(results, R.id.casefinish_answer));
        assertEquals("鄭文傑", text(results, R.id.casefinish_Name));
        assertEquals(1, ((android.widget.LinearLayout) view(results, R.id.casefinish_realAddressList)).getChildCount());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press returns from the panel to the list. The second finishes with result
        // 999 and index 3, the search tab that MainActivity then shows.
        results.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, view(results, R.id.searchlist).getVisibility());
        results.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(999, shadowOf(results).getResultCode());
        assertEquals("3", shadowOf(results).getResultIntent().getStringExtra("index"));
    }
}
