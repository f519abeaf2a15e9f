/*
 * Runs the main screen after login: a drawer whose menu groups follow the stored role, a two-tab
 * pager, a notification badge and device-to-server sync. onResume checks the server version and
 * starts a one-minute cycle whose tasks each start the next from onPostExecute: session
 * validation, token renewal when due, notification count, training indicator, push token. The
 * upload menu item runs a chain of AsyncTasks, one DataSyncManager step each, ending in image
 * upload, offline XML insert and an audit log that stamps the sync date. A newer server version
 * forces the image and offline upload, then a mandatory update.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.hp.HPPOSManager.Scheduling.ScheduleActivity;
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Build number of this app. AppVersionCheckTask compares it with the server's ID_APP_VERSION:
     * a server value of 80 is above 79 and starts the forced upload that ends in the mandatory
     * update, while 79 or lower changes nothing.
     */
    final private int appVersionCode = 79;
    /**
     * connected is shared by most inner tasks: each onPreExecute overwrites it with the current
     * network check, and a SOAP call that throws sets it false. The onPostExecute reading it
     * therefore cannot tell no network from a failed call. charging is written only by
     * batteryReceiver and read by startUpload.
     */
    boolean connected, charging;
    /**
     * The repeating session-check runnable and the handler it is posted on. startPeriodicRefresh
     * replaces both; onStop and logOut remove the runnable, and logOut also clears every other
     * message on the handler.
     */
    Runnable refreshRunnable;
    Handler handler;
    /**
     * Single spinner dialog used by the forced-upload path and by the manual sync chain.
     * startUpload swaps in a new instance, so a task always dismisses whichever dialog the field
     * holds when it finishes, not necessarily the one shown when it started.
     */
    ProgressDialog progressDialog;

    /**
     * Kept as a field only for logOut, which clears every key of the UserPreferences store through
     * it.
     */
    SharedPreferences.Editor editor;
    NavigationView navigationView;
    /**
     * Public and static, so the pager can be reached without an instance; setupTabs assigns it
     * each time a MainActivity is created.
     */
    public static ViewPager pager;
    TabLayout tabLayout;
    /**
     * Replaced by a new adapter on every tab selection.
     */
    FragmentTabsAdapter pagerAdapter;

    /**
     * Badge over this screen's notification icon: onCreate fills it from the stored
     * notificationCounter and NotificationCounterTask updates it on each refresh cycle.
     */
    TextView notificationBadge;
    /**
     * batteryLevel holds the raw EXTRA_LEVEL value and stays 0 until batteryReceiver first runs.
     * userId and userRoleId come from UserPreferences in onCreate and are 0 when the keys are
     * missing; userId goes into nearly every server request.
     */
    int batteryLevel, userId, userRoleId;
    /**
     * Both static, so they outlive this instance: selectedTab is the position last chosen in the
     * tab bar, and countryId is the stored userCountryId that SalesProductsSyncTask sends to
     * syncVisualTrades.
     */
    public static int selectedTab, countryId;
    String userName, userLastname, userToken;
    /**
     * Milliseconds at which userToken was issued. Read once in onCreate and rewritten by
     * SessionTokenTask; 0 when never stored, which checkTokenExpiry treats as long expired.
     */
    long dateToken;
    /**
     * Deletes three folders with everything under them, each folder included: pictures in the
     * app's external files area, a Files/Compressed folder in the app's external data path, and
     * the internal cache. Only ProductsSyncTask calls it, after a successful image upload or when
     * nothing was pending.
     */
    private void clearCacheDirectories() {

        File baseDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File photoDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + this.getApplicationContext().getPackageName() + "/Files/Compressed" );
        File cacheDir = getCacheDir();

        deleteRecursively(baseDir.getPath());
        deleteRecursively(photoDir.getPath());
        deleteRecursively(cacheDir.getPath());
    }
    /**
     * Sets the drawer's sync item title from DATE_SYNC of T_LAST_SYNC. The stored text NO gives
     * the never-synced label; any other value is appended to the sync label after a space, as
     * written by saveLastSyncDate. An empty table leaves dateString empty, so the title is the
     * sync label and a trailing space. Any exception is printed and the title is left as it was.
     * Runs in onCreate, onResume and after each audit-log result.
     */
    private void updateSyncMenuTitle(){
        try{
            String dateString = "";
            DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.openDatabase();
            String sql_query = "SELECT DATE_SYNC FROM  T_LAST_SYNC";
            Cursor cursor = db.rawQuery(sql_query, null);

            // Every row is read and the value of the last one is kept; saveLastSyncDate updates
            // all rows, so after a sync they all hold the same text.
            while (cursor.moveToNext()){
                dateString = cursor.getString(0);
            }

            if(dateString.equals("NO")){
                navigationView.getMenu().findItem(R.id.MenuItem_Sync).setTitle(getResources().getString(R.string.neverSync_menu));
            }
            else {
                navigationView.getMenu().findItem(R.id.MenuItem_Sync).setTitle(getResources().getString(R.string.sync_menu) + " " + dateString);
            }

            dbHelper.close();
            db.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Step of the refresh cycle, reached from checkTokenExpiry when the token is still valid or
     * from SessionTokenTask after renewal; NotificationCounterTask then calls fetchMaterialStatus.
     */
    private void fetchNotifications(){
        new NotificationCounterTask().execute();
    }

    /**
     * Reached only from NotificationCounterTask.onPostExecute; MaterialStatusTask in turn calls
     * registerFirebaseToken, the last step of the cycle.
     */
    private void fetchMaterialStatus(){
        new MaterialStatusTask().execute();
    }
    /**
     * Asks Firebase for the instance id asynchronously. The listener compares the token with
     * user_fbToken in UserPreferences and starts NotificationTokenTask only for a non-empty token
     * that differs from the stored one. Because that task stores the token only after the server
     * accepts it, a refused or failed registration is attempted again on the next cycle, and an
     * accepted one is not sent again.
     */
    private void registerFirebaseToken(){
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                String databaseToken = getApplicationContext().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getString("user_fbToken", "");
                if(token != null && !token.equals("") && !token.equals(databaseToken)){
                    NotificationTokenTask notificationTokenTask = new NotificationTokenTask();
                    // The task's token and userId fields must be set before execute, since its
                    // onPreExecute copies them into the request.
                    notificationTokenTask.token = token;
                    notificationTokenTask.userId = userId;
                    notificationTokenTask.execute();
                }
            }
        });
    }
    /**
     * Writes the current date and time, in the default locale's SHORT date and SHORT time format,
     * into DATE_SYNC of every T_LAST_SYNC row. Both audit-log tasks call it before reporting their
     * result, and updateSyncMenuTitle shows the text. On an exception the old value stays and the
     * error is printed.
     */
    private void saveLastSyncDate(){

        try{
            Calendar c = Calendar.getInstance();
            String date = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(c.getTime());
            DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.openDatabase();
            String query = "UPDATE T_LAST_SYNC SET DATE_SYNC = ?";
            db.execSQL(query, new String[]{date});
            dbHelper.close();
            db.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * True when this activity is in front. The top activity of the newest running task is taken
     * from ActivityManager, the app package prefix is stripped from its class name, and the result
     * is compared with getLocalClassName; for this screen both sides are MainActivity.
     * SyncAuditLogTask shows its result dialog only when this is true.
     */
    private boolean isActivityOnTop(){
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getRunningTasks(1) asks for at most one task, the most recent, and get(0) takes its top
        // activity.
        ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
        String currentActivity =  componentInfo.getClassName().replace("com.hp.HPPOSManager.","");
        String thisActivity = getLocalClassName();

        if(currentActivity.equals(thisActivity)){
            return true;
        } else{return  false;}
    }
    /**
     * Starts the audit log without the progress dialog. description is sent to the server;
     * resultCode is used only locally to pick the message, 1 meaning success.
     */
    private void sendAuditLog(String description, int resultCode) {
        SyncAuditLogTask auditLogTask = new SyncAuditLogTask();
        auditLogTask.setDescription(description);
        auditLogTask.setResultCode(resultCode);
        auditLogTask.execute();
    }

    /**
     * Makes languageCode the default locale and writes it into this activity's resources
     * configuration, so getString calls made afterwards return that translation. Views already
     * inflated keep their text, which is why showLanguageDialog recreates the activity and
     * onCreate calls this before setContentView.
     */
    private void setLanguage(String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());

        // API 17 and later take setLocale, older versions the locale field; the
        // updateConfiguration after the branch applies the locale on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            getApplicationContext().createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

    }
    /**
     * Shows progressDialog and starts SyncAuditLogWithProgressTask, whose onPostExecute dismisses
     * it and, once the user accepts the result, opens the mandatory update dialog. Used only on
     * the forced-upload path.
     */
    private void startSyncWithProgress(String description, int resultCode) {
        progressDialog.show();
        SyncAuditLogWithProgressTask auditLogWithProgressTask = new SyncAuditLogWithProgressTask();
        auditLogWithProgressTask.setDescription(description);
        auditLogWithProgressTask.setResultCode(resultCode);
        auditLogWithProgressTask.execute();
    }
    /**
     * Stores the code under language in the separate UserLanguage store. logOut clears only
     * UserPreferences, so the chosen language survives logging out, and applySavedLanguage reads
     * it back on the next onCreate.
     */
    private void saveLanguage(String languageCode) {
        SharedPreferences prefs = getSharedPreferences("com.hp.HPPOSManager.UserLanguage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("language", languageCode);
        editor.apply();
    }
    /**
     * Pushes the count to the badge of whichever app screen is on top. The top activity's class
     * name, package prefix removed, maps to an id and the id to that class's static TextView; a
     * screen outside the list, MainActivity included, gets -1 and nothing is written. A count
     * above 0 shows the badge, 0 or below hides it, and the text is set either way. Example:
     * NotificationActivity on top with a count of 3 makes its notificationCounterBadge visible
     * showing 3.
     */
    private void updateNotificationBadge(int notificationCount) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
        String currentActivity = componentInfo.getClassName().replace("com.hp.HPPOSManager.","");
        int id = -1;
        TextView textView = null;
        boolean hasNotifications;
        if(notificationCount > 0){
            hasNotifications = true;
        }else {
            hasNotifications = false;
        }

        // The match is exact and case-sensitive on the class name left after the package prefix is
        // removed; any other name gives -1.
        switch (currentActivity){
            case "AbsenceActivity":
                id = 0;
                break;
            case "AbsenceCreateActivity":
                id = 1;
                break;
            case "AbsenceEditActivity":
                id = 2;
                break;
            case "ActivitiesActivity":
                id = 3;
                break;
            case "AttendanceActivity":
                id = 4;
                break;
            case "AttendanceCheckInDetailActivity":
                id = 5;
                break;
            case "AttendanceCheckOutDetailActivity":
                id = 6;
                break;
            case "BrandsShareOfShellActivity":
                id = 7;
                break;
            case "CoordinatorAssignUserActivity":
                id = 8;
                break;
            case "CoordinatorConsultAdviserActivity":
                id = 9;
                break;
            case "CoordinatorActivity":
                id = 10;
                break;
            case "ESFCompetitionActivity":
                id = 11;
                break;
            case "ESFRegisterActivity":
                id = 12;
                break;
            case "FeedbackActivity":
                id = 13;
                break;
            case "FeedbackCreateActivity":
                id = 14;
                break;
            case "FeedbackPosDetailActivity":
                id = 15;
                break;
            case "FeedbackPostActivity":
                id = 16;
                break;
            case "FeedbackUserActivity":
                id = 17;
                break;
            case "FeedbackUserDetailActivity":
                id = 18;
                break;
            case "HelpActivity":
                id = 19;
                break;
            case "HelpInformativeActivity":
                id = 20;
                break;
            case "HelpMessageActivity":
                id = 21;
                break;
            case "HelpOptionsActivity":
                id = 22;
                break;
            case "HelpOthersActivity":
                id = 23;
                break;
            case "HelpSettingsActivity":
                id = 24;
                break;
            case "InstructionsActivity":
                id = 25;
                break;
            case "InventoryActivity":
                id = 26;
                break;
            case "InventoryActivityDelete":
                id = 27;
                break;
            case "InventoryActivityEdit":
                id = 28;
                break;
            case "InventoryBrazilActivity":
                id = 29;
                break;
            case "InventoryProductsRegister":
                id = 30;
                break;
            case "InventoryProductsRegisterDelete":
                id = 31;
                break;
            case "MaterialWebViewActivity":
                id = 32;
                break;
            case "NotificationActivity":
                id = 33;
                break;
            case "NotificationDetailActivity":
                id = 34;
                break;
            case "POSLayoutActivity":
                id = 35;
                break;
            case "POSLayoutChecked":
                id = 36;
                break;
            case "POSLayoutSubCategoriesActivity":
                id = 37;
                break;
            case "PriceRegistrationActivity":
                id = 38;
                break;
            case "PriceRegistrationAddProduct":
                id = 39;
                break;
            case "PriceRegistrationEditProduct":
                id = 40;
                break;
            case "PriceRegistrationProducts":
                id = 41;
                break;
            case "PriceRegistrationRegister":
                id = 42;
                break;
            case "PriceRegistrationRegisterBrazil":
                id = 43;
                break;
            case "ProductCoverageActivity":
                id = 44;
                break;
            case "ProductCoverageRegisterActivity":
                id = 45;
                break;
            case "QuestionActivity":
                id = 46;
                break;
            case "QuestionOptions":
                id = 47;
                break;
            case "SalesActivity":
                id = 48;
                break;
            case "SalesDetailed":
                id = 49;
                break;
            case "SalesProducts":
                id = 50;
                break;
            case "SalesProductsRegister":
                id = 51;
                break;
            case "ScheduleActivity":
                id = 52;
                break;
            case "ShareOfShellActivity":
                id = 53;
                break;
            case "SubCategoriesActivity":
                id = 54;
                break;
            case "SupervisorConsultAdviser":
                id = 55;
                break;
            case "SupervisorEditActivity":
                id = 56;
                break;
            case "SupervisorEditEditAdvisor":
                id = 57;
                break;
            case "SupervisorEditNewAdvisor":
                id = 58;
                break;
            case "SupervisorNewAgendaActivity":
                id = 59;
                break;
            case "SurveyActivity":
                id = 60;
                break;
            case "TrainingMaterialActivity":
                id = 61;
                break;
            case "TrainingMaterialTypeActivity":
                id = 62;
                break;
            case "TraininingMaterialCategoryActivity":
                id = 63;
                break;
            case "VisualTradeActivity":
                id = 64;
                break;
            case "VisualTradeAddProduct":
                id = 65;
                break;
            case "VisualTradeCampaignActivity":
                id = 66;
                break;
            case "VisualTradeCategoryActivity":
                id = 67;
                break;
            case "VisualTradeMaterialActivity":
                id = 68;
                break;
            case "VisualTradeMaterialRegisterActivity":
                id = 69;
                break;
            case "VisualTradeSeasonActivity":
                id = 70;
                break;
            case "VisualInventoryActivity":
                id = 71;
                break;
            case "VisualInventoryMaterialRegisterActivity":
                id = 72;
                break;
            default:
                id = -1;
        }

        // Each case reads the static badge field of its own activity, and the field names differ
        // between classes. A static field that is still null leaves textView null, so nothing is
        // written.
        switch (id){
            case 0:
                textView = AbsenceActivity.notificationBadge;
                break;
            case 1:
                textView = AbsenceCreateActivity.notificationBadge;
                break;
            case 2:
                textView = AbsenceEditActivity.notificationBadge;
                break;
            case 3:
                textView = ActivitiesActivity.notificationBadge;
                break;
            case 4:
                textView = AttendanceActivity.notificationBadge;
                break;
            case 5:
                textView = AttendanceCheckInDetailActivity.notificationBadge;
                break;
            case 6:
                textView = AttendanceCheckOutDetailActivity.notificationBadge;
                break;
            case 7:
                textView = BrandsShareOfShellActivity.notificationBadge;
                break;
            case 8:
                textView = CoordinatorAssignUserActivity.notificationBadge;
                break;
            case 9:
                textView = CoordinatorConsultAdviserActivity.notificationCounterBadge;
                break;
            case 10:
                textView = CoordinatorActivity.notificationBadge;
                break;
            case 11:
                textView = ESFCompetitionActivity.notificationBadge;
                break;
            case 12:
                textView = ESFRegisterActivity.notificationCounterBadge;
                break;
            case 13:
                textView = FeedbackActivity.notificationBadge;
                break;
            case 14:
                textView = FeedbackCreateActivity.notificationBadge;
                break;
            case 15:
                textView = FeedbackPosDetailActivity.notificationBadge;
                break;
            case 16:
                textView = FeedbackPostActivity.notificationBadge;
                break;
            case 17:
                textView = FeedbackUserActivity.notificationBadge;
                break;
            case 18:
                textView = FeedbackUserDetailActivity.notificationBadge;
                break;
            case 19:
                textView = HelpActivity.notificationBadge;
                break;
            case 20:
                textView = HelpInformativeActivity.notificationBadge;
                break;
            case 21:
                textView = HelpMessageActivity.notificationBadge;
                break;
            case 22:
                textView = HelpOptionsActivity.notificationBadge;
                break;
            case 23:
                textView = HelpOthersActivity.notificationBadge;
                break;
            case 24:
                textView = HelpSettingsActivity.notificationBadge;
                break;
            case 25:
                textView = InstructionsActivity.notificationBadge;
                break;
            case 26:
                textView = InventoryActivity.notificationBadge;
                break;
            case 27:
                textView = InventoryActivityDelete.statusView;
                break;
            case 28:
                textView = InventoryActivityEdit.notificationBadge;
                break;
            case 29:
                textView = InventoryBrazilActivity.notificationBadge;
                break;
            case 30:
                textView = InventoryProductsRegister.notificationBadge;
                break;
            case 31:
                textView = InventoryProductsRegisterDelete.titleView;
                break;
            case 32:
                textView = MaterialWebViewActivity.notificationCounterBadge;
                break;
            case 33:
                textView = NotificationActivity.notificationCounterBadge;
                break;
            case 34:
                textView = NotificationDetailActivity.notificationCounterBadge;
                break;
            case 35:
                textView = POSLayoutActivity.notificationCounterBadge;
                break;
            case 36:
                textView = POSLayoutChecked.notificationBadge;
                break;
            case 37:
                textView = POSLayoutSubCategoriesActivity.notificationBadge;
                break;
            case 38:
                textView = PriceRegistrationActivity.notificationCounterBadge;
                break;
            case 39:
                textView = PriceRegistrationAddProduct.notificationCounterBadge;
                break;
            case 40:
                textView = PriceRegistrationEditProduct.notificationCounterBadge;
                break;
            case 41:
                textView = PriceRegistrationProducts.notificationBadge;
                break;
            case 42:
                textView = PriceRegistrationRegister.notificationCounterBadge;
                break;
            case 43:
                textView = PriceRegistrationRegisterBrazil.notificationBadge;
                break;
            case 44:
                textView = ProductCoverageActivity.notificationBadge;
                break;
            case 45:
                textView = ProductCoverageRegisterActivity.notificationBadge;
                break;
            case 46:
                textView = QuestionActivity.notificationCounterBadge;
                break;
            case 47:
                textView = QuestionOptions.notificationBadge;
                break;
            case 48:
                textView = SalesActivity.notificationBadge;
                break;
            case 49:
                textView = SalesDetailed.notificationBadge;
                break;
            case 50:
                textView = SalesProducts.notificationBadge;
                break;
            case 51:
                textView = SalesProductsRegister.notificationBadge;
                break;
            case 52:
            case 53:
                textView = ShareOfShellActivity.notificationBadge;
                break;
            case 54:
                textView = SubCategoriesActivity.notificationBadge;
                break;
            case 55:
                textView = SupervisorConsultAdviser.notificationBadge;
                break;
            case 56:
                textView = SupervisorEditActivity.notificationBadge;
                break;
            case 57:
                textView = SupervisorEditEditAdvisor.notificationBadge;
                break;
            case 58:
                textView = SupervisorEditNewAdvisor.notificationCounterBadge;
                break;
            case 59:
                textView = SupervisorNewAgendaActivity.notificationBadge;
                break;
            case 60:
                textView = SurveyActivity.notificationBadge;
                break;
            case 61:
                textView = TrainingMaterialActivity.notificationBadge;
                break;
            case 62:
                textView = TrainingMaterialTypeActivity.notificationBadge;
                break;
            case 63:
                textView = TraininingMaterialCategoryActivity.notificationBadge;
                break;
            case 64:
                textView = VisualTradeActivity.notificationBadge;
                break;
            case 65:
                textView = VisualTradeAddProduct.notificationCounterBadge;
                break;
            case 66:
                textView = VisualTradeCampaignActivity.notificationCounterBadge;
                break;
            case 67:
                textView = VisualTradeCategoryActivity.notificationCounterBadge;
                break;
            case 68:
                textView = VisualTradeMaterialActivity.notificationBadge;
                break;
            case 69:
                textView = VisualTradeMaterialRegisterActivity.notificationBadge;
                break;
            case 70:
                textView = VisualTradeSeasonActivity.notificationBadge;
                break;
            case 71:
                textView = VisualInventoryActivity.notificationBadge;
                break;
            case 72:
                textView = VisualInventoryMaterialRegisterActivity.notificationBadge;
                break;
            default:
                textView = null;
                break;
        }
        // Any exception from the view is swallowed, so a badge that cannot be updated keeps its
        // old state.
        if(textView != null){
            try{
                if(hasNotifications){
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }

                textView.setText(Integer.toString(notificationCount));
            } catch (Exception e){

            }
        }
    }
    /**
     * Writes the first and last name into the drawer header and shows one menu group by role id:
     * 29 the coordinator group, 32 the second coordinator group, 31 the second supervisor group, 2
     * and 21 the supervisor group, 28 the trainer group. Any other role, including 0 when none was
     * stored, changes no group. This method only shows groups and never hides one.
     */
    private void updateNavigationMenu() {
        View headerView = navigationView.getHeaderView(0);
        TextView userNameHeader = (TextView) headerView.findViewById(R.id.userNameHeader);

        userNameHeader.setText(userName + " " + userLastname);

        switch (userRoleId){
            case 29://coordinadora
                navigationView.getMenu().setGroupVisible(R.id.menu_Coordinator, true);
                break;
            case 32://coordinador
                navigationView.getMenu().setGroupVisible(R.id.menu_Coordinator2, true);
                break;
            case 31://supervisor
                navigationView.getMenu().setGroupVisible(R.id.menu_Supervisor2, true);
                break;
            case 2://supervisor
                navigationView.getMenu().setGroupVisible(R.id.menu_Supervisor, true);
                break;
            case 28://capacitador
                navigationView.getMenu().setGroupVisible(R.id.menu_Trainer, true);
                break;
            case 21:
                navigationView.getMenu().setGroupVisible(R.id.menu_Supervisor, true);
                break;
            default:
                break;
        }
    }

    /**
     * Pager pages in tab order, news first and agenda second; the tab position is used directly as
     * the page index, so both lists must keep the same order.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Adds the two tabs and the pager and links them both ways: the page-change listener moves the
     * tab indicator on a swipe, and the tab listener selects the page.
     */
    private void setupTabs(){
        fragments.add(new PublisherFragment());
        fragments.add(new AgendaFragment());

        tabLayout = (TabLayout) findViewById(R.id.mainTab);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.news_menu));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.schedule_menu));
        pager = (ViewPager) findViewById(R.id.pagerMain);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // On every selection a new fragment list and adapter are built, so the page shown is
        // always a freshly created fragment. selectedTab is stored before the pager changes, and
        // setCurrentItem follows setAdapter so the position applies to the new adapter.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                fragments = new ArrayList<Fragment>();
                fragments.add(new PublisherFragment());
                fragments.add(new AgendaFragment());
                pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), fragments);
                selectedTab = tab.getPosition();
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Entry of the manual upload and the target of every Retry button in both upload paths, so a
     * retry always starts over from SalesSyncTask. With battery at 20 or more, or charging, it
     * replaces progressDialog with a non-cancelable spinner and starts the chain; otherwise it
     * only asks the user to charge. Example: level 15 on battery shows the charge message, level
     * 15 while charging syncs. Any exception is printed and nothing starts.
     */
    private void startUpload(){
        try{
            LocaleUtil.applySavedLanguage( MainActivity.this);
            if(batteryLevel >= 20 || charging){
                progressDialog.dismiss();
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.msgSynchronizingInfo));
                // The keep-screen-on flag on the dialog window holds the display awake while the
                // chain runs.
                progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);

                // The spinner drawable comes from a throwaway ProgressBar and is mutated before
                // tinting, so the tint stays on this copy instead of the drawable state other
                // progress bars share.
                Drawable drawable = new ProgressBar(MainActivity.this).getIndeterminateDrawable().mutate();
                drawable.setColorFilter(ContextCompat.getColor(MainActivity.this,R.color.hp_blue),
                        PorterDuff.Mode.SRC_IN);
                progressDialog.setIndeterminateDrawable(drawable);

                progressDialog.show();
                new SalesSyncTask().execute();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgChargePhone);
                builder.setPositiveButton(R.string.accept, null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        catch (Exception e){
            System.out.println(e.toString());
        }

    }
    /**
     * Clears every key of UserPreferences with commit, which writes before returning, then stops
     * the refresh cycle, opens LoginActivity and finishes. The UserLanguage store is left alone,
     * so the language choice survives.
     */
    private void logOut(){
        try{
            SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacksAndMessages(null);
            Intent i = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(i);
        }catch (Exception e) { }

        // finish sits outside the try, so the activity closes even when a step above throws, for
        // example when handler is still null.
        finish();
    }
    /**
     * With no saved language the picker appears only when the device language is none of es, en
     * and pt; a device already in one of them keeps it and nothing is saved. A saved code is
     * applied through setLanguage. onCreate runs this before setContentView so the layout inflates
     * in that language.
     */
    private void applySavedLanguage() {
        SharedPreferences languagePrefs = getSharedPreferences("com.hp.HPPOSManager.UserLanguage", MODE_PRIVATE);
        String savedLanguage = languagePrefs.getString("language", "");

        if (savedLanguage.equals("")) {
            String currentLanguage = Locale.getDefault().getLanguage();
            if (!currentLanguage.equals("es") && !currentLanguage.equals("en") && !currentLanguage.equals("pt")) {
                showLanguageDialog();
            }
        } else {
            setLanguage(savedLanguage);
        }
    }
    /**
     * Lists the languageSelection array, where item 0 is es, 1 en and 2 pt. A choice applies the
     * language, saves it and calls recreate, which rebuilds every view with the new strings; any
     * other index returns without saving. Dismissing the dialog changes nothing.
     */
    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder.setItems(R.array.languageSelection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String languageCode = "";
                switch (which) {
                    case 0:
                        setLanguage("es");
                        languageCode = "es";
                        break;
                    case 1:
                        setLanguage("en");
                        languageCode = "en";
                        break;
                    case 2:
                        setLanguage("pt");
                        languageCode = "pt";
                        break;
                    default:
                        return;
                }
                saveLanguage(languageCode);
                recreate();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the store listing with the market scheme. When no app handles that scheme,
     * startActivity throws and the web page is opened instead. Work the forced upload could not
     * send stays on the phone for the next sync.
     */
    private void redirectToStore(){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hp.HPPOSManager")));
        } catch (Exception anfe) {
            System.out.println(anfe);
            // The fallback opens the same listing as a web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.hp.HPPOSManager")));
        }
    }

    /**
     * Runs on every onResume; AppVersionCheckTask decides whether the forced upload and mandatory
     * update begin.
     */
    private void checkLatestVersion(){

        AppVersionCheckTask appVersionCheckTask = new AppVersionCheckTask();
        appVersionCheckTask.execute();
    }

    /**
     * Numeric language id sent to the server: en gives 1, pt gives 3, and everything else, es and
     * unlisted languages alike, gives 2. Read from the current resources configuration, so it
     * follows the language set by setLanguage. Used by syncHelpLogs and syncAppointments.
     */
    private int getLanguageId(){
        String languageCode= getResources().getConfiguration().locale.getLanguage();
        int languageId = 0;
        switch (languageCode){
            case "en":
                languageId = 1;
                break;
            case "pt":
                languageId = 3;
                break;
            default:
                languageId = 2;
                break;
        }

        return languageId;
    }

    /**
     * The first check runs one minute after this call, not immediately. The runnable re-posts
     * itself after each run, so checks repeat every 60,000 ms until logOut or onStop removes them.
     * A new start first removes the cycle of the previous one.
     */
    private void startPeriodicRefresh() {
        if (handler != null) handler.removeCallbacks(refreshRunnable);
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                checkSession(); // O método que você deseja executar cada x tempo
                handler.postDelayed(this, 1 * 60 * 1000); // Defina o intervalo desejado em milissegundos
            }
        };
        handler.postDelayed(refreshRunnable, 1 * 60 * 1000); // Inicie o primeiro disparo
    }
    /**
     * First step of each cycle tick; SessionValidationTask goes on to checkTokenExpiry unless the
     * server reports status 0.
     */
    private void checkSession() {
        SessionValidationTask sessionValidationTask = new SessionValidationTask();
        sessionValidationTask.execute();
    }
    /**
     * A token counts as expired 120 minutes after dateToken. Example: dateToken 1,000,000 ms gives
     * an expiry of 8,200,000 ms; a check at 8,200,001 ms starts SessionTokenTask, which calls
     * fetchNotifications itself, and any earlier check goes straight to fetchNotifications. A
     * dateToken of 0 gives 7,200,000 ms, long past, so a missing token is always renewed.
     */
    private void checkTokenExpiry(){
        Calendar c_token = Calendar.getInstance();
        c_token.setTimeInMillis(dateToken);
        c_token.add(Calendar.MINUTE, 120);
        long tokenExpiry = c_token.getTimeInMillis();
        long now = Calendar.getInstance().getTimeInMillis();

        if(now > tokenExpiry){
            SessionTokenTask sessionTokenTask = new SessionTokenTask();
            sessionTokenTask.execute();
        } else {fetchNotifications();}
    }
    /**
     * Registered in onResume for the sticky ACTION_BATTERY_CHANGED broadcast, so it receives the
     * current state at once and each change after, until onStop unregisters it. Both CHARGING and
     * FULL count as charging; a missing status of -1 counts as not charging, and a missing level
     * reads as 0.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            charging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                    batteryStatus == BatteryManager.BATTERY_STATUS_FULL;

        }
    };

    /**
     * Depth-first: children are deleted before their folder because File.delete fails on a
     * non-empty directory. A path that does not exist is no directory and cannot be deleted, so
     * nothing happens; delete results are ignored, so an entry that cannot be removed is passed
     * over without notice.
     */
    public void deleteRecursively(String dir) {
        File fileOrDirectory = new File(dir);
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child.getPath());
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Opens the screen for the chosen drawer item; several ids open the same screen, such as the
     * four attendance ids. The language, log-out and upload items run methods of this class
     * instead.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.menu_Attendance:
                intent = new Intent(MainActivity.this, AttendanceActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_Attendance2:
                intent = new Intent(MainActivity.this, AttendanceActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_Attendance3:
                intent = new Intent(MainActivity.this, AttendanceActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_Attendance4:
                intent = new Intent(MainActivity.this, AttendanceActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_Feedback:
                intent = new Intent(MainActivity.this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_Feedback2:
                intent = new Intent(MainActivity.this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_Feedback3:
                intent = new Intent(MainActivity.this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_Feedback4:
                intent = new Intent(MainActivity.this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_ProductManagement:
                intent = new Intent(MainActivity.this, SupervisorProductManagementActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_ProductManagementCoordinator:
                intent = new Intent(MainActivity.this, SupervisorProductManagementActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_about:
                intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_assignUser:
                intent = new Intent(MainActivity.this, CoordinatorAssignUserActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_consultAdvisors:
                intent = new Intent(MainActivity.this, CoordinatorConsultAdviserActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_createAbsence:
                intent = new Intent(MainActivity.this, AbsenceActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_createAbsenceC:
                intent = new Intent(MainActivity.this, AbsenceActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_createAdvisor:
                intent = new Intent(MainActivity.this, SupervisorEditActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_createAdvisorCoordinator:
                intent = new Intent(MainActivity.this, SupervisorEditActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_createAdvisor2:
                intent = new Intent(MainActivity.this, SupervisorEditActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_createSchedule:
                intent = new Intent(MainActivity.this, ScheduleActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_createSchedule2:
                intent = new Intent(MainActivity.this, ScheduleActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_createScheduleC:
                intent = new Intent(MainActivity.this, ScheduleActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_languaje:
                showLanguageDialog();
                break;
            case R.id.menu_logOut:
                logOut();
                break;
            case R.id.menu_support:
                intent = new Intent(MainActivity.this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_upLoadInfo:
                startUpload();
                break;
            case R.id.menu_training:
                intent = new Intent(MainActivity.this, TrainingMaterialTypeActivity.class);
                startActivity(intent);
                break;
        }

        // The drawer is closed and true returned for every item, including ids with no case.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Non-cancelable dialog with one button: it logs out, which clears UserPreferences and
     * finishes this screen, then opens the store listing. Reached after the user accepts the
     * result of SyncAuditLogWithProgressTask.
     */
    public void showMandatoryUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(R.string.msgMandatoryUpdate);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logOut();
                redirectToStore();
            }
        });
        builder.create().show();
    }
    /**
     * Back closes an open drawer first; only with the drawer closed does it go to the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * A configuration change arrives with the system locale, so the saved language is applied
     * again through LocaleUtil.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleUtil.applySavedLanguage(MainActivity.this);
    }
    /**
     * Order matters here: the saved language is set before setContentView so inflated text is
     * translated, the user fields are read before updateNavigationMenu uses name and role, and
     * navigationView is bound before updateSyncMenuTitle writes to its menu. The refresh cycle and
     * version check start later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        applySavedLanguage();
        setContentView(R.layout.activity_main);

        // Missing keys give 0 or empty text, as right after logOut has cleared the store.
        userId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userId",0);
        userRoleId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userRoleId",0);
        userName = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getString("userName","");
        userLastname = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getString("userLastname","");
        userToken = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getString("userToken","");
        dateToken = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getLong("dateToken",0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer, and syncState sets the icon
        // to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // This first dialog serves the forced-upload path, which onResume can start; startUpload
        // replaces it for manual syncs.
        progressDialog = new ProgressDialog(MainActivity.this);

        progressDialog.setMessage(getResources().getString(R.string.dialogMessagePublishing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        Drawable drawable = new ProgressBar(MainActivity.this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(MainActivity.this,R.color.hp_blue),
                PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        countryId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userCountryId",0);
        ImageView notificationView = (ImageView) findViewById(R.id.notification_image_view);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        int counter = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.notification_counter_badge);

        if (counter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(counter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        // The training item's action view starts hidden; MaterialStatusTask shows it when the
        // server returns a non-zero value.
        navigationView.getMenu().findItem(R.id.menu_training).getActionView().setVisibility(View.GONE);
        LocaleUtil.applySavedLanguage(this);
        updateSyncMenuTitle();
        updateNavigationMenu();
        setupTabs();

    }
    /**
     * Each return to the screen reruns the version check, restarts the one-minute cycle,
     * re-registers the battery receiver and rereads the sync date for the menu title.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkLatestVersion();
        startPeriodicRefresh();
        // The shared dialog now carries the loading text for whichever step shows it next, until
        // startUpload replaces the dialog.
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Must stay paired with the unregisterReceiver in onStop: unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        LocaleUtil.applySavedLanguage(this);
        updateSyncMenuTitle();
    }
    /**
     * Stops the cycle and battery updates while the screen is hidden; onResume starts both again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(refreshRunnable);
        unregisterReceiver(batteryReceiver);
    }

    /**
     * Final step of the forced upload. onPreExecute builds an audit-log request with entity SYNC,
     * the current time, the user id and description. On a response it records the sync date,
     * refreshes the menu title and shows success for resultCode 1 or failure otherwise; accepting
     * opens the mandatory update dialog. With no connection or no response it shows Retry, which
     * resends through sendAuditLog.
     */
    private class SyncAuditLogWithProgressTask extends AsyncTask<Void, Void, Void>{
        SoapRequest request;
        int resultCode;
        String description;

        /**
         * Both setters must run before execute, because onPreExecute copies description into the
         * request and onPostExecute reads resultCode.
         */
        public void setResultCode(int i_resultCode) {
            resultCode = i_resultCode;
        }

        public void setDescription(String i_description) {
            description = i_description;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.callPrimitive();
            } catch (Exception e) {
                connected = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The response is read after the call returns; either a false connected flag or a null
            // response leads to the Retry dialog.
            SoapPrimitive response = request.getPrimitiveResponse();
            if (!connected || response == null){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendAuditLog(description, resultCode);
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
                progressDialog.dismiss();
            }
            else if (response.toString() != ""){
                saveLastSyncDate();
                updateSyncMenuTitle();

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // 1 shows success; 0, used for an image-upload error message, and 2, used when the
                // insert got no response, both show failure.
                builder.setMessage(resultCode == 1 ? R.string.synchronizationSuccess : R.string.failedSynchronization);
                builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting leads to the mandatory update dialog whether the message was
                        // success or failure.
                        showMandatoryUpdateDialog();
                    }
                });

                AlertDialog alert = builder.create();
                progressDialog.dismiss();
                alert.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The time is formatted as yyyy-MM-dd HH:mm:ss and the space is replaced with T, so
            // 14:05:09 on a given day is sent as that day, then T, then 14:05:09.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            String currentDate = dateFormat.format(c.getTime());
            // connected is set from the network check before the call and cleared in
            // doInBackground if the call throws.
            connected = new NetworkChecker(getBaseContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString(), SoapActionName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString());
            request.addProperty("entity", "SYNC");
            request.addProperty("date", currentDate.replace(" ","T"));
            request.addProperty("id_user", getSharedPreferences("com.hp.HPPOSManager.UserPreferences",Context.MODE_PRIVATE).getInt("userId",0));
            request.addProperty("description", description);
        }
    }
    /**
     * Audit log at the end of the manual upload, with the same request as the progress variant.
     * After recording the sync date it dismisses progressDialog and shows the result only when
     * MainActivity is the top activity, so a user who moved to another screen sees no dialog.
     * Accept just closes it; Retry on failure runs this task again.
     */
    private class SyncAuditLogTask extends AsyncTask<Void, Void, Void>{
        SoapRequest request;
        int resultCode;
        String description;

        public void setResultCode(int i_resultCode) {
            resultCode = i_resultCode;
        }

        public void setDescription(String i_description) {
            description = i_description;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.callPrimitive();
            } catch (Exception e) {
                connected = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapPrimitive response = request.getPrimitiveResponse();
            if (!connected || response == null){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendAuditLog(description, resultCode);
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
                progressDialog.dismiss();
            }
            else if (response.toString() != ""){
                saveLastSyncDate();
                updateSyncMenuTitle();

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(resultCode == 1 ? R.string.synchronizationSuccess : R.string.failedSynchronization);
                builder.setPositiveButton(R.string.accept, null);
                AlertDialog alert = builder.create();
                progressDialog.dismiss();

                if(isActivityOnTop()){ alert.show(); }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            String currentDate = dateFormat.format(c.getTime());
            connected = new NetworkChecker(getBaseContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString(), SoapActionName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString());
            request.addProperty("entity", "SYNC");
            request.addProperty("date", currentDate.replace(" ","T"));
            request.addProperty("id_user", getSharedPreferences("com.hp.HPPOSManager.UserPreferences",Context.MODE_PRIVATE).getInt("userId",0));
            request.addProperty("description", description);
        }
    }
    /**
     * Registers the push token for userId. The reply is parsed as an integer, and a value above 0
     * means the server took the token, which is then saved as user_fbToken so
     * registerFirebaseToken does not send it again. A null, non-numeric or zero reply saves
     * nothing. Its own userId and connected fields shadow the activity's.
     */
    private class NotificationTokenTask extends AsyncTask<Void, Void, Void>{

        int userId;
        String token;
        boolean connected;


        SoapRequest request;


        @Override
        protected Void doInBackground(Void... params) {

            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
                connected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapPrimitive response = request.getPrimitiveResponse();
            int results = 0;
            try{
                // A null response makes toString throw, which the empty catch turns into results
                // 0.
                results = Integer.parseInt(response.toString());
            } catch (Exception e){

            }

            if(results > 0){
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("com.hp.HPPOSManager.UserPreferences",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("user_fbToken", token);
                editor.commit();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_REGISTER_NOTIFICATION_TOKEN.toString(), SoapActionName.WEB_SERVICE_REGISTER_NOTIFICATION_TOKEN.toString());
            request.addProperty("idUser",userId);
            request.addProperty("token",token);
        }
    }
    /**
     * Queries the material-status service with idCountry 0 and shows the training item's action
     * view when the reply parses to a non-zero integer. Offline, an empty reply, 0 or a
     * non-numeric reply leave it hidden. registerFirebaseToken follows in every case, ending the
     * refresh cycle.
     */
    private class MaterialStatusTask extends AsyncTask<Void, Void, Void>{

        boolean connected;

        SoapRequest request;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
                connected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapPrimitive response = request.getPrimitiveResponse();
            // Hiding first clears a view shown by an earlier cycle when this reply no longer calls
            // for it.
            navigationView.getMenu().findItem(R.id.menu_training).getActionView().setVisibility(View.GONE);
            if (connected){
                if (response != null && !response.toString().isEmpty()){
                    try {
                        if (Integer.parseInt(response.toString()) != 0){
                            navigationView.getMenu().findItem(R.id.menu_training).getActionView().setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            registerFirebaseToken();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_MATERIAL_STATUS.toString(), SoapActionName.WEB_SERVICE_GET_MATERIAL_STATUS.toString());
            request.addProperty("idCountry", 0);
        }
    }


    /**
     * Fetches the unread count for userId, stores it as notificationCounter and shows it on this
     * screen's badge and, through updateNotificationBadge, on the badge of the screen on top. A
     * count of 0 is stored but changes neither badge. fetchMaterialStatus follows in every case,
     * so the cycle goes on even offline.
     */
    private class NotificationCounterTask extends AsyncTask<Void, Void, Void>{

        boolean connected;

        SoapRequest request;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
                connected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapPrimitive response = request.getPrimitiveResponse();
            if (connected){
                if (response != null && !response.toString().isEmpty()){
                    try {
                        int counter = Integer.parseInt(response.toString());

                        //Actualiza SharedPreferences
                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("com.hp.HPPOSManager.UserPreferences",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();


                        editor.putInt("notificationCounter", counter);
                        editor.commit();

                        if (counter != 0){
                            int currentCount = 0;
                            notificationBadge.setVisibility(View.VISIBLE);
                            try{
                                // currentCount is the number already shown; text that does not
                                // parse, such as an empty badge, leaves it 0. The text is
                                // rewritten only on a change: a badge showing 4 with a new count
                                // of 4 is left alone.
                                currentCount = Integer.parseInt(notificationBadge.getText().toString());
                            } catch (Exception e){}
                            updateNotificationBadge(counter);
                            if(currentCount != counter){ notificationBadge.setText(String.valueOf(counter));}

                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            fetchMaterialStatus();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_NOTIFICATIONS_COUNTER.toString(), SoapActionName.WEB_SERVICE_GET_NOTIFICATIONS_COUNTER.toString());
            request.addProperty("idUser", userId);
        }
    }
    /**
     * Sends the offline XML from buildUploadXml to the insert service on the forced-upload path.
     * progressDialog is dismissed first. Offline gives a Retry dialog that restarts startUpload. A
     * response runs closeAll and logs success with code 1 through startSyncWithProgress, which
     * shows the dialog again; a null response logs the error with code 2.
     */
    private class InsertOfflineWithProgressTask extends AsyncTask<Void, Void, Void>{

        String xml;
        SoapRequest request;

        public void setXml(String s_xml) {
            xml = s_xml;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
                connected = false;
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            SoapPrimitive response = request.getPrimitiveResponse();
            if (!connected){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                // closeAll on DataSyncManager runs only after the server answered the insert.
                if(response != null ) {
                    new DataSyncManager(getBaseContext()).closeAll();
                    startSyncWithProgress("Information Synchronized Successfully", 1);
                }
                else { startSyncWithProgress("Error Synchronizing Information", 2); }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getBaseContext()).isOnline();
            connected = new NetworkChecker(getBaseContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_INSERT_OFFLINE.toString(), SoapActionName.WEB_SERVICE_INSERT_OFFLINE.toString());
            request.addProperty("xml",xml);
        }
    }
    /**
     * Manual-upload counterpart of InsertOfflineWithProgressTask: same request and branching, but
     * the outcome goes through sendAuditLog, which ends in a plain result dialog.
     */
    private class InsertOfflineTask extends AsyncTask<Void, Void, Void>{

        String xml;
        SoapRequest request;

        public void setXml(String s_xml) {
            xml = s_xml;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
                connected = false;
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            SoapPrimitive response = request.getPrimitiveResponse();
            if (!connected){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                if(response != null ) {
                    new DataSyncManager(getBaseContext()).closeAll();
                    sendAuditLog("Information Synchronized Successfully", 1);
                }
                else { sendAuditLog("Error Synchronizing Information", 2); }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getBaseContext()).isOnline();
            connected = new NetworkChecker(getBaseContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_INSERT_OFFLINE.toString(), SoapActionName.WEB_SERVICE_INSERT_OFFLINE.toString());
            request.addProperty("xml",xml);
        }
    }
    /**
     * Last DataSyncManager step of the manual chain. onPreExecute asks hasPendingData, and only
     * with pending data does doInBackground upload the visual execution images. After a successful
     * upload the cache folders are cleared, then errorMessage decides: when set, it is logged with
     * code 0; when unset, buildUploadXml feeds InsertOfflineTask. A failed upload offers Retry or
     * No. With nothing pending the caches are cleared and success is logged.
     */
    private class ProductsSyncTask extends AsyncTask<Void, Void, Void>{

        /**
         * A fresh DataSyncManager per task, so flags such as errorMessage belong to this run only.
         */
        private DataSyncManager syncHelper;
        boolean needsSync = false, syncSucceeded = false;

        @Override
        protected Void doInBackground(Void... params) {

            if(needsSync){
                syncSucceeded = syncHelper.uploadVisualExecutionImages();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(needsSync){
                if(syncSucceeded){
                    clearCacheDirectories();
                    if(syncHelper.errorMessage != null) {
                        SyncAuditLogTask auditLogTask = new SyncAuditLogTask();
                        auditLogTask.setDescription(syncHelper.errorMessage);
                        auditLogTask.setResultCode(0);
                        auditLogTask.execute();
                    }
                    else {
                        InsertOfflineTask uploadTask = new InsertOfflineTask();
                        uploadTask.setXml(syncHelper.buildUploadXml());
                        uploadTask.execute();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.msgVerifyConn);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    // onPostExecute already runs on the UI thread, where runOnUiThread executes
                    // the block at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });

                }
            }
            else {clearCacheDirectories();sendAuditLog("Products Synchronized Successfully", 1);}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // hasPendingData is read on the UI thread before the background step, so the upload
            // decision is fixed at start.
            syncHelper = new DataSyncManager(getBaseContext());
            needsSync = syncHelper.hasPendingData();
        }
    }
    /**
     * Forced-upload counterpart of ProductsSyncTask, started by UploadTask. It uses the progress
     * variants of the insert and audit tasks, which end in the mandatory update, and does not
     * clear cache folders. With nothing pending it dismisses the dialog, and startSyncWithProgress
     * shows it again while the success record is sent.
     */
    private class ProductsSyncWithDialogTask extends AsyncTask<Void, Void, Void>{

        private DataSyncManager syncHelper;
        boolean needsSync = false, syncSucceeded = false;

        @Override
        protected Void doInBackground(Void... params) {

            if(needsSync){
                syncSucceeded = syncHelper.uploadVisualExecutionImages();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(needsSync){
                if(syncSucceeded){
                    if(syncHelper.errorMessage != null) {
                        SyncAuditLogWithProgressTask auditLogTask = new SyncAuditLogWithProgressTask();
                        auditLogTask.setDescription(syncHelper.errorMessage);
                        auditLogTask.setResultCode(0);
                        auditLogTask.execute();
                    }
                    else {
                        InsertOfflineWithProgressTask uploadTask = new InsertOfflineWithProgressTask();
                        uploadTask.setXml(syncHelper.buildUploadXml());
                        uploadTask.execute();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.msgVerifyConn);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else {progressDialog.dismiss();startSyncWithProgress("Products Synchronized Successfully", 1);}
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            syncHelper = new DataSyncManager(getBaseContext());
            needsSync = syncHelper.hasPendingData();
        }
    }
    /**
     * Eighth step, after SyncStartTask: calls syncSubretails for userId, then starts
     * ProductsSyncTask unless hasError is set, in which case Retry restarts the upload and No
     * dismisses the spinner. When offline at start, onPreExecute shows the Retry dialog and leaves
     * syncHelper null, so the background and post steps do nothing and the chain stops.
     */
    private class SyncSchedulerTask extends AsyncTask<Void, Void, Void>{
        private DataSyncManager syncHelper;
        @Override
        protected Void doInBackground(Void... params) {
            if(syncHelper != null) syncHelper.syncSubretails(userId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(syncHelper != null) {
                if(syncHelper.hasError){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.msgVerifyConn);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else{
                    ProductsSyncTask productsSyncTask = new ProductsSyncTask();
                    productsSyncTask.execute();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            if (!connected){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            else{
                syncHelper = new DataSyncManager(getBaseContext());
            }
        }
    }
    /**
     * Seventh step, started by ProductsCheckTask: same pattern as SyncSchedulerTask, calling
     * syncSurveys and then starting SyncSchedulerTask unless hasError is set.
     */
    private class SyncStartTask extends AsyncTask<Void, Void, Void>{
        private DataSyncManager syncHelper;
        @Override
        protected Void doInBackground(Void... params) {
            if(syncHelper != null) syncHelper.syncSurveys();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(syncHelper != null) {
                if(syncHelper.hasError){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.msgVerifyConn);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else{
                    SyncSchedulerTask syncSchedulerTask = new SyncSchedulerTask();
                    syncSchedulerTask.execute();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            if (!connected){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            else{
                syncHelper = new DataSyncManager(getBaseContext());
            }
        }
    }
    /**
     * Sixth step: calls syncPosLayouts for userId and, when noData is unset and the device is
     * still connected, starts SyncStartTask.
     */
    private class ProductsCheckTask extends AsyncTask<Void, Void, Void>{
        private DataSyncManager syncHelper;

        @Override
        protected Void doInBackground(Void... params) {
            if(!connected){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            else {syncHelper.syncPosLayouts(userId);}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(syncHelper != null) {
                // noData set by the sync step shows the server-data message instead of the
                // connection one; both offer Retry and No.
                if(syncHelper.noData){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.msgVerifyDataServer);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else{
                    if(connected){
                        SyncStartTask syncStartTask = new SyncStartTask();
                        syncStartTask.execute();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            syncHelper = new DataSyncManager(getBaseContext());
        }
    }
    /**
     * First step of the manual upload, started by startUpload. The chain runs SalesSyncTask
     * (syncSurveyAnswers), SurveySyncTask (syncSales), DetailsSyncTask (syncAppointments),
     * SalesProductsSyncTask (syncVisualTrades), SalesDetailSyncTask (syncHelpLogs),
     * ProductsCheckTask (syncPosLayouts), SyncStartTask, SyncSchedulerTask and ProductsSyncTask.
     * Each step starts the next from onPostExecute only when noData is unset and connected is
     * still true. Retry always goes back to startUpload, so the chain restarts from this task.
     */
    private class SalesSyncTask extends AsyncTask<Void, Void, Void>{

        private DataSyncManager syncHelper;

        @Override
        protected Void doInBackground(Void... params) {
            // doInBackground runs off the UI thread, so the dialog is only built here and its
            // showing is posted with runOnUiThread; onPostExecute then sees connected false and
            // does not start the next step.
            if(!connected){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            else {syncHelper.syncSurveyAnswers();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(syncHelper != null) {
                if(syncHelper.noData){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.msgVerifyDataServer);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else{
                    // The connected check keeps an offline run from going on even when noData is
                    // unset.
                    if(connected){
                        SurveySyncTask surveySyncTask = new SurveySyncTask();
                        surveySyncTask.execute();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            syncHelper = new DataSyncManager(getBaseContext());
        }
    }
    /**
     * Fifth step: calls syncHelpLogs with getLanguageId, for example 1 when the app runs in
     * English, then starts ProductsCheckTask.
     */
    private class SalesDetailSyncTask extends AsyncTask<Void, Void, Void>{

        private DataSyncManager syncHelper;

        @Override
        protected Void doInBackground(Void... params) {
            if(!connected){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            else {syncHelper.syncHelpLogs(getLanguageId());}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(syncHelper != null) {
                if(syncHelper.noData){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.msgVerifyDataServer);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else{
                    if(connected){
                        ProductsCheckTask productsCheckTask = new ProductsCheckTask();
                        productsCheckTask.execute();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            syncHelper = new DataSyncManager(getBaseContext());
        }
    }
    /**
     * Fourth step: calls syncVisualTrades with the static countryId, 0 when no country was stored,
     * then starts SalesDetailSyncTask.
     */
    private class SalesProductsSyncTask extends AsyncTask<Void, Void, Void>{

        private DataSyncManager syncHelper;

        @Override
        protected Void doInBackground(Void... params) {
            if(!connected){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            else {syncHelper.syncVisualTrades(countryId);}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(syncHelper != null) {
                if(syncHelper.noData){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.msgVerifyDataServer);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else{
                    if(connected){
                        SalesDetailSyncTask salesDetailSyncTask = new SalesDetailSyncTask();
                        salesDetailSyncTask.execute();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            syncHelper = new DataSyncManager(getBaseContext());
        }
    }
    /**
     * Third step: calls syncAppointments with userId and getLanguageId, then starts
     * SalesProductsSyncTask.
     */
    private class DetailsSyncTask extends AsyncTask<Void, Void, Void>{

        private DataSyncManager syncHelper;

        @Override
        protected Void doInBackground(Void... params) {
            if(!connected){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            else {syncHelper.syncAppointments(userId, getLanguageId());}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(syncHelper != null) {
                if(syncHelper.noData){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.msgVerifyDataServer);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else{
                    if(connected){
                        SalesProductsSyncTask salesProductsSyncTask = new SalesProductsSyncTask();
                        salesProductsSyncTask.execute();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            syncHelper = new DataSyncManager(getBaseContext());
        }
    }
    /**
     * Second step: calls syncSales for userId, then starts DetailsSyncTask.
     */
    private class SurveySyncTask extends AsyncTask<Void, Void, Void>{

        private DataSyncManager syncHelper;

        @Override
        protected Void doInBackground(Void... params) {
            if(!connected){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            else {syncHelper.syncSales(userId);}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(syncHelper != null) {
                if(syncHelper.noData){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.msgVerifyDataServer);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else{
                    if(connected){
                        DetailsSyncTask detailsSyncTask = new DetailsSyncTask();
                        detailsSyncTask.execute();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            syncHelper = new DataSyncManager(getBaseContext());
        }
    }
    /**
     * Started by AppVersionCheckTask when the server reports a newer version. It only checks the
     * network, showing the Retry dialog from the background when offline.
     */
    private class UploadTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            if(!connected){
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpload();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // ProductsSyncWithDialogTask starts whatever the network check found.
            ProductsSyncWithDialogTask productsSyncTask = new ProductsSyncWithDialogTask();
            productsSyncTask.execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
        }
    }
    //region WS_Token
    private class SessionTokenTask extends AsyncTask<Void, Void, Void>{
        /**
         * SessionTokenTask asks the token service for a new token for userId with sessionNumber 0.
         * A non-null reply is stored as userToken, with the current time as dateToken, in
         * UserPreferences and in the activity fields; a null reply keeps the old token, so the
         * next cycle tries again. fetchNotifications follows either way. This connected field
         * shadows the activity's.
         */
        boolean connected;

        SoapRequest request;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
                connected = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapPrimitive primitive = request.getPrimitiveResponse();

            if (primitive != null){
                try {
                    Calendar calendar = Calendar.getInstance();
                    String token = primitive.toString();
                    long tokenDate = calendar.getTimeInMillis();

                    SharedPreferences sharedPreferences = MainActivity.this.getApplicationContext().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putString("userToken", token);
                    editor.putLong("dateToken", tokenDate);
                    editor.commit();

                    // The fields are updated as well because onCreate read them only once;
                    // SessionValidationTask sends userToken and checkTokenExpiry reads dateToken
                    // from these fields.
                    userToken = token;
                    dateToken = tokenDate;
                }
                catch (Exception exception){
                    exception.printStackTrace();
                }

            }

            fetchNotifications();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GENERATE_SESSION_TOKEN.toString(), SoapActionName.WEB_SERVICE_GENERATE_SESSION_TOKEN.toString());
            request.addProperty("idUser",userId);
            request.addProperty("sessionNumber",0);
        }
    }
    /**
     * Sends userId and userToken to the validation service. status is the STATUS of the first
     * returned object, or -1 when offline or when the reply has no properties; for example a
     * STATUS of 1 continues to checkTokenExpiry. Only 0 interrupts the cycle: a non-cancelable
     * dialog whose single button logs out.
     */
    private class SessionValidationTask extends AsyncTask<Void, Void, Void>{

        SoapRequest request;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // call is used instead of callPrimitive because this reply is an object whose
                // properties are read afterwards.
                request.call();
            } catch (Exception e) {
                connected = false;
                System.out.println(e.toString());
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            int status =  connected && request.getResponse().getPropertyCount() > 0 ? Integer.parseInt(((SoapObject)request.getResponse().getProperty(0)).getPrimitivePropertyAsString("STATUS")) : -1;

            if(status == 0){
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setMessage(R.string.msgOtherSession);
                alert.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logOut();
                    }
                });
                alert.setCancelable(false);
                AlertDialog dialogAlert = alert.create();
                dialogAlert.show();
            }
            else {checkTokenExpiry();}

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_VALIDATE_SESSION_TOKEN.toString(), SoapActionName.WEB_SERVICE_VALIDATE_SESSION_TOKEN.toString());
            request.addProperty("idUser",userId);
            request.addProperty("token",userToken);
        }
    }
    //endregion
    private class AppVersionCheckTask extends AsyncTask<Void, Void, Void>{

        /**
         * AppVersionCheckTask reads the latest version from the server on every onResume. It
         * dismisses the shared progressDialog first, then, when connected and the reply has
         * properties, parses ID_APP_VERSION, BUILD_NUMBER, BUILD_NAME and MANDATORY into an
         * AppVersionInfo. Only the id decides what follows.
         */
        SoapRequest request;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.call();
            } catch (Exception e) {
                connected = false;
                System.out.println(e.toString());
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (connected && request.getResponse().getPropertyCount() > 0){

                AppVersionInfo appVersionInfo = new AppVersionInfo();

                SoapObject soapObject = request.getResponse();
                appVersionInfo.setId(Integer.parseInt(soapObject.getPrimitivePropertyAsString("ID_APP_VERSION")));
                appVersionInfo.setCount(Integer.parseInt(soapObject.getPrimitivePropertyAsString("BUILD_NUMBER")));
                appVersionInfo.setName(soapObject.getPrimitivePropertyAsString("BUILD_NAME"));
                // Boolean.parseBoolean gives true only for the text true, ignoring case; anything
                // else, null included, gives false.
                appVersionInfo.setActive(Boolean.parseBoolean(soapObject.getPrimitivePropertyAsString("MANDATORY")));

                // With appVersionCode 79, a server id of 80 starts UploadTask and so the forced
                // upload; 79 or less does nothing.
                if(appVersionCode < appVersionInfo.id){
                    UploadTask uploadTask = new UploadTask();
                    uploadTask.execute();
                    progressDialog.dismiss();
                }

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // connected is set before the call and cleared if the call throws, so onPostExecute
            // reads the response only after a call that returned.
            connected = new NetworkChecker(getApplicationContext()).isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GetAppLatestVersion.toString(), SoapActionName.WEB_SERVICES_GET_APP_LATEST_VERSION.toString());
        }
    }

}
