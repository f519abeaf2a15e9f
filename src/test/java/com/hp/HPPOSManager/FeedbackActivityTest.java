/*
 * Tests of the feedback review reached from the drawer. openFromDrawer signs in, selects the
 * role's drawer item on MainActivity and builds FeedbackActivity, the list of stores, from the
 * intent started. Tapping a store starts FeedbackPostActivity for a result with the store's code,
 * and tapping a report opens FeedbackPosDetailActivity. The first test deletes a report and hands
 * the result back, so the store list reloads its counts. The second checks that another
 * supervisor's role sees no delete buttons. start marks how many requests came before the test, so
 * Backend.lastRequest looks only at this test's requests.
 */
package com.hp.HPPOSManager;

import static com.hp.HPPOSManager.PriceFeedbackSteps.confirm;
import static com.hp.HPPOSManager.PriceFeedbackSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.SoapBackend;

/** A supervisor reviews the feedback advisers gave, store by store, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest
{
    SoapBackend backend;
    /**
     * Size of backend.received when the test began; lookups skip every request before it.
     */
    int start;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
        start = backend.received.size();
    }

    @Test
    public void supervisorReadsAStoresFeedbackAndDeletesOne() throws Exception
    {
        FeedbackActivity stores = openFromDrawer("supervisor@example.com", "super1", R.id.menu_Feedback);
        ListView storeList = stores.findViewById(R.id.feedback_list);
        assertEquals("Tienda Norte", text(storeList.getChildAt(0), R.id.txtFeedbackNamePos));
        // The store's count column shows its two reports.
        assertEquals("2", text(storeList.getChildAt(0), R.id.txtFeedbackQuantityPos));

        shadowOf(storeList).performItemClick(0);
        // Started for a result, so that the store list can reload when the reports screen returns.
        Intent intent = shadowOf(stores).getNextStartedActivityForResult().intent;
        assertEquals("COL-POS-02", intent.getStringExtra("codePos"));
        // Built from the intent captured above, which is also the one handed back through
        // receiveResult at the end.
        FeedbackPostActivity reports = Robolectric.buildActivity(FeedbackPostActivity.class, intent).setup().get();
        Ui.settle();
        assertEquals("Tienda Norte", text(reports, R.id.generic_bar_title));
        ListView list = reports.findViewById(R.id.lstFeedbackPos);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Competitor promoter", text(list.getChildAt(0), R.id.txtFeedbackPosTitle));
        assertEquals("Competition", text(list.getChildAt(0), R.id.txtFeedbackPosActivity));

        shadowOf(list).performItemClick(0);
        FeedbackPosDetailActivity detail = Robolectric.buildActivity(FeedbackPosDetailActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
        assertEquals("Tienda Norte", text(detail, R.id.generic_bar_title));
        assertEquals("Ana Ruiz", text(detail, R.id.txtAdviserDetailPosFeedback));
        assertEquals("Competitor promoter", text(detail, R.id.txtTitleDetailPosFeedback));
        assertEquals("A competitor promoter moved our stand", text(detail, R.id.txtCommentsDetailPosFeedback));
        // The detail shows its image through a WebView loaded with HTML that embeds the image URL.
        String page = shadowOf((WebView) detail.findViewById(R.id.wbImageDetailPosFeedback)).getLastLoadData().data;
        assertTrue(page.contains("src=\"http://127.0.0.1/images/stand.jpg\""));

        // Role 2 may delete: the report goes from the stand-in and from the list.
        View delete = list.getChildAt(0).findViewById(R.id.btnFeedbackPosDelete);
        // The delete button is visible for this role.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // confirm expects the delete question as the dialog message and accepts it.
        confirm(reports.getString(R.string.message_delete_feedback));
        // The list reloads asynchronously after the delete, so the test waits for it to show one
        // report.
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Stock room closed", ((FeedbackItem) list.getAdapter().getItem(0)).getTitle());
        // The deleteFeedback request carries the signed-in supervisor's ID, "2".
        assertEquals("2", Backend.lastRequest(start, "deleteFeedback").get("idUser"));

        // Back on the stores, which load again, the store counts the feedback left.
        reports.onBackPressed();
        // Robolectric does not pass results back by itself, so RESULT_OK is delivered to the store
        // list with the original intent.
        shadowOf(stores).receiveResult(intent, Activity.RESULT_OK, null);
        Ui.settle();
        // The store's count drops from 2 to 1.
        assertEquals("1", text(storeList.getChildAt(0), R.id.txtFeedbackQuantityPos));
    }

    @Test
    public void aConsultingSupervisorCannotDelete() throws Exception
    {
        // This role reaches the stores through a different drawer item, menu_Feedback2.
        FeedbackActivity stores = openFromDrawer("supervisor2@example.com", "super2", R.id.menu_Feedback2);
        shadowOf((ListView) stores.findViewById(R.id.feedback_list)).performItemClick(0);
        FeedbackPostActivity reports = Robolectric.buildActivity(FeedbackPostActivity.class, shadowOf(stores).getNextStartedActivityForResult().intent).setup().get();
        Ui.settle();

        ListView list = reports.findViewById(R.id.lstFeedbackPos);
        // Guards the loop below, which would pass vacuously on an empty list.
        assertTrue(list.getAdapter().getCount() > 0);
        for(int i = 0; i < list.getAdapter().getCount(); i++)
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.btnFeedbackPosDelete).getVisibility());
    }

    /** Signs in, opens the home screen and taps the drawer's feedback item of the user's role. */
    private FeedbackActivity openFromDrawer(String email, String password, int item) throws Exception
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.signIn(email, password)).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(item).isVisible());
        // Calls the selection handler directly, unlike DrawerItem.pick, which performs the menu
        // action.
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
        FeedbackActivity stores = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Ui.settle();
        return stores;
    }
}
