/*
 * Shows one web resource, passed in through the starting Intent as a name and a URL, inside a
 * WebView under a custom action bar. onCreate reads the extras and closes at once unless the URL
 * has an http or https scheme. It then chooses WebView settings and a chrome client from
 * substrings of the URL, and chooses how to load it: some document types go through an online
 * viewer prefix, and the rest load directly. ProgressWebViewClient ties the shared loading dialog
 * to page start and finish events. Fullscreen video is handled either by FullscreenChromeClient,
 * which lays the video over the window's decor view, or by CustomViewChromeClient, which keeps the
 * platform callback and reports hiding back through the Callback interface to onComplete.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Implements Callback so that CustomViewChromeClient, whose listener is set to this activity, can
 * reach onComplete when a custom view is hidden.
 */
public class MaterialWebViewActivity extends AppCompatActivity implements Callback {

    //region CLASS VARIABLES
    WebView webView;
    String materialName;
    String materialUrl;
    /**
     * Public and static, so it is reachable without an instance; onCreate points it at this
     * activity's badge view, and onDestroy clears it only while it still refers to that view.
     */
    public static TextView notificationCounterBadge;
    FrameLayout customViewContainer;
    FullscreenChromeClient fullscreenChromeClient;
    /**
     * Holds the view most recently added by showDialog; onComplete does nothing while it is null.
     */
    View customView;
    FrameLayout mainContainer;
    /**
     * Set only in onCreate's general branch, the one for URLs that are neither video links nor the
     * second listed host.
     */
    MaterialWebViewActivity.CustomViewChromeClient customViewChromeClient;

    //endregion CLASS VARIABLES

    //region UI ELEMENTS
    ProgressDialog loadingDialog;

    //endregion UI ELEMENTS

    //region ACTION BAR METHODS
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the activity, and the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion ACTION BAR METHODS

    //region ANDROID METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_web_view);

        // loadIntentExtras must run before the check, and the return stops the rest of onCreate. A
        // missing UrlMaterial extra or a non-web scheme, such as file: or content:, closes the
        // activity before any bar or WebView setup.
        loadIntentExtras();
        if (!isWebUrl(materialUrl)) {
            finish();
            return;
        }

        // Replaces the default bar content with the generic_bar layout, so the findViewById calls
        // below find the title, icon and badge inside that custom view.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //region GenericBar settings
        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(materialName);

        ImageView imgNotificationClick = (ImageView) findViewById(R.id.generic_notification_image_view);
        imgNotificationClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaterialWebViewActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        // The count comes from the shared UserPreferences file. A count of 0, or no stored value,
        // hides the badge; a count of 5 shows the text 5.
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        int notificationNumber = preferences.getInt("notificationCounter", 0);
        notificationCounterBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if(notificationNumber == 0){
            notificationCounterBadge.setVisibility(View.GONE);
        }else{
            notificationCounterBadge.setText(Integer.toString(notificationNumber));
            notificationCounterBadge.setVisibility(View.VISIBLE);
        }
        //endregion GenericBar settings

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.dialogLoading));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so back cannot close it. ProgressWebViewClient shows it on each page
        // start and dismisses it on each page finish.
        loadingDialog.setCancelable(false);
        // mutate gives this drawable its own state, so the blue tint does not spread to other
        // drawables that share the same source.
        Drawable progressDrawable = new ProgressBar(getBaseContext()).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        loadingDialog.setIndeterminateDrawable(progressDrawable);
        loadingDialog.show();
        webView = (WebView) findViewById(R.id.materialWebView);
        // An exact match on this map URL also starts HelpActivity on top. There is no return, so
        // setup and loading still continue below.
        if(materialUrl.equals("https://maps.google.com/maps")) {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
        }
        // Video links (YouTube hosts or any URL containing .mp4) and the next host get JavaScript,
        // file access and app cache, plus FullscreenChromeClient. Both branches apply the same
        // settings.
        if(materialUrl.contains("youtube.com") || materialUrl.contains("youtu.be") || materialUrl.contains(".mp4") ) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.setWebViewClient(new ProgressWebViewClient(loadingDialog));
            fullscreenChromeClient = new FullscreenChromeClient();
            webView.setWebChromeClient(fullscreenChromeClient);
        }
        else if(materialUrl.contains("https://indexado.example/")) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.setWebViewClient(new ProgressWebViewClient(loadingDialog));
            fullscreenChromeClient = new FullscreenChromeClient();
            webView.setWebChromeClient(fullscreenChromeClient);
        }
        else {
            // Every other URL starts from a cleared cache and a blank view. It gets wide-viewport
            // overview layout with zoom and DOM storage, and uses CustomViewChromeClient with this
            // activity as listener.
            webView.clearCache(true);
            webView.clearView();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new ProgressWebViewClient(loadingDialog));
            customViewChromeClient = new CustomViewChromeClient();
            customViewChromeClient.listener = this;
            webView.setWebChromeClient(customViewChromeClient);
        }
        // The checks are ordered substring tests, so a URL containing both .tif and .pdf takes
        // this first branch. For .tif and .pdf, the URL is encoded with : and / kept (a space
        // becomes %20) and appended to a viewer prefix read from the system property
        // hpposmanager.viewer.url, or to the built-in default if that property is absent.
        if (materialUrl.contains(".tif")) {
            webView.loadUrl(System.getProperty("hpposmanager.viewer.url", "http://docs.google.com/viewer?embedded=true&url=") + Uri.encode(materialUrl, ":/"));
        }
        else if (materialUrl.contains(".xls") || materialUrl.contains(".xlsx")
                || materialUrl.contains(".ppt") || materialUrl.contains(".pptx")|| materialUrl.contains("drive.google")) {
            webView.loadUrl(materialUrl);
        }
        else if (materialUrl.contains(".pdf")) {
            webView.loadUrl(System.getProperty("hpposmanager.viewer.url", "https://docs.google.com/viewer?embedded=true&url=") + Uri.encode(materialUrl, ":/"));
        }
        else if(materialUrl.contains(".mp4") || materialUrl.contains("youtube.com") || materialUrl.contains("youtu.be")) {
            webView.loadUrl(materialUrl);
        }
        else {
            webView.loadUrl(materialUrl);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Compares with this activity's own badge view, so a badge that a later instance stored in
        // the static field is left alone.
        if (notificationCounterBadge != null
                && notificationCounterBadge == findViewById(R.id.generic_notification_counter_badge)) {
            notificationCounterBadge = null;
        }
        super.onDestroy();
    }

    //endregion ANDROID METHODS

    //region PRIVATE METHODS
    private void loadIntentExtras() {
        // getStringExtra returns null for a missing extra, and isWebUrl then rejects that null.
        materialUrl = "";
        materialName = getIntent().getStringExtra("nameMaterial");
        materialUrl = getIntent().getStringExtra("UrlMaterial");
    }

    /**
     * Only http and https schemes pass, in any letter case; for example, HTTPS passes. A string
     * with no scheme gives a null scheme, and equalsIgnoreCase(null) returns false, so it fails.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Places a full-screen view in customViewContainer and hides mainContainer; onComplete
     * reverses this. Both containers must be set before this method is called.
     */
    public void showDialog(View fullscreenView)
    {
        customViewContainer.addView(fullscreenView);
        customView = fullscreenView;
        mainContainer.setVisibility(View.GONE);
        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.bringToFront();
    }

    @Override
    public void onComplete() {
        // Returns early when showDialog has not stored a view, so hiding before any show changes
        // nothing.
        if (customView == null)
            return;

        // Hide the custom view.
        customView.setVisibility(View.GONE);
        // Remove the custom view from its container.
        customViewContainer.removeView(customView);
        customViewContainer.setVisibility(View.GONE);
        // Show the content view.
        mainContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the platform's CustomViewCallback from onShowCustomView. On hide it first notifies the
     * listener, so the layout is restored, and then calls onCustomViewHidden on that stored
     * callback.
     */
    private class CustomViewChromeClient extends WebChromeClient
    {
        Callback listener;
        WebChromeClient.CustomViewCallback callback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            super.onShowCustomView(view, callback);
            this.callback = callback;
        }

        @Override
        public void onHideCustomView()
        {
            super.onHideCustomView();
            if (listener != null)
                listener.onComplete();

            callback.onCustomViewHidden();
        }
    }

    /**
     * Shared by every branch of onCreate with the same loading dialog. reloadedUntitled limits the
     * empty-title retry to one reload for each run of untitled finishes.
     */
    private class ProgressWebViewClient extends WebViewClient{

        ProgressDialog progressDialog;
        boolean reloadedUntitled;

        public ProgressWebViewClient(ProgressDialog dialog){
            this.progressDialog = dialog;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A page that finishes with an empty title is reloaded once. The dialog is dismissed here,
            // and the reload's onPageStarted shows it again.
            if(TextUtils.isEmpty(view.getTitle())){
                if (!reloadedUntitled) {
                    reloadedUntitled = true;
                    view.reload();//Page loaded without a title, try again
                }
            } else {
                // A page with a title resets the flag, so a later untitled page gets its own
                // single retry.
                reloadedUntitled = false;
            }
            progressDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressDialog.show();
        }
    }

    /**
     * Adds the video's custom view directly to the window's decor view at full size. It saves the
     * system UI flags and requested orientation first, so hiding can restore them.
     */
    private class FullscreenChromeClient extends WebChromeClient {

        private View customView;
        private int originalOrientation;
        private int originalSystemUiVisibility;
        private CustomViewCallback customViewCallback;

        FullscreenChromeClient() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Gives no poster until a custom view is showing; after that it decodes the
            // video_poster drawable again on each call.
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
            setRequestedOrientation(this.originalOrientation);
            // The platform is told the view is gone only after the layout, flags and orientation
            // are restored. The stored callback is then dropped, so a hide needs a prior show.
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A show request that arrives while a view is already up hides the current view
            // instead of showing the new one.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }
            this.customView = view;
            // Saved before anything is changed, so onHideCustomView restores the exact earlier
            // flags and orientation.
            this.originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.originalOrientation = getRequestedOrientation();
            this.customViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // These layout flags let the content extend under the status and navigation bars.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    //endregion PRIVATE METHODS
}
