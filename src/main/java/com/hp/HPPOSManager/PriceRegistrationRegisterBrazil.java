/*
 * Lets the user record a product's shelf price, an optional promotion price, a comment, a photo
 * and promotion categories for one appointment, and sends them to SOAP web services. onCreate
 * reads the country id from shared preferences and wires the views; configurarCampos then picks
 * the decimal separator and which input blocks show; loadProductState (run from onCreate and
 * onResume) starts LoadPromotionPriceTask to fetch the reference and promotion prices. Saving goes
 * validateAndSave, then UploadImageTask, then InsertPriceTask, then one InsertPromotionsTask per
 * chosen category, then completeActivity, then UpdateStatusTask. The static sku, productName,
 * referencePrice and promotionPrice outlive any one instance and are reset whenever the screen is
 * closed.
 */
package com.hp.HPPOSManager;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class PriceRegistrationRegisterBrazil extends AppCompatActivity implements AdapterView.OnItemSelectedListener
{
    /**
     * Static, so it is reachable without an instance; loadProductState rewrites its label from sku
     * and productName each time it runs.
     */
    public static Button addProductButton;

    /**
     * Layout blocks that configurarCampos and the radio-group listener show or hide depending on
     * the country and on the radio chosen.
     */
    RelativeLayout regularPriceBulk, naBulk, promotionBulk, promoPriceBulk, naBulkMca;

    /**
     * Static product state shared across instances; this class reads it and clears it to null when
     * the screen closes.
     */
    public static String productName;
    public static String sku;
    /**
     * Kept as strings and parsed later with Double.parseDouble and Float.parseFloat, so they must
     * hold a number; each close path resets them to "0".
     */
    public static String promotionPrice = "0";
    public static String referencePrice = "0";
    /**
     * Static handle to the toolbar badge; onCreate hides it when the stored notification counter
     * is 0.
     */
    public static TextView notificationBadge;
    EditText promoPriceInput, regularPriceInput;
    Button promoIncludeButton, savePriceButton;
    DatabaseHelper dbHelper;
    Boolean hasProduct;
    DecimalFormat numberFormat;
    TextView promotionPriceView, referencePriceView, promoPriceLabel, regularPriceLabel, referencePriceLabel;
    ImageButton cameraButton;
    String promotionLabelText, referenceLabelText;
    ProgressDialog progressDialog;
    /**
     * Requested together in one call, and hasCameraPermissions needs all three to be granted.
     */
    private static String[] requiredPermissions = {Manifest.permission.CAMERA, //Permissions to be granted during execution
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Passed to requestPermissions so the permission result can be matched to this request.
     */
    private int permissionRequestCode = 0; //Arbitrary request code value
    /**
     * Set by launchCamera before the camera starts and read by onActivityResult to find the
     * captured image.
     */
    File photoFile;
    CheckBox naCheckBox;
    /**
     * True until the N/A checkbox is checked; while true and no promotion is entered,
     * validateAndSave demands a promotion price for countries outside both special groups.
     */
    Boolean promoSkipped = true;
    EditText commentsInput;
    String comment;
    /**
     * Filled from the upload response; InsertPriceTask sends it as the photo only when photoTaken
     * is true.
     */
    String uploadedImageUrl = "";
    /**
     * Set by validateAndSave; fewer than two characters in the regular price field counts as not
     * entered.
     */
    Boolean regularPriceEntered;
    RadioGroup radiosGroup;

    /**
     * Read from shared preferences key userCountryId, with default 0. Ids 13 and 28 use a comma
     * decimal separator; a second, longer list of ids gets the on/off radio layout; every other
     * id, including 0, gets the full promotion layout.
     */
    int countryId;

    /**
     * Parsed numeric prices; promoPriceValue is 0.0 when no promotion was entered.
     */
    Double promoPriceValue, referencePriceValue, regularPriceValue;

    Date uploadDate;
    /**
     * Compressed JPEG bytes set in onActivityResult; UploadImageTask sends whatever is here, which
     * is null when no photo was taken.
     */
    byte[] imageBytes;

    /**
     * promoInRange is true only when the promotion is strictly between half the reference price
     * and the reference price; promoEnabled records whether a promotion value was parsed.
     */
    Boolean promoInRange, promoEnabled;

    int subretailId;

    /**
     * decimalSeparator is the one kept in the price fields; a typed altDecimalSeparator at the end
     * of the text is swapped for it by the price watchers.
     */
    String decimalSeparator, altDecimalSeparator;

    /**
     * Read from the launching intent in onCreate and sent with the web service calls and the
     * completion row.
     */
    String brandId, appointmentId, posCode;

    /**
     * Set in completeActivity before isActivityCompleted runs, because that query reads this field
     * rather than a local.
     */
    SQLiteDatabase database;

    /**
     * Keys are category codes ("104" backpack, "103" mouse, "106" headphones, "105" speakers, "99"
     * other) and values are the sku at the moment the box was checked; one InsertPromotionsTask is
     * started per key after the price is saved.
     */
    HashMap<String, String> selectedCategories = new HashMap<>();

    /**
     * Overwritten by each insert task in onPreExecute; InsertPriceTask formats it as the request
     * date.
     */
    Date saveDate;

    /**
     * Key handed to the next InsertPromotionsTask. Because execute() runs onPreExecute
     * synchronously on the calling thread, each task copies the key set just before its own
     * execute call.
     */
    String currentKey;

    /**
     * photoTaken decides whether the uploaded URL is sent; mcaOff forces a typed regular price;
     * mcaSelected must be true before the save confirmation appears.
     */
    Boolean photoTaken = false, mcaOff = false, mcaSelected = false;

    /**
     * Empty: required by AdapterView.OnItemSelectedListener, and nothing on this screen reacts to
     * a selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
    }

    /**
     * Empty for the same reason as onItemSelected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Adapts the form to countryId. It must run after the views are found and countryId is read,
     * which onCreate does in that order, because it touches views and reads the id. The separator
     * pair set here drives the price TextWatchers, and the radio listener it installs sets the
     * flags that validateAndSave checks.
     */
    private void configurarCampos()
    {
        // Ids 13 and 28 write prices as 1.234,50: comma for decimals, dot for grouping. The
        // promotion input and N/A box are hidden, so the promotion field stays empty and enabled,
        // which validateAndSave reads as no promotion.
        if(countryId == 13 || countryId == 28)
        {
            decimalSeparator = ",";
            altDecimalSeparator = ".";
            regularPriceLabel.setText(getResources().getString(R.string.regularPricePt));
            promoPriceInput.setVisibility(View.GONE);
            promoPriceLabel.setVisibility(View.GONE);
            promoInRange = false;
            naCheckBox.setVisibility(View.GONE);
        }
        else
        {
            decimalSeparator = ".";
            altDecimalSeparator = ",";
        }


        // The radio-group countries: fixed price blocks are hidden and the on/off radio is shown.
        // regularPriceValue starts from the static referencePrice, which is "0" on a fresh entry
        // and so gives 0.0.
        if(countryId == 1 || countryId == 16 ||
                countryId == 14 || countryId == 29 ||
                countryId == 11 || countryId == 26 ||
                countryId == 10 || countryId == 25 ||
                countryId == 9  || countryId == 24 ||
                countryId == 2 || countryId == 17 ||
                countryId == 3 || countryId == 18 ||
                countryId == 4 || countryId == 19 ||
                countryId == 5 || countryId == 20 ||
                countryId == 6 || countryId == 21 ||
                countryId == 7 || countryId == 22 ||
                countryId == 8 || countryId == 23)
        {
            promoPriceBulk.setVisibility(View.GONE);
            promotionBulk.setVisibility(View.GONE);
            naBulkMca.setVisibility(View.VISIBLE);
            regularPriceBulk.setVisibility(View.GONE);
            naBulk.setVisibility(View.GONE);
            promoEnabled = true;
            regularPriceValue = Double.parseDouble(PriceRegistrationRegisterBrazil.referencePrice);
            // Until one radio is chosen, mcaSelected stays false and validateAndSave refuses to
            // save. "On" copies referencePrice into the hidden regular field, where the watcher
            // formats it. "Off" shows the field empty so the user must type a price.
            radiosGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int buttonId) {
                    switch (buttonId)
                    {
                        case R.id.onMca:
                            regularPriceBulk.setVisibility(View.GONE);
                            regularPriceInput.setText(referencePrice);
                            mcaOff = false;
                            mcaSelected = true;
                            break;

                        case R.id.offMca:
                            regularPriceBulk.setVisibility(View.VISIBLE);
                            mcaOff = true;
                            regularPriceInput.setText("");
                            mcaSelected = true;
                            break;

                        default:
                            mcaSelected = false;
                            break;
                    }
                }
            });
        }
        else
        {
            // Every other country shows both promotion blocks and the N/A box; mcaSelected is
            // forced true so the radio check never blocks saving.
            promoPriceBulk.setVisibility(View.VISIBLE);
            promotionBulk.setVisibility(View.VISIBLE);
            naBulkMca.setVisibility(View.GONE);
            naBulk.setVisibility(View.VISIBLE);
            mcaSelected =true;
        }
    }

    /**
     * Launches the camera only when all permissions are held; otherwise only the permission
     * request is made, and the user taps again after granting.
     */
    private void onCameraClick()
    {
        if(hasCameraPermissions())
        {
            launchCamera();
        }
        else
            requestCameraPermissions();
    }

    private boolean hasCameraPermissions() //Check if permissions have been granted to access the camera and persist images
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) //Versions prior to 6.0 (Marshmallow) have permissions by default
            return true;

        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED);
    }

    private void requestCameraPermissions() //Start permission request process
    {
        ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
    }

    /**
     * Creates a uniquely named JPEG in the app-specific pictures folder, shares it through a
     * FileProvider URI and starts the camera with request code 1. Any exception, such as no
     * storage or no camera app, leads to a retry dialog that cannot be dismissed and goes back
     * through the permission check.
     */
    private void launchCamera() //Start camera intent only when there are the required permissions
    {
        try
        {
            ensurePhotoDirectory(); //Create the pictures directory if it doesn't exist

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //Intent to open the camera app

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()); //Take photo timestamp

            // createTempFile adds random digits after the prefix (the yyyyMMdd_HHmmss timestamp
            // followed by "pos_man"), so two photos taken in the same second still get different
            // files.
            photoFile = File.createTempFile(timeStamp + "pos_man", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));

            if(photoFile != null)
            {
                // The authority string must match the FileProvider declared in the app manifest,
                // or getUriForFile throws and the error dialog appears.
                Uri photoUri = FileProvider.getUriForFile(this, "com.hp.HPPOSManager.Fileprovider", photoFile);

                cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Portrait orientation
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); //We set this file as output for our photo
                startActivityForResult(cameraIntent, 1); //Start the camera activity
            }
        }
        catch(Exception e)
        {
            System.out.println(e.toString());

            AlertDialog.Builder dialog = new AlertDialog.Builder(this); //Show a popup explaining an error has occurred
            dialog.setTitle(R.string.error);
            dialog.setMessage(R.string.msgCantStartCamera);
            dialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    onCameraClick();
                }
            });
            dialog.setCancelable(false);
            dialog.create().show();
        }
    }

    /**
     * The empty child name resolves to the pictures directory itself; mkdirs also creates any
     * missing parents.
     */
    private void ensurePhotoDirectory() //Make available the pictures directory
    {
        File picDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");

        if(!picDir.exists())
            picDir.mkdirs();
    }

    /**
     * Parses the text fields into the price fields, then applies the checks in this order: regular
     * price required, promotion required unless N/A, a typed price required when "off" is chosen,
     * product selected, radio chosen. It stops at the first failure with an alert. If all pass, it
     * asks for confirmation, and "yes" starts the upload chain with the progress dialog showing.
     */
    private void validateAndSave()
    {
        // Fewer than two characters count as empty, so a one-letter comment is sent as "" and a
        // one-digit price such as "5" is treated as not entered.
        if(commentsInput.length() <= 1)
            comment = "";
        else
            comment = commentsInput.getText().toString();
        
        if(regularPriceInput.length() <= 1)
            regularPriceEntered = false;
        else
        {
            regularPriceEntered = true;
            regularPriceText = regularPriceInput.getText().toString();

            // Comma countries: every dot is a grouping mark, so "1.234,50" becomes "1234,50" and
            // then "1234.50", which parses to 1234.5; without dots, "12,5" parses to 12.5.
            if(countryId == 13 || countryId == 28)
            {
                if(regularPriceInput.getText().toString().contains("."))
                {
                    regularPriceText = regularPriceText.replaceAll("\\.", "");
                    regularPriceValue = Double.parseDouble(regularPriceText.replace(",", "."));
                }
                else
                    regularPriceValue = Double.parseDouble(regularPriceInput.getText().toString().replace(",", "."));
            }
            else
                regularPriceValue = Double.parseDouble(regularPriceInput.getText().toString().replace(",", ""));            
        }

        // An enabled but (near) empty promotion field means no promotion. With N/A checked the
        // field is disabled and holds "0", so the else branch runs and parses 0.0 with
        // promoEnabled true.
        if(promoPriceInput.isEnabled() && promoPriceInput.length() <= 1)
        {
            promoEnabled = false;
            promoPriceValue = 0.0;
        }
        else
        {
            promoEnabled = true;
            promoPriceText = promoPriceInput.getText().toString();

            if(countryId == 13 || countryId == 28)
            {
                if(promoPriceInput.getText().toString().contains("."))
                {
                    promoPriceText = promoPriceText.replaceAll("\\.", "");
                    promoPriceValue = Double.parseDouble(promoPriceText.replace(",", "."));
                }
                else
                    promoPriceValue = Double.parseDouble(promoPriceInput.getText().toString().replace(",", "."));
            }
            else
                promoPriceValue = Double.parseDouble(promoPriceInput.getText().toString().replace(",", ""));

            // Rewrites the static referencePrice itself for comma countries, so "1.234,50" is
            // stored from here on as "1234.50".
            if(countryId == 13 || countryId == 28)
            {
                if (referencePrice.contains(".")) {
                    referencePrice = referencePrice.replaceAll("\\.", "");
                    referencePrice = referencePrice.replace(",", ".");
                }
            }

            referencePriceValue = Double.parseDouble(referencePrice.replace(",", ""));

            // Example: with reference 100, a promotion of 60 is in range because 60 > 50 and 60 <
            // 100; 40 and 100 are both out of range.
            if(promoPriceValue > referencePriceValue / 2 && promoPriceValue < referencePriceValue)
                promoInRange = true;
            else
                promoInRange = false;
        }

        // The regular price is mandatory only for countries outside both special groups; those
        // groups get the price from the radio or have the field shown in another layout.
        if(!regularPriceEntered && countryId != 13 && countryId != 28 &&
        countryId != 1 && countryId != 16 &&
                countryId != 14 && countryId != 29 &&
                countryId != 11 && countryId != 26 &&
                countryId != 10 && countryId != 25 &&
                countryId != 9  && countryId != 24 &&
                countryId != 2 && countryId != 17 &&
                countryId != 3 && countryId != 18 &&
                countryId != 4 && countryId != 19 &&
                countryId != 5 && countryId != 20 &&
                countryId != 6 && countryId != 21 &&
                countryId != 7 && countryId != 22 &&
                countryId != 8 && countryId != 23)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getResources().getString(R.string.mandatory_regular)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        else
        {
            // promoSkipped is false only while N/A is checked, so for the remaining countries an
            // empty promotion is refused unless N/A was ticked.
            if(!promoEnabled && promoSkipped && countryId != 13 && countryId != 28 &&
                    countryId != 1 && countryId != 16 &&
                    countryId != 14 && countryId != 29 &&
                    countryId != 11 && countryId != 26 &&
                    countryId != 10 && countryId != 25 &&
                    countryId != 9  && countryId != 24 &&
                    countryId != 2 && countryId != 17 &&
                    countryId != 3 && countryId != 18 &&
                    countryId != 4 && countryId != 19 &&
                    countryId != 5 && countryId != 20 &&
                    countryId != 6 && countryId != 21 &&
                    countryId != 7 && countryId != 22 &&
                    countryId != 8 && countryId != 23)
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getResources().getString(R.string.mandatory_promo)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
            else
            {
                // With "off" chosen the user must type a regular price of at least two characters.
                if(mcaOff && regularPriceInput.length() <= 1)
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage(getResources().getString(R.string.mandatory_regular)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
                else
                {
                    // hasProduct comes from loadProductState, which sets it from whether a sku is
                    // present.
                    if(!hasProduct)
                    {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage(getResources().getString(R.string.mandatory_product)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                    else
                    {
                        // For countries outside the radio group this flag was already set true by
                        // configurarCampos, so only radio countries can fail here.
                        if(mcaSelected)
                        {
                            // Only "yes" starts work: it shows the shared progress dialog, which
                            // the later tasks dismiss on their failure paths or in
                            // completeActivity.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            progressDialog.show();

                                            new UploadImageTask().execute(); //Upload image
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                            dialogBuilder.setMessage(getResources().getString(R.string.inventory_register_save_dialog)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener).setNegativeButton("No", dialogClickListener).show();

                            dbHelper = new DatabaseHelper(getBaseContext());
                        }
                        else
                        {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setMessage(getResources().getString(R.string.mandatory_radios)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs from onCreate and again from onResume, so returning from the product picker refreshes
     * the prices and the button label. Each run starts a new price fetch with the current sku,
     * even when it is null.
     */
    private void loadProductState()
    {
        new LoadPromotionPriceTask().execute(); //Load suggested promotion price for product

        // With no sku the reference price shows "0" and hasProduct=false makes validateAndSave
        // refuse to save.
        if(PriceRegistrationRegisterBrazil.sku == null || PriceRegistrationRegisterBrazil.sku.isEmpty()) //If no product has been selected yet
        {
            hasProduct = false;
            addProductButton.setText(getResources().getString(R.string.addProduct));
            referencePriceView.setText("0");
        }
        else //A product has just been selected, display its name or SKU in the button
        {
            hasProduct = true;

            referencePriceView.setText(PriceRegistrationRegisterBrazil.referencePrice);

            // A blank product name falls back to showing the SKU on the button.
            if(PriceRegistrationRegisterBrazil.productName.isEmpty())
                addProductButton.setText(PriceRegistrationRegisterBrazil.sku);
            else
                addProductButton.setText(PriceRegistrationRegisterBrazil.productName);
        }
    }

    /**
     * Builds the category dialog, checking boxes from selectedCategories so a reopened dialog
     * shows earlier choices. Each box writes to the map as soon as it is toggled, so Cancel only
     * closes the dialog and changes made before it remain. Save re-tints the include button.
     */
    private void showCategoryDialog()
    {
        View dialogView = View.inflate(PriceRegistrationRegisterBrazil.this, R.layout.price_registration_register_checkboxes, null);

        CheckBox backpackCheckbox = dialogView.findViewById(R.id.checkbox_backpack);
        CheckBox mouseCheckbox = dialogView.findViewById(R.id.checkbox_mouse);
        CheckBox headphonesCheckbox = dialogView.findViewById(R.id.checkbox_headphones);
        CheckBox speakersCheckbox = dialogView.findViewById(R.id.checkbox_speakers);
        CheckBox otherCheckbox = dialogView.findViewById(R.id.checkbox_other);

        if(selectedCategories.containsKey("104"))
            backpackCheckbox.setChecked(true);

        if(selectedCategories.containsKey("103"))
            mouseCheckbox.setChecked(true);

        if(selectedCategories.containsKey("106"))
            headphonesCheckbox.setChecked(true);

        if(selectedCategories.containsKey("105"))
            speakersCheckbox.setChecked(true);

        if(selectedCategories.containsKey("99"))
            otherCheckbox.setChecked(true);

        backpackCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                    selectedCategories.put("104", sku);
                else
                    selectedCategories.remove("104");
            }
        });

        mouseCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                    selectedCategories.put("103", sku);
                else
                    selectedCategories.remove("103");
            }
        });

        headphonesCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                    selectedCategories.put("106", sku);
                else
                    selectedCategories.remove("106");
            }
        });

        speakersCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                    selectedCategories.put("105", sku);
                else
                    selectedCategories.remove("105");
            }
        });

        otherCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                    selectedCategories.put("99", sku);
                else
                    selectedCategories.remove("99");
            }
        });

        new AlertDialog.Builder(PriceRegistrationRegisterBrazil.this).setView(dialogView).setCancelable(false).setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Gray marks that at least one category is chosen; an empty map restores the app's
                // blue color resource.
                if(selectedCategories.size() > 0)
                    promoIncludeButton.getBackground().setTint(Color.GRAY);
                else
                    promoIncludeButton.getBackground().setTint(ContextCompat.getColor(getBaseContext(), R.color.hp_blue));

                dialog.cancel();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Fetches the promotion and reference prices for the current sku and point of sale.
     * onPreExecute shows the progress dialog and checks connectivity on the UI thread,
     * doInBackground makes the SOAP call, and onPostExecute stores the prices in the static fields
     * and writes them, formatted by country, to the two price views.
     */
    private class LoadPromotionPriceTask extends AsyncTask<Void, Void, Void>
    {
        SoapRequest soapRequest;
        boolean success;

        @Override
        protected void onPreExecute()
        {
            progressDialog.show();
            super.onPreExecute();

            success = new NetworkChecker(getApplicationContext()).isOnline();
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICES_GET_PR_PRICE_PROMOTION.toString(), SoapActionName.WEB_SERVICES_GET_PR_PRICE_PROMOTION.toString());
            soapRequest.addProperty("sku",  PriceRegistrationRegisterBrazil.sku);
            soapRequest.addProperty("poscode", posCode);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                soapRequest.call();
            }
            catch(Exception ex)
            {
                System.out.print(ex.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            SoapObject response = soapRequest.getResponse();
            SoapObject priceTable;

            // When offline, the static prices keep their previous values ("0" on a fresh entry)
            // and are formatted from those below.
            if(success)
            {
                if(response.getPropertyCount() > 0)
                {
                    // Each row overwrites both static prices, so when the response has several
                    // rows the last row's values are the ones kept.
                    for (int i = 0; i < response.getPropertyCount(); i++)
                    {
                        try
                        {
                            priceTable = (SoapObject) response.getProperty(i);

                            promotionPrice = priceTable.getPrimitivePropertyAsString("PROMOTION");
                            referencePrice = priceTable.getPrimitivePropertyAsString("PRICE_REFERENCE");

                            System.out.println("");
                        }
                        catch(Exception ex)
                        {
                            System.out.println(ex.toString());
                            ex.printStackTrace();
                        }
                    }
                }
                else
                {
                    promotionPriceView.setText("0");
                    referencePriceView.setText("0");
                    progressDialog.dismiss();
                }
            }
            else
            {
                progressDialog.dismiss();
            }

            // GERMANY groups with dots and uses a comma for decimals, US the reverse: 1234.5 is
            // shown as "1.234,5" or "1,234.5".
            if(countryId == 13 || countryId == 28)
                numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.GERMANY);
            else
                numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);

            // Commas are stripped before parsing, so "1,234.50" parses to 1234.5.
            Float referencePriceInFloat = Float.parseFloat(referencePrice.replaceAll(",", ""));
            Float promotionPriceInFloat = Float.parseFloat(promotionPrice.replaceAll(",", ""));

            String formattedReferencePrice = numberFormat.format(referencePriceInFloat);
            String formattedPromotionPrice = numberFormat.format(promotionPriceInFloat);

            // For radio countries a non-zero promotion replaces the reference: the label switches
            // to the promotion label and referencePrice takes the promotion value. The "on" radio
            // then copies the promotion price, and InsertPriceTask may send it as the price. A
            // promotion that formats to "0" leaves the reference label in place.
            if(countryId == 1 || countryId == 16 ||
                    countryId == 14 || countryId == 29 ||
                    countryId == 11 || countryId == 26 ||
                    countryId == 10 || countryId == 25 ||
                    countryId == 9  || countryId == 24 ||
                    countryId == 2 || countryId == 17 ||
                    countryId == 3 || countryId == 18 ||
                    countryId == 4 || countryId == 19 ||
                    countryId == 5 || countryId == 20 ||
                    countryId == 6 || countryId == 21 ||
                    countryId == 7 || countryId == 22 ||
                    countryId == 8 || countryId == 23)
            {
                if(formattedPromotionPrice.equals("0"))
                {
                    referencePriceLabel.setText(referenceLabelText);
                }
                else
                {
                    PriceRegistrationProducts.isLoaded = true;
                    referencePriceLabel.setText(promotionLabelText);
                    formattedReferencePrice = formattedPromotionPrice;
                    referencePrice = promotionPrice;
                }
            }
            else
                referencePriceLabel.setText(referenceLabelText);

            promotionPriceView.setText(formattedPromotionPrice);
            referencePriceView.setText(formattedReferencePrice);
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the price registration. All properties are built in onPreExecute from the state left
     * by validateAndSave and the upload; the reply decides whether the promotions are sent and the
     * activity is completed, or whether the progress dialog is simply dismissed and the screen
     * stays open.
     */
    private class InsertPriceTask extends AsyncTask<Void, Void, Void>
    {
        SoapRequest soapRequest;
        boolean success;

        @Override
        protected void onPreExecute()
        {
            saveDate = new Date();
            super.onPreExecute();

            success = new NetworkChecker(getBaseContext()).isOnline();

            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICES_INSERT_PR.toString(), SoapActionName.WEB_SERVICES_INSERT_PR.toString());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // && binds tighter than ||, so this reads as (country outside the radio group) ||
            // (regular field has two or more characters); otherwise the static referencePrice
            // string is sent unchanged.
            if(countryId != 1 && countryId != 16 &&
                    countryId != 14 && countryId != 29 &&
                    countryId != 11 && countryId != 26 &&
                    countryId != 10 && countryId != 25 &&
                    countryId != 9  && countryId != 24 &&
                    countryId != 2 && countryId != 17 &&
                    countryId != 3 && countryId != 18 &&
                    countryId != 4 && countryId != 19 &&
                    countryId != 5 && countryId != 20 &&
                    countryId != 6 && countryId != 21 &&
                    countryId != 7 && countryId != 22 &&
                    countryId != 8 && countryId != 23 ||
                    regularPriceInput.length() > 1)
                soapRequest.addProperty("price", String.valueOf(regularPriceValue));
            else
                soapRequest.addProperty("price", String.valueOf(referencePrice));

            // Comma and radio countries always send "0" as price_type; the rest send the parsed
            // promotion value, for example "12.5".
            if (countryId == 13 || countryId == 28 || countryId == 1 || countryId == 16 ||
                    countryId == 14 || countryId == 29 ||
                    countryId == 11 || countryId == 26 ||
                    countryId == 10 || countryId == 25 ||
                    countryId == 9  || countryId == 24 ||
                    countryId == 2 || countryId == 17 ||
                    countryId == 3 || countryId == 18 ||
                    countryId == 4 || countryId == 19 ||
                    countryId == 5 || countryId == 20 ||
                    countryId == 6 || countryId == 21 ||
                    countryId == 7 || countryId == 22 ||
                    countryId == 8 || countryId == 23)
            {
                soapRequest.addProperty("price_type", "0");
            }
            else
            {
                soapRequest.addProperty("price_type", String.valueOf(promoPriceValue));
            }

            // Replacing the space gives a value of the form yyyy-MM-ddTHH:mm:ss.
            soapRequest.addProperty("date", sdf.format(saveDate).replace(" ", "T"));
            soapRequest.addProperty("sku", PriceRegistrationRegisterBrazil.sku);
            soapRequest.addProperty("pos_code", "");
            soapRequest.addProperty("idAppoinmentActivity", appointmentId);
            soapRequest.addProperty("comment", comment);
            // Without a photo the property is sent as null even though an upload URL may already
            // have been stored.
            if(photoTaken)
                soapRequest.addProperty("photo", uploadedImageUrl);
            else
                soapRequest.addProperty("photo", null);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                soapRequest.callPrimitive();
            }
            catch(Exception ex)
            {
                System.out.println(ex.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            SoapPrimitive response = soapRequest.getPrimitiveResponse();

            // On a reply the selected promotions are sent, the activity is marked complete and the
            // static prices are reset to "0" for the next product.
            if(response != null && !response.toString().isEmpty()) //If we have a valid response
            {
                // Each loop sleeps 300 ms on the main thread before starting a task, so three
                // selected categories hold up completeActivity by about 900 ms.
                for (Map.Entry<String, String> entry : selectedCategories.entrySet()) {
                    currentKey = entry.getKey();
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new InsertPromotionsTask().execute();
                }
                completeActivity();
                promotionPrice = "0";
                referencePrice = "0";
            }
            else
                progressDialog.dismiss();
        }
    }

    /**
     * Reports the activity as "Completed", sending the fixed id_appointment "2" and the
     * appointmentId as id_activity. It starts only from completeActivity, after finish() has been
     * called.
     */
    private class UpdateStatusTask extends AsyncTask<Void, Void, Void>
    {
        SoapRequest soapRequest;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString(), SoapActionName.WEB_SERVICE_UPDATE_ACTIVITY_STATUS.toString());
            soapRequest.addProperty("id_appointment", "2");
            soapRequest.addProperty("id_activity", appointmentId);
            soapRequest.addProperty("status", "Completed");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                soapRequest.callPrimitive();
            }
            catch(Exception ex)
            {
                System.out.println(ex.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            SoapPrimitive response = soapRequest.getPrimitiveResponse();

            // The parsed number is discarded; a reply that is not numeric throws
            // NumberFormatException here.
            if(response != null) //No response when the call failed
                Integer.parseInt(response.toString());
        }
    }

    /**
     * First link of the save chain, started from the confirmation dialog. A non-empty URL in the
     * reply is stored and InsertPriceTask is started. An empty reply shows a retry dialog that
     * reruns validateAndSave, which asks for confirmation again. Offline or a failed call only
     * dismisses the progress dialog, and nothing is saved.
     */
    private class UploadImageTask extends AsyncTask<Void, Void, Void>
    {
        SoapRequest soapRequest;

        boolean success;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            success = new NetworkChecker(getBaseContext()).isOnline();

            // Only the time of day is sent as "hour"; the appointment id is sent as unique_id.
            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            uploadDate = new Date();
            String formattedUploadHour = dateFormat.format(uploadDate.getTime());

            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_UPLOAD_IMAGE_AWS.toString(), SoapActionName.WEB_SERVICE_UPLOAD_IMAGE_AWS.toString());
            // Sent whether or not a photo was taken; without one imageBytes is null.
            soapRequest.addProperty("imageBytes", imageBytes);
            soapRequest.addProperty("midlepath", "/Images");
            soapRequest.addProperty("activity", "PriceShopping");
            soapRequest.addProperty("hour", formattedUploadHour);
            soapRequest.addProperty("unique_id", appointmentId);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                soapRequest.callBinary();
            }
            catch(Exception ex)
            {
                // Marks the task failed so onPostExecute takes the dismiss path instead of reading
                // a partial response.
                success = false;
                System.out.println(ex.toString());
                System.out.println(ex.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            SoapPrimitive linkPrimitiveResponse = soapRequest.getBinaryResponse(); //To make sure the server gave us a valid response

            if(success && linkPrimitiveResponse != null)
            {
                if(!linkPrimitiveResponse.toString().isEmpty())
                {
                    uploadedImageUrl = linkPrimitiveResponse.toString();
                    new InsertPriceTask().execute(); //Save the price registration
                }
                else
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PriceRegistrationRegisterBrazil.this);
                    dialogBuilder.setTitle("");
                    dialogBuilder.setMessage(R.string.error);
                    dialogBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            validateAndSave();
                            progressDialog.dismiss();
                        }
                    });
                    dialogBuilder.setCancelable(false);
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            }
            else
                progressDialog.dismiss();
        }
    }

    /**
     * Sends one promotion category. Only currentKey, as read in onPreExecute, is sent as "name";
     * the sku stored with the key in selectedCategories is not part of the request.
     */
    private class InsertPromotionsTask extends AsyncTask<Void, Void, Void>
    {
        SoapRequest soapRequest;
        boolean success;

        @Override
        protected void onPreExecute()
        {
            saveDate = new Date();
            super.onPreExecute();

            success = new NetworkChecker(getBaseContext()).isOnline();

            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICES_INSERT_PR_PROMOTIONS.toString(), SoapActionName.WEB_SERVICES_INSERT_PR_PROMOTIONS.toString());
            soapRequest.addProperty("name", currentKey);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                soapRequest.callPrimitive();
            }
            catch(Exception ex)
            {
                System.out.println(ex.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            SoapPrimitive response = soapRequest.getPrimitiveResponse();

            if(response != null)
                response.toString();
        }
    }

    /**
     * Records locally that activity 9 of this appointment is done, then clears the product, closes
     * the screen and reports the status remotely. An existing row only gets a new date and hour,
     * and a missing row is inserted. An exception anywhere is printed and skips the rest, so the
     * screen stays open with the progress dialog still showing.
     */
    private void completeActivity()
    {
        try
        {
            DatabaseHelper helper = new DatabaseHelper(getBaseContext());
            helper.refreshDatabase();
            SQLiteDatabase db;
            // The same handle is stored in the database field because isActivityCompleted queries
            // that field.
            db = database = helper.getWritableDatabase();
            helper.openDatabase();

            // Local rows use dd-MM-yyyy dates, unlike the yyyy-MM-dd format sent to the server.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat hourFormatter = new SimpleDateFormat("HH:mm:ss");
            String currentDate, currentHour;
            currentDate = dateFormatter.format(Calendar.getInstance().getTime());
            currentHour = hourFormatter.format(Calendar.getInstance().getTime());

            if(isActivityCompleted()) //If activity is completed
            {
                db.execSQL("UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ? WHERE ID_ACTIVITY = ? AND  ID_APPOINTMENT = ?", new String[] {currentDate, currentHour, String.valueOf(9), appointmentId});
            }
            else
            {
                // Positional insert: activity id, appointment id, date, hour, posCode, which must
                // match the table's column order.
                db.execSQL("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)", new String[] {String.valueOf(9), appointmentId, currentDate, currentHour, posCode});
            }

            sku = null;
            productName = null;

            // finish() only schedules the close, so the status task and the cleanup below still
            // run.
            finish();

            new UpdateStatusTask().execute();

            progressDialog.dismiss();

            helper.close();
            db.close();
        }
        catch(Exception ex)
        {
            System.out.println(ex.toString());
        }
    }

    /**
     * Working copies of the field text, with separators removed, used while parsing in
     * validateAndSave.
     */
    String regularPriceText, promoPriceText;

    /**
     * True when at least one completion row exists for this appointment and activity 9. COUNT
     * always returns one row, so the loop reads it once. A query error returns false, which makes
     * completeActivity insert a new row.
     */
    private boolean isActivityCompleted()
    {
        int count = 0;
        try
        {
            Cursor countRowsCursor = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) FROM T_ACTIVITIES_COMPLETED WHERE ID_APPOINTMENT = ? AND ID_ACTIVITY = ?", new String[]{appointmentId, String.valueOf(9)});

            while (countRowsCursor.moveToNext())
            {
                count = countRowsCursor.getInt(0);
            }
            countRowsCursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        if (count > 0)
            return true;
        else
            return false;
    }

    /**
     * On RESULT_OK the captured file is compressed into imageBytes, photoTaken is set and the
     * camera button turns gray. Only resultCode is tested, and photoFile is read as set by
     * launchCamera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) //Handle the photo taken by the camera app
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK)
        {
            photoTaken = true;

            cameraButton.getBackground().setTint(Color.GRAY);

            ImageCompressor compressor = new ImageCompressor(getBaseContext()); //Compress the image
            imageBytes = compressor.compressToBytes(photoFile.getAbsolutePath());

            System.out.println("");
        }
    }

    /**
     * Clears the shared static state so the next visit starts with prices "0" and no product; the
     * finish() here follows the one already done by super.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        promotionPrice = "0";
        referencePrice = "0";
        sku = null;
        productName = null;
    }

    /**
     * The order matters. The progress dialog is built before loadProductState starts a task that
     * shows it, and the views are found and countryId is read before configurarCampos and the
     * watchers use them. loadProductState runs after the listeners are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(R.string.dialogTitleSchedule));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        LocaleUtil.applySavedLanguage(this);

        setContentView(R.layout.price_registration_register_brazil);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleTextView = (TextView) findViewById(R.id.generic_bar_title);

        titleTextView.setMaxLines(1);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setText(getResources().getString(R.string.new_product));

        ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);

        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notificationIntent = new Intent(PriceRegistrationRegisterBrazil.this, NotificationActivity.class);
                startActivity(notificationIntent);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);

        // A counter of 0 hides the badge; any other value is shown as its decimal text.
        int notificationCounter = sharedPreferences.getInt("notificationCounter", 0);

        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        if(notificationCounter == 0)
        {
            notificationBadge.setVisibility(View.GONE);
        }
        else
        {
            notificationBadge.setText(Integer.toString(notificationCounter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        brandId = getIntent().getStringExtra("brandID");
        appointmentId = getIntent().getStringExtra("AppointmentID");
        posCode = getIntent().getStringExtra("posCode");
        // Defaults to 0 when the extra is missing, and is passed on to the product picker.
        subretailId = getIntent().getIntExtra("idSubretail", 0);

        addProductButton = (Button) findViewById(R.id.btnAddPrd_br);

        naCheckBox = (CheckBox) findViewById(R.id.na_pr);

        referencePriceView = (TextView) findViewById(R.id.reference_price);

        regularPriceInput = (EditText) findViewById(R.id.regular_price_br);

        promoPriceInput = (EditText) findViewById(R.id.promo_price_br);

        commentsInput = (EditText) findViewById(R.id.comments_pr_br);

        promoIncludeButton = (Button) findViewById(R.id.btnPromoInclude);

        savePriceButton = (Button) findViewById(R.id.btnSavePrice);

        cameraButton = (ImageButton) findViewById(R.id.camera_pr);

        promotionPriceView = (TextView) findViewById(R.id.promotion_price);

        promoPriceLabel = (TextView) findViewById(R.id.promo_price_label);

        regularPriceLabel = (TextView) findViewById(R.id.regular_price_label);

        promotionBulk = (RelativeLayout) findViewById(R.id.promotion_bulk);

        promoPriceBulk = (RelativeLayout) findViewById(R.id.promo_price_bulk);

        naBulkMca = (RelativeLayout) findViewById(R.id.na_bulk_mca);

        regularPriceBulk = (RelativeLayout) findViewById(R.id.regular_price_bulk);

        naBulk = (RelativeLayout) findViewById(R.id.na_bulk);

        radiosGroup = findViewById(R.id.radiosGroup);

        referencePriceLabel = (TextView) findViewById(R.id.reference_price_label);

        promotionPriceView.setText("0");

        referencePriceView.setText("0");

        promotionLabelText = getResources().getString(R.string.promotionPrice);

        referenceLabelText = getResources().getString(R.string.referencePrice);

        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCameraClick();
            }
        });

        sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", MODE_PRIVATE);

        // A missing key gives 0, which falls into the default branches: dot decimals, full
        // promotion layout, and both prices mandatory.
        countryId = sharedPreferences.getInt("userCountryId", 0);

        // Shows the static referencePrice, "0" on a fresh entry, until the fetch replaces it.
        referencePriceView.setText(referencePrice);

        //Configuration
        configurarCampos();

        // Only digits, dots and commas are accepted; the number input type brings up a numeric
        // keyboard while the key listener still allows both separators.
        regularPriceInput.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        promoPriceInput.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));

        regularPriceInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        promoPriceInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Regroups the integer part after every edit and keeps the decimal part as typed. Comma
        // countries: "12345" becomes "12.345", an already grouped "1.2345" has its dots removed
        // and becomes "12.345", and "1234,5" becomes "1.234,5". Other countries: "1234567" becomes
        // "1,234,567". An empty field makes Long.parseLong throw NumberFormatException, which is
        // caught, so the text is left as it is.
        regularPriceInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable arg0)
            {
                regularPriceInput.removeTextChangedListener(this); //Disables the listener to avoid a StackOverflowError

                try
                {
                    boolean endsWithSeparator = false;

                    if(countryId == 13 || countryId == 28)
                    {
                        String value = arg0.toString();

                        String decimalPortion = "";

                        if(value.length() > 0)
                        {
                            // A trailing separator is kept aside so the user can keep typing
                            // decimals: "1234," becomes "1.234,".
                            if(value.substring(value.length() - 1).equals(",") || value.substring(value.length() - 1).equals("."))
                            {
                                endsWithSeparator = true;
                            }
                            else if(value.contains(","))
                            {
                                decimalPortion = value.substring(value.indexOf(","));
                                value = value.substring(0, value.indexOf(","));
                            }
                        }

                        if(value.contains("."))
                            value = value.replaceAll("\\.", "");

                        Long integerPart = Long.parseLong(value);
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.GERMANY);
                        String formattedString = formatter.format(integerPart);

                        if(endsWithSeparator)
                            formattedString += ",";
                        else
                        {
                            if(!decimalPortion.equals(""))
                                formattedString += decimalPortion;
                        }

                        regularPriceInput.setText(formattedString);
                        regularPriceInput.setSelection(regularPriceInput.getText().length());
                    }
                    else
                    {
                        String value = arg0.toString();

                        String decimalPortion = "";

                        if(value.length() > 0)
                        {
                            if(value.substring(value.length() - 1).equals(".") || value.substring(value.length() - 1).equals(","))
                            {
                                endsWithSeparator = true;
                            }
                            else if(value.contains("."))
                            {
                                decimalPortion = value.substring(value.indexOf("."));
                                value = value.substring(0, value.indexOf("."));
                            }
                        }

                        if(value.contains(","))
                            value = value.replaceAll(",", "");

                        Long integerPart = Long.parseLong(value);
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        // Forces comma grouping of an integer without decimals, so only the
                        // integer part is formatted here.
                        formatter.applyPattern("#,###,###,###");
                        String formattedString = formatter.format(integerPart);

                        if(!endsWithSeparator && !decimalPortion.equals(""))
                            formattedString += decimalPortion;

                        regularPriceInput.setText(formattedString);
                        regularPriceInput.setSelection(regularPriceInput.getText().length());
                    }
                }
                catch (NumberFormatException ex)
                {
                    ex.printStackTrace();
                }


                regularPriceInput.addTextChangedListener(this); //Re-enables the listener after the formatting has been applied
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Runs before afterTextChanged. In a comma country a trailing "." becomes ","; a
            // second decimal separator typed at the end is dropped, so "12,5," returns to "12,5".
            // Each setText call here re-enters the watcher.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String text = s.toString();
                if(text.length() > 0)
                {
                    if(text.substring(text.length() - 1).equals(altDecimalSeparator))
                    {
                        text = text.substring(0, text.length() - 1) + decimalSeparator;
                        regularPriceInput.setText(text);
                        regularPriceInput.setSelection(regularPriceInput.getText().length());
                    }

                    if(text.substring(text.length() - 1).equals(decimalSeparator))
                    {
                        if(text.indexOf(decimalSeparator) != text.lastIndexOf(decimalSeparator))
                        {
                            text = text.substring(0, text.length() - 1);
                            regularPriceInput.setText(text);
                            regularPriceInput.setSelection(regularPriceInput.getText().length());
                        }
                    }
                }
            }
        });

        // Same formatting rules as the regular price watcher, applied to the promotion field.
        promoPriceInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable arg0)
            {
                promoPriceInput.removeTextChangedListener(this); //Disables the listener to avoid a StackOverflowError
                try
                {
                    boolean endsWithSeparator = false;

                    if(countryId == 13 || countryId == 28)
                    {
                        String value = arg0.toString();

                        String decimalPortion = "";

                        if(value.length() > 0)
                        {
                            if(value.substring(value.length() - 1).equals(",") || value.substring(value.length() - 1).equals("."))
                            {
                                endsWithSeparator = true;
                            }
                            else if(value.contains(","))
                            {
                                decimalPortion = value.substring(value.indexOf(","));
                                value = value.substring(0, value.indexOf(","));
                            }
                        }

                        if(value.contains("."))
                            value = value.replaceAll("\\.", "");

                        Long integerPart = Long.parseLong(value);
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.GERMANY);
                        String formattedString = formatter.format(integerPart);

                        if(endsWithSeparator)
                            formattedString += ",";
                        else
                        {
                            if(!decimalPortion.equals(""))
                                formattedString += decimalPortion;
                        }

                        promoPriceInput.setText(formattedString);
                        promoPriceInput.setSelection(promoPriceInput.getText().length());
                    }
                    else
                    {
                        String value = arg0.toString();

                        String decimalPortion = "";

                        if(value.length() > 0)
                        {
                            if(value.substring(value.length() - 1).equals(".") || value.substring(value.length() - 1).equals(","))
                            {
                                endsWithSeparator = true;
                            }
                            else if(value.contains("."))
                            {
                                decimalPortion = value.substring(value.indexOf("."));
                                value = value.substring(0, value.indexOf("."));
                            }
                        }

                        if(value.contains(","))
                            value = value.replaceAll(",", "");

                        Long integerPart = Long.parseLong(value);
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        formatter.applyPattern("#,###,###,###");
                        String formattedString = formatter.format(integerPart);

                        if(!endsWithSeparator && !decimalPortion.equals(""))
                            formattedString += decimalPortion;

                        promoPriceInput.setText(formattedString);
                        promoPriceInput.setSelection(promoPriceInput.getText().length());
                    }
                }
                catch (NumberFormatException ex)
                {
                    ex.printStackTrace();
                }


                promoPriceInput.addTextChangedListener(this); //Re-enables the listener after the formatting has been applied
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String text = s.toString();
                if(text.length() > 0)
                {
                    if(text.substring(text.length() - 1).equals(altDecimalSeparator))
                    {
                        text = text.substring(0, text.length() - 1) + decimalSeparator;
                        promoPriceInput.setText(text);
                        promoPriceInput.setSelection(promoPriceInput.getText().length());
                    }

                    if(text.substring(text.length() - 1).equals(decimalSeparator))
                    {
                        if(text.indexOf(decimalSeparator) != text.lastIndexOf(decimalSeparator))
                        {
                            text = text.substring(0, text.length() - 1);
                            promoPriceInput.setText(text);
                            promoPriceInput.setSelection(promoPriceInput.getText().length());
                        }
                    }
                }
            }
        });

        // Checking N/A disables the promotion field and fills it with "0", so validateAndSave
        // parses 0.0 and no longer asks for a promotion. Unchecking clears the field and makes the
        // promotion mandatory again.
        naCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (((CompoundButton) v).isChecked())
                {
                    promoPriceInput.setEnabled(false);
                    promoPriceInput.setText("0");
                    promoSkipped = false;
                }
                else
                {
                    promoPriceInput.setEnabled(true);
                    promoPriceInput.setText("");
                    promoSkipped = true;
                }
            }
        });

        // Opens the category dialog; the chosen keys are sent only after the price insert
        // succeeds.
        promoIncludeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showCategoryDialog();
            }
        });

        // All checks and the upload chain start from validateAndSave.
        savePriceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                validateAndSave();
            }
        });

        loadProductState();

        // Opens the product picker with request code 0 and the brand and subretail ids; on return,
        // onResume reloads the product state.
        addProductButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getApplicationContext(), PriceRegistrationAddProduct.class);
                intent.putExtra("brandID", PriceRegistrationRegisterBrazil.this.brandId);
                intent.putExtra("idSubretail", PriceRegistrationRegisterBrazil.this.subretailId);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar up button closes the screen with the same static reset as the back key.
            case android.R.id.home:
                finish();
                promotionPrice = "0";
                referencePrice = "0";
                sku = null;
                productName = null;
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On first start this follows the call in onCreate, so two price fetches are started; later
     * resumes, such as returning from the picker, start one.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        loadProductState();
    }
}
