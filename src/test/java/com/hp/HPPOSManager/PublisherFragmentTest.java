/*
 * Drives the news tab of the home screen against the test SOAP backend. Each test signs in, opens
 * MainActivity and waits until every post in the adapter has a laid-out row. Rows are then found
 * by author name and their buttons are clicked. Results are checked on the rows themselves, in the
 * requests the backend recorded since the test began, and, for deletion, in the backend's POSTS
 * table.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.SoapBackend;

/** The news tab of the home screen (PublisherFragment + PostAdapter). */
@RunWith(RobolectricTestRunner.class)
public class PublisherFragmentTest
{
    /**
     * Shared backend handle; the assertions read its list of received request maps and its tables.
     */
    SoapBackend backend;
    /**
     * Number of requests the backend had already received when the test began; it is passed to
     * Backend.lastRequest along with each operation name.
     */
    int firstRequest;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
        firstRequest = backend.received.size();
    }

    private ListView openNews(String email, String password) throws Exception
    {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Session.signIn(email, password)).setup().get();
        ListView list = main.findViewById(R.id.publisherListView);
        // The adapter appears once the feed arrives. Waiting until the child count equals the item
        // count gives every post a row, which row needs because it scans only attached children.
        Ui.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    private View row(ListView list, String author)
    {
        // Walks the laid-out children rather than the adapter, so the view it returns is the live
        // row whose buttons the test clicks. It returns null when no row shows the author.
        for(int i = 0; i < list.getChildCount(); i++)
            if(author.equals(((TextView) list.getChildAt(i).findViewById(R.id.postUserNameTextView)).getText().toString()))
                return list.getChildAt(i);
        return null;
    }

    @Test
    public void feedShowsLastWeeksPostsAndTheirReactionsAndOnlyOwnPostsCanBeDeleted() throws Exception
    {
        ListView list = openNews("supervisor@example.com", "super1");

        // The feed is fetched for user id 2, the same id the delete and reaction requests carry
        // below.
        assertEquals("2", Backend.lastRequest(firstRequest, "getLastWeekPostsWithReaction").get("idUser"));
        View own = row(list, "Luis Mora"), other = row(list, "Ana Ruiz");
        assertEquals(View.VISIBLE, own.findViewById(R.id.deletePostImageButton).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.deletePostImageButton).getVisibility());
        // The other author's post has two reactions, recommend and love, so those two logos show
        // and the celebrate logo stays hidden.
        assertEquals("2", ((TextView) other.findViewById(R.id.quantity_react)).getText().toString());
        assertEquals(View.VISIBLE, other.findViewById(R.id.recommend_logo).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.love_logo).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.celebrate_logo).getVisibility());

        // The icon opens a confirmation dialog, and the post is deleted once that dialog's
        // positive button is pressed.
        own.findViewById(R.id.deletePostImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Two posts were listed, so one remains once the user's own post is gone from both the
        // adapter and the rows.
        Ui.waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("1", Backend.lastRequest(firstRequest, "deletePost").get("idPost"));
        assertEquals("2", Backend.lastRequest(firstRequest, "deletePost").get("idUser"));
        SoapBackend.Table posts = backend.tables.get("POSTS");
        // The deleted post is the one with id 1, the idPost sent above, and the backend table no
        // longer holds it.
        assertTrue(posts.rows.stream().noneMatch(post -> posts.get(post, "ID_POST").equals("1")));
        assertEquals(null, row(list, "Luis Mora"));
    }

    @Test
    public void pickingAReactionReachesTheBackendAndShowsOnThePost() throws Exception
    {
        ListView list = openNews("supervisor@example.com", "super1");
        View post = row(list, "Ana Ruiz");

        // A long click opens the reaction picker; a short click is used further down to take the
        // reaction back.
        post.findViewById(R.id.btnReactions).performLongClick();
        assertEquals(View.VISIBLE, post.findViewById(R.id.reactionsLayout).getVisibility());
        post.findViewById(R.id.btnLove).performClick();

        String love = list.getContext().getString(R.string.love_desc);
        // The row is looked up again on each poll because the list may rebuild its rows after the
        // reaction. The null check covers a moment when no row shows the author.
        Ui.waitFor(() -> row(list, "Ana Ruiz") != null && love.equals(((TextView) row(list, "Ana Ruiz").findViewById(R.id.txtReactionsDesc)).getText().toString()));
        assertEquals(View.GONE, row(list, "Ana Ruiz").findViewById(R.id.reactionsLayout).getVisibility());
        assertEquals("2", Backend.lastRequest(firstRequest, "insertPostReaction").get("idUser"));
        // Settling lets the updated count arrive: 2 before, 3 with this user's love.
        Ui.settle();
        assertEquals("3", ((TextView) row(list, "Ana Ruiz").findViewById(R.id.quantity_react)).getText().toString());

        // A tap on the reaction button takes it back, and the post's count with it.
        row(list, "Ana Ruiz").findViewById(R.id.btnReactions).performClick();
        // The description goes back to the recommend text and the count drops from 3 to 2.
        Ui.settle();
        assertEquals(list.getContext().getString(R.string.recommend_desc), ((TextView) row(list, "Ana Ruiz").findViewById(R.id.txtReactionsDesc)).getText().toString());
        assertEquals("2", ((TextView) row(list, "Ana Ruiz").findViewById(R.id.quantity_react)).getText().toString());
    }
}
