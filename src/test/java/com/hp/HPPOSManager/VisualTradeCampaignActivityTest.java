/*
 * Checks that the campaign picker, opened for brand 1 with the visit's extras, lists two campaigns
 * with the second named Holiday season and its date hidden. Tapping that campaign starts the
 * category screen with campaign id 2, its name and the appointment id.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The campaign picker of a brand: the back end's campaigns, and a tapped one opens its categories. */
@RunWith(RobolectricTestRunner.class)
public class VisualTradeCampaignActivityTest
{
    @Test
    public void theBrandsCampaignsAreListedAndATappedOneOpensItsCategories() throws Exception
    {
        Session.signIn("adviser@example.com", "adviser1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisualTradeCampaignActivity.class);
        intent.putExtra("idBrand", 1);
        intent.putExtra("brandName", "HP");
        intent.putExtra("idAppointment", 70);
        intent.putExtra("idAppointmentActivity", 78);
        intent.putExtra("posCode", "POS-100");
        intent.putExtra("pointOfSale", "Store Centro");
        intent.putExtra("idSubretail", 1);
        VisualTradeCampaignActivity picker = Robolectric.buildActivity(VisualTradeCampaignActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.listBrandsVisualTrade);
        Ui.waitFor(() -> Screens.rows(list) == 2);
        // getView builds a fresh row for position 1, so the checks read what the adapter binds,
        // not a view on screen.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Holiday season", ((TextView) row.findViewById(R.id.nameCampaign)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.dateCampaign).getVisibility());

        Screens.tapRow(list, 1);
        Intent categories = Screens.next(picker, VisualTradeCategoryActivity.class);
        // The default of 0 makes a missing extra fail against the expected 2.
        assertEquals(2, categories.getIntExtra("idCampaign", 0));
        assertEquals("Holiday season", categories.getStringExtra("campaignName"));
        assertEquals(70, categories.getIntExtra("idAppointment", 0));
    }
}
