/*
 * Checks the brand list of a visit's sales tile, and the screens reached from it, against the
 * synced local database and the test backend. Tests insert sales straight into T_SALES, open
 * SalesActivity with the tile's intent, read brand names through the adapter and type into the
 * search view. A tapped brand is followed into SalesProducts by building that activity from the
 * recorded start intent. One test keeps AsyncTask's serial executor busy so that two searches
 * queue up and run back to back.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Pick a brand of the visit's sales tile and review its recent sales. */
@RunWith(RobolectricTestRunner.class)
public class SalesActivityTest
{
    @Before
    public void startBackend() throws Exception
    {
        // Only started here; the tests reach the backend through sign-in and sync.
        Backend.get();
    }

    /**
     * Reads names through the adapter with a fresh row for each position, so items that are not
     * laid out count too. An unset adapter gives an empty list.
     */
    private static List<String> brandsShown(ListView list)
    {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for(int i = 0; adapter != null && i < adapter.getCount(); i++)
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.brandId)).getText().toString());
        return names;
    }

    /** A sale saved by SalesProductsRegister at the given time, with the columns it writes. */
    private static void sale(int id, String appointmentActivity, int brand, Calendar when)
    {
        // DATE and DATE_TO_INSERT both use this pattern, with a T between the date and the time.
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(when.getTime());
        LocalDb.exec("INSERT INTO T_SALES (ID_SALES, ID_APPOINTMENT_ACTIVITY, QUANTITY, ID_BRAND, DATE, ONLINE, PHOTO, NOTE_NUMBER, SELLER_NAME, UPLOAD, DATE_TO_INSERT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                String.valueOf(id), appointmentActivity, "2", String.valueOf(brand), date, "true", "", "55", "Rita", "0", date);
    }

    @Test
    public void brandsAreSearchedAndTheTappedBrandShowsItsSalesOfYesterdayAndToday() throws Exception
    {
        Session.signInAndSync("adviser@example.com", "adviser1");
        Calendar now = Calendar.getInstance();
        // Of the three sales of brand 1, only this one should be listed. The second belongs to
        // appointment activity 999, and the third is seven days old, outside yesterday and today.
        sale(1, Store.APPOINTMENT_ACTIVITY, 1, now);
        sale(2, "999", 1, now);
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DATE, -7);
        sale(3, Store.APPOINTMENT_ACTIVITY, 1, lastWeek);

        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class, Store.tile(SalesActivity.class)).setup().get();
        ListView brands = sales.findViewById(R.id.list_brands);
        // Three synced brands plus the catch-all entry for other brands.
        Ui.waitFor(() -> brandsShown(brands).size() == 4);
        assertEquals("[HP, Lenovo, Dell, " + sales.getString(R.string.otherBrands) + "]", brandsShown(brands).toString());

        ((SearchView) sales.findViewById(R.id.search_brands)).setQuery("LEN", false);
        Ui.waitFor(() -> brandsShown(brands).size() == 1);
        assertEquals("[Lenovo]", brandsShown(brands).toString());
        ((SearchView) sales.findViewById(R.id.search_brands)).setQuery("", false);
        Ui.waitFor(() -> brandsShown(brands).size() == 4);

        // Position 0 is HP once the full list is back.
        brands.performItemClick(null, 0, 0);
        Intent open = shadowOf(sales).getNextStartedActivity();
        assertEquals(SalesProducts.class.getName(), open.getComponent().getClassName());
        SalesProducts products = Robolectric.buildActivity(SalesProducts.class, open).setup().get();
        assertEquals("HP", ((TextView) products.findViewById(R.id.generic_bar_title)).getText().toString());
        ListView list = products.findViewById(R.id.list_sales_products);
        Ui.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        TextView shown = list.getAdapter().getView(0, null, list).findViewById(R.id.sales_id);
        // The list shows the stored date with a space in place of the T.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now.getTime()), shown.getText().toString());
    }

    @Test
    public void aBrandFoundByTwoQuickKeystrokesIsListedOnceAndOpensItself() throws Exception
    {
        Session.signInAndSync("adviser@example.com", "adviser1");
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class, Store.tile(SalesActivity.class)).setup().get();
        ListView brands = sales.findViewById(R.id.list_brands);
        Ui.waitFor(() -> brandsShown(brands).size() == 4);

        // The phone is busy, so both keystrokes' searches wait in the queue.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { busy.await(); } catch(InterruptedException e) { } });
        SearchView search = sales.findViewById(R.id.search_brands);
        search.setQuery("L", false);
        search.setQuery("LE", false);
        busy.countDown();
        // Both queued searches run here. Lenovo must then appear once, and position 0 must open
        // it, passed as the brandName extra.
        Ui.settle();

        assertEquals("[Lenovo]", brandsShown(brands).toString());
        brands.performItemClick(null, 0, 0);
        assertEquals("Lenovo", shadowOf(sales).getNextStartedActivity().getStringExtra("brandName"));
    }

    @Test
    public void inBrazilOnlyTheBrandsOfSubregions7And16AreListed() throws Exception
    {
        // The synced brands: Dell is in the user's subregion 3.
        Session.signInAndSync("brasil@example.com", "brasil1");

        // For this Brazil user Dell is left out, while the two other brands and the other-brands
        // entry remain.
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class, Store.tile(SalesActivity.class)).setup().get();
        ListView brands = sales.findViewById(R.id.list_brands);
        Ui.waitFor(() -> brands.getAdapter() != null);
        assertEquals("[HP, Lenovo, " + sales.getString(R.string.otherBrands) + "]", brandsShown(brands).toString());
    }
}
