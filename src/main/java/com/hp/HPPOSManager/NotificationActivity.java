/*
 * Lists the user's notifications fetched from a SOAP web service and opens a related screen when
 * one is tapped. onCreate sets up the custom bar with its notification icon and badge hidden, the
 * list, swipe-to-refresh and a spinner dialog, then reads userId from UserPreferences and calls
 * loadNotifications. loadNotifications shows the dialog and runs NotificationLoadTask. That task's
 * onPostExecute either offers a retry dialog or rebuilds the list and adapter from the response,
 * and in both cases then starts StatusUpdateTask. The tap handler picks an action from each item's
 * entity type and, for some types, from the JSON in its detail text.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Replaced by a new list on each load that returns items. The tap handler reads it by
     * position, so it must match the adapter's items.
     */
    ArrayList<NotificationItem> notifications;
    ListView listView;
    NotificationsAdapter adapter;
    /**
     * Matched in onActivityResult: a RESULT_OK result carrying this code reloads the list.
     */
    private int notificationRequestCode = 1;
    private ProgressDialog progressDialog;
    int userId;
    public static TextView notificationCounterBadge;
    SwipeRefreshLayout swipeRefresh;

    //region UTILITY METHODS

    private int getLanguageId(){
        // Maps the current locale's language code to the id sent to the service: en gives 1, es
        // gives 2, pt gives 3, and any other language, such as fr, gives 2.
        int idLanguage = 1;
        String currentLanguage = getResources().getConfiguration().locale.getLanguage();
        switch (currentLanguage){
            case "en":
                idLanguage = 1;
                break;
            case "es":
                idLanguage = 2;
                break;
            case "pt":
                idLanguage = 3;
                break;
            default:
                idLanguage = 2;
        }
        return idLanguage;
    }

    //endregion UTILITY METHODS

    //region ACTION BAR METHODS
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so it behaves like the device back key.
        if(item.getItemId() == android.R.id.home){
            //Navigation icon clicked
            onBackPressed(); //Imitates behaviour when device back button is pressed
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion ACTION BAR METHODS

    //region ANDROID METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so any locale it applies is in place when the layout and
        // the strings below are loaded.
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.notification);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //region GenericBar settings
        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(getResources().getString(R.string.notification_title));

        ImageView imgNotificationClick = (ImageView) findViewById(R.id.generic_notification_image_view);
        // This screen hides the bar's icon and counter badge; on the web view screen, that icon
        // opens this activity.
        imgNotificationClick.setVisibility(View.GONE);

        TextView imgNotificationBadgeClick = (TextView) findViewById(R.id.generic_notification_counter_badge);
        imgNotificationBadgeClick.setVisibility(View.GONE);
        //endregion GenericBar settings

        //Initialize the list of notifications
        listView = (ListView) findViewById(R.id.lstNotification);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id){
                // The tapped item's getEntityType value chooses the action. 3 moves the main pager to
                // its first page and goes back, and 12 opens category 41. 4 and 7 read the detail
                // JSON and are skipped when detail is empty.
                final int entityType = notifications.get(position).getEntityType();
                String detail = notifications.get(position).getDetailJson();
                if(entityType == 3){
                    MainActivity.pager.setCurrentItem(0);
                    onBackPressed();
                }else if(entityType == 12){
                    Intent intent = new Intent(NotificationActivity.this, TraininingMaterialCategoryActivity.class);
                    intent.putExtra("idCategoryType", 41);
                    startActivity(intent);
                }
                // getDetailJson (DETAIL) must not return null, since isEmpty is called on it directly.
                if(!detail.isEmpty()){
                    if(entityType == 3){
                        onBackPressed();
                    }
                    else if(entityType == 4){
                        try {
                            JSONArray jArray = new JSONArray(detail);

                            if(jArray.length() > 0){
                                JSONObject jObject = jArray.getJSONObject(0);

                                //Process data
                                TrainingMaterial material = new TrainingMaterial();
                                material.setName(jObject.getString("NAME_MATERIAL"));
                                material.setUrl(jObject.getString("URL"));

                                Intent intent = new Intent(NotificationActivity.this, MaterialWebViewActivity.class);
                                intent.putExtra("nameMaterial", material.getName());
                                intent.putExtra("UrlMaterial", material.getUrl());
                                startActivity(intent);
                            }
                        }catch (Exception ex){
                            ex.toString();
                        }
                    }
                    // Type 7 builds a FeedbackItem from the first array element. Every key listed
                    // must be present, because any failing getInt or getString jumps to the catch
                    // and nothing opens. Only some of the parsed fields are passed as extras to
                    // FeedbackPosDetailActivity.
                    if(entityType == 7){
                        try {
                            JSONArray jArray = new JSONArray(detail);
                            if(jArray.length() > 0){
                                JSONObject jObject = jArray.getJSONObject(0);

                                //Process data
                                FeedbackItem feedbackItem = new FeedbackItem();
                                feedbackItem.setFeedbackId(jObject.getInt("ID_FEEDBACK"));
                                feedbackItem.setDate(jObject.getString("DATE"));
                                feedbackItem.setUserId(jObject.getInt("ID_USER"));
                                feedbackItem.setUserName(jObject.getString("NAME_USER"));
                                feedbackItem.setPosCode(jObject.getString("POS_CODE"));
                                feedbackItem.setTitle(jObject.getString("TITLE"));
                                feedbackItem.setActivityId(jObject.getInt("ID_ACTIVITY"));
                                feedbackItem.setActivity(jObject.getString("ACTIVITY"));
                                feedbackItem.setComments(jObject.getString("COMMENTS"));
                                feedbackItem.setImagePath(jObject.getString("IMAGE_PATH"));
                                feedbackItem.setPosName(jObject.getString("POINT_OF_SALE"));

                                Intent intent = new Intent(NotificationActivity.this, FeedbackPosDetailActivity.class);
                                intent.putExtra("idFeedback", feedbackItem.getFeedbackId());
                                intent.putExtra("nameAsesor", feedbackItem.getUserName());
                                intent.putExtra("title", feedbackItem.getTitle());
                                intent.putExtra("activity", feedbackItem.getActivity());
                                intent.putExtra("comments", feedbackItem.getComments());
                                intent.putExtra("imgPath", feedbackItem.getImagePath());
                                intent.putExtra("namePos", feedbackItem.getPosName());
                                startActivity(intent);

                            }
                        }catch (Exception ex){
                            ex.toString();
                        }
                    }
                }
            }
        });
        // Single-choice mode lets the list keep one tapped row as checked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //Swipe refresh
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.refreshNotification);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.hp_blue));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, and loadNotifications shows its own dialog in
                // its place.
                swipeRefresh.setRefreshing(false);
                loadNotifications();
                // adapter stays null until a load returns items. This notify runs before the new
                // task finishes, and that task later replaces the adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //Progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageHelp));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so it stays until NotificationLoadTask.onPostExecute dismisses it on
        // either path.
        progressDialog.setCancelable(false);
        Drawable progressDrawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progressDrawable);

        //Notifications
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        // userId falls back to 0 when no id is stored, and is sent as idUser in both service
        // calls.
        userId = preferences.getInt("userId", 0);
        loadNotifications();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == notificationRequestCode && resultCode == RESULT_OK) {
            loadNotifications();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    //endregion ANDROID METHODS

    //region PRIVATE METHODS
    private void loadNotifications(){
        // The dialog is shown on the UI thread before the task starts. A new AsyncTask is made
        // each time because an instance can run only once.
        progressDialog.show();
        NotificationLoadTask loadTask = new NotificationLoadTask();
        loadTask.execute();
    }

    /**
     * Allows to know when the user has switched to another app
     *
     * @return True if the current activity is the one on focus. Otherwise, the user is working on another app
     */
    private boolean isTopActivity() {
        // Asks for the single top running task, strips the package prefix from its top activity's
        // class name and compares the result with getLocalClassName. For example,
        // com.hp.HPPOSManager.NotificationActivity becomes NotificationActivity, which matches
        // this screen.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);

        String activity = tasks.get(0).topActivity.getClassName();
        String activityName = activity.replace("com.hp.HPPOSManager.","");
        String localActivity= getLocalClassName();
        if (activityName.equals(localActivity)) {
            return true;
        }
        return false;
    }

    /**
     * Called at the end of every NotificationLoadTask, after both failed and successful loads.
     */
    public void updateNotificationStatus(){
        //Update notification status
        StatusUpdateTask updateTask = new StatusUpdateTask();
        updateTask.execute();
    }

    /**
     * Fields set in onPreExecute on the UI thread are read by doInBackground and onPostExecute,
     * which is another reason each instance runs only once.
     */
    private class NotificationLoadTask extends AsyncTask<Void, Void, Void>{

        /**
         * False when the device was offline before the call, or when the call threw.
         */
        boolean connectionOk;
        SoapRequest request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The online check happens before the call. When offline, the request is still sent,
            // but onPostExecute takes the retry path whatever the result.
            connectionOk = new NetworkChecker(getApplicationContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_NOTIFICATIONS.toString(),
                    SoapActionName.WEB_SERVICE_GET_NOTIFICATIONS.toString());
            // The service receives the stored user id and the language id from getLanguageId.
            request.addProperty("idUser", userId);
            request.addProperty("idLanguage", getLanguageId());
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The network call runs off the UI thread. Any exception marks the connection as
                // failed, so onPostExecute shows the retry message.
                request.call();
            }
            catch(Exception ex){
                System.out.println(ex.toString());
                connectionOk = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Read before checking connectionOk, but used only on the success path.
            SoapObject response = request.getResponse();
            if(!connectionOk){
                //Dismiss dialog
                progressDialog.dismiss();
                //There is some problem connecting to the server, then show the message dialog
                AlertDialog.Builder messageDialog =
                        new AlertDialog.Builder(NotificationActivity.this);
                messageDialog.setMessage(R.string.msgVerifyConn);
                // Retry starts a fresh task through loadNotifications, which shows the spinner
                // again.
                messageDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadNotifications();
                    }
                });
                // Not cancelable, so the retry button is the only way to close the message.
                messageDialog.setCancelable(false);
                AlertDialog alertDialog = messageDialog.create();

                //Dont show alert dialog if this activity is not focused
                if (isTopActivity()) {
                    alertDialog.show();
                }
            }
            else {
                // An empty response leaves the current list and adapter as they are; only a
                // response with items replaces them.
                if (response.getPropertyCount() > 0) {
                    notifications = new ArrayList<NotificationItem>();
                    //Parse info and create notification object, then add them to the list
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        // Each item is parsed on its own. An item with a missing field, or a
                        // non-numeric id, entity or status, throws and is skipped, and the other
                        // items still load.
                        try {
                            SoapObject item = (SoapObject) response.getProperty(i);

                            //Add item to list
                            NotificationItem notification = new NotificationItem();
                            notification.setNotificationId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_NOTIFICATION")));
                            // The T between the date and time parts from the server is replaced by
                            // a space for display.
                            notification.setDate(item.getPrimitivePropertyAsString("CREATION_DATE").replace("T"," "));//Date coming from server
                            notification.setTitle(item.getPrimitivePropertyAsString("TITLE"));
                            notification.setMessage(item.getPrimitivePropertyAsString("MESSAGE"));
                            notification.setEntityId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_ENTITY")));
                            notification.setEntityType(Integer.parseInt(item.getPrimitivePropertyAsString("ENTITY")));
                            notification.setEntityName(item.getPrimitivePropertyAsString("ENTITY_NAME"));
                            notification.setCreationUser(item.getPrimitivePropertyAsString("CREATION_USER"));
                            notification.setDetailJson(item.getPrimitivePropertyAsString("DETAIL"));
                            if(Integer.parseInt(item.getPrimitivePropertyAsString("STATUS")) == 2){//If a notification has the status = 2 that means that it was read
                                notification.setRead(true);
                            }else{
                                notification.setRead(false);
                            }

                            notifications.add(notification);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    //Replace the adapter with the new list
                    adapter = new NotificationsAdapter(NotificationActivity.this, notifications);
                    listView.setAdapter(adapter);
                }

                // Dismissed for both the non-empty and the empty response.
                progressDialog.dismiss();
            }

            // Reached on both the failure and success paths, so a status update is sent even after
            // a failed load.
            updateNotificationStatus();
        }
    }

    /**
     * Sends one status update with idNotification set to 0 and the current userId; it works the
     * same way as NotificationLoadTask, with one instance per run.
     */
    private class StatusUpdateTask extends AsyncTask<Void, Void, Void>{

        boolean connectionOk;
        SoapRequest request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connectionOk = new NetworkChecker(getBaseContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_NOTIFICATION_STATUS.toString(),
                    SoapActionName.WEB_SERVICE_UPDATE_NOTIFICATION_STATUS.toString());
            request.addProperty("idNotification", 0);
            request.addProperty("idUser", userId);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try{
                // Expects a single primitive reply. An exception is printed and nothing is shown
                // to the user.
                request.callPrimitive();
            }
            catch(Exception ex){
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A null reply is skipped. Otherwise the reply text is parsed as an int, a non-numeric
            // reply is printed, and the parsed value is not kept.
            SoapPrimitive response = request.getPrimitiveResponse();
            if (response != null) {
                try {
                    Integer.parseInt(response.toString());
                }
                catch(Exception ex){
                    System.out.println(ex.toString());
                }
            }
        }
    }
    //endregion PRIVATE METHODS
}
