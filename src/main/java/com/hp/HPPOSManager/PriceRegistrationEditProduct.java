/*
 * Lets the user edit the price entry for one product during a visit and send it to SOAP web
 * services. onCreate reads the product and its prices from the launching intent.
 * configureLayoutForCountry uses the stored country id to choose the number format and which
 * sections show, and two text watchers regroup digits as the user types. saveProduct parses the
 * form, runs its checks in a fixed order and, once the user confirms, starts UploadImageTask. That
 * task starts InsertPriceTask, which starts the promotion tasks, records completion in SQLite and
 * starts UpdateActivityStatusTask. The tasks read activity fields such as photoUrl, promoName and
 * the parsed prices, so saveProduct must fill them before the chain starts.
 */
package com.hp.HPPOSManager;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.hp.HPPOSManager.theme.LocaleUtil;

import org.ksoap2.serialization.SoapPrimitive;

/**
 * A single activity holds all form state as fields, shared by the view listeners, the checks in
 * saveProduct and the inner AsyncTask classes, which run in sequence.
 */
public class PriceRegistrationEditProduct extends AppCompatActivity {

    Button saveButton;
    EditText regularPriceEdit, promoPriceEdit, commentEdit;
    TextView titleView, referencePriceView, promotionPriceView;
    DatabaseHelper productDb;
    SQLiteDatabase database;
    /**
     * Raw strings from the intent: priceValue and priceValueP are parsed into the starting regular
     * and promotional prices, while referencePrice and pricePR fill the two read-only views.
     * comment is filled by saveProduct and sent by InsertPriceTask.
     */
    String priceValue, priceValueP, posCode, comment, activityId, referencePrice, pricePR;
    /**
     * The *Value doubles come from the intent in onCreate and the *Number doubles from the form in
     * saveProduct. referencePriceValue is the upper bound of the promotion range check.
     */
    Double regularPriceValue, promoPriceValue, regularPriceNumber, promoPriceNumber, referencePriceValue;
    /**
     * Assigned only by configureLayoutForCountry, which onCreate calls before formatting the
     * initial prices with it.
     */
    DecimalFormat numberFormat;
    TextView promoPriceLabel, regularPriceLabel, referencePriceLabel;
    /**
     * Read from user preferences, and 0 when absent. Ids 13 and 28 use dot grouping with a decimal
     * comma. A group of 24 other ids uses the radio-group layout, and every remaining id uses the
     * default promotion layout.
     */
    int countryId;
    /**
     * These are static, so they outlive this instance. sku and product come from the intent and
     * are cleared by the home button. defaultPrice is the regular price sent for radio-group ids
     * when no longer price was typed.
     */
    public static String sku, product, defaultPrice = "0";
    Date saveDate;
    Button addProductButton, promoIncludeButton;
    CheckBox naCheckbox;
    /**
     * Keys are the promotion ids ticked in showPromotionsDialog, and each value is the sku current
     * when its box was ticked. InsertPriceTask walks the keys and sends one promotion request for
     * each.
     */
    HashMap<String, String> selectedCheckboxes = new HashMap<String, String>();
    /**
     * Only promoInRange gets a starting value. hasSku is always set by refreshProductState in
     * onCreate before a save can read it, and saveProduct sets promoApplied before it reads it.
     */
    Boolean hasSku, promoApplied, promoInRange = false;
    /**
     * The camera flow requests these three permissions together, and hasCameraPermissions checks
     * the same three.
     */
    private static String[] permissions = new String[]{Manifest.permission.CAMERA,
                                                       Manifest.permission.READ_EXTERNAL_STORAGE,
                                                       Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    private int permissionRequestCode = 0;
    ImageButton cameraButton;
    /**
     * The temporary JPEG the camera app writes into. onActivityResult reads it back for
     * compression.
     */
    File photoFile;
    String formattedPromoPrice, photoUrl, brandId;
    /**
     * Compressed photo bytes. They stay null until a camera result arrives and are passed as they
     * are to UploadImageTask.
     */
    byte[] imageBytes;
    Date uploadDate;
    /**
     * The separators the user types in the current format. The watchers and saveProduct rely on
     * them matching the locale of numberFormat.
     */
    String decimalSeparator, groupingSeparator;
    /**
     * photoTaken decides whether InsertPriceTask sends photoUrl. priceValid holds the outcome of
     * the regular-price parse in saveProduct.
     */
    Boolean photoTaken = false, priceValid;
    int uniqueId;
    /**
     * Sections of the shared layout that configureLayoutForCountry shows or hides for each country
     * group.
     */
    RelativeLayout promotionBulk, promoPriceBulk, naBulkMca, regularPriceBulk, naBulk;
    String regularPriceInput, promoPriceInput;
    RadioGroup radiosGroup;
    /**
     * mcaOffSelected makes saveProduct demand a typed regular price. promoRequired must be true
     * for saveProduct to reach the confirmation dialog.
     */
    Boolean mcaOffSelected = false, promoRequired = false;
    /**
     * Passes each promotion id from the loop in InsertPriceTask to the InsertPromotionsTask
     * started on that pass.
     */
    String promoName;
    public static TextView notificationCounterBadge;
    /**
     * A spinner shown during the save chain. The upload and insert tasks dismiss it when they end
     * the chain early, and markActivityCompleted dismisses it at the normal end.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(PriceRegistrationEditProduct.this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the user can't dismiss the spinner while network calls are still
        // running.
        progressDialog.setCancelable(false);

        LocaleUtil.applySavedLanguage(this);

        // Every country shares this layout. configureLayoutForCountry hides the parts a given
        // country doesn't use.
        setContentView(R.layout.price_registration_register_brazil);

        ActionBar toolBar = getSupportActionBar();
        toolBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        toolBar.setCustomView(R.layout.generic_bar);
        toolBar.setDisplayShowCustomEnabled(true);
        // The up arrow produces android.R.id.home, which onOptionsItemSelected handles.
        toolBar.setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.generic_bar_title);
        titleView.setText(getResources().getString(R.string.edit_product));

        //NOTIFICATION
       ImageView notificationIcon = (ImageView) findViewById(R.id.generic_notification_image_view);
       notificationIcon.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
              Intent intent = new Intent(PriceRegistrationEditProduct.this, NotificationActivity.class);
              startActivity(intent);
           }
       });

       SharedPreferences settings = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
       int notificationCounter = settings.getInt("notificationCounter", 0);

       notificationCounterBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
       // A count of 0 hides the badge, and so does a count that was never stored, because 0 is the
       // default.
       if (notificationCounter == 0) {
           notificationCounterBadge.setVisibility(View.GONE);
       } else {
           notificationCounterBadge.setText(Integer.toString(notificationCounter));
           notificationCounterBadge.setVisibility(View.VISIBLE);
       }

        // priceValue and priceValueP must hold decimal text such as "1234.5". parseDouble throws
        // on null or non-numeric text, which ends onCreate.
        brandId = getIntent().getStringExtra("brandID");
        sku = getIntent().getStringExtra("sku");
        product = getIntent().getStringExtra("product");
        priceValue = getIntent().getStringExtra("price");
        priceValueP = getIntent().getStringExtra("priceP");
        pricePR = getIntent().getStringExtra("pricePR");
        referencePrice = getIntent().getStringExtra("priceReference");
        posCode = getIntent().getStringExtra("posCode");

        addProductButton = (Button) findViewById(R.id.btnAddPrd_br);
        referencePriceView = (TextView) findViewById(R.id.reference_price);
        promotionPriceView = (TextView) findViewById(R.id.promotion_price);
        // Copied from a static field of PriceRegistrationActivity when the screen is created, so
        // later changes there don't reach this screen.
        activityId = PriceRegistrationActivity.appointmentId;
        referencePriceView.setText(referencePrice);
        promotionPriceView.setText(pricePR);
        naCheckbox = (CheckBox) findViewById(R.id.na_pr);
        regularPriceEdit = (EditText) findViewById(R.id.regular_price_br);
        promoPriceEdit = (EditText) findViewById(R.id.promo_price_br);
        commentEdit = (EditText) findViewById(R.id.comments_pr_br);
        promoIncludeButton = (Button) findViewById(R.id.btnPromoInclude);
        saveButton = (Button) findViewById(R.id.btnSavePrice);

        SharedPreferences settingsPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);
        // A missing id gives 0, which takes the default case of both country switches: US format
        // and the promotion sections shown.
        countryId = settingsPreferences.getInt("userCountryId", 0);

        priceValue = priceValue.trim();
        regularPriceValue = Double.parseDouble(priceValue) / 1d;

        promoPriceValue = Double.parseDouble(priceValueP) / 1d;

        cameraButton = (ImageButton) findViewById(R.id.camera_pr);

        promoPriceLabel = (TextView) findViewById(R.id.promo_price_label);
        regularPriceLabel = (TextView) findViewById(R.id.regular_price_label);
        promotionBulk = (RelativeLayout) findViewById(R.id.promotion_bulk);
        promoPriceBulk = (RelativeLayout) findViewById(R.id.promo_price_bulk);
        naBulkMca = (RelativeLayout) findViewById(R.id.na_bulk_mca);
        regularPriceBulk = (RelativeLayout) findViewById(R.id.regular_price_bulk);
        naBulk = (RelativeLayout) findViewById(R.id.na_bulk);
        radiosGroup = (RadioGroup) findViewById(R.id.radiosGroup);
        referencePriceLabel = (TextView) findViewById(R.id.reference_price_label);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCameraFlow();
            }
        });

        // Must run before the formatting below and before the watchers are added, because it sets
        // numberFormat and both separators that they use.
        configureLayoutForCountry();

        // For example, 1234.5 formats as "1,234.5" with the US instance and as "1.234,5" with the
        // German one, and 0 formats as "0" with both.
        String regularPrice =  numberFormat.format(regularPriceValue);

        formattedPromoPrice = numberFormat.format(promoPriceValue);

        regularPriceEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        promoPriceEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));

        boolean saved = getIntent().getBooleanExtra("saved", false);

        // For ids 13 and 28, a zero price leaves the field empty unless the intent's saved flag is
        // true, so an entry that was never saved starts blank instead of showing "0".
        switch (countryId) {
            case 13:
            case 28:
                if (regularPrice.equals("0")) {
                    if (!saved) {
                        regularPriceEdit.setText("");
                    } else {
                        regularPriceEdit.setText(regularPrice);
                    }
                } else {
                    regularPriceEdit.setText(regularPrice);
                }
                break;
            default:
                regularPriceEdit.setText(regularPrice);
        }

        // Both fields get their text before the watchers are attached, so these starting values
        // are not reformatted.
        promoPriceEdit.setText(formattedPromoPrice);

        // onTextChanged repairs the separator just typed, and afterTextChanged regroups the
        // integer part. The setText calls in onTextChanged fire the watcher again on the new text.
        regularPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                if (value.length() > 0) {
                    // In the US format, "12," becomes "12." and the cursor moves to the end.
                    if (value.substring(value.length() - 1).equals(groupingSeparator)) { //Prevents grouping separator ending
                        value = value.substring(0, value.length() - 1) + decimalSeparator;
                        regularPriceEdit.setText(value);
                        regularPriceEdit.setSelection(regularPriceEdit.getText().length());
                    }

                    // Tests the updated value, so in the US format "1.5," first becomes "1.5." and
                    // is then cut back to "1.5".
                    if (value.substring(value.length() - 1).equals(decimalSeparator) && //Prevents duplicate decimal separator
                            value.indexOf(decimalSeparator) != value.lastIndexOf(decimalSeparator)) {
                        regularPriceEdit.setText(value.substring(0, value.length() - 1));
                        regularPriceEdit.setSelection(regularPriceEdit.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while it rewrites the text so that its own setText
                // can't re-enter this method. It reattaches at the end even when parsing fails.
                regularPriceEdit.removeTextChangedListener(this);

                // US format: "1234" becomes "1,234", and in "1,234.5" the ".5" is split off,
                // "1,234" is parsed as 1234 and the result is "1,234.5".
                if (countryId != 13 && countryId != 28) {
                    try {
                        String value = s.toString();
                        boolean noTrailingSeparator = true;
                        String decimals = "";
                        if (value.length() > 0) {
                            //Checks if the value contains a decimal separator etc... and format the value
                            if (value.substring(value.length() - 1).equals(decimalSeparator) ||
                                    value.substring(value.length() - 1).equals(groupingSeparator)) {
                                // The trailing separator stays in value, so parseLong below fails
                                // and the field keeps the text as typed, for example "1,234.".
                                noTrailingSeparator = false;
                            } else {
                                if (value.contains(decimalSeparator)) {
                                    decimals = value.substring(value.indexOf(decimalSeparator));
                                    value = value.substring(0, value.indexOf(decimalSeparator));
                                }
                            }
                        }
                        // Old grouping is dropped before regrouping, so typing a 5 after "1,234"
                        // gives "1,2345", which becomes 12345 and then "12,345".
                        if (value.contains(",")) {
                            value = value.replaceAll(",", ""); // Remove olds comma chars
                        }
                        // Empty text, leftover non-digits or more than 19 digits throw
                        // NumberFormatException. The catch leaves the field unchanged.
                        Long longval = Long.parseLong(value);
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);

                        // The pattern groups by threes and has no fraction part, so only the
                        // integer is formatted. The split-off decimals are added back unchanged,
                        // so "1,234.567" keeps all three digits.
                        formatter.applyPattern("#,###,###,###");
                        String formattedString = formatter.format(longval);
                        if (noTrailingSeparator && !decimals.equals("")) {
                            formattedString += decimals;
                        }

                        //setting text after format to EditText
                        regularPriceEdit.setText(formattedString);
                        regularPriceEdit.setSelection(regularPriceEdit.getText().length());
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                } else { //European format
                    try {
                        // European format: "1234" becomes "1.234", and "1.234,5" keeps ",5" while
                        // "1.234" is regrouped to "1.234".
                        String value = s.toString();
                        boolean noTrailingSeparator = true;
                        String decimals = "";
                        if (value.length() > 0) {
                            //Checks if the value contains a decimal separator etc... and format the value
                            if (value.substring(value.length() - 1).equals(decimalSeparator) ||
                                    value.substring(value.length() - 1).equals(groupingSeparator)) {
                                noTrailingSeparator = false;
                            } else {
                                if (value.contains(decimalSeparator)) {
                                    decimals = value.substring(value.indexOf(decimalSeparator));
                                    value = value.substring(0, value.indexOf(decimalSeparator));
                                }
                            }
                        }
                        if (value.contains(".")) {
                            value = value.replaceAll("\\.", ""); // Remove old grouping dots
                        }
                        Long longval = Long.parseLong(value);
                        // A German-locale instance groups with dots. It only receives the long
                        // integer part, so no fraction is ever rounded here.
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.GERMANY);

                        String formattedString = formatter.format(longval);
                        // With a trailing dot, "1234." loses its dots, parses as 1234 and becomes
                        // "1.234" plus a comma, so a typed dot ends up as the decimal comma. With
                        // a trailing comma, parseLong fails and the text is left as typed.
                        if (!noTrailingSeparator) {
                            formattedString += decimalSeparator;
                        } else if (!decimals.equals("")) {
                            formattedString += decimals;
                        }

                        //setting text after format to EditText
                        regularPriceEdit.setText(formattedString);
                        regularPriceEdit.setSelection(regularPriceEdit.getText().length());

                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }

                regularPriceEdit.addTextChangedListener(this);
            }
        });

        // This watcher repeats the regular-price watcher line for line and differs only in the
        // field it reads and rewrites.
        promoPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                if (value.length() > 0) {
                    // The same separator repair as for the regular price, applied to the
                    // promotional field.
                    if (value.substring(value.length() - 1).equals(groupingSeparator)) { //Prevents grouping separator ending
                        value = value.substring(0, value.length() - 1) + decimalSeparator;
                        promoPriceEdit.setText(value);
                        promoPriceEdit.setSelection(promoPriceEdit.getText().length());
                    }

                    if (value.substring(value.length() - 1).equals(decimalSeparator) && //Prevents duplicate decimal separator
                            value.indexOf(decimalSeparator) != value.lastIndexOf(decimalSeparator)) {
                        promoPriceEdit.setText(value.substring(0, value.length() - 1));
                        promoPriceEdit.setSelection(promoPriceEdit.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                promoPriceEdit.removeTextChangedListener(this);
                // This uses the same country test as the first switch in
                // configureLayoutForCountry, so the grouping matches the separators it set.
                if (countryId != 13 && countryId != 28) {
                    try {
                        String value = s.toString();
                        boolean noTrailingSeparator = true;
                        String decimals = "";
                        if (value.length() > 0) {
                            //Checks if the value contains a decimal separator etc... and format the value
                            if (value.substring(value.length() - 1).equals(decimalSeparator) ||
                                    value.substring(value.length() - 1).equals(groupingSeparator)) {
                                noTrailingSeparator = false;
                            } else {
                                if (value.contains(decimalSeparator)) {
                                    decimals = value.substring(value.indexOf(decimalSeparator));
                                    value = value.substring(0, value.indexOf(decimalSeparator));
                                }
                            }
                        }
                        if (value.contains(",")) {
                            value = value.replaceAll(",", ""); // Remove olds comma chars
                        }
                        Long longval = Long.parseLong(value);
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        formatter.applyPattern("#,###,###,###");

                        String formattedString = formatter.format(longval);

                        // In the US branch, decimals are added back only when there is no trailing
                        // separator. A trailing separator has already made parseLong fail above.
                        if (noTrailingSeparator && !decimals.equals("")) {
                            formattedString += decimals;
                        }

                        //setting text after format to EditText
                        promoPriceEdit.setText(formattedString);
                        promoPriceEdit.setSelection(promoPriceEdit.getText().length());
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                } else { //European format
                    try {
                        String value = s.toString();
                        boolean noTrailingSeparator = true;
                        String decimals = "";
                        if (value.length() > 0) {
                            //Checks if the value contains a decimal separator etc... and format the value
                            if (value.substring(value.length() - 1).equals(decimalSeparator) ||
                                    value.substring(value.length() - 1).equals(groupingSeparator)) {
                                noTrailingSeparator = false;
                            } else {
                                if (value.contains(decimalSeparator)) {
                                    decimals = value.substring(value.indexOf(decimalSeparator));
                                    value = value.substring(0, value.indexOf(decimalSeparator));
                                }
                            }
                        }
                        if (value.contains(".")) {
                            value = value.replaceAll("\\.", ""); // Remove old grouping dots
                        }
                        Long longval = Long.parseLong(value);
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.GERMANY);

                        String formattedString = formatter.format(longval);

                        // As in the regular watcher, a trailing dot becomes a decimal comma, for
                        // example "45." becomes "45,".
                        if (!noTrailingSeparator) {
                            formattedString += decimalSeparator;
                        } else if (!decimals.equals("")) {
                            formattedString += decimals;
                        }

                        //setting text after format to EditText
                        promoPriceEdit.setText(formattedString);
                        promoPriceEdit.setSelection(promoPriceEdit.getText().length());
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }

                promoPriceEdit.addTextChangedListener(this);
            }
        });

        /* CHECKBOXES LISTENER */
        naCheckbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checking N/A disables the field and sets it to "0", so saveProduct treats it as
                // an applied promotion priced 0. Unchecking restores the promo price from the
                // intent, not the last value typed.
                if (((CompoundButton) v).isChecked())
                {
                    promoPriceEdit.setEnabled(false);
                    promoPriceEdit.setText("0");
                }
                else
                {
                    promoPriceEdit.setEnabled(true);
                    promoPriceEdit.setText(formattedPromoPrice);
                }
            }
        });

        promoIncludeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPromotionsDialog();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProduct();
            }
        });

        // Sets hasSku and the product button before any save can read them.
        refreshProductState();
        addProductButton.getBackground().setTint(Color.GRAY);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // Go back
                // finish() only schedules the close, so the static sku and product are still
                // cleared afterwards. A later reader then sees null until new values are set.
                finish();
                sku = null;
                product = null;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sku and product are static, so they are read again on every resume rather than only at
        // creation.
        refreshProductState();
    }

    /**
     * The first switch fixes the number format and separators. The second picks the layout. Ids 13
     * and 28 fall to the default case of the second switch, so they get the promotion sections,
     * but the first switch hides the promo field and the N/A box.
     */
    private void configureLayoutForCountry() {
        switch (countryId) {
            case 13: //European number format
            case 28:
                numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.GERMANY);
                decimalSeparator = ",";
                groupingSeparator = ".";
                regularPriceLabel.setText(getResources().getString(R.string.regularPricePt));
                promoPriceEdit.setVisibility(View.GONE);
                promoPriceLabel.setVisibility(View.GONE);
                promoInRange = false;
                naCheckbox.setVisibility(View.GONE);
                break;
            default:
                numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                decimalSeparator = ".";
                groupingSeparator = ",";
                break;
        }

        switch (countryId) {

            // These 24 ids use the radio layout. The regular and promo sections start hidden, and
            // only the off radio shows the regular section again.
            case 1:
            case 16:
            case 14:
            case 29:
            case 11:
            case 26:
            case 10:
            case 25:
            case 9:
            case 24:
            case 2:
            case 17:
            case 3:
            case 18:
            case 4:
            case 19:
            case 5:
            case 20:
            case 6:
            case 21:
            case 7:
            case 22:
            case 8:
            case 23:
                promoPriceBulk.setVisibility(View.GONE);
                promotionBulk.setVisibility(View.GONE);
                naBulkMca.setVisibility(View.VISIBLE);
                regularPriceBulk.setVisibility(View.GONE);
                naBulk.setVisibility(View.GONE);

                if (pricePR.equals("0")) { //Without a promotion price the label shows the reference price
                    referencePriceLabel.setText(getResources().getString(R.string.referencePrice));
                } else {
                    // Replacing referencePrice means refreshProductState shows the promotion price
                    // and the range check in saveProduct compares against it.
                    referencePrice = pricePR;
                    referencePriceLabel.setText(getResources().getString(R.string.promotionPrice));
                }

                // promoApplied is preset so that these countries never hit the mandatory-promotion
                // message. regularPriceNumber starts at defaultPrice, so a price exists even when none
                // is typed.
                promoApplied = true;
                regularPriceNumber = Double.parseDouble(defaultPrice);

                //Radios interaction
                radiosGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // find which radio button is selected
                        switch (checkedId) {
                            // On: the field is hidden and set to defaultPrice. With "0" its length
                            // is 1, so InsertPriceTask sends defaultPrice as the price.
                            case R.id.onMca:
                                regularPriceBulk.setVisibility(View.GONE);
                                regularPriceEdit.setText(defaultPrice);
                                mcaOffSelected = false;
                                promoRequired = true;
                                break;
                            // Off: the field is shown empty, and mcaOffSelected makes saveProduct
                            // reject a regular price of fewer than two characters.
                            case R.id.offMca:
                                regularPriceBulk.setVisibility(View.VISIBLE);
                                mcaOffSelected = true;
                                regularPriceEdit.setText("");
                                promoRequired = true;
                                break;
                            // Any other id, including -1 from a cleared group, turns promoRequired
                            // off, which leads saveProduct to the mandatory-radios message.
                            default:
                                promoRequired = false;
                        }
                    }
                });
                break;
            default:
                promoPriceBulk.setVisibility(View.VISIBLE);
                promotionBulk.setVisibility(View.VISIBLE);
                naBulkMca.setVisibility(View.GONE);
                naBulk.setVisibility(View.VISIBLE);
                // Every id outside the radio group, including 13, 28 and the default 0, needs no
                // radio choice before saving.
                promoRequired = true;
        }
    }

    private void startCameraFlow() {
        if (hasCameraPermissions()) {
            openCamera();
        } else {
            requestCameraPermissions();
        }
    }

    private boolean hasCameraPermissions() {
        // Below API 23, permissions are granted at install time, so no runtime check applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 23 version
            return true;
        } else {
            // All three permissions must be granted. If any one is missing, startCameraFlow
            // requests all three again.
            return ActivityCompat.checkSelfPermission(PriceRegistrationEditProduct.this,
                                                      Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                   ActivityCompat.checkSelfPermission(PriceRegistrationEditProduct.this,
                                                      Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                   ActivityCompat.checkSelfPermission(PriceRegistrationEditProduct.this,
                                                      Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void openCamera() {
        try {

            // The pictures directory must exist before createTempFile writes into it.
            createPhotoDirectory();

            Intent intentImageCaptured = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The yyyyMMdd_HHmmss prefix is followed by pos_man. createTempFile adds a random
            // part, so two photos taken in the same second get different names.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            photoFile = File.createTempFile(timeStamp + "pos_man", ".jpg",
                                            getExternalFilesDir(Environment.DIRECTORY_PICTURES));

            if (photoFile != null) {
                // The camera app receives a content URI from FileProvider. The authority string
                // must match a provider declared for the app.
                Uri photoFileUri = FileProvider.getUriForFile(this, "com.hp.HPPOSManager.Fileprovider", photoFile);

                intentImageCaptured.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);

                // onActivityResult doesn't compare this request code.
                startActivityForResult(intentImageCaptured, 1);
            }

        } catch (Exception ex) {
            // Any failure here shows a dialog. Retry restarts from the permission check, not from
            // the capture itself.
            System.out.println(ex.toString());
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.error);
            dialog.setMessage(R.string.msgCantStartCamera);
            dialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startCameraFlow();
                }
            });
            dialog.setCancelable(false);
            dialog.create().show();
        }
    }

    private void createPhotoDirectory() {
        // An empty child name gives the pictures directory itself, and mkdirs also creates any
        // missing parent directories.
        File timestampDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");

        if (!timestampDirectory.exists()) {
            timestampDirectory.mkdirs();
        }
    }

    private void requestCameraPermissions() {
        // Request code 0 is sent with the same three permissions that hasCameraPermissions checks.
        ActivityCompat.requestPermissions(PriceRegistrationEditProduct.this, permissions, permissionRequestCode);
    }

    /**
     * Parses both fields, then runs the checks in order so that the first failing check picks the
     * message. Only the Yes button of the final dialog starts the upload chain.
     */
    private void saveProduct() {

        // A comment of zero or one character is sent as an empty string.
        comment = (commentEdit.length() <= 1) ? "" : commentEdit.getText().toString();

        String regularPriceText;
        // A regular price of at most one character is accepted only for ids 13 and 28, for example
        // "5" gives 5.0. For other ids priceValid is false even for "5".
        if (regularPriceEdit.length() <= 1) {
            if ((countryId != 13 && countryId != 28) || regularPriceEdit.getText().toString().trim().length() == 0) {
                priceValid = false;
            } else {
                regularPriceText = regularPriceEdit.getText().toString();
                regularPriceText = regularPriceText.replace(",", ".");
                try {
                    regularPriceNumber = Double.parseDouble(regularPriceText);
                    priceValid = true;
                } catch (NumberFormatException e) {
                    priceValid = false;
                }
            }
        } else {
            // European format: "1.234,50" becomes "1234,50", then "1234.50", which parses as
            // 1234.5. US format: "1,234.50" becomes "1234.50".
            regularPriceInput = regularPriceEdit.getText().toString();
            if (countryId == 13 || countryId == 28) {
                if (regularPriceEdit.getText().toString().contains(".")) {
                    regularPriceInput = regularPriceInput.replaceAll("\\.", ""); // Remove old grouping dots
                    regularPriceText = regularPriceInput;
                } else {
                    regularPriceText = regularPriceEdit.getText().toString();
                }
                regularPriceText = regularPriceText.replace(",", ".");
            } else {
                regularPriceText = regularPriceEdit.getText().toString();
                regularPriceText = regularPriceText.replace(",", "");
            }
            regularPriceNumber = Double.parseDouble(regularPriceText);
            priceValid = true;
        }

        // An enabled promo field with at most one character counts as no promotion. A disabled
        // field, with N/A ticked and text "0", is parsed as 0 and counts as applied.
        if (promoPriceEdit.isEnabled() && promoPriceEdit.length() <= 1) {
            promoApplied = false;
            promoPriceNumber = 0d;
        } else {
            promoApplied = true;
            String promoPriceText;
            promoPriceInput = promoPriceEdit.getText().toString();
            if (countryId == 13 || countryId == 28) {
                if (promoPriceEdit.getText().toString().contains(".")) {
                    promoPriceInput = promoPriceInput.replaceAll("\\.", ""); // Remove old grouping dots
                    promoPriceText = promoPriceInput;
                } else {
                    promoPriceText = promoPriceEdit.getText().toString();
                }
                promoPriceText = promoPriceText.replace(",", ".");
            } else {
                promoPriceText = promoPriceEdit.getText().toString();
                promoPriceText = promoPriceText.replace(",", "");
            }
            promoPriceNumber = Double.parseDouble(promoPriceText);

            // A local copy with a decimal comma is normalized, for example "1.234,50" to
            // "1234.50", so the referencePrice field keeps its original value. The server's
            // "2600.00" is read as it is.
            String referencePriceNumber = referencePrice;
            if ((countryId == 13 || countryId == 28) && referencePriceNumber.contains(",")){
                referencePriceNumber = referencePriceNumber.replaceAll("\\.", "");
                referencePriceNumber = referencePriceNumber.replace(",", ".");
            }

            // Removing commas handles US-grouped text, for example "2,600.00" becomes 2600.0.
            referencePriceValue = Double.parseDouble(referencePriceNumber.replace(",", ""));
            // The range is strict on both ends. With a reference of 2600, a promo of 1500 passes,
            // while 1300 and 2600 fail. When no promotion is entered, this flag keeps its previous
            // value.
            promoInRange = (promoPriceNumber > (referencePriceValue/2) && promoPriceNumber < referencePriceValue) ? true : false;
        }


        // Radio-group ids skip the priceValid requirement, because their price can come from
        // defaultPrice.
        if (priceValid || countryId == 1 || countryId == 16 || countryId == 14 || countryId == 29 || countryId == 11 ||
            countryId == 26 || countryId == 10 || countryId == 25 || countryId == 9 || countryId == 24 ||
            countryId == 2 || countryId == 17 || countryId == 3 || countryId == 18 || countryId == 4 ||
            countryId == 19 || countryId == 5 || countryId == 20 || countryId == 6 || countryId == 21 ||
            countryId == 7 || countryId == 22 || countryId == 8 || countryId == 23) {

            if (!hasSku) { //If not product selected cannot save

                AlertDialog.Builder builder = new AlertDialog.Builder(PriceRegistrationEditProduct.this);
                builder.setMessage(getResources().getString(R.string.mandatory_product))
                        .setNegativeButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            } else if (!promoApplied && (countryId != 13 && countryId != 28 && countryId != 1 && countryId != 16 && countryId != 14 &&
                       countryId != 29 && countryId != 11 && countryId != 26 && countryId != 10 && countryId != 25 && countryId != 9 &&
                       countryId != 24 && countryId != 2 && countryId != 17 && countryId != 3  && countryId != 18 && countryId != 4 &&
                       countryId != 19 && countryId != 5 && countryId != 20 && countryId != 6 && countryId != 21 && countryId != 7 &&
                       countryId != 22 && countryId != 8 && countryId != 23)) {
                // Reached when the promo field was left short for an id outside 13, 28 and the
                // radio group.
                AlertDialog.Builder builder = new AlertDialog.Builder(PriceRegistrationEditProduct.this);
                builder.setMessage(getResources().getString(R.string.mandatory_promo))
                        .setNegativeButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            } else if (mcaOffSelected && regularPriceEdit.length() <= 1) {
                // The off radio is chosen but the regular price still has at most one character.
                AlertDialog.Builder builder = new AlertDialog.Builder(PriceRegistrationEditProduct.this);
                builder.setMessage(getResources().getString(R.string.mandatory_regular))
                        .setNegativeButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            } else if (!promoInRange && !defaultPrice.matches("0")) {
                // This check only applies while defaultPrice differs from "0". With the starting
                // "0", an out-of-range promotion still passes.
                AlertDialog.Builder builder = new AlertDialog.Builder(PriceRegistrationEditProduct.this);
                builder.setMessage(getResources().getString(R.string.error))
                        .setNegativeButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }  else if (promoRequired) {

                // Only the positive button acts, even though "No" shares this listener. The save
                // chain runs in this order: image upload, then price insert, then promotions, local
                // completion and the status update. Each promotion task reads promoName in onPreExecute,
                // which AsyncTask.execute runs on this thread before returning, so each task takes
                // the name from its own loop pass. Each selected promotion holds this thread for
                // 300 ms before its task starts.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            progressDialog.show();
                            new UploadImageTask().execute(); //Save first image
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(PriceRegistrationEditProduct.this);
                builder.setMessage(getResources().getString(R.string.inventory_register_save_dialog)).
                        setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

                // This helper is created when the dialog opens. markActivityCompleted creates and
                // opens its own.
                productDb = new DatabaseHelper(getBaseContext());
            } else {
                // promoRequired is false here only for a radio-group id with no recognized radio
                // checked.
                AlertDialog.Builder builder = new AlertDialog.Builder(PriceRegistrationEditProduct.this);
                builder.setMessage(getResources().getString(R.string.mandatory_radios))
                        .setNegativeButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        } else {
            // priceValid is false for an id outside the radio group, for example a one-character
            // US price or an empty European field.
            AlertDialog.Builder builder = new AlertDialog.Builder(PriceRegistrationEditProduct.this);
            builder.setMessage(getResources().getString(R.string.mandatory_regular))
                    .setNegativeButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

    }


    /**
     * The first task of the chain. It runs on every confirmed save, with imageBytes null when no
     * photo was taken, and a non-empty response is required before the price is inserted.
     */
    private class UploadImageTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NetworkChecker online = new NetworkChecker(getBaseContext());
            // Being offline only sets success to false. The call still runs in doInBackground, and
            // onPostExecute then just dismisses the spinner.
            success = online.isOnline();

            SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm:ss");
            // Kept in a field, and its time of day is sent as the hour property of the upload.
            uploadDate = new Date();
            String hour = sdfHour.format(uploadDate.getTime());

            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPLOAD_IMAGE_AWS.toString(),
                                            SoapActionName.WEB_SERVICE_UPLOAD_IMAGE_AWS.toString());
            request.addProperty("imageBytes", imageBytes);
            request.addProperty("midlepath", "/Images");
            request.addProperty("activity", "PriceShopping");
            request.addProperty("hour", hour);
            request.addProperty("unique_id", uniqueId);
        }

        @Override
        protected Void doInBackground(Void... arg0) {


            try {
                // Any exception marks the attempt as failed, so onPostExecute ignores whatever
                // response is present.
                request.callBinary();
            } catch (Exception e) {
                success = false;
                System.out.println(e.toString());
                System.out.println(e.getMessage());
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapPrimitive response = request.getBinaryResponse();

            if (success) { //Process only if it was a successful attempt
                if (response != null) {
                    if (!response.toString().isEmpty()) {
                        photoUrl = response.toString();

                        //Insert the price record after uploading the photo
                        new InsertPriceTask().execute();

                    } else {
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(PriceRegistrationEditProduct.this);
                        builder.setTitle("");
                        builder.setMessage(R.string.error);
                        // Retry calls saveProduct again, so the checks and the confirmation dialog
                        // run again before a new upload.
                        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                saveProduct();
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                } else {
                    // A null response ends the chain, with only the spinner closed.
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
            }
        }
    }

    private class InsertPriceTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean success;

        @Override
        protected void onPreExecute() {
            // Stamped in onPreExecute, so the date sent is the moment this insert starts, not when
            // Yes was tapped.
            saveDate = new Date();
            super.onPreExecute();
            NetworkChecker online = new NetworkChecker(getBaseContext());
            success = online.isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICES_INSERT_PR.toString(),
                                            SoapActionName.WEB_SERVICES_INSERT_PR.toString());

            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Ids outside the radio group always send regularPriceNumber. Radio-group ids send it
            // only when more than one character was typed, and otherwise send defaultPrice.
            // String.valueOf on a Double gives text such as "1234.5".
            request.addProperty("price", (countryId != 1 && countryId != 16 && countryId != 14 && countryId != 29 && countryId != 11 &&
                                          countryId != 26 && countryId != 10 && countryId != 25 && countryId != 9 && countryId != 24 &&
                                          countryId != 2 && countryId != 17 && countryId != 3 && countryId != 18 && countryId != 4 &&
                                          countryId != 19 && countryId != 5 && countryId != 20 && countryId != 6 && countryId != 21 &&
                                          countryId != 7 && countryId != 22 && countryId != 8 && countryId != 23 || regularPriceEdit.length() > 1) ?
                                         String.valueOf(regularPriceNumber) : String.valueOf(defaultPrice));
            // The promotional price is sent only for ids outside 13, 28 and the radio group. All
            // others send "0".
            request.addProperty("price_type", (countryId != 13 && countryId != 28 && countryId != 1 && countryId != 16 && countryId != 14 && countryId != 29 &&
                                               countryId != 11 && countryId != 26 && countryId != 10 && countryId != 25 && countryId != 9 && countryId != 24 &&
                                               countryId != 2 && countryId != 17 && countryId != 3 && countryId != 18 && countryId != 4 && countryId != 19 &&
                                               countryId != 5 && countryId != 20 && countryId != 6 && countryId != 21 && countryId != 7 && countryId != 22 &&
                                               countryId != 8 && countryId != 23) ?
                                              String.valueOf(promoPriceNumber) : "0");
            // Replacing the space with T gives the ISO form yyyy-MM-ddTHH:mm:ss.
            request.addProperty("date", dt.format(saveDate).replace(" ", "T"));
            request.addProperty("sku", sku);
            // The POS code is sent empty here. posCode is only written to the local completion
            // row.
            request.addProperty("pos_code", "");
            request.addProperty("idAppoinmentActivity", activityId);
            request.addProperty("comment", comment);
            // photoUrl is sent only after a camera result. Otherwise the property is null.
            request.addProperty("photo", (photoTaken ? photoUrl : null));

        }

        @Override
        protected Void doInBackground(Void... arg0) {


            try {
                // A failed call is only printed. onPostExecute decides from the response alone.
                request.callPrimitive();

            } catch (Exception e) {

                System.out.println(e.toString());
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapPrimitive response = request.getPrimitiveResponse();

            // A non-empty response sends the selected promotions, marks the activity completed
            // locally, which also closes this screen, and starts the remote status update.
            // Otherwise the progress dialog is dismissed.
            if (response != null) {
                if (!response.toString().isEmpty()) {
                    System.out.println("Next");
                    for (Map.Entry<String, String> entry : selectedCheckboxes.entrySet()) { //Then add related promotions if any is checked
                        promoName = entry.getKey();
                        try {
                            // Each pass blocks the UI thread, so three selected promotions hold it
                            // for 900 ms before markActivityCompleted runs.
                            Thread.sleep(300); //300 millisecond delay
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                        new InsertPromotionsTask().execute(); //Then insert promotions
                    }
                    // Runs right after the promotion tasks are started, not after they finish, and
                    // it calls finish(). Started tasks still deliver onPostExecute on the main
                    // thread after the activity has finished.
                    markActivityCompleted();
                    new UpdateActivityStatusTask().execute();
                } else {
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
            }

        }

    }

    /**
     * The last task. It reports the activity as Completed remotely and only reads the response.
     */
    private class UpdateActivityStatusTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request.callPrimitive();


            } catch (Exception e) {
                System.out.println(e.toString());

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString(),
                                            SoapActionName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString());
            // id_appointment is always the fixed "2", not the appId extra that the local
            // completion row uses.
            request.addProperty("id_appointment", "2");
            request.addProperty("id_activity", activityId);
            request.addProperty("status", "Completed");
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            SoapPrimitive response = request.getPrimitiveResponse();
            if (response != null) {
                Integer.parseInt(response.toString());
            }

        }
    }

    private class InsertPromotionsTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean success;

        @Override
        protected void onPreExecute() {
            // Overwrites saveDate, which InsertPriceTask has already sent.
            saveDate = new Date();
            super.onPreExecute();
            NetworkChecker online = new NetworkChecker(getBaseContext());
            success = online.isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICES_INSERT_PR_PROMOTIONS.toString(),
                                            SoapActionName.WEB_SERVICES_INSERT_PR_PROMOTIONS.toString());

            // Only the promotion id key is sent. The sku stored as the map value is not part of
            // this request.
            request.addProperty("name", promoName);
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                request.callPrimitive();

            } catch (Exception e) {
                System.out.println(e.toString());
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            SoapPrimitive response = request.getPrimitiveResponse();

            if (response != null) {
                if (!response.toString().isEmpty()) {
                    System.out.println("Next");
                }
            }
        }
    }

    /**
     * A null or empty sku means no product is chosen: the button shows the add-product text and
     * the reference shows "0". Otherwise the button shows the product name, or the sku when the
     * name is empty.
     */
    private void refreshProductState(){
        if (sku != null && !sku.isEmpty()){
            hasSku = true;
            addProductButton.setText(product.isEmpty() ? sku : product);
            referencePriceView.setText(referencePrice);
        } else {
            hasSku = false;
            addProductButton.setText(getResources().getString(R.string.addProduct));
            referencePriceView.setText("0");
        }
    }


    private void showPromotionsDialog() {
        // A new checkbox view is inflated each time the dialog opens, so the ticks must be
        // restored from selectedCheckboxes.
        View promotionTypesView = View.inflate(this, R.layout.price_registration_register_checkboxes, null);
        CheckBox backPackCheckbox = (CheckBox) promotionTypesView.findViewById(R.id.checkbox_backpack);
        CheckBox mouseCheckbox = (CheckBox) promotionTypesView.findViewById(R.id.checkbox_mouse);
        CheckBox headphoneCheckbox = (CheckBox) promotionTypesView.findViewById(R.id.checkbox_headphones);
        CheckBox speakerCheckbox = (CheckBox) promotionTypesView.findViewById(R.id.checkbox_speakers);
        CheckBox otherCheckbox = (CheckBox) promotionTypesView.findViewById(R.id.checkbox_other);

        // Boxes are ticked before their listeners are attached, so restoring them doesn't rewrite
        // the map entries with the current sku. Each checkbox is tied to one fixed id key.
        if (selectedCheckboxes.containsKey("137")) backPackCheckbox.setChecked(true);
        if (selectedCheckboxes.containsKey("136")) mouseCheckbox.setChecked(true);
        if (selectedCheckboxes.containsKey("139")) headphoneCheckbox.setChecked(true);
        if (selectedCheckboxes.containsKey("138")) speakerCheckbox.setChecked(true);
        if (selectedCheckboxes.containsKey("99")) otherCheckbox.setChecked(true);

        //On change of the state of the checkboxes
        backPackCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changes go into the map at once, and the dialog has no button that undoes
                    // them.
                    selectedCheckboxes.put("137", sku);
                } else {
                    selectedCheckboxes.remove("137");
                }
            }
        });

        mouseCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedCheckboxes.put("136", sku);
                } else {
                    selectedCheckboxes.remove("136");
                }
            }
        });

        headphoneCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedCheckboxes.put("139", sku);
                } else {
                    selectedCheckboxes.remove("139");
                }
            }
        });

        speakerCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedCheckboxes.put("138", sku);
                } else {
                    selectedCheckboxes.remove("138");
                }
            }
        });

        otherCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedCheckboxes.put("99", sku);
                } else {
                    selectedCheckboxes.remove("99");
                }
            }
        });


        //And finally check for buttons to go back or continue
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.alertDialogTitle))
                .setView(promotionTypesView)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The button turns gray when at least one promotion is chosen and back to
                        // the blue color resource when none is.
                        if (selectedCheckboxes.size() > 0){
                            promoIncludeButton.getBackground().setTint(Color.GRAY);
                        } else {
                            promoIncludeButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));
                        }

                        dialog.cancel();
                    }
                }).show();
    }

    private void markActivityCompleted() {

        try {
            // The write happens on a fresh helper and connection, and both are closed at the end
            // of the try block.
            DatabaseHelper helper = new DatabaseHelper(this.getBaseContext());
            helper.refreshDatabase();
            SQLiteDatabase localDB = helper.getWritableDatabase();
            helper.openDatabase();
            String date = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
            String hour = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());

            // database must be assigned before isActivityCompleted, which runs its query through
            // this field.
            database = localDB;
            if (isActivityCompleted()) {
                // The existing row gets the new date and hour. The activity id is the fixed 9, and
                // the appointment id is the appId extra, 0 when missing.
                localDB.execSQL("UPDATE T_ACTIVITIES_COMPLETED " +
                                "SET COMPLETED_DATE = ?, COMPLETED_HOUR = ?" +
                                " WHERE ID_ACTIVITY = ? AND  ID_APPOINTMENT = ?",
                                new String[]{date, hour, String.valueOf(9), String.valueOf(getIntent().getIntExtra("appId", 0))});


            } else {
                // Five positional values with no column list, so their order has to match the
                // table's column order.
                localDB.execSQL("INSERT INTO T_ACTIVITIES_COMPLETED " + "VALUES (?, ?, ?, ?, ?)",
                                new String[] {String.valueOf(9), String.valueOf(getIntent().getIntExtra("appId", 0)),
                                              date, hour, posCode});
            }

            // finish() only schedules the close, so the dismissal and the closing still run after
            // it.
            finish();
            progressDialog.dismiss();

            helper.close();
            localDB.close();

        } catch (Exception e) {
            // An exception anywhere above is only printed. If it happens before finish, the screen
            // stays open and the spinner stays shown.
            System.out.println(e.toString());
        }

    }

    private boolean isActivityCompleted() {
        int numberOfCompleted;
        try {
            // COUNT returns a single row, which the loop reads. Any failure returns false, which
            // makes the caller insert a new row.
            Cursor query = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) " +
                                                     "FROM T_ACTIVITIES_COMPLETED " +
                                                     "WHERE ID_APPOINTMENT = ? " +
                                                     "AND ID_ACTIVITY = ?",
                                             new String[]{String.valueOf(getIntent().getIntExtra("appId", 0)), String.valueOf(9)});
            numberOfCompleted = 0;
            while (query.moveToNext()) {
                numberOfCompleted = query.getInt(0);
            }
            query.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return (numberOfCompleted > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent preview) {
        super.onActivityResult(requestCode, resultCode, preview);

        // Any RESULT_OK marks a photo as taken and grays the camera button, whatever the request
        // code.
        if (resultCode == RESULT_OK) {
            photoTaken = true;
            cameraButton.getBackground().setTint(Color.GRAY);

            ImageCompressor compressor = new ImageCompressor(getBaseContext());

            //Compress the photo into bytes for the upload
            imageBytes = compressor.compressToBytes(photoFile.getAbsolutePath());
            System.out.println("");
        }
    }
}
