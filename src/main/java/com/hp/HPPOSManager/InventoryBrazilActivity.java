/*
 * Loads a point of sale's inventory from a SOAP service into a list, and for countries 13 and 28
 * adds local catalogue products the service did not return. It then lets the user submit the
 * counted quantities. Loading runs on every resume through LoadUserInventoryTask, which rebuilds
 * the static allProducts list and, for those countries, chains LoadProductsTask. On save,
 * quantities are read back from the local table T_INVENTORY_listInventoryActivity and checked, and
 * each row is sent by its own RegisterInventoryTask. The instance fields quantity, sku and
 * inventoryType carry one row's values into that task, so they must be set just before each
 * execute().
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.hp.HPPOSManager.theme.LocaleUtil;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class InventoryBrazilActivity extends AppCompatActivity
        implements SearchView.OnQueryTextListener {

  /**
   * Static and rebuilt empty at the start of every load; search filters it, and saveInventory uses
   * its size to work out how many local rows it expects.
   */
  public static List<InventoryEntry> allProducts;
  /**
   * Snapshot of the products the web service returned, used by LoadProductsTask to skip catalogue
   * SKUs that are already listed.
   */
  public static List<InventoryEntry> baseProducts;
  /**
   * Rows read from the local inventory table by saveInventory; RegisterInventoryTask sends one
   * request per row.
   */
  List<InventoryEntry> inventoryRows;
  /**
   * Taken from the intent extra and parsed with new Integer in both load tasks, so it must hold an
   * integer string.
   */
  public static String appointmentId;
  String posCode;
  /**
   * Set once when the user confirms, so every row in one submission carries the same timestamp.
   */
  Date saveDate;
  Boolean dataValid = true;
  /**
   * Scratch values for the row currently being sent; RegisterInventoryTask.onPreExecute reads
   * them.
   */
  String quantity;
  String sku;
  String inventoryType;
  DatabaseHelper dbHelper;
  SQLiteDatabase database;
  ListView inventoryList;
  SearchView searchView;
  int countryId;
  ProgressDialog loadingDialog;
  SwipeRefreshLayout refreshLayout;
  public static TextView notificationBadge;
  TextView noResultView;
  AlertDialog saveDialog;
  /**
   * Lets the confirmation dialog's dismiss listener tell a confirmed save from a cancel.
   */
  boolean saved = false;
  Button saveButton;
  int idSubretail;

  /**
   * Called from onResume and from swipe-to-refresh; each call starts a fresh load of the whole
   * list.
   */
  private void loadInventory() {
    new LoadUserInventoryTask().execute();
  }

  private void setupSearch() {
    searchView.setOnQueryTextListener(this);
    searchView.setSubmitButtonEnabled(true);
  }

  /**
   * Validates the locally stored quantities, then asks for confirmation before sending them. The
   * button is greyed and disabled while this runs. Dialogs do not block, so the button is
   * re-enabled as soon as the confirmation is shown, not when it is answered.
   */
  private void saveInventory() {
    saveButton.getBackground().setTint(Color.GRAY);
    saveButton.setEnabled(false);
    inventoryRows = new ArrayList<>();

    dbHelper = new DatabaseHelper(getBaseContext());
    try {
      dbHelper.refreshDatabase();
    } catch (IOException ex) {
      System.out.println(ex.toString());
    }
    try {
      database = dbHelper.getWritableDatabase();
    } catch (Exception e) {
      System.out.println(e.toString());
    }

    try {
      dbHelper.refreshDatabase();
    } catch (IOException ex) {
      System.out.println(ex.toString());
    }
    try {
      database = dbHelper.getWritableDatabase();
    } catch (Exception e) {
      System.out.println(e.toString());
    }

    // Rows with QUANTITY 9999 are left out of the check and the upload. If any step here throws,
    // the error is printed and inventoryRows keeps whatever was read before the failure.
    try {
      dbHelper.openDatabase();

      Cursor cursor = database.rawQuery("SELECT ID_APPOINTMENT, POS_CODE, QUANTITY, SKU, INVENTORY_TYPE, MARKETING_NAME FROM T_INVENTORY_listInventoryActivity WHERE QUANTITY <>9999", null);
      while (cursor.moveToNext()) {
        InventoryEntry entry = new InventoryEntry();
        entry.setAppointmentId(cursor.getInt(0));
        entry.setPosCode(cursor.getString(1));
        entry.setQuantity(cursor.getInt(2));
        entry.setSku(cursor.getString(3));
        entry.setInventoryType(cursor.getInt(4));
        entry.setMarketingName(cursor.getString(5));
        inventoryRows.add(entry);
      }
      cursor.close();
      dbHelper.close();
      database.close();
    } catch (Exception e) {
      System.out.println(e.toString());
    }

    // A quantity of 8888 is the value LoadProductsTask seeds for catalogue products, so any row
    // still holding it blocks the save.
    for (int i = 0; i < inventoryRows.size(); i++) {
      quantity = String.valueOf(inventoryRows.get(i).quantity);

      if (quantity.matches("8888") || quantity.matches("")) {
        dataValid = false;
      }
    }
    // An empty local table also fails. For example, 4 products need 12 rows, so 11 rows makes the
    // data invalid.
    if (inventoryRows.size() == 0)
      dataValid = false;
    // every product needs one row per inventory type (three types)
    if (allProducts.size() * 3 != inventoryRows.size())
      dataValid = false;
    if (dataValid) {
      try {
        // Sleeps on the UI thread for half a second before the saving spinner appears.
        Thread.sleep(500);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Non-cancelable spinner tinted hp_blue. It stays up until the yes handler finishes, or
      // until the confirmation closes without a save.
      ProgressDialog progressDialog = new ProgressDialog(InventoryBrazilActivity.this);
      progressDialog.setMessage(getResources().getString(R.string.inventory_saving));
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setCancelable(false);
      Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
      drawable.setColorFilter(ContextCompat.getColor(this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);

      progressDialog.setIndeterminateDrawable(drawable);
      progressDialog.show();

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getResources().getString(R.string.inventory_register_save_dialog1));
      builder.setCancelable(true);
      builder.setPositiveButton(getResources().getString(R.string.yes),
              new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                  // Offline nothing is sent, cleared or completed; retry runs this again.
                  if (!new NetworkChecker(getBaseContext()).isOnline()) {
                    // The retry button reuses this same listener, so pressing it runs the
                    // connectivity check and the whole yes handler again.
                    new AlertDialog.Builder(InventoryBrazilActivity.this).setMessage(R.string.msgVerifyConn).setPositiveButton(R.string.retry, this).show();
                    return;
                  }
                  // Set before saveDialog.dismiss() so the dismiss listener does not close the
                  // spinner while rows are being sent.
                  saved = true;
                  saveDate = new Date();
                  saveDialog.dismiss();
                  // AsyncTask.execute runs onPreExecute at once on this thread, so each task
                  // copies the current quantity, sku and inventoryType before the next loop pass
                  // overwrites them.
                  for (int i = 0; i < inventoryRows.size(); i++) {

                    quantity = String.valueOf(inventoryRows.get(i).quantity);
                    sku = inventoryRows.get(i).sku;
                    inventoryType = String.valueOf(inventoryRows.get(i).inventoryType);

                    try {
                      // Waits 100 ms per row on the UI thread, so 12 rows block it for about 1.2
                      // s.
                      Thread.sleep(100);
                    } catch (InterruptedException e) {
                      e.printStackTrace();
                    }

                    System.out.println(inventoryRows.get(i).sku);

                    new RegisterInventoryTask().execute();
                  }


                  // Runs as soon as every task has been started, without waiting for their
                  // responses. The local rows are deleted and the activity is recorded as
                  // completed, then the screen closes.
                  clearInventory();
                  markActivityCompleted();
                  progressDialog.dismiss();
                  finish();
                }
              });
      builder.setNegativeButton(getResources().getString(R.string.no),
              new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                  dialog.cancel();
                }
              });
      saveDialog = builder.create();
      // Pressing No, or tapping outside the cancelable dialog, dismisses it with saved still
      // false, which closes the spinner.
      saveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (!saved)
            progressDialog.dismiss();
        }
      });
      saveDialog.show();
    } else {
      // Reset so the next attempt validates from a clean state; the failed check left it false.
      dataValid = true;
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getResources().getString(R.string.sales_empty_field)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
    }
    saveButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
    saveButton.setEnabled(true);
  }

  /**
   * Records activity 3 as completed for this point of sale with the current date (dd-MM-yyyy) and
   * time (HH:mm:ss). An existing row is updated, otherwise a row is inserted. The insert is
   * positional: activity id, appointment, date, hour, POS code. isActivityCompleted reads the
   * database field, so it must run after that field is reopened here. Any failure is only printed.
   */
  private void markActivityCompleted() {
    try {

      DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());
      dbHelper.refreshDatabase();
      database = dbHelper.getWritableDatabase();
      dbHelper.openDatabase();
      String query;
      String[] params;
      String date = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
      String hour = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
      if (isActivityCompleted()) {
        query = "UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ?, ID_APPOINTMENT = ? WHERE ID_ACTIVITY = ? AND  POS_CODE = ?";
        params = new String[]{date, hour, appointmentId, String.valueOf(3), posCode};
      } else {
        query = "INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)";
        params = new String[]{String.valueOf(3), appointmentId, date, hour, posCode};
      }
      database.execSQL(query, params);
      dbHelper.close();
      database.close();
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  /**
   * Counts rows for this POS code and activity 3 that have a non-null COMPLETED_HOUR. Any query
   * error counts as not completed, which sends markActivityCompleted down the insert path.
   */
  private boolean isActivityCompleted() {
    boolean isCompleted = false;
    try {
      Cursor cursor = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) FROM T_ACTIVITIES_COMPLETED " +
              "WHERE POS_CODE = ? AND ID_ACTIVITY = ?", new String[]{posCode, String.valueOf(3)});

      int countRegister = 0;
      while (cursor.moveToNext()) {
        countRegister = cursor.getInt(0);
      }
      cursor.close();
      if (countRegister > 0) {
        isCompleted = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return isCompleted;
  }

  /**
   * Deletes every row of the local inventory table, with no filter on POS or appointment. It runs
   * in onCreate before the first load, after submission, and when the service returns no products
   * outside countries 13 and 28.
   */
  public void clearInventory() {
    dbHelper = new DatabaseHelper(getBaseContext());
    try {
      dbHelper.refreshDatabase();
    } catch (IOException ex) {
      System.out.println(ex.toString());
    }
    try {
      database = dbHelper.getWritableDatabase();
    } catch (Exception e) {
      System.out.println(e.toString());
    }

    try {
      dbHelper.refreshDatabase();
    } catch (IOException ex) {
      System.out.println(ex.toString());
    }
    try {
      database = dbHelper.getWritableDatabase();
    } catch (Exception e) {
      System.out.println(e.toString());
    }

    try {
      dbHelper.openDatabase();
      database.execSQL("DELETE FROM T_INVENTORY_listInventoryActivity ");
      dbHelper.close();
      database.close();
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  @Override
  public void onBackPressed() {
    finish();
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Shared by both load tasks. It is shown in their onPreExecute and dismissed in their
    // completion and error paths.
    loadingDialog = new ProgressDialog(this);
    loadingDialog.setTitle(getResources().getString(R.string.dialogTitleSchedule));
    loadingDialog.setMessage(getResources().getString(R.string.loading));
    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    loadingDialog.setCancelable(false);


    super.onCreate(savedInstanceState);
    LocaleUtil.applySavedLanguage(this);
    setContentView(R.layout.inventory_brazil_activity);
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSupportActionBar().setCustomView(R.layout.generic_bar);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    TextView title = findViewById(R.id.generic_bar_title);
    title.setText(getResources().getString(R.string.inventory_title));

    ImageView notificationImageView = findViewById(R.id.generic_notification_image_view);
    notificationImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent myIntent = new Intent(InventoryBrazilActivity.this,
                NotificationActivity.class);
        startActivity(myIntent);
      }
    });

    // The badge shows the stored notification count and is hidden when that count is 0.
    SharedPreferences prefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
    int notificationCount = prefs.getInt("notificationCounter", 0);

    notificationBadge = findViewById(R.id.generic_notification_counter_badge);
    if (notificationCount == 0) {
      notificationBadge.setVisibility(View.GONE);
    } else {
      notificationBadge.setText(Integer.toString(notificationCount));
      notificationBadge.setVisibility(View.VISIBLE);
    }

    countryId = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE)
            .getInt("userCountryId", 0);

    searchView = findViewById(R.id.search_inventory);
    inventoryList = findViewById(R.id.list_inventory);

    refreshLayout = findViewById(R.id.refreshInventory);
    refreshLayout.setColorSchemeColors(getResources().getColor(R.color.hp_blue));
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
        // The swipe indicator is stopped at once; loadingDialog shows progress while the reload
        // runs.
        refreshLayout.setRefreshing(false);
        loadInventory();
      }
    });

    // For countries 13 and 28 swipe-to-refresh is turned off; the list still reloads on every
    // resume.
    if(countryId == 13 || countryId == 28)
    {
      refreshLayout.setRefreshing(false);
      refreshLayout.setEnabled(false);
    }

    searchView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        searchView.setIconified(false);
      }
    });

    saveButton = findViewById(R.id.btnSaveInventory);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveInventory();
      }
    });

    // Read before any load starts. The first load comes from onResume, which runs after onCreate.
    appointmentId = getIntent().getStringExtra("AppointmentID");
    posCode = getIntent().getStringExtra("posCode");
    idSubretail = getIntent().getIntExtra("idSubretail", 0);

    noResultView = (TextView) findViewById(R.id.NoRESULT);
    noResultView.setVisibility(View.GONE);

    // Empties the local table before the list is built, so the save check only sees rows written
    // during this visit.
    clearInventory();
    setupSearch();

    // Adding a footer makes ListView wrap any adapter in a HeaderViewListAdapter, which
    // onQueryTextChange unwraps to reach the InventoryProductAdapter.
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View footerView = inflater.inflate(R.layout.list_footer, null, false);
    inventoryList.addFooterView(footerView);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        this.finish();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Keeps products whose marketing name or SKU contains the query, ignoring case; an empty query
   * keeps all of them. The adapter is only reached when allProducts is non-empty, because only
   * then was one set. Returning false leaves the SearchView's default handling in place.
   */
  @Override
  public boolean onQueryTextChange(String newText) {
    List<InventoryEntry> filteredEntries = new ArrayList<>();
    for (InventoryEntry productRow : allProducts) {
      String product = productRow.marketingName.toLowerCase();
      String skuProduct = productRow.sku.toLowerCase();
      String lowerCaseQuery = newText.toLowerCase();
      if (product.contains(lowerCaseQuery) || skuProduct.contains(lowerCaseQuery)) {
        filteredEntries.add(productRow);
      }
    }

    if (allProducts.size() > 0) {
      InventoryProductAdapter adapter = (InventoryProductAdapter) ((HeaderViewListAdapter) inventoryList.getAdapter()).getWrappedAdapter();
      adapter.replaceItems(filteredEntries);
    }
    return false;
  }

  /**
   * Submitting adds nothing, because the list already filters on each text change.
   */
  @Override
  public boolean onQueryTextSubmit(String query) {
    return false;
  }

  @Override

  protected void onResume() {
    super.onResume();
    // Reloads on every resume, including the return from NotificationActivity, which rebuilds
    // allProducts from scratch.
    loadInventory();
  }

  /**
   * Fetches the POS's inventory with a SOAP call off the main thread and builds the list on the
   * main thread. It then either shows the list, chains LoadProductsTask, or clears it.
   */
  private class LoadUserInventoryTask extends AsyncTask<Void, Void, Void> {

    boolean online;
    SoapRequest service;

    @Override
    protected void onPreExecute() {
      allProducts = new ArrayList<>();
      baseProducts = new ArrayList<>();
      loadingDialog.show();
      super.onPreExecute();
      NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
      // Connectivity is checked once, here. onPostExecute only parses the response when this was
      // true.
      online = networkChecker.isOnline();

      service = new SoapRequest(WebServiceName.WEB_SERVICES_GET_USER_INVENTORY.toString(),
              SoapActionName.WEB_SERVICES_GET_USER_INVENTORY.toString());

      service.addProperty("poscode", posCode);
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        // Errors are only printed; onPostExecute reads whatever response the request holds.
        service.call();
      } catch (Exception e) {
        System.out.print(e.toString());
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      SoapObject inventorySoap = service.getResponse();

      if (online) {
        if (inventorySoap.getPropertyCount() > 0) {
          // Each top-level property is one product. QUANTITY, QUANTITY2 and QUANTITY3 map to the
          // bod, exhibition and doa quantities. A product that fails to parse is skipped and the
          // loading dialog is dismissed, while the loop goes on.
          for (int i = 0; i < inventorySoap.getPropertyCount(); i++) {
            try {
              SoapObject product = (SoapObject) inventorySoap.getProperty(i);

              InventoryEntry inventoryEntry = new InventoryEntry();

              inventoryEntry.setMarketingName(product.getPrimitivePropertyAsString("MARKETING_NAME"));
              inventoryEntry.setPosCode(product.getPrimitivePropertyAsString("POS_CODE"));
              inventoryEntry.setBodQuantity(Integer.parseInt(product.getPrimitivePropertyAsString("QUANTITY")));
              inventoryEntry.setExhibitionQuantity(Integer.parseInt(product.getPrimitivePropertyAsString("QUANTITY2")));
              inventoryEntry.setSku(product.getPrimitivePropertyAsString("SKU"));
              inventoryEntry.setDoaQuantity(Integer.parseInt(product.getPrimitivePropertyAsString("QUANTITY3")));
              inventoryEntry.setAppointmentId(new Integer(appointmentId));
              inventoryEntry.setFromServer(true);
              inventoryEntry.setEdited(false);
              allProducts.add(inventoryEntry);
            } catch (Exception e) {
              loadingDialog.dismiss();
              System.out.println(e.toString());
              e.printStackTrace();
            }
          }

          // For countries 13 and 28 the server list is copied into baseProducts first, so the
          // catalogue load can skip SKUs it already holds.
          if (countryId == 13 || countryId == 28) {
            baseProducts = new ArrayList<>(allProducts);
            new LoadProductsTask().execute();
          } else {
            if (allProducts.size() > 0) {
              inventoryList.setAdapter(new InventoryProductAdapter(InventoryBrazilActivity.this, allProducts));
            } else {
              inventoryList.setAdapter(null);
            }
            loadingDialog.dismiss();
          }
        } else {
          // Empty response: for countries 13 and 28 the list comes from the catalogue alone;
          // otherwise the local table and the list are both emptied.
          if (countryId == 13 || countryId == 28) {
            new LoadProductsTask().execute();
          } else {
            clearInventory();
            inventoryList.setAdapter(null);
            loadingDialog.dismiss();
          }
        }

      } else {
        // Offline, only the dialog is closed; allProducts stays as the empty list created in
        // onPreExecute.
        loadingDialog.dismiss();
      }
    }
  }

  /**
   * Appends local catalogue products for this subretail that are not already in the server list,
   * then shows the combined list.
   */
  private class LoadProductsTask extends AsyncTask<Void, Void, Void> {
    List<InventoryEntry> catalogueEntries = new ArrayList<>();
    List<InventoryEntry> targetProducts;

    @Override
    protected void onPreExecute() {
      // Captures the allProducts list object that exists when the task starts; onPostExecute
      // appends the catalogue entries to that same list.
      targetProducts = allProducts;
      loadingDialog.show();
      dbHelper = new DatabaseHelper(getBaseContext());
      try {
        dbHelper.refreshDatabase();
      } catch (IOException ex) {
        System.out.println(ex.toString());
      }
      try {
        database = dbHelper.getWritableDatabase();
      } catch (Exception e) {
        System.out.println(e.toString());
        loadingDialog.dismiss();
      }
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        dbHelper.openDatabase();

        // Only brand 1 products of the subretail from the intent are read.
        Cursor productCursor = database.rawQuery("SELECT SKU, MODEL, MARKETING_NAME FROM T_PRODUCT_BY_SUBRETAIL WHERE ID_BRAND=1 AND ID_SUBRETAIL = ?", new String[]{String.valueOf(idSubretail)});

        InventoryEntry entry;
        boolean itemExist = false;
        while (productCursor.moveToNext()) {
          entry = new InventoryEntry();
          entry.setSku(productCursor.getString(0));
          entry.setMarketingName(productCursor.getString(2));
          entry.setAppointmentId(new Integer(appointmentId));
          entry.setPosCode(posCode);
          // All three quantities start at 8888, which saveInventory rejects, so each catalogue
          // product must be given real counts before saving.
          entry.setBodQuantity(8888);
          entry.setExhibitionQuantity(8888);
          entry.setDoaQuantity(8888);
          entry.setFromServer(false);
          entry.setEdited(false);
          // skip products already returned by the web service
          for (int i = 0; i < baseProducts.size(); i++) {
            if (entry.sku.equals(baseProducts.get(i).sku)) {
              itemExist = true;
              break;
            }
          }

          if(!itemExist)
            catalogueEntries.add(entry);
          // Reset for the next catalogue row, since the flag is declared outside the loop.
          itemExist = false;
        }
        productCursor.close();
        dbHelper.close();
        database.close();
      } catch (Exception e) {
        System.out.println(e.toString());
        loadingDialog.dismiss();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      // The adapter is built over allProducts, which holds the combined list as long as no new
      // load has replaced it since this task started.
      targetProducts.addAll(catalogueEntries);
      inventoryList.setAdapter(new InventoryProductAdapter(InventoryBrazilActivity.this, allProducts));
      loadingDialog.dismiss();
    }
  }

  /**
   * Sends one inventory row. Its values are copied from the shared fields in onPreExecute, which
   * runs while the save loop is still on that row.
   */
  private class RegisterInventoryTask extends AsyncTask<Void, Void, Void> {
    boolean online;
    SoapRequest service;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      LocaleUtil.applySavedLanguage(InventoryBrazilActivity.this);

      NetworkChecker networkChecker = new NetworkChecker(getBaseContext());
      online = networkChecker.isOnline();

      service = new SoapRequest(WebServiceName.WEB_SERVICES_REGISTER_INVENTORY.toString(),
              SoapActionName.WEB_SERVICES_REGISTER_INVENTORY.toString());
      service.addProperty("id_appointment", appointmentId);
      service.addProperty("quantity", quantity);
      service.addProperty("pos_code", posCode);
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // Formats saveDate as yyyy-MM-dd HH:mm:ss and replaces the space with T to give
      // yyyy-MM-ddTHH:mm:ss.
      String date = df.format(saveDate).replace(" ", "T");
      service.addProperty("date", date);
      // The SKU is trimmed before sending.
      service.addProperty("sku", sku.trim());
      service.addProperty("inventory_type", inventoryType);
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        service.callPrimitive();
      } catch (Exception e) {
        System.out.println(e.toString());
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      SoapPrimitive registerResult = service.getPrimitiveResponse();

      if (registerResult != null && registerResult.toString() != "") {
        System.out.println("Next");

        // The status update is sent once per registered row, after that row's register call
        // returns a response.
        new UpdateStatusTask().execute();
      }
    }
  }

  /**
   * Posts a status of Completed using the parameter values below; it is started from
   * RegisterInventoryTask.onPostExecute.
   */
  private class UpdateStatusTask extends AsyncTask<Void, Void, Void> {

    SoapRequest service;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      service = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString(),
              SoapActionName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString());
      service.addProperty("id_appointment", "2");
      service.addProperty("id_activity", appointmentId);
      service.addProperty("status", "Completed");
    }

    @Override
    protected Void doInBackground(Void... params) {
      try {
        service.callPrimitive();
      } catch (Exception e) {
        System.out.println(e.toString());
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      SoapPrimitive updateResult = service.getPrimitiveResponse();

      if (updateResult != null) {
        try {
          // The response is parsed as an integer only so that a non-numeric reply is printed; the
          // value itself is not used.
          Integer.parseInt(updateResult.toString());
        } catch (Exception e) {
          System.out.println(e.toString());
        }
      }
    }
  }
}
