/*
 * Shows the list of posts returned by a SOAP service, loading it when the fragment's view is
 * created and again on each swipe-to-refresh. onCreateView reads the logged-in user's id and
 * profile from shared preferences and starts LoadPostsTask. The task sends the user id and
 * language id, turns each returned record into a SalesRecord and hands the list to a new
 * PostAdapter. From then on the adapter handles reactions and deletions on that list, and the
 * fragment only replaces the whole adapter on each load.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class PublisherFragment extends androidx.fragment.app.Fragment {

    public static Map<Integer, Integer> idMap = new HashMap<>();
    private int languageId;
    SwipeRefreshLayout swipeRefresh;
    ListView listView;
    AlertDialog.Builder confirmDialogBuilder;
    int userId; int userRoleId; String userName; String userLastName;
    PostAdapter adapter;
    ArrayList<SalesRecord> posts;

    private ProgressDialog progressDialog;

    //load the posts from the web service
    private void loadPosts() {
        LoadPostsTask publisherTask = new LoadPostsTask();
        publisherTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.dialogMessagePublishing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);

        View view = inflater.inflate(R.layout.fragment_publisher, container, false);

        // The user id defaults to 0 when no login is stored. It is sent to the service so each
        // post comes back with this user's own reaction.
        userId = getActivity().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userId", 0);
        userRoleId = getActivity().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userRoleId", 0);
        userName = getActivity().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getString("userName", "");
        userLastName = getActivity().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getString("userLastname", "");

        // Always sent as 0 in the request.
        languageId = 0;
        // A mutated copy of the spinner drawable is tinted, so the colour filter does not spread
        // to other progress bars sharing the same drawable state.
        Drawable mDrawable = new ProgressBar(getActivity()).getIndeterminateDrawable().mutate();
        mDrawable.setColorFilter(ContextCompat.getColor(getActivity(),R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(mDrawable);

        //attach to swipe refresh
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refreshPublisher);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.hp_blue));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is cleared at once rather than when loading ends. The new
                // list appears whenever LoadPostsTask finishes.
                swipeRefresh.setRefreshing(false);
                //load posts
                loadPosts();
                // Redraws the adapter that is still in place. The reloaded data arrives later as a
                // new adapter.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });

        //attach to listview
        listView = (ListView) view.findViewById(R.id.publisherListView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id){
            }
        });

        //load posts
        this.loadPosts();

        confirmDialogBuilder = new AlertDialog.Builder(getActivity());
        confirmDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the view is created, so strings read in onCreateView use the saved
        // language.
        LocaleUtil.applySavedLanguage(getContext());
    }

    /**
     * Fetches the posts with reactions for the current user and rebuilds the list adapter from the
     * reply.
     */
    private class LoadPostsTask extends AsyncTask<Void, Void, Void>
    {
        SoapRequest request; SoapObject response; boolean succeeded;

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                request.call();
            }
            catch (Exception ex)
            {
                System.out.println(ex.toString());
                succeeded = false;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starts as the connectivity result, and an exception from the call also sets it
            // false. When it is false the list keeps whatever it showed before.
            succeeded = new NetworkChecker(getActivity()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICES_GET_POST_LAST_WEEK_POST_WITH_REACTIONS.toString(),
                    SoapActionName.WEB_SERVICES_GET_POST_LAST_WEEK_POST_WITH_REACTIONS.toString());
            request.addProperty("idUser", userId);
            request.addProperty("idLanguage", languageId);
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            super.onPostExecute(unused);

            response = request.getResponse();

            if (succeeded)
            {
                // An empty reply clears the list by removing the adapter, while a non-empty one
                // builds a fresh list and adapter.
                if (response.getPropertyCount() > 0) {
                    posts = new ArrayList<SalesRecord>();
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        // A record that fails to parse is skipped, because add runs only after
                        // every field is set. Three records with one bad count yield two posts.
                        try {
                            SoapObject soapRecord = (SoapObject) response.getProperty(i);

                            SalesRecord post = new SalesRecord();
                            post.setPostId(Integer.parseInt(soapRecord.getPrimitivePropertyAsString("ID_POST")));
                            post.setUserId(Integer.parseInt(soapRecord.getPrimitivePropertyAsString("ID_USER")));
                            post.setPostDate(soapRecord.getPrimitivePropertyAsString("DATE_POST"));
                            post.setUserName(soapRecord.getPrimitivePropertyAsString("NAME_USER"));
                            post.setText(soapRecord.getPrimitivePropertyAsString("TEXT"));
                            post.setImageUrl(soapRecord.getPrimitivePropertyAsString("IMG_URL"));
                            post.setVideoUrl(soapRecord.getPrimitivePropertyAsString("VIDEO_URL"));
                            post.setUrl(soapRecord.getPrimitivePropertyAsString("URL"));
                            post.setPostContent(soapRecord.getPrimitivePropertyAsString("POST_CONTENT"));
                            post.setReactionCount(Integer.parseInt(soapRecord.getPrimitivePropertyAsString("QUANTITY_REACTIONS")));
                            post.setReactionDetails(soapRecord.getPrimitivePropertyAsString("DETAIL_TYPE_REACTIONS"));
                            post.setUserReactionType(Integer.parseInt(soapRecord.getPrimitivePropertyAsString("USER_TYPE_REACTION")));

                            posts.add(post);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // A new adapter wraps the new list, so reaction and delete changes made in the
                    // old adapter are dropped on reload.
                    adapter = new PostAdapter(getActivity(), posts);
                    listView.setAdapter(adapter);
                }
                else {
                    listView.setAdapter(null);
                }
            }
        }
    }

}
