/*
 * Shows the activities of one appointment at a point of sale as a grid and sends each tap to the
 * screen for that activity. When the local T_ACTIVITIES table already has today's rows for the
 * appointment, refreshActivities builds the grid from them, sets loadedLocally and then asks the
 * SOAP service anyway; otherwise it goes straight to the service. FetchActivitiesTask lets the
 * first returned row choose between check-in and the grid, and writes a completed list back into
 * T_ACTIVITIES. Both load paths and the tap handler share the activities list, which each load
 * replaces.
 */
package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.ActionBar;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ActivitiesActivity extends androidx.appcompat.app.AppCompatActivity {

	int idUser;
	/**
	 * These three fields are static, so they belong to the class rather than to one screen.
	 * Opening another instance overwrites them for every instance, and any reader sees the last
	 * values set by readIntentExtras.
	 */
	public static String posCode;
	public static String posName;
	public static int idSubretail;
	/**
	 * Read from the intent with a default of 0. It keys every T_ACTIVITIES query and is sent in
	 * each SOAP request and to most of the screens started from here.
	 */
	int idAppointment;
	/**
	 * The role from the UserPreferences store. It is used only as the role filter in
	 * loadBrandCounts.
	 */
	int userRoleId;
	ProgressDialog progressDialog;
	/**
	 * Read from preferences in onCreate. The values 13 and 28 switch on the server status check
	 * before check-in and switch the inventory screen used for activity 3.
	 */
	int countryId;
	/**
	 * Filled by loadBrandCounts and copied into the request by StatusCheckTask.onPreExecute, so
	 * they must be loaded before that task is executed. A failed query leaves them at their
	 * previous values.
	 */
	int totalBrands, localBrands;
	String pointOfSale;
	/**
	 * True once a local load has built the grid. While it is set, FetchActivitiesTask stays silent
	 * when it is offline or gets no reply, and keeps the cached grid instead of showing an error
	 * and clearing it.
	 */
	Boolean loadedLocally = false;

	/**
	 * Each load replaces this list rather than clearing it. LoadLocalActivitiesTask.onPreExecute
	 * and the server path each assign a new list, and the grid click handler reads this field at
	 * tap time rather than keeping a list of its own.
	 */
	List<RecordData> activities;
	GridView gridView;
	SwipeRefreshLayout refreshLayout;
	/**
	 * Public and static, so it holds the badge of the last created instance. onCreate hides it
	 * when the stored notificationCounter is 0 and otherwise shows that count.
	 */
	public static TextView notificationBadge;

	/**
	 * Matches on getActivityId, not on the appointment-activity id. The first
	 * match wins, and the fallback is returned when none is found.
	 */
	private RecordData findActivityById(int targetId, RecordData fallback) {
		for (RecordData activity : activities) {
			if (activity.getActivityId() == targetId) {
				return activity;
			}
		}
		return fallback;
	}

	private void openCheckIn(RecordData activity) {
		// A home-office or completed first activity keeps the user here. Any other state redirects to
		// check-in and closes this screen, so back does not return to an unfinished grid.
		if (activity.homeOffice || activity.status.equals("Completed")) {
			setupGrid();
			progressDialog.dismiss();
		} else {
			// Most extras are copied unchanged from the intent that opened this screen. The
			// numeric ones fall back to 0 when absent, and the ids, status and name come from the
			// chosen RecordData.
			Intent checkInIntent = new Intent(ActivitiesActivity.this, CheckInNewActivity.class);
			checkInIntent.putExtra("idUser", idUser);
			checkInIntent.putExtra("idAppointment", idAppointment);
			checkInIntent.putExtra("idSubretail", idSubretail);
			checkInIntent.putExtra("idAppointmentActivity", activity.getAppointmentActivityId());
			checkInIntent.putExtra("statusActivity", activity.getStatus());
			checkInIntent.putExtra("startDate", getIntent().getStringExtra("startDate"));
			checkInIntent.putExtra("assignedHourIn", getIntent().getStringExtra("assignedHourIn"));
			checkInIntent.putExtra("dateEnd", getIntent().getStringExtra("dateEnd"));
			checkInIntent.putExtra("assignedHoutOut", getIntent().getStringExtra("assignedHoutOut"));
			checkInIntent.putExtra("posCode", getIntent().getStringExtra("posCode"));
			checkInIntent.putExtra("pointOfSale", getIntent().getStringExtra("pointOfSale"));
			checkInIntent.putExtra("companyName", getIntent().getStringExtra("companyName"));
			checkInIntent.putExtra("latitude", getIntent().getDoubleExtra("latitude", 0));
			checkInIntent.putExtra("longitude", getIntent().getDoubleExtra("longitude", 0));
			checkInIntent.putExtra("idState", getIntent().getIntExtra("idState", 0));
			checkInIntent.putExtra("idActivity", activity.getActivityId());
			checkInIntent.putExtra("activityName", activity.getActivityName());
			// The dialog is dismissed before finish so its window is not left attached to an
			// activity that is closing.
			progressDialog.dismiss();
			startActivity(checkInIntent);
			finish();
		}
	}

	/**
	 * Opens the layout screen unless T_POS_LAYOUT already holds a completed row for this point of
	 * sale, in which case only the need-to-sync dialog appears. Here the appointment activity id
	 * is sent as a String, while openShareOfShell and openCompetition send it as an int, so each
	 * target screen must read it with the matching getter.
	 */
	private void openPosLayout(String label, int position) {
		if (!hasCompletedPosLayout()) {
			Intent intent = new Intent(ActivitiesActivity.this, POSLayoutActivity.class);
			intent.putExtra("idAppointmentActivity", String.valueOf(activities.get(position).getAppointmentActivityId()));
			intent.putExtra("activityName", label);
			intent.putExtra("posCode", getIntent().getStringExtra("posCode"));
			intent.putExtra("idAppointment", idAppointment);
			startActivity(intent);
		} else {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
			builder.setMessage(R.string.msgNeedToSync);
			builder.setPositiveButton(R.string.accept, null);
			builder.setCancelable(false);
			androidx.appcompat.app.AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Same extras as openCheckIn. Finishing here means back from check-in does
	 * not return to this list.
	 */
	private void startCheckIn(RecordData activity) {
		Intent checkInIntent = new Intent(ActivitiesActivity.this, CheckInNewActivity.class);
		checkInIntent.putExtra("idUser", idUser);
		checkInIntent.putExtra("idAppointment", idAppointment);
		checkInIntent.putExtra("idSubretail", idSubretail);
		checkInIntent.putExtra("idAppointmentActivity", activity.getAppointmentActivityId());
		checkInIntent.putExtra("statusActivity", activity.getStatus());
		checkInIntent.putExtra("startDate", getIntent().getStringExtra("startDate"));
		checkInIntent.putExtra("assignedHourIn", getIntent().getStringExtra("assignedHourIn"));
		checkInIntent.putExtra("dateEnd", getIntent().getStringExtra("dateEnd"));
		checkInIntent.putExtra("assignedHoutOut", getIntent().getStringExtra("assignedHoutOut"));
		checkInIntent.putExtra("posCode", getIntent().getStringExtra("posCode"));
		checkInIntent.putExtra("pointOfSale", getIntent().getStringExtra("pointOfSale"));
		checkInIntent.putExtra("companyName", getIntent().getStringExtra("companyName"));
		checkInIntent.putExtra("latitude", getIntent().getDoubleExtra("latitude", 0));
		checkInIntent.putExtra("longitude", getIntent().getDoubleExtra("longitude", 0));
		checkInIntent.putExtra("idState", getIntent().getIntExtra("idState", 0));
		checkInIntent.putExtra("idActivity", activity.getActivityId());
		checkInIntent.putExtra("activityName", activity.getActivityName());
		progressDialog.dismiss();
		startActivity(checkInIntent);
		finish();
	}

	/**
	 * Opens the share screen with the appointment activity id as an int. When hasCompletedSos is
	 * true it shows only the need-to-sync dialog instead.
	 */
	private void openShareOfShell(String label, int position) {
		if (!hasCompletedSos()) {
			Intent i = new Intent(this, ShareOfShellActivity.class);
			i.putExtra("activityName", label);
			i.putExtra("idAppointmentActivity", activities.get(position).getAppointmentActivityId());
			i.putExtra("posCode", getIntent().getStringExtra("posCode"));
			i.putExtra("idAppointment", idAppointment);
			startActivity(i);
		} else {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
			builder.setMessage(R.string.msgNeedToSync);
			builder.setPositiveButton(R.string.accept, null);
			builder.setCancelable(false);
			androidx.appcompat.app.AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private void checkActivityStatus(RecordData activity) {
		// Countries 13 and 28 ask the server for the state of the mandatory activities first
		if (countryId == 13 || countryId == 28) {
			// Looks up the row with activity id 4, the one the grid sends to openShareOfShell,
			// because the local brand count is taken from the T_SOS rows of that row's appointment
			// activity. When no such row exists, the passed activity is counted instead.
			RecordData registrationActivity = findActivityById(4, activity);
			// This runs first and synchronously because execute runs StatusCheckTask.onPreExecute
			// straight away, and that method copies totalBrands and localBrands into the request.
			loadBrandCounts(registrationActivity);
			StatusCheckTask task = new StatusCheckTask();
			task.setActivity(activity);
			task.execute();
		} else {
			startCheckIn(activity);
		}
	}

	/**
	 * Blocked once T_COMPETITION holds any row with an appointment activity id for this point of
	 * sale.
	 */
	private void openCompetition(String activityName, int position) {
		if (!hasCompetitionActivities()) {
			Intent competitionIntent = new Intent(ActivitiesActivity.this, ESFCompetitionActivity.class);
			competitionIntent.putExtra("activityName", activityName);
			competitionIntent.putExtra("idAppointmentActivity", activities.get(position).getAppointmentActivityId());
			competitionIntent.putExtra("posCode", getIntent().getStringExtra("posCode"));
			competitionIntent.putExtra("idAppointment", idAppointment);
			startActivity(competitionIntent);
		} else {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
			builder.setMessage(R.string.msgNeedToSync);
			builder.setPositiveButton(R.string.accept, null);
			builder.setCancelable(false);
			androidx.appcompat.app.AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Returns the COMPLETED_DATE of the last matching T_ACTIVITIES_COMPLETED row for this activity
	 * id and point of sale, or the neverRegister text when no row matches. "No" is the not-found
	 * marker, so a stored value equal to "No" also gives neverRegister. If anything throws,
	 * including a NULL date reaching equals, the method returns message still empty.
	 */
	private String getRegistrationDate(int activityCode) {
		String date = "No";
		String message = "";
		DatabaseHelper helper = new DatabaseHelper(getBaseContext());
		SQLiteDatabase database = null;

		try {
			helper.refreshDatabase();
			database = helper.getWritableDatabase();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		try {
			helper.openDatabase();
			Cursor c = database.rawQuery("SELECT COMPLETED_DATE FROM  T_ACTIVITIES_COMPLETED WHERE ID_ACTIVITY = ? AND POS_CODE = ?", new String[]{String.valueOf(activityCode), posCode});
			while (c.moveToNext()) {
				date = c.getString(0);
			}
			c.close();
			helper.close();
			database.close();

			if (date.equals("No")) {
				message = getResources().getString(R.string.neverRegister);
			} else {
				message = date;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
			helper.close();
			database.close();
		}
		return message;
	}

	/**
	 * One single-row query fills both counts. TOTAL covers each active category of LEVEL "L2" for
	 * the user's role whose PARENT is not 1, and counts its child categories times the brands
	 * linked to it; one such category with 3 children and 2 brands adds 6. LOCAL counts the T_SOS
	 * rows for the given row's appointment activity at this point of sale.
	 */
	private void loadBrandCounts(RecordData activity) {
		DatabaseHelper helper = new DatabaseHelper(getBaseContext());
		SQLiteDatabase database = null;
		try {
			helper.refreshDatabase();
			database = helper.getWritableDatabase();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			helper.openDatabase();
			Cursor cCategories = database.rawQuery("SELECT \n(SELECT COUNT(*) \n" +
							"FROM T_CATEGORIES as S\n" +
							"INNER JOIN (SELECT C.ID_CATEGORY\n" +
							"            FROM T_CATEGORIES as C \n" +
							"            INNER JOIN T_ROLE_CATEGORIES as RC ON RC.ID_CATEGORY = C.ID_CATEGORY \n" +
							"            WHERE LEVEL = ? AND C.STATUS = ? AND RC.ID_ROLE = ? AND PARENT <> ?) AS C\n" +
							"ON C.ID_CATEGORY = S.PARENT\n" +
							"INNER JOIN T_BRANDS_CATEGORIES as BC \n" +
							"ON BC.ID_CATEGORY = C.ID_CATEGORY\n" +
							"INNER JOIN T_BRANDS AS B\n" +
							"ON BC.ID_BRAND=B.ID_BRAND) AS TOTAL, \n" +
							"(SELECT COUNT(*) FROM T_SOS\n" +
							"WHERE ID_APPOINTMENT_ACTIVITY = ? AND POS_CODE = ?) AS LOCAL",
					new String[]{"L2", "1", String.valueOf(userRoleId), "1", String.valueOf(activity.appointmentActivityId), posCode});
			while (cCategories.moveToNext()) {
				totalBrands = cCategories.getInt(0);
				localBrands = cCategories.getInt(1);
			}
			cCategories.close();
			helper.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
			helper.close();
			database.close();
		}
	}

	/**
	 * The same gate as openCompetition, applied to T_PRODUCT_COVERAGE.
	 */
	private void openProductCoverage(String activityName, int position) {
		if (!hasProductCoverage()) {
			Intent i = new Intent(ActivitiesActivity.this, ProductCoverageActivity.class);
			i.putExtra("activityName", activityName);
			i.putExtra("idAppointmentActivity", activities.get(position).getAppointmentActivityId());
			i.putExtra("posCode", getIntent().getStringExtra("posCode"));
			i.putExtra("idAppointment", idAppointment);
			startActivity(i);
		} else {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
			builder.setMessage(R.string.msgNeedToSync);
			builder.setPositiveButton(R.string.accept, null);
			builder.setCancelable(false);
			androidx.appcompat.app.AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Opens with no local completion check, unlike the gated screens, and passes the static
	 * posCode and pointOfSale fields rather than the intent extras.
	 */
	private void openVisualTrade(String activityName, int position) {
		Intent i = new Intent(ActivitiesActivity.this, VisualTradeActivity.class);
		i.putExtra("activityName", activityName);
		i.putExtra("pointOfSale", pointOfSale);
		i.putExtra("idAppointmentActivity", activities.get(position).getAppointmentActivityId());
		i.putExtra("idAppointment", idAppointment);
		i.putExtra("posCode", posCode);
		i.putExtra("idSubretail", idSubretail);
		startActivity(i);
	}

	/**
	 * Identical to openVisualTrade except for the target screen.
	 */
	private void openVisualInventory(String activityName, int position) {
		Intent i = new Intent(ActivitiesActivity.this, VisualInventoryActivity.class);
		i.putExtra("activityName", activityName);
		i.putExtra("pointOfSale", pointOfSale);
		i.putExtra("idAppointmentActivity", activities.get(position).getAppointmentActivityId());
		i.putExtra("idAppointment", idAppointment);
		i.putExtra("posCode", posCode);
		i.putExtra("idSubretail", idSubretail);
		startActivity(i);
	}

	/**
	 * Must run before refreshActivities, because every local query and SOAP request reads these
	 * fields. Missing int extras become 0 and missing strings become null. posName and pointOfSale
	 * are both read from the pointOfSale extra.
	 */
	private void readIntentExtras() {
		idUser = getIntent().getIntExtra("idUser", 0);
		posCode = getIntent().getStringExtra("posCode");
		posName = getIntent().getStringExtra("pointOfSale");
		idSubretail = getIntent().getIntExtra("idSubretail", 0);
		idAppointment = getIntent().getIntExtra("idAppointment", 0);
		SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
		userRoleId = sharedPreferences.getInt("userRoleId", 0);
		pointOfSale = getIntent().getStringExtra("pointOfSale");
	}

	/**
	 * When today's rows are cached, they are shown first and LoadLocalActivitiesTask then calls
	 * fetchActivitiesFromServer itself. Otherwise loadedLocally is reset, so a server or
	 * connection failure is reported and the grid is cleared.
	 */
	private void refreshActivities() {
		if (hasTodayActivitiesLocally()) {
			progressDialog.show();
			LoadLocalActivitiesTask task = new LoadLocalActivitiesTask();
			task.execute();
		} else {
			loadedLocally = false;
			fetchActivitiesFromServer();
		}
	}

	private void fetchActivitiesFromServer() {
		progressDialog.show();
		FetchActivitiesTask task = new FetchActivitiesTask();
		task.execute();
	}

	/**
	 * Counts this appointment's T_ACTIVITIES rows dated today according to SQLite's date('now'),
	 * which is the UTC date. FetchActivitiesTask writes those rows with the device's local date in
	 * yyyy-MM-dd form. Any exception counts as no data and sends refreshActivities to the server.
	 */
	private boolean hasTodayActivitiesLocally() {
		boolean hasData = false;
		try {
			Cursor cursor;
			DatabaseHelper helper = new DatabaseHelper(getBaseContext());
			SQLiteDatabase database;
			helper.refreshDatabase();
			database = helper.getWritableDatabase();
			helper.openDatabase();
			cursor = database.rawQuery("SELECT COUNT([ID_APPOINTMENT]) FROM T_ACTIVITIES WHERE ID_APPOINTMENT = ? AND DATE_APPOINTMENT = date('now')", new String[]{String.valueOf(idAppointment)});
			int count = 0;
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			helper.close();
			database.close();

			if (count > 0) {
				hasData = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hasData;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.applySavedLanguage(this);
		setContentView(R.layout.activity_activities);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.generic_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView textTitle = findViewById(R.id.generic_bar_title);
		ImageView notificationImage = findViewById(R.id.generic_notification_image_view);
		textTitle.setText(getResources().getString(R.string.activities_title));

		notificationImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intentNotification = new Intent(ActivitiesActivity.this, NotificationActivity.class);
				startActivity(intentNotification);
			}
		});

		SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
		int notificationsCounter = sharedPreferences.getInt("notificationCounter", 0);
		notificationBadge = findViewById(R.id.generic_notification_counter_badge);
		if (notificationsCounter == 0) {
			notificationBadge.setVisibility(View.GONE);
		} else {
			notificationBadge.setText(Integer.toString(notificationsCounter));
			notificationBadge.setVisibility(View.VISIBLE);
		}

		// Built before refreshActivities, because both of its branches show this dialog
		// immediately.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);

		countryId = sharedPreferences.getInt("userCountryId", 0);
		readIntentExtras();
		// gridView is looked up after this call. That still works because the load tasks touch it
		// only in onPostExecute, which runs on the main thread after onCreate has returned.
		refreshActivities();

		gridView = findViewById(R.id.gridView1);
		refreshLayout = findViewById(R.id.refreshActivities);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.hp_blue));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe spinner is turned off at once, and progress is shown by the dialog
				// that refreshActivities opens.
				refreshLayout.setRefreshing(false);
				refreshActivities();
			}
		});
		isOnTopActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only once a grid adapter is set. On first start, onResume follows onCreate
		// before any load has finished, so the adapter is still null and no second load begins.
		// After a failed load clears the grid, coming back to this screen does not reload either.
		if (gridView.getAdapter() != null) {
			refreshActivities();
		}
	}

	/**
	 * Asks the mandatory-activities status service whether check-in may go ahead for one row.
	 * onPreExecute runs on the thread that calls execute, records connectivity and builds the
	 * request from the current fields. doInBackground makes the call, and onPostExecute acts on
	 * the reply.
	 */
	private class StatusCheckTask extends AsyncTask<Void, Void, Void> {

		boolean connected;
		SoapRequest request;
		RecordData activity;

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				request.callPrimitive();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			return null;
		}

		/**
		 * Must be called before execute. startCheckIn and both retry dialogs use this row.
		 */
		void setActivity(RecordData activity) {
			this.activity = activity;
		}

		@Override
		protected void onPostExecute(Void voids) {
			super.onPostExecute(voids);
			SoapPrimitive response = request.getPrimitiveResponse();
			androidx.appcompat.app.AlertDialog alert;
			androidx.appcompat.app.AlertDialog.Builder builder;
			DialogInterface.OnClickListener listener;

			// A reply of 1 allows check-in, and any other integer shows msgFillInventoryAndPrice.
			// A non-numeric reply makes parseInt throw, which is only printed, so nothing is
			// shown. An empty reply offers a retry with msgVerifyDataServer, and being offline or
			// getting no reply offers one with msgVerifyConn.
			if (connected && response != null) {
				if (!response.toString().isEmpty()) {
					try {
						if (Integer.parseInt(response.toString()) == 1) {
							startCheckIn(activity);
						} else {
							builder = new androidx.appcompat.app.AlertDialog.Builder(ActivitiesActivity.this);
							builder.setMessage(R.string.msgFillInventoryAndPrice);
							builder.setPositiveButton(R.string.accept, null);
							builder.setCancelable(false);
							alert = builder.create();
							alert.show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					builder = new androidx.appcompat.app.AlertDialog.Builder(ActivitiesActivity.this);
					builder.setMessage(R.string.msgVerifyDataServer);
					listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The retry goes through checkActivityStatus again, so the brand
							// counts are reloaded before the new request is built.
							checkActivityStatus(activity);
						}
					};
					builder.setPositiveButton(R.string.retry, listener);
					builder.setCancelable(false);
					alert = builder.create();
					alert.show();
				}
			} else {
				builder = new androidx.appcompat.app.AlertDialog.Builder(ActivitiesActivity.this);
				builder.setMessage(R.string.msgVerifyConn);
				listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkActivityStatus(activity);
					}
				};
				builder.setPositiveButton(R.string.retry, listener);
				builder.setCancelable(false);
				alert = builder.create();
				alert.show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Connectivity is checked here, but doInBackground still sends the request when
			// offline. The flag only chooses which dialog appears afterwards.
			connected = new NetworkChecker(getApplicationContext()).isOnline();
			request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_STATUS_MANDATORY_ACTIVITIES .toString(), SoapActionName.WEB_SERVICE_GET_STATUS_MANDATORY_ACTIVITIES .toString());
			request.addProperty("idAppointment", idAppointment);
			request.addProperty("posCode", posCode);
			request.addProperty("idUser", idUser);
			request.addProperty("testDelete", 2);
			request.addProperty("totalBrandsBySubcategories", totalBrands);
			request.addProperty("localRegisteredBrandsBySubcategories", localBrands);
		}
	}

	/**
	 * Loads the appointment's activities from the SOAP service. onPostExecute then either
	 * redirects to check-in or builds and caches the grid.
	 */
	private class FetchActivitiesTask extends AsyncTask<Void, Void, Void> {

		boolean connected;
		SoapRequest request;
		DatabaseHelper dbHelper;
		SQLiteDatabase database;

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				request.call();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			super.onPostExecute(voids);
			LocaleUtil.applySavedLanguage(ActivitiesActivity.this);
			SoapObject response = request.getResponse();
			SoapObject data;
			// Offline with nothing on screen. The retry button reruns refreshActivities, and the
			// dialog is shown only while this screen is on top, so it does not appear over another
			// screen.
			if (!connected && !loadedLocally) {
				progressDialog.dismiss();
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ActivitiesActivity.this);
				builder.setMessage(R.string.msgVerifyConn);
				builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						refreshActivities();
					}
				});
				builder.setCancelable(false);
				androidx.appcompat.app.AlertDialog alert = builder.create();
				if (isOnTopActivity()) {
					alert.show();
				}
			} else if (response != null && response.getPropertyCount() > 0) {
				activities = new ArrayList<RecordData>();
				for (int i = 0; i < response.getPropertyCount(); i++) {
					try {
						data = (SoapObject) response.getProperty(i);
						RecordData activity = new RecordData();
						activity.setAppointmentActivityId(Integer.parseInt(data.getPrimitivePropertyAsString("ID_APPOINTMENT_ACTIVITY")));
						activity.setActivityId(Integer.parseInt(data.getPrimitivePropertyAsString("ID_ACTIVITY")));
						activity.setAppointmentId(Integer.parseInt(data.getPrimitivePropertyAsString("ID_APPOINTMENT")));
						activity.setStartDate(data.getPrimitivePropertyAsString("START_DATE"));

						// getRegistrationDate opens the database once per row, here on the main
						// thread.
						activity.setRegistrationDate(getRegistrationDate(activity.getActivityId()));

						activity.setActivityName(data.getPrimitivePropertyAsString("LABEL_TEXT"));
						activity.setStatus(data.getPrimitivePropertyAsString("STATUS"));
						activity.setHomeOffice(Boolean.parseBoolean(data.getPrimitivePropertyAsString("HOMEOFFICE")));

						activities.add(activity);
					} catch (Exception exception) {
						System.out.println(exception.toString());
						exception.printStackTrace();
					}
				}
				// The first row decides what happens. If it is home office (HOMEOFFICE) or
				// "Completed", the grid is built. Otherwise the user goes straight to check-in and
				// this screen finishes, so the grid is only reached once check-in is done.
				openCheckIn(activities.get(0));

				// Only a completed first row leads to filtering and caching. A home-office first
				// row that is not completed shows the unfiltered list and writes nothing, and any
				// other first row has already sent the user to check-in.
				if (activities.get(0).status.equals("Completed")) {
					// Activity 1 and a completed activity 5 are left out of the grid
					for (int i = 0; i < activities.size(); i++) {
						if (activities.get(i).getActivityId() == 1 || (activities.get(i).getActivityId() == 5 && activities.get(i).getStatus().matches("Completed"))) {
							// The i-- keeps the index on the element that shifted into the removed
							// slot, so ids [1, 2, 5 Completed, 3] become [2, 3]. matches is a
							// whole-string regex match, so for this literal it behaves like
							// equals.
							activities.remove(i);
							i--;
						}
					}

					try {
						dbHelper = new DatabaseHelper(getBaseContext());
						dbHelper.refreshDatabase();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						Calendar calendar = Calendar.getInstance();
						String today = dateFormat.format(calendar.getTime());
						database = dbHelper.getWritableDatabase();
						dbHelper.openDatabase();
						// Rows from earlier days are purged by comparing yyyy-MM-dd strings, whose
						// text order matches date order, and then this appointment's rows are
						// replaced. The statements are not in a transaction, so an exception
						// partway through leaves the earlier deletes and inserts in place.
						database.execSQL("DELETE FROM T_ACTIVITIES WHERE DATE_APPOINTMENT < ?", new Object[]{today});
						database.execSQL("DELETE FROM T_ACTIVITIES WHERE ID_APPOINTMENT = ?", new Object[]{idAppointment});
						for (int i = 0; i < activities.size(); i++) {
							// END_DATE stores getRegistrationDate (the registration-date text).
							database.execSQL("INSERT INTO T_ACTIVITIES (DATE_APPOINTMENT, ID_APPOINTMENT, ID_APPOINTMENT_ACTIVITY, STATUS, END_DATE, START_DATE, LABEL_TEXT, ID_ACTIVITY) " +
											"VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
									new String[]{today, String.valueOf(activities.get(i).getAppointmentId()), String.valueOf(activities.get(i).getAppointmentActivityId()),
											String.valueOf(activities.get(i).getStatus()), String.valueOf(activities.get(i).getRegistrationDate()),
											String.valueOf(activities.get(i).getStartDate()), String.valueOf(activities.get(i).getActivityName()), String.valueOf(activities.get(i).getActivityId())});
						}
						dbHelper.close();
						database.close();
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}
			} else {
				// No usable reply. With a local grid on screen this stays silent. Otherwise an
				// error dialog is shown when this screen is on top, and the grid is cleared, which
				// also stops onResume from reloading.
				progressDialog.dismiss();
				if(!loadedLocally) {
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ActivitiesActivity.this);
					builder.setMessage(R.string.msgVerifyConn);
					builder.setNegativeButton(android.R.string.ok, null);
					builder.setCancelable(false);
					androidx.appcompat.app.AlertDialog alert = builder.create();
					if (isOnTopActivity()) {
						alert.show();
					}
					gridView.setAdapter(null);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			connected = new NetworkChecker(getApplicationContext()).isOnline();
			request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_ACTIVITIES.toString(), SoapActionName.WEB_SERVICE_GET_ACTIVITIES.toString());
			request.addProperty("idAppoiment", idAppointment);
			request.addProperty("posCode", posCode);
			request.addProperty("idUser", idUser);
		}
	}

	/**
	 * Builds the list from today's cached T_ACTIVITIES rows for this appointment, shows it, and
	 * then starts the server fetch so the cache can be refreshed.
	 */
	private class LoadLocalActivitiesTask extends AsyncTask<Void, Void, Void> {

		DatabaseHelper dbHelper;
		SQLiteDatabase database;

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				dbHelper.openDatabase();
				// END_DATE is selected but not read back. getRegistrationDate is worked out again from
				// T_ACTIVITIES_COMPLETED, so the cached text is never shown.
				Cursor cursor = database.rawQuery("SELECT DISTINCT ID_APPOINTMENT, ID_APPOINTMENT_ACTIVITY, STATUS, END_DATE, START_DATE, LABEL_TEXT, ID_ACTIVITY FROM T_ACTIVITIES WHERE ID_APPOINTMENT= ? AND DATE_APPOINTMENT = date('now')", new String[]{String.valueOf(idAppointment)});
				while (cursor.moveToNext()) {
					RecordData data = new RecordData();
					data.setAppointmentId(cursor.getInt(0));
					data.setAppointmentActivityId(cursor.getInt(1));
					data.setStatus(cursor.getString(2));
					data.setStartDate(cursor.getString(4));
					data.setActivityName(cursor.getString(5));
					data.setActivityId(cursor.getInt(6));

					// HOMEOFFICE is not cached and is never set here. Registration dates are read
					// again from T_ACTIVITIES_COMPLETED on this background thread.
					data.setRegistrationDate(getRegistrationDate(data.getActivityId()));

					activities.add(data);
				}
				cursor.close();
				dbHelper.close();
				database.close();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			super.onPostExecute(voids);
			LocaleUtil.applySavedLanguage(ActivitiesActivity.this);
			// The same exclusion of activity 1 and completed activity 5 as the server path.
			for (int i = 0; i < activities.size(); i++) {
				if (activities.get(i).getActivityId() == 1 || (activities.get(i).getActivityId() == 5 && activities.get(i).getStatus().matches("Completed"))) {
					activities.remove(i);
					i--;
				}
			}

			setupGrid();
			progressDialog.dismiss();
			// Set before the fetch starts, so FetchActivitiesTask treats this grid as already
			// shown if the server cannot be reached.
			loadedLocally = true;
			fetchActivitiesFromServer();
		}

		@Override
		protected void onPreExecute() {
			// Assigned here, before super and on the thread that calls execute, so doInBackground
			// appends to a fresh list rather than to the previous load's rows.
			activities = new ArrayList<RecordData>();
			super.onPreExecute();
			dbHelper = new DatabaseHelper(getBaseContext());
			try {
				dbHelper.refreshDatabase();
			} catch (IOException ex) {
				System.out.println(ex);
			}
			// If getWritableDatabase fails, database stays null. The query in doInBackground then
			// throws and is caught, and the grid is built from an empty list.
			try {
				database = dbHelper.getWritableDatabase();
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
		}
	}

	/**
	 * Sets a new adapter over the current list and a click listener that dispatches on the tapped
	 * row's activity id.
	 */
	private void setupGrid() {
		gridView.setAdapter(new ActivityGridAdapter(this, activities));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty list or a row with activity id 0 clears the adapter instead, which also
				// turns off reloads in onResume.
				int activityId = activities.size() == 0 ? 0 : activities.get(position).getActivityId();
				if (activityId != 0) {
					Intent i;
					// Dispatches on the activity id. Ids without a case do
					// nothing.
					switch (activityId) {
						// Cases 2, 3 and 9 send the appointment activity id as a String under
						// AppointmentID. Case 7 sends it as a String under idAppointmentActivity.
						case 2:
							i = new Intent(ActivitiesActivity.this, SalesActivity.class);
							i.putExtra("AppointmentID", String.valueOf(activities.get(position).getAppointmentActivityId()));
							i.putExtra("posCode", posCode);
							i.putExtra("idSubretail", idSubretail);
							startActivity(i);
							break;
						case 3:
							// Countries 13 and 28 get InventoryBrazilActivity. The extras are the
							// same in both branches.
							if (countryId == 13 || countryId == 28) {
								i = new Intent(ActivitiesActivity.this, InventoryBrazilActivity.class);
								i.putExtra("AppointmentID", String.valueOf(activities.get(position).getAppointmentActivityId()));
								i.putExtra("posCode", posCode);
								i.putExtra("idSubretail", idSubretail);
								startActivity(i);
							} else {
								i = new Intent(ActivitiesActivity.this, InventoryActivity.class);
								i.putExtra("AppointmentID", String.valueOf(activities.get(position).getAppointmentActivityId()));
								i.putExtra("posCode", posCode);
								i.putExtra("idSubretail", idSubretail);
								startActivity(i);
							}
							break;
						case 4:
							// Cases 4, 6, 8, 10, 11 and 13 take the activity name from the tapped
							// cell's grid_item_label text rather than from the RecordData.
							TextView sosLabel = view.findViewById(R.id.grid_item_label);
							String sosName = sosLabel.getText().toString();
							openShareOfShell(sosName, position);
							break;
						case 5:
							// Uses the last row of the list, not the tapped one, as the activity
							// whose status is checked and which check-in receives.
							RecordData activity = activities.get(activities.size() - 1);
							checkActivityStatus(activity);
							break;
						case 6:
							TextView competitionLabel = view.findViewById(R.id.grid_item_label);
							String activityName = competitionLabel.getText().toString();
							openCompetition(activityName, position);
							break;
						case 7:
							i = new Intent(ActivitiesActivity.this, SurveyActivity.class);
							i.putExtra("idUser", idUser);
							i.putExtra("idAppointment", idAppointment);
							i.putExtra("idAppointmentActivity", String.valueOf(activities.get(position).getAppointmentActivityId()));
							i.putExtra("posCode", posCode);
							i.putExtra("idSubretail", idSubretail);
							startActivity(i);
							break;
						case 8:
							TextView vTradeLabel = view.findViewById(R.id.grid_item_label);
							String vTradeName = vTradeLabel.getText().toString();
							openVisualTrade(vTradeName, position);
							break;
						case 9:
							Intent intent = new Intent(ActivitiesActivity.this, PriceRegistrationActivity.class);
							intent.putExtra("AppointmentID", String.valueOf(activities.get(position).getAppointmentActivityId()));
							intent.putExtra("posCode", posCode);
							intent.putExtra("idSubretail", idSubretail);
							startActivity(intent);
							break;
						case 10:
							TextView productCoverageLabel = view.findViewById(R.id.grid_item_label);
							String productCoverageName = productCoverageLabel.getText().toString();
							openProductCoverage(productCoverageName, position);
							break;
						case 11:
							TextView posLayoutLabel = view.findViewById(R.id.grid_item_label);
							String label = posLayoutLabel.getText().toString();
							openPosLayout(label, position);
							break;
						case 12:
							// Sends posName under namePos and sends no idSubretail.
							i = new Intent(ActivitiesActivity.this, FeedbackUserActivity.class);
							i.putExtra("posCode", posCode);
							i.putExtra("namePos", posName);
							i.putExtra("AppointmentID", String.valueOf(activities.get(position).getAppointmentActivityId()));
							startActivity(i);
							break;
						case 13:
							TextView vInventoryLabel = view.findViewById(R.id.grid_item_label);
							String vInventoryName = vInventoryLabel.getText().toString();
							openVisualInventory(vInventoryName, position);
							break;
					}
				} else {
					gridView.setAdapter(null);
				}
			}
		});
	}

	/**
	 * Counts Completed T_SOS rows for this point of sale across every appointment, so while one
	 * such row remains, the share screen stays blocked on later visits too. Any exception returns
	 * false, which lets the screen open.
	 */
	private boolean hasCompletedSos() {
		boolean hasCompletedSos = false;
		try {
			DatabaseHelper helper = new DatabaseHelper(getBaseContext());
			SQLiteDatabase database;
			helper.refreshDatabase();
			database = helper.getWritableDatabase();
			helper.openDatabase();
			Cursor cursor = database.rawQuery("SELECT COUNT([STATUS]) FROM T_SOS WHERE [STATUS] = ? and POS_CODE = ?", new String[]{"Completed", getIntent().getStringExtra("posCode")});
			int countLines = 0;
			while (cursor.moveToNext()) {
				countLines = cursor.getInt(0);
			}
			cursor.close();
			helper.close();
			database.close();
			if (countLines > 0) {
				hasCompletedSos = true;
			} else {
				hasCompletedSos = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return hasCompletedSos;
	}

	/**
	 * The same count as hasCompletedSos, over T_POS_LAYOUT, using the static posCode rather than
	 * the intent extra.
	 */
	private boolean hasCompletedPosLayout() {
		boolean isCompleted = false;
		try {
			DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
			SQLiteDatabase sqLiteDatabase;
			databaseHelper.refreshDatabase();
			sqLiteDatabase = databaseHelper.getWritableDatabase();
			databaseHelper.openDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT COUNT([STATUS]) FROM T_POS_LAYOUT WHERE [STATUS] = ? AND POS_CODE = ?", new String[]{"Completed", posCode});
			int countLines = 0;
			while (cursor.moveToNext()) {
				countLines = cursor.getInt(0);
			}
			cursor.close();
			databaseHelper.close();
			sqLiteDatabase.close();
			if (countLines > 0) {
				isCompleted = true;
			} else {
				isCompleted = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isCompleted;
	}

	/**
	 * Compares the top activity of the task returned by the deprecated getRunningTasks(1) with
	 * this class's local name. For example, com.hp.HPPOSManager.ActivitiesActivity is trimmed to
	 * ActivitiesActivity and matches. FetchActivitiesTask uses the result to keep its dialogs from
	 * appearing while another screen is in front.
	 */
	@SuppressWarnings("deprecation")
	private boolean isOnTopActivity() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String className = am.getRunningTasks(1).get(0).topActivity.getClassName();
		String classNameFromLocal = getLocalClassName();
		className = className.replace("com.hp.HPPOSManager.", "");
		if (className.equals(classNameFromLocal)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when T_COMPETITION has any row with a non-null appointment activity id for this point
	 * of sale, whatever its status. An exception gives false.
	 */
	private boolean hasCompetitionActivities() {
		boolean isCompetitionActivity = false;
		try {
			DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
			SQLiteDatabase sqLiteDatabase;
			databaseHelper.refreshDatabase();
			sqLiteDatabase = databaseHelper.getWritableDatabase();
			databaseHelper.openDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT COUNT([ID_APPOINTMENT_ACTIVITY]) FROM T_COMPETITION WHERE [ID_APPOINTMENT_ACTIVITY] IS NOT NULL AND POS_CODE = ?", new String[]{getIntent().getStringExtra("posCode")});
			int countLines = 0;
			while (cursor.moveToNext()) {
				countLines = cursor.getInt(0);
			}
			cursor.close();
			databaseHelper.close();
			sqLiteDatabase.close();
			if (countLines > 0) {
				isCompetitionActivity = true;
			} else {
				isCompetitionActivity = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isCompetitionActivity;
	}

	/**
	 * The T_PRODUCT_COVERAGE counterpart of hasCompetitionActivities, using the static posCode. An
	 * exception gives false.
	 */
	private boolean hasProductCoverage() {
		boolean isProductCoverage = false;
		try {
			DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
			SQLiteDatabase sqLiteDatabase;
			databaseHelper.refreshDatabase();
			sqLiteDatabase = databaseHelper.getWritableDatabase();
			databaseHelper.openDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT COUNT([ID_APPOINTMENT_ACTIVITY]) FROM T_PRODUCT_COVERAGE WHERE [ID_APPOINTMENT_ACTIVITY] IS NOT NULL AND POS_CODE = ? ", new String[]{posCode});
			int countLines = 0;
			while (cursor.moveToNext()) {
				countLines = cursor.getInt(0);
			}
			cursor.close();
			databaseHelper.close();
			sqLiteDatabase.close();
			if (countLines > 0) {
				isProductCoverage = true;
			} else {
				isProductCoverage = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isProductCoverage;
	}
}
