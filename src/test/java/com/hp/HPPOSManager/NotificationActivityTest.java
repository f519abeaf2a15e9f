/*
 * Reaches the notification list through the home screen's bell. The tests check that the backend's
 * notifications are shown, that opening the list marks them read, and that tapping a row starts
 * the screen for its type. openFromTheBell waits for both the adapter and the
 * updateNotificationStatus request, so each test starts after loading and marking are done. Rows
 * come from the adapter's getView rather than from laid-out children, and taps pass that row to
 * performItemClick, so the list's click handler gets a real position.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.SoapBackend;

/** The notifications opened from the home screen's bell. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest
{
    SoapBackend backend;
    /**
     * Requests before this index belong to earlier work; lastRequest looks only after it.
     */
    int firstRequest;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
        firstRequest = backend.received.size();
    }

    /** Signs in, opens the home screen and taps its bell. */
    private NotificationActivity openFromTheBell(String email, String password) throws Exception
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.signIn(email, password)).setup().get();
        main.findViewById(R.id.notification_image_view).performClick();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.lstNotification);
        // Waits for both the filled list and the read-marking request.
        Ui.waitFor(() -> list.getAdapter() != null && Backend.lastRequest(firstRequest, "updateNotificationStatus") != null);
        return screen;
    }

    /** The row as the list shows it. */
    private static View row(ListView list, int position)
    {
        // A null convertView makes the adapter inflate a fresh row, which works whether or not the
        // list has been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position)
    {
        // The position is passed both as position and as row id.
        list.performItemClick(row(list, position), position, position);
    }

    @Test
    public void listsTheUsersNotificationsAndMarksThemRead() throws Exception
    {
        NotificationActivity screen = openFromTheBell("supervisor@example.com", "super1");
        ListView list = screen.findViewById(R.id.lstNotification);

        // The supervisor is user 2; language 1 is the default here.
        assertEquals("2", Backend.lastRequest(firstRequest, "getNotifications").get("idUser"));
        assertEquals("1", Backend.lastRequest(firstRequest, "getNotifications").get("idLanguage"));
        // Four notifications for the supervisor, row 1 being the new material.
        assertEquals(4, list.getAdapter().getCount());
        View material = row(list, 1);
        assertEquals("Nuevo material", text(material, R.id.txtNotificationTitle));
        assertEquals("Catálogo de impresoras 2024", text(material, R.id.txtNotificationMessage));
        assertEquals("2024-05-02 09:00:00", text(material, R.id.txtNotificationDate));
        // Unread rows are grayed; the one read earlier is not.
        int unread = screen.getResources().getColor(R.color.light_gray);
        assertEquals(unread, ((ColorDrawable) material.getBackground()).getColor());
        // Row 3 either has no color background or one other than the unread gray.
        assertFalse(row(list, 3).getBackground() instanceof ColorDrawable && ((ColorDrawable) row(list, 3).getBackground()).getColor() == unread);

        // A single update request is sent, with notification id 0 and the user's id; reopening
        // below shows every row read after it.
        assertEquals("0", Backend.lastRequest(firstRequest, "updateNotificationStatus").get("idNotification"));
        assertEquals("2", Backend.lastRequest(firstRequest, "updateNotificationStatus").get("idUser"));
        // Opened again, the list shows them all read.
        NotificationActivity again = Robolectric.buildActivity(NotificationActivity.class, screen.getIntent()).setup().get();
        ListView reread = again.findViewById(R.id.lstNotification);
        // Reopening from the same intent reloads from the backend.
        Ui.waitFor(() -> reread.getAdapter() != null);
        for(int i = 0; i < reread.getAdapter().getCount(); i++)
            assertFalse(row(reread, i).getBackground() instanceof ColorDrawable && ((ColorDrawable) row(reread, i).getBackground()).getColor() == unread);
    }

    @Test
    public void eachNotificationOpensWhatItIsAbout() throws Exception
    {
        NotificationActivity screen = openFromTheBell("trainer@example.com", "trainer1");
        ListView list = screen.findViewById(R.id.lstNotification);

        // 4: training material, opened in the material viewer.
        tap(list, 1);
        // Each tap starts one screen, read from the queue right after it.
        Intent material = shadowOf(screen).getNextStartedActivity();
        assertEquals(MaterialWebViewActivity.class.getName(), material.getComponent().getClassName());
        assertEquals("Catálogo 2024", material.getStringExtra("nameMaterial"));
        // The material's name and URL reach the viewer as extras.
        assertEquals("http://127.0.0.1/training/catalogo-2024.pdf", material.getStringExtra("UrlMaterial"));

        // 7: feedback about a store.
        tap(list, 2);
        Intent feedback = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedbackPosDetailActivity.class.getName(), feedback.getComponent().getClassName());
        // Feedback 5 arrives with its adviser, title, comments and store as extras.
        assertEquals(5, feedback.getIntExtra("idFeedback", 0));
        assertEquals("Ana Ruiz", feedback.getStringExtra("nameAsesor"));
        assertEquals("Exhibición", feedback.getStringExtra("title"));
        assertEquals("Falta material en la góndola", feedback.getStringExtra("comments"));
        assertEquals("Tienda Centro", feedback.getStringExtra("namePos"));

        // 12: the training category 41.
        tap(list, 3);
        Intent category = shadowOf(screen).getNextStartedActivity();
        assertEquals(TraininingMaterialCategoryActivity.class.getName(), category.getComponent().getClassName());
        // The category id reaches the category screen as an int extra.
        assertEquals(41, category.getIntExtra("idCategoryType", 0));

        // 3: news, back on the home screen's news tab.
        MainActivity.pager.setCurrentItem(1);
        // The pager is a static on MainActivity, so setting it to tab 1 first makes the move back
        // to tab 0 visible.
        tap(list, 0);
        assertEquals(0, MainActivity.pager.getCurrentItem());
        // A news row switches the home tab and closes the list instead of starting a screen.
        assertTrue(screen.isFinishing());
    }
}
