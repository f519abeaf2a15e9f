/*
 * Binds a list of SalesRecord posts to list rows. Each row renders the post's text, image, video
 * and link as HTML in a WebView, shows reaction counts and logos, and lets the user react to or
 * delete the post through SOAP calls. getView wires each row's controls to toggleLike,
 * applyReaction, showReactionsPanel and the delete dialog. These write shared adapter fields
 * (postId, reactionType, previousReactionType, selectedPosition, postIdToDelete, userId) and then
 * start InsertReactionTask or DeletePostTask, which read those fields when created and in
 * onPreExecute. On completion each task updates or removes the record and calls
 * notifyDataSetChanged, so the list redraws from the changed data.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class PostAdapter extends BaseAdapter {

    /**
     * The reactions panel that is currently open. showReactionsPanel hides it before opening
     * another, so opening a panel on one row closes the one opened earlier on any other row.
     */
    public RelativeLayout selectedLayout;
    /**
     * The reaction description label paired with selectedLayout. It is hidden together with that
     * panel when another row's panel opens.
     */
    TextView selectedText;
    TextView reactionsDescTextView;

    /**
     * The logged-in user's id, reread from shared preferences on every getView call (0 when
     * absent). It is sent with every reaction and delete request and compared with each post's
     * author id.
     */
    int userId;
    /**
     * Index into posts of the row being acted on. It must be set before a task object is
     * constructed, because both tasks read posts.get(selectedPosition) in their field
     * initializers.
     */
    int selectedPosition;
    /**
     * Reaction code being sent: 0 for none and 1 to 5 for the five reaction buttons. getView also
     * overwrites it while styling each row, so toggleLike and applyReaction set it again just
     * before starting the request.
     */
    int reactionType;
    int postId;
    /**
     * The post's reaction before the current change. InsertReactionTask copies it at construction
     * and restores it on the record if the request fails.
     */
    int previousReactionType;

    TextView quantityTextView;
    TextView userNameTextView;
    /**
     * Rebuilt on every getView call. A delete tap therefore shows whichever builder was made last,
     * and the dialog acts on postIdToDelete and selectedPosition rather than on any per-row state.
     */
    AlertDialog.Builder dialogBuilder;
    ImageButton reactionsButton;

    /**
     * Id of the post chosen for deletion, taken from the delete button's tag when it is tapped and
     * sent by DeletePostTask.
     */
    int postIdToDelete;

    private Context context; //context
    /**
     * The caller's own list, stored by reference, so a successful delete removes the record from
     * the caller's list as well.
     */
    private ArrayList<SalesRecord> posts; //posts data as array of objects
    int currentPosition = 0;

    public PostAdapter(Context c, ArrayList<SalesRecord> posts) {
        this.context = c;
        this.posts = posts;
    }

    /**
     * Runs only from the delete dialog's OK button, after the delete click has set postIdToDelete
     * and selectedPosition.
     */
    private void deletePost()
    {
        DeletePostTask deletePostTask = new DeletePostTask();
        deletePostTask.execute();
    }

    /**
     * Closes the panel, records the old reaction for rollback and writes the new one to the record
     * before the request is sent. The record's reaction type therefore already holds the new value
     * while the call runs, and the next redraw shows it.
     */
    private void applyReaction(final int position, int reaction, RelativeLayout reactionsLayout, Animation fadeOut) {
        reactionsLayout.setVisibility(View.GONE);
        postId = posts.get(position).getPostId();
        reactionType = reaction;
        previousReactionType = posts.get(position).getUserReactionType();
        posts.get(position).setUserReactionType(reactionType);
        insertReaction(position);
    }

    /**
     * Only one panel and its description label are open at a time. The previously stored pair is
     * hidden before this row's pair becomes the stored one and is shown.
     */
    private void showReactionsPanel(final int position, RelativeLayout reactionsLayout, TextView toastTextView, Animation fadeIn) {
        if (selectedLayout != null) {
            selectedLayout.setVisibility(View.GONE);
        }
        if (selectedText != null) {
            selectedText.setVisibility(View.GONE);
        }
        selectedLayout = reactionsLayout;
        selectedText = toastTextView;
        reactionsLayout.setVisibility(View.VISIBLE);
    }

    //switches between no reaction and the default recommend reaction
    private void toggleLike(final int position) {
        postId = posts.get(position).getPostId();
        reactionType = posts.get(position).getUserReactionType();
        previousReactionType = reactionType;
        // Any existing reaction, including types 2 to 5, clears to 0, and no reaction becomes 1.
        // For example, a stored 3 becomes 0 and a stored 0 becomes 1.
        reactionType = reactionType == 0 ? 1 : 0;

        posts.get(position).setUserReactionType(reactionType);
        insertReaction(position);
    }

    /**
     * selectedPosition is assigned before the task is constructed, because the task's field
     * initializers capture the record and previousReactionType at that moment. execute() then runs
     * onPreExecute on this thread straight away, so postId, reactionType and userId are read
     * before any later getView call can overwrite them.
     */
    private void insertReaction(int position) {
        selectedPosition = position;
        InsertReactionTask insertReactionTask = new InsertReactionTask();
        insertReactionTask.execute();
    }

    //return the post at this position
    public SalesRecord getPost(int i)
    {
        return posts.get(i);
    }

    @Override
    public int getCount() { return posts.size(); }

    @Override
    public Object getItem(int adapterPosition) { return getPost(adapterPosition); }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids are not stable across deletions or
        // reloads.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Animation fadeIn;
        final Animation fadeOut;
        View view;

        // Applied before any string resources are looked up for this row.
        LocaleUtil.applySavedLanguage(context);

        // A recycled row keeps the visibility, text and listeners from the post it showed before,
        // which is why every control below is reset or rebound for this position.
        if (convertView == null) {
            // inflate view
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.publisher_adapter, parent, false);
        }
        else
            view = convertView; //reuse existing view

        userNameTextView = (TextView)view.findViewById(R.id.postUserNameTextView);

        final ImageButton deletePostImageButton = (ImageButton)view.findViewById(R.id.deletePostImageButton);
        deletePostImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postIdToDelete = (int)v.getTag();
                selectedPosition = position;
                dialogBuilder.show();
            }
        });

        // The builder is created after the listener above is attached but before any tap can
        // happen, so the listener always finds a builder.
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.prompt_delete_post);
        dialogBuilder.setMessage(R.string.message_delete_post);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                deletePost();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

//**********************LOAD HTML FOR POST CONTENT
        WebView contentPostWebView = (WebView)view.findViewById(R.id.contentPostWebView);

        SharedPreferences sharedPreferences = context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);

        // Read here so the author check below and any request started from this row use the
        // current login.
        userId = sharedPreferences.getInt("userId", 0);
        postId = posts.get(position).getPostId();

        int idUsuario = posts.get(position).getUserId();
        String name = posts.get(position).getUserName();
        posts.get(position).getPostDate();
        String img_url = posts.get(position).getImageUrl();
        String text = posts.get(position).getText();
        String video_url = posts.get(position).getVideoUrl();
        String postUrl = posts.get(position).getUrl();
        posts.get(position).getPostContent();

        // Stores the id on the button itself, so the delete listener can recover it without
        // relying on the postId field, which later rows overwrite.
        deletePostImageButton.setTag(postId);
        userNameTextView.setText(name);
        currentPosition = position;

        // Only the author of a post sees its delete button. With no stored login, userId is 0 and
        // matches only posts whose author id is 0.
        if (userId == idUsuario)
        {
            deletePostImageButton.setVisibility(View.VISIBLE);
        }
        else{
            deletePostImageButton.setVisibility(View.GONE);
        }
        // Builds one HTML body from whichever parts are non-empty, in this order: text paragraph,
        // image, video, link. For a post with only text, the body is just the justified paragraph.
        String newString = "";
        if(!"".equals(text)){
            newString = "<p style=\"font-family:hpsimplified\" align=\"justify\">" + text + "</p>";
        }
        if(!"".equals(img_url)){
            // img_url is expected to already be an img tag. The added attributes scale the image
            // to the row width, keeping its height proportional.
            newString = newString + img_url.replace("<img", "<img alt=\"pageNo\" height=\"auto\" width=\"100%\" ") + "<p/><p/>";
        }
        if(!"".equals(video_url)){
            // Expects an iframe tag holding at least one double quote. The slice runs from the
            // first quote up to, but not including, the last one. For src="a/b/XYZ&t=5" this gives
            // "a/b/XYZ&t=5 with its leading quote, videoKey becomes XYZ&t=5 and videoId becomes
            // XYZ.
            String videoURLRef = video_url.substring(video_url.indexOf("\""), video_url.lastIndexOf("\""));
            String videoKey = videoURLRef.substring(videoURLRef.lastIndexOf("/") + 1);
            String videoId = videoKey;
            int indexOfAmpersand = videoKey.indexOf("&");
            if (indexOfAmpersand != -1) {
                // Cuts any query part after the first ampersand. The replacement below then turns
                // XYZ&t=5 in the tag into XYZ?playlist=XYZ&loop=1, and the iframe is given full
                // width and a 315 height.
                videoId = videoKey.substring(0, indexOfAmpersand);
            }
            // loop the embedded video by making it its own playlist
            newString = newString + video_url.replace("<iframe", "<iframe width=\"100%\" height=\"315\" ").replace(videoKey, videoId + "?playlist=" + videoId +"&loop=1") + "<p/><p/>";
        }
        if (!"".equals(postUrl)){
            // Line breaks are stripped first. A value that already contains href is treated as
            // ready-made anchor markup, and anything else is wrapped in an anchor labelled Link.
            postUrl = postUrl.replace("<br>","");

            if (postUrl.contains("href")) {
                newString = newString + postUrl;

            }else{
                newString = newString + "<a href=\""+postUrl+"\">Link</a>";
            }
        }

        // With a null base URL, relative references in the HTML have no base to resolve against,
        // so images and videos need absolute URLs.
        contentPostWebView.loadDataWithBaseURL(null, "<html><body>"+ newString + "</body></html>", "text/html", "UTF-8", null);
        contentPostWebView.clearCache(true);

        contentPostWebView.clearView();

        WebSettings webSettings = contentPostWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        contentPostWebView.setWebViewClient(new WebViewClient());

        quantityTextView = (TextView)view.findViewById(R.id.quantity_react);
        ImageView recommendLogo = (ImageView)view.findViewById(R.id.recommend_logo);
        ImageView celebrateLogo = (ImageView)view.findViewById(R.id.celebrate_logo);
        ImageView loveLogo = (ImageView)view.findViewById(R.id.love_logo);
        ImageView interestLogo = (ImageView)view.findViewById(R.id.interest_logo);
        ImageView curiousLogo = (ImageView)view.findViewById(R.id.curious_logo);

        // The count comes from the record, which InsertReactionTask refreshes from the server's
        // reply.
        final int qty = posts.get(position).getReactionCount();
        // All six views are hidden first because a recycled row may still show the previous post's
        // count and logos.
        quantityTextView.setVisibility(View.GONE);
        recommendLogo.setVisibility(View.GONE);
        celebrateLogo.setVisibility(View.GONE);
        loveLogo.setVisibility(View.GONE);
        interestLogo.setVisibility(View.GONE);
        curiousLogo.setVisibility(View.GONE);
        if (qty > 0) {
            quantityTextView.setText(Integer.toString(qty));
            quantityTextView.setVisibility(View.VISIBLE);

            final String logosString = posts.get(position).getReactionDetails();
            // The details are a JSON array of objects with an ID_POST_REACTION_TYPE field. Each
            // type from 1 to 5 reveals its logo, and duplicates or other values change nothing. If
            // parsing fails partway, logos already revealed stay shown.
            if (!logosString.isEmpty()) {
                try {
                    JSONArray jsonArray = new JSONArray(logosString);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        int idPostReactionType = jsonArray.getJSONObject(i).getInt("ID_POST_REACTION_TYPE");

                        if (idPostReactionType == 1) {
                            recommendLogo.setVisibility(View.VISIBLE);
                        } else if (idPostReactionType == 2) {
                            celebrateLogo.setVisibility(View.VISIBLE);
                        } else if (idPostReactionType == 3) {
                            loveLogo.setVisibility(View.VISIBLE);
                        } else if (idPostReactionType == 4) {
                            interestLogo.setVisibility(View.VISIBLE);
                        } else if (idPostReactionType == 5) {
                            curiousLogo.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }

        // The label and panel start hidden on every bind, so a recycled row never opens with
        // another post's panel showing.
        final TextView reactionToast = (TextView)view.findViewById(R.id.txtReactionToast);
        reactionToast.setVisibility(View.GONE);
        final RelativeLayout reactionsLayout = (RelativeLayout)view.findViewById(R.id.reactionsLayout);
        fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        reactionsLayout.setVisibility(View.GONE);
        reactionsButton = (ImageButton)view.findViewById(R.id.btnReactions);

        // A short tap toggles between no reaction and type 1, and a long press opens the panel for
        // choosing a specific type.
        reactionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLike(position);
            }
        });

        reactionsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showReactionsPanel(position, reactionsLayout, reactionToast, fadeIn);
                // Returning true consumes the long press, so the click listener does not also fire
                // and toggle the reaction.
                return true;
            }
        });

        // The description label repeats the button's behaviour, so tapping or long-pressing the
        // text works like the icon.
        reactionsDescTextView = (TextView)view.findViewById(R.id.txtReactionsDesc);
        reactionsDescTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLike(position);
            }
        });

        reactionsDescTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Hidden first so a label left from an earlier touch on this row does not stay
                // visible when the panel reopens.
                reactionToast.setVisibility(View.GONE);
                showReactionsPanel(position, reactionsLayout, reactionToast, fadeIn);
                return true;
            }
        });

        Button recommendButton = (Button)view.findViewById(R.id.btnRecommend);
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reactionToast.setVisibility(View.GONE);
                // Each panel button sends its own code, from 1 for this one to 5 for the last. The
                // description label is hidden because the touch listener below showed it.
                applyReaction(position, 1, reactionsLayout, fadeOut);
            }
        });

        // Touch events arrive before the click, so the label with this reaction's description
        // appears while the finger is down and the click handler hides it again.
        recommendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                reactionToast.setVisibility(View.VISIBLE);
                reactionToast.setText(context.getResources().getString(R.string.recommend_desc));

                reactionToast.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                final int width = reactionToast.getMeasuredWidth();
                final float scale = context.getResources().getDisplayMetrics().density;
                final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int leftOffset = Math.round(100 * scale - width / 2 + 40 * scale * 1);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)v.getLayoutParams();
                int[] location = new int[2];
                reactionsLayout.getLocationOnScreen(location);
                int xOffset = location[0];
                int yOffset = location[1];

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The left margin is in raw pixels and is fixed per button (220, 350, 490, 580,
                // 680), so the label sits over the touched button only at one screen density.
                params.setMargins(220, 0, 0, 0);
                reactionToast.setLayoutParams(params);
                // Animates the button's scale to 1.0 over 1000 milliseconds.
                v.animate().scaleX(1.0f).setDuration(1000).start();
                v.animate().scaleY(1.0f).setDuration(1000).start();

                // Returning false lets the event continue to the button's own handling, so the
                // click listener still runs.
                return false;
            }
        });

        Button celebrateButton = (Button)view.findViewById(R.id.btnCelebrate);
        celebrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reactionToast.setVisibility(View.GONE);
                // Same pattern as the first panel button, sending type 2.
                applyReaction(position, 2, reactionsLayout, fadeOut);
            }
        });
        celebrateButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                reactionToast.setVisibility(View.VISIBLE);
                reactionToast.setText(context.getResources().getString(R.string.celebrate_desc));

                reactionToast.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                final int width = reactionToast.getMeasuredWidth();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(350, 0, 0, 0);
                reactionToast.setLayoutParams(params);

                return false;
            }
        });

        Button loveButton = (Button)view.findViewById(R.id.btnLove);
        loveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reactionToast.setVisibility(View.GONE);
                // Same pattern, sending type 3.
                applyReaction(position, 3, reactionsLayout, fadeOut);
            }
        });
        loveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                reactionToast.setVisibility(View.VISIBLE);
                reactionToast.setText(context.getResources().getString(R.string.love_desc));

                reactionToast.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                final int width = reactionToast.getMeasuredWidth();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(490, 0, 0, 0);
                reactionToast.setLayoutParams(params);

                return false;
            }
        });

        Button interestButton = (Button)view.findViewById(R.id.btnInterest);
        interestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reactionToast.setVisibility(View.GONE);
                // Same pattern, sending type 4.
                applyReaction(position, 4, reactionsLayout, fadeOut);
            }
        });
        interestButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                reactionToast.setVisibility(View.VISIBLE);
                reactionToast.setText(context.getResources().getString(R.string.interest_desc));

                reactionToast.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                final int width = reactionToast.getMeasuredWidth();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(580, 0, 0, 0);
                reactionToast.setLayoutParams(params);

                return false;
            }
        });

        Button curiousButton = (Button)view.findViewById(R.id.btnCurious);
        curiousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reactionToast.setVisibility(View.GONE);
                // Same pattern, sending type 5.
                applyReaction(position, 5, reactionsLayout, fadeOut);
            }
        });

        curiousButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                reactionToast.setVisibility(View.VISIBLE);
                reactionToast.setText(context.getResources().getString(R.string.curious_desc));

                reactionToast.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                final int width = reactionToast.getMeasuredWidth();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(680, 0, 0, 0);
                reactionToast.setLayoutParams(params);

                return false;
            }
        });

        // The main button's icon, description text and colour follow the record's stored reaction.
        // A value outside 0 to 5 changes none of them, so a recycled row keeps the styling of the
        // post it showed before.
        reactionType = posts.get(position).getUserReactionType();

        if (reactionType == 0)
        {
            // Type 0 shows the recommend wording in gray, marking that the user has no reaction
            // yet.
            reactionsDescTextView.setText(R.string.recommend_desc);
            reactionsButton.setBackgroundResource(R.drawable.recommend_gray_1);
            reactionsDescTextView.setTextColor(ContextCompat.getColor(context, R.color.recommend_gray));
        }
        else if (reactionType == 1)
        {
            reactionsDescTextView.setText(R.string.recommend_desc);
            reactionsButton.setBackgroundResource(R.drawable.recommend_blue);
            reactionsDescTextView.setTextColor(ContextCompat.getColor(context, R.color.recommend_blue));
        }
        else if (reactionType == 2)
        {
            reactionsDescTextView.setText(R.string.celebrate_desc);
            reactionsButton.setBackgroundResource(R.drawable.celebrate_green);
            reactionsDescTextView.setTextColor(ContextCompat.getColor(context, R.color.celebrate_green));
        }
        else if (reactionType == 3)
        {
            reactionsDescTextView.setText(R.string.love_desc);
            reactionsButton.setBackgroundResource(R.drawable.love_red);
            reactionsDescTextView.setTextColor(ContextCompat.getColor(context, R.color.love_red));
        }
        else if (reactionType == 4)
        {
            reactionsDescTextView.setText(R.string.interest_desc);
            reactionsButton.setBackgroundResource(R.drawable.interesting_yellow);
            reactionsDescTextView.setTextColor(ContextCompat.getColor(context, R.color.interest_yellow));
        }
        else if (reactionType == 5)
        {
            reactionsDescTextView.setText(R.string.curious_desc);
            reactionsButton.setBackgroundResource(R.drawable.curious_purple);
            reactionsDescTextView.setTextColor(ContextCompat.getColor(context, R.color.curious_purple));
        }

        return view;
    }

    /**
     * Sends the user's reaction for one post and then applies the server's reply to the record. On
     * failure it rolls the record back to the earlier reaction.
     */
    private class InsertReactionTask extends AsyncTask<Void, Void, Void>
    {
        SoapRequest request; SoapObject response; boolean succeeded;
        /**
         * Both initializers run when the task is constructed, so the record and rollback value are
         * fixed even if the shared fields change while the call runs.
         */
        SalesRecord post = posts.get(selectedPosition);
        int previousStatus = previousReactionType;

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

            // Starts as the connectivity result. doInBackground still makes the call when offline,
            // and an exception there also leaves this false.
            succeeded = new NetworkChecker(context).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICES_INSERT_POST_REACTION.toString(),
                    SoapActionName.WEB_SERVICES_INSERT_POST_REACTION.toString());
            request.addProperty("reactionType ", reactionType);
            request.addProperty("idPost", postId);
            // The 0 passed for idStatus is a constant, and the reply alone decides the stored
            // reaction.
            request.addProperty("idStatus ", 0);
            request.addProperty("idUser ", userId);
        }

        /**
         * Runs on the main thread after the call. When the call succeeded, the server's values
         * replace the optimistic ones already written to the record.
         */
        protected void onPostExecute(Void unused)
        {
            super.onPostExecute(unused);

            response = request.getResponse();

            // On failure the record gets back the reaction it had before the tap, so the redraw
            // undoes the optimistic change.
            if (!succeeded) {
                post.setUserReactionType(previousStatus);
            }
            else if (response != null && response.getPropertyCount() > 0) {
                SoapObject soapObject = (SoapObject) response.getProperty(0);

                try {
                    post.setUserReactionType(Integer.parseInt(soapObject.getPrimitivePropertyAsString("ID_POST_REACTION_TYPE")));
                    post.setReactionCount(Integer.parseInt(soapObject.getPrimitivePropertyAsString("QUANTITY_REACTIONS")));
                    post.setReactionDetails(soapObject.getPrimitivePropertyAsString("DETAIL_TYPE_REACTIONS"));
                }
                catch (Exception ex)
                {
                }
            }
            // Always redraws the list, whatever the outcome, so the row reflects whatever the
            // record now holds.
            notifyDataSetChanged();
        }
    }

    /**
     * Asks the service to delete postIdToDelete for the current user and, on success, drops the
     * record from the list.
     */
    private class DeletePostTask extends AsyncTask<Void, Void, Void>
    {
        SoapRequest request; boolean succeeded;
        /**
         * Captured at construction from selectedPosition, which the delete click set before the
         * dialog opened.
         */
        SalesRecord post = posts.get(selectedPosition);

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                request.callPrimitive();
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

            // Stays true only if the device was online and callPrimitive threw nothing. No reply
            // value is checked.
            succeeded = new NetworkChecker(context).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_DELETE_POST.toString(),
                    SoapActionName.WEB_SERVICE_deletePost.toString());

            request.addProperty("idPost ", postIdToDelete);
            request.addProperty("idUser ", userId);
        }

        protected void onPostExecute(Void unused)
        {
            super.onPostExecute(unused);

            // The record leaves the list only when the call succeeded. Otherwise the list is just
            // redrawn unchanged.
            if (succeeded) {
                posts.remove(post);
            }
            notifyDataSetChanged();
        }
    }
}
