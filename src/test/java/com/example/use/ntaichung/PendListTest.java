/*
 * Checks the pending list reached from the footer. Its tab buttons switch the rows shown, a row
 * opens CaseInFoActivity in worklist mode with that case's PCGuid and number, and a refresh keeps
 * the tab that was chosen.
 */
package com.example.use.ntaichung;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.example.use.ntaichung.activity.CaseInFoActivity;
import com.example.use.ntaichung.activity.MainActivity;
import com.example.use.ntaichung.fragment.PendListFragment;

import org.junit.Test;

public class PendListTest extends AppTestBase {

    @Test
    public void tabsShowTheirListsAndARowOpensItsCase() throws Exception {
        MainActivity main = signIn("worker");
        view(main, R.id.imgPendList).performClick();
        ListView list = view(main, R.id.pend_list);
        assertEquals(7, list.getAdapter().getCount());
        view(main, R.id.btn_OkCase).performClick();
        assertEquals(3, list.getAdapter().getCount());
        view(main, R.id.btn_WorkCase).performClick();
        assertEquals(7, list.getAdapter().getCount());
        view(main, R.id.btn_WaitCase).performClick();
        assertEquals(3, list.getAdapter().getCount());

        // Position 2 of the WaitCase tab is case C-09, number 1150009.
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CaseInFoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("C-09", open.getStringExtra("PCGuid"));
        assertEquals("1150009", open.getStringExtra("No"));
        assertEquals(CaseInFoActivity.WORKLIST_MODE, open.getStringExtra(CaseInFoActivity.CASEINFO_MODE_STRING));
    }

    @Test
    public void afterARefreshTheListShownIsTheChosenTabs() throws Exception {
        MainActivity main = signIn("worker");
        ListView list = view(main, R.id.pend_list);
        view(main, R.id.btn_WaitCase).performClick();
        // The static refresh runs while WaitCase is chosen; after waitForCalls the list must still
        // hold that tab's 3 rows, not the default 7.
        PendListFragment.RefreshPendList();
        waitForCalls();

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1150002", rowText(list, 1, R.id.pendlist_number));
        // The row read and the row clicked agree on case 1150002, C-02, so clicks use the
        // refreshed data.
        list.performItemClick(null, 1, 0);
        assertEquals("C-02", shadowOf(main).getNextStartedActivity().getStringExtra("PCGuid"));
    }
}
