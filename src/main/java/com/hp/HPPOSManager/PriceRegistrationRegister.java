package com.hp.HPPOSManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;

/**
 * This is the activity for the "Price Registration" process. Users can register prices for certain products through this activity.
 */
public class PriceRegistrationRegister extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    // UI references
    public static TextView notificationCounterBadge;
    TextView titleView;
    String brandId;
    String appointmentId;
    String posCode;
    String promoName;
    int subretailId;
    int countryId;
    EditText regularPriceField;
    EditText promoPriceField;
    CheckBox naCheckbox;
    EditText commentsField;
    Button promoIncludeButton;
    Button savePriceButton;
    public static String sku;
    public static String productName;
    Button addProductButton;

    // Price variables
    Double price;
    Double promoPrice;
    Boolean hasPromoPrice;
    Boolean hasRegularPrice;
    HashMap<String, String> selectedAccessories = new HashMap<>();
    Boolean promoEnabled = true;

    // Timing variable
    Date startTime;

    // DB reference
    SQLiteDatabase database;
    DatabaseHelper dbHelper;

    // Comment variable
    String comment;

    /**
     * This is set only by refreshAddButtonLabel and stays null until onCreate calls it.
     * validateAndSave unboxes it, so that call must come before any click.
     */
    Boolean hasSku;

    /**********************************
    *                                 *
    *   LIFECYCLE METHODS             *
    *                                 *
    ***********************************/

    /**
     * This method is called when the activity is created. This activity handles the UI to help users register the price of a product.
     * @param savedInstanceState    A bundle containing the activity's previous state, if any.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.price_registration_register);

        // Set up the toolbar and insert the layout for the generic top bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView)findViewById(R.id.generic_bar_title);
        titleView.setText(this.getResources().getString(R.string.new_product));

        // Click listeners for the notification list button
        ImageView notificationListButton = (ImageView)findViewById(R.id.generic_notification_image_view);
        notificationListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launch the notifications list activity.
                startActivity(new Intent(PriceRegistrationRegister.this, NotificationActivity.class));
            }
        });

        // Quantity of notifications
        int counter = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE).getInt("notificationCounter", 0);
        // The badge is a static field, so it holds the view of the most recently created instance.
        // It is hidden when the stored counter is 0.
        PriceRegistrationRegister.notificationCounterBadge = (TextView)findViewById(R.id.generic_notification_counter_badge);
        if(counter == 0) {
            PriceRegistrationRegister.notificationCounterBadge.setVisibility(View.GONE);
        } else {
            PriceRegistrationRegister.notificationCounterBadge.setText(Integer.toString(counter));
            PriceRegistrationRegister.notificationCounterBadge.setVisibility(View.VISIBLE);
        }

        brandId = getIntent().getStringExtra("brandID");
        appointmentId = getIntent().getStringExtra("AppointmentID");
        posCode = getIntent().getStringExtra("posCode");
        // Missing extras leave the string ids null and subretailId at 0. countryId below also
        // defaults to 0.
        subretailId = getIntent().getIntExtra("idSubretail", 0);

        /**********************************
         *                                 *
         *        GET UI FIELDS            *
         *                                 *
         ***********************************/
        addProductButton = (Button) findViewById(R.id.btnAddPrd);
        naCheckbox = (CheckBox) findViewById(R.id.na_pr);
        regularPriceField = (EditText) findViewById(R.id.regular_price);
        promoPriceField = (EditText) findViewById(R.id.promo_price);
        commentsField = (EditText) findViewById(R.id.comments_pr);
        promoIncludeButton = (Button) findViewById(R.id.btnPromoInclude);
        savePriceButton = (Button) findViewById(R.id.btnSavePrice);

        // Get user country
        SharedPreferences preferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        countryId = preferences.getInt("userCountryId", 0);

        //Disable edition price field for SKU scan first.
        if (sku == null) {
            regularPriceField.setFocusable(false);
        } else {
            regularPriceField.setFocusableInTouchMode(true);
        }

        regularPriceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The listener is detached before setText so the formatted text does not call this
                // method again. It must be attached again at the end, including when parsing
                // fails, or later edits stop being formatted.
                regularPriceField.removeTextChangedListener(this);

                String cleanString = s.toString();

                try{
                    String replaceable = cleanString;

                    if (cleanString.contains(",")){
                        replaceable= cleanString.replaceAll(",", "");
                    }

                    // Commas from earlier formatting are stripped first, so "1,2345" becomes 12345
                    // and is shown as "12,345". Text that is not a whole number, such as "" or
                    // "12.5", throws NumberFormatException and is left as typed.
                    Long formatInt = Long.parseLong(replaceable);

                    // Locale.US fixes the grouping separator to a comma, which is the character
                    // validateAndSave strips before parsing.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);

                    String formattedString = formatter.format(formatInt);

                    //setting text after format to EditText

                    regularPriceField.setText(formattedString);
                    regularPriceField.setSelection(regularPriceField.getText().length());
                } catch(NumberFormatException ex) {
                    ex.printStackTrace();
                }
                regularPriceField.addTextChangedListener(this);
            }
        });

        promoPriceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                promoPriceField.removeTextChangedListener(this);

                String cleanString = s.toString();


                try {
                    String replaceable = cleanString;

                    if (cleanString.contains(",")) {
                        replaceable = cleanString.replaceAll(",", "");
                    }

                    Long formatInt = Long.parseLong(replaceable);
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    // This pattern groups by three like the default US instance, so 25000 is shown
                    // as "25,000" in both fields.
                    formatter.applyPattern("#,###,###,###");

                    String formattedString = formatter.format(formatInt);

                    //setting text after format to EditText

                    promoPriceField.setText(formattedString);
                    promoPriceField.setSelection(promoPriceField.getText().length());
                } catch(NumberFormatException ex){
                    ex.printStackTrace();
                }
                promoPriceField.addTextChangedListener(this);
            }
        });

        naCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                if (checked) {
                    promoPriceField.setEnabled(false);
                    // A disabled promo field always counts as filled in validateAndSave, so this
                    // "0" is parsed as a promo price of 0.0. Setting promoEnabled to false also
                    // skips the mandatory promo check.
                    promoPriceField.setText("0");
                    promoEnabled = false;
                }
                else {
                    promoPriceField.setEnabled(true);
                    promoPriceField.setText("");
                    promoEnabled = true;
                }
            }
        });

        /**********************************
         *          BUTTONS                *
         ***********************************/
        // When the promo include button is clicked, open a dialog to choose the accessories being promoated with the device being sold.
        promoIncludeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccessoriesDialog();
            }
        });

        // When the save button is clicked, validate the inputs and open a dialog for the user to confirm.
        savePriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });

        refreshAddButtonLabel();

        // When the add product button is clicked, launch the activity to search for the product
        addProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent priceRegistrationIntent = new Intent(getApplicationContext(), PriceRegistrationAddProduct.class);
                priceRegistrationIntent.putExtra("brandID", brandId);
                priceRegistrationIntent.putExtra("idSubretail",subretailId);

                PriceRegistrationRegister.this.startActivityForResult(priceRegistrationIntent, 0);
            }
        });
    }

    /**
     * This method is called whenever an item in a list is selected.
     * @param parent    The parent of the adapter view.
     * @param view      The view that was clicked.
     * @param position  The position of the item that was clicked.
     * @param id        The rowId of the item that was clicked.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * This method is called whenever a spinner doesn't have anything selected.
     * @param parent    The parent of the adapter view.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**********************************
     *                                    *
     *        TOP BAR ACTIONS             *
     *                                    *
     ***********************************/

    /**
     * This method is called when the back button in the top bar is pressed.
     * @param item  The item that was clicked.
     * @return      The result of the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                // Clearing the static product selection on leaving lets a new instance start
                // without a product.
                sku = null;
                productName = null;
                break;
        } return super.onOptionsItemSelected(item);
    }

    /**
     * This method is called when the system's back button is pressed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        // Clears the static product selection, as the home button does.
        sku = null;
        productName = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This re-reads the static sku and productName when the screen comes back, e.g. after the
        // add-product activity, so the button label and hasSku match the current product.
        refreshAddButtonLabel();
    }

    /**********************************
     *                                    *
     *        PRIVATE METHODS             *
     *                                    *
     ***********************************/

    /**
     * This method validates the input data in the fields. It is also responsible for opening a dialog to let the user the
     * chance to review the inputs before sending them to the server.
     */
    private void validateAndSave() {
        // Prepare the data for validation
        comment = (commentsField.length() <= 1 ? "" : commentsField.getText().toString());
        // A length of 1 or less counts as empty, so a one-character entry such as "5" is treated
        // as missing. The comment above follows the same rule.
        hasRegularPrice = (regularPriceField.length() <= 1 ? false : true);
        if (hasRegularPrice) {
            // Commas added by the TextWatcher are removed before parsing, e.g. "1,250,000" becomes
            // 1250000.0.
            price = Double.parseDouble(regularPriceField.getText().toString().replace(",",""));
        }
        // When the N/A checkbox has disabled the field, the length test is skipped and the promo
        // price is always read from its text.
        hasPromoPrice = ((promoPriceField.isEnabled() && promoPriceField.length() <= 1) ? false : true);
        promoPrice = hasPromoPrice ? Double.parseDouble(promoPriceField.getText().toString().replace(",", "")) : 0;

        // If a mandatory field is empty, display an error dialog.
        if (!hasRegularPrice) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.mandatory_regular))
                    .setNegativeButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else if (!hasPromoPrice && promoEnabled) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.mandatory_promo))
                    .setNegativeButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else if(!hasSku) {
            new AlertDialog.Builder(this)
                    .setMessage(this.getResources().getString(R.string.mandatory_product))
                    .setNegativeButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }else {
            // Build and launch the dialog for the user to confirm before sending the inputs.

            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            new PriceInsertTask().execute();
                            // Only the keys are sent, one PromotionInsertTask per selected
                            // accessory. promoName is a shared field; this works because execute()
                            // runs onPreExecute at once on this thread, so each request copies the
                            // name before the next pass overwrites it.
                            for (Map.Entry<String, String> entry : selectedAccessories.entrySet()) {
                                promoName = entry.getKey();
                                try{
                                    // This blocks the UI thread for 300 ms per accessory, e.g.
                                    // three selected accessories delay finish() by about 900 ms.
                                    Thread.sleep(300);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                                new PromotionInsertTask().execute();
                            }
                            // The tasks started above keep running after finish(), and
                            // PriceInsertTask may record the completed activity once this screen
                            // is gone. Clearing the static sku and productName makes the next
                            // instance start with no product.
                            finish();
                            sku = null;
                            productName = null;
                            break;
                    }
                }
            };

            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getResources().getString(R.string.inventory_register_save_dialog))
                    .setPositiveButton(getResources().getString(R.string.yes), onClickListener)
                    .setNegativeButton("No", onClickListener)
                    .show();

            dbHelper = new DatabaseHelper(getBaseContext());
        }
    }

    /**
     * Sets hasSku and the add button's text from the static product selection. A null or empty sku
     * counts as no product.
     */
    private void refreshAddButtonLabel() {
        if (sku != null && !sku.isEmpty()) {
            hasSku = true;
            // productName must not be null whenever sku is non-empty. An empty productName makes
            // the button show the SKU.
            addProductButton.setText(productName.isEmpty() ? sku : productName);
        } else {
            hasSku = false;
            addProductButton.setText(getResources().getString(R.string.addProduct));
        }
    }


    /**
     * Shows the accessory checkboxes. The keys written here are the same ones used to restore the
     * checks when the dialog reopens and the ones sent by PromotionInsertTask.
     */
    private void showAccessoriesDialog() {
        View customView = View.inflate(this, R.layout.price_registration_register_checkboxes, null);
        final CheckBox checkBackpack = (CheckBox) customView.findViewById(R.id.checkbox_backpack);
        final CheckBox checkMouse = (CheckBox) customView.findViewById(R.id.checkbox_mouse);
        final CheckBox checkHeadphones = (CheckBox) customView.findViewById(R.id.checkbox_headphones);
        final CheckBox checkSpeakers = (CheckBox) customView.findViewById(R.id.checkbox_speakers);
        final CheckBox checkOther = (CheckBox) customView.findViewById(R.id.checkbox_other);

        // The boxes are pre-checked before their listeners are attached, so restoring the state
        // does not write to selectedAccessories.
        if (selectedAccessories.containsKey("104")) checkBackpack.setChecked(true);
        if (selectedAccessories.containsKey("103")) checkMouse.setChecked(true);
        if (selectedAccessories.containsKey("106")) checkHeadphones.setChecked(true);
        if (selectedAccessories.containsKey("105")) checkSpeakers.setChecked(true);
        if (selectedAccessories.containsKey("99")) checkOther.setChecked(true);

        checkBackpack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // The map changes as each box toggles, and Cancel does not undo those changes.
                    // The stored value is the current sku, but only the key is sent later.
                    selectedAccessories.put("104", sku);
                } else {
                    selectedAccessories.remove("104");
                }
            }
        });

        checkMouse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    selectedAccessories.put("103", sku);
                } else {
                    selectedAccessories.remove("103");
                }
            }
        });

        checkHeadphones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    selectedAccessories.put("106", sku);
                } else {
                    selectedAccessories.remove("106");
                }
            }
        });

        checkSpeakers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    selectedAccessories.put("105", sku);
                } else {
                    selectedAccessories.remove("105");
                }
            }
        });

        checkOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    selectedAccessories.put("99", sku);
                } else {
                    selectedAccessories.remove("99");
                }
            }
        });

        new AlertDialog.Builder(this)
                .setView(customView)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The button turns gray while at least one accessory is selected and goes
                        // back to the hp_blue color when none is.
                        if (selectedAccessories.size() > 0) {
                            promoIncludeButton.getBackground().setTint(Color.GRAY);
                        } else {
                            promoIncludeButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    // This method stores activity 9 of the appointment as completed in the local database.

    private void recordCompletedActivity() {
        DatabaseHelper _dbHelper = null;
        SQLiteDatabase db = null;
        try {
            // Any exception in this method is only printed, so a failed local write leaves the
            // activity unrecorded without notice to the user.
            _dbHelper = new DatabaseHelper(getBaseContext());
            _dbHelper.refreshDatabase();
            db = _dbHelper.getWritableDatabase();
            database = db;
            _dbHelper.openDatabase();

            // The local record stores the date as dd-MM-yyyy and the hour as HH:mm:ss, unlike the
            // yyyy-MM-ddTHH:mm:ss sent to the server.
            String date = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
            String formatHour = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());

            // Verify registration and create Array with the info
            if(isActivityCompleted())
                db.execSQL("UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ? WHERE ID_ACTIVITY = ? AND ID_APPOINTMENT = ?", new String[]{date, formatHour, String.valueOf(9), appointmentId});
            else {
                // The insert path is taken whenever isActivityCompleted returns false, including
                // when its query threw. Values go in column order: activity id, appointment, date,
                // hour, POS code.
                db.execSQL("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)", new String[]{String.valueOf(9), appointmentId, date, formatHour, posCode});
            }

        }catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            if (_dbHelper != null) _dbHelper.close();
            if (db != null) db.close();
        }
    }

    /**
     * Returns true when a row with a completion hour exists for this appointment and activity 9. Any
     * error counts as false.
     */
    private boolean isActivityCompleted() {

        try
        {
            int numberActivities = 0;

            Cursor activitiesCount = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) FROM T_ACTIVITIES_COMPLETED WHERE ID_APPOINTMENT = ? AND ID_ACTIVITY = ?",new String[]{appointmentId, String.valueOf(9)});
            // COUNT yields a single row. The loop keeps the last value read, and an empty cursor
            // leaves the count at 0.
            while (activitiesCount.moveToNext()) {
                numberActivities = activitiesCount.getInt(0);
            }

            if(numberActivities > 0)
                return true;
            else
                return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**********************************
     *                                    *
     *        ASYNC TASKS                 *
     *                                    *
     ***********************************/

    /**
     * This is the class that handles the asynchronous insert of a price registration.
     */
    private class PriceInsertTask extends AsyncTask<Void,Void,Void> {
        // Objects required for async code execution
        SoapRequest soapRequest;
        boolean connected;

        @Override
        protected void onPreExecute() {
            // startTime is an activity field, and every task's onPreExecute overwrites it.
            startTime = new Date();
            super.onPreExecute();

            // Verify if the device has a connecton to the internet.
            connected = new NetworkChecker(getBaseContext()).isOnline();

            // Create the SOAP request.
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICES_INSERT_PR.toString(), SoapActionName.WEB_SERVICES_INSERT_PR.toString());
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The price is sent as String.valueOf of a Double, so a typed "1,250,000" arrives as
            // "1250000.0".
            soapRequest.addProperty("price", String.valueOf(price));
            // For country ids 13 and 28, price_type is always "0". Otherwise it carries the promo
            // price as String.valueOf of a Double, e.g. 25000.0 becomes "25000.0".
            if (countryId == 13 || countryId == 28) {
                soapRequest.addProperty("price_type", "0");
            } else {
                soapRequest.addProperty("price_type", String.valueOf(promoPrice));
            }
            // Swapping the space for a T gives yyyy-MM-ddTHH:mm:ss in the device time zone.
            soapRequest.addProperty("date", format.format(startTime).replace(" ", "T"));
            soapRequest.addProperty("sku", sku);
            soapRequest.addProperty("pos_code", "");
            soapRequest.addProperty("idAppoinmentActivity", appointmentId);
            soapRequest.addProperty("comment", comment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            /**********************************
             *                                 *
             *   INSERT PRICE ONLINE           *
             *                                 *
             ***********************************/
            // Send the price to the server.
            try {
                soapRequest.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Obtain the result of the SOAP request.
            SoapPrimitive soapResponse = soapRequest.getPrimitiveResponse();

            // If a non-empty response exists, record the activity as completed.
            if (soapResponse != null) {
                // Only a non-null, non-empty response leads to recordCompletedActivity. A call that
                // failed in doInBackground leaves no response.
                if (!"".equals(soapResponse.toString())){
                    System.out.println("Next");
                    recordCompletedActivity();
                    return;
                }
            }
            // The price was not saved. The screen has already finished, so an application toast
            // tells the user.
            Toast.makeText(getApplicationContext(), R.string.error_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends one selected accessory key to the promotions web service. The key is read from
     * promoName when onPreExecute runs.
     */
    private class PromotionInsertTask extends AsyncTask<Void,Void,Void> {
        // Objects required for async code execution
        SoapRequest soapRequest;
        boolean connected;

        @Override
        protected void onPreExecute() {
            startTime = new Date();
            super.onPreExecute();

            // Verify if the device has a connecton to the internet.
            connected = new NetworkChecker(getBaseContext()).isOnline();

            // Create the SOAP request.
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICES_INSERT_PR_PROMOTIONS.toString(), SoapActionName.WEB_SERVICES_INSERT_PR_PROMOTIONS.toString());
            soapRequest.addProperty("name", promoName);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                soapRequest.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Obtain the result of the SOAP request.
            SoapPrimitive soapResponse = soapRequest.getPrimitiveResponse();

            if (soapResponse != null) {
                soapResponse.toString();
            }
        }
    }
}
