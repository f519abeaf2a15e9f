/*
 * Turns a flat list of question rows, one row per answer option, into Android views appended to a
 * LinearLayout, and records the user's answers as they interact. The constructor groups the rows
 * by control type and keeps one row per question. It must run before renderQuestions or
 * isRequiredQuestion, because those read the static allQuestions list it sets. renderQuestions
 * builds a title row and a camera button for each question, then calls renderQuestion to add the
 * matching answer control. Every control's listener writes to the static selectedAnswers and
 * selectedLabels, which each new builder replaces. Photos are stored in photoPaths through
 * handleImageResult, and dynList options arrive asynchronously from a SOAP service through
 * DynamicOptionsTask.
 */
package com.hp.HPPOSManager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Builds the survey question views and collects the given answers.
 */
public class QuestionFormBuilder {

    /**
     * Used to create every view. It is also cast to QuestionActivity to start the gallery and
     * camera and to request permissions, so the photo features need a QuestionActivity here.
     */
    Context context;
    /**
     * Raw rows as passed in, one per option. uniqueQuestions relies on rows of the same question
     * being adjacent in this list.
     */
    List<ActivityItem> inputQuestions;
    /**
     * Static, so it is shared by all instances and replaced by each constructor call. It holds one
     * row per question and is read by renderQuestions and isRequiredQuestion.
     */
    public static List<ActivityItem> allQuestions;
    /**
     * Each type list holds every row of that type, so a question with three options appears three
     * times. renderQuestion scans these lists for rows with a matching id to build one widget per
     * option.
     */
    List<ActivityItem> textQuestions;
    List<ActivityItem> dropdownQuestions;
    List<ActivityItem> radioQuestions;
    List<ActivityItem> checkboxQuestions;
    List<ActivityItem> dynListQuestions;
    List<ActivityItem> fixListQuestions;
    /**
     * These four lists record which questions already have a control, so a repeated call for the
     * same id adds nothing. dynList and fixListProduct have no such guard.
     */
    List<ActivityItem> renderedTextQuestions;
    List<ActivityItem> renderedCheckboxQuestions;
    List<ActivityItem> renderedRadioQuestions;
    List<ActivityItem> renderedDropdownQuestions;

    /**
     * Holds one entry per answered question. The id is the question id, the title is the answer
     * text, and enabled is the question's mandatory flag. Checkbox and dynList titles are built as
     * a run of "label, " pieces. An entry is removed once its answer becomes empty.
     */
    public static List<FlaggedItem> selectedAnswers;
    /**
     * Keyed by the question id as a string, this maps to the labels currently chosen for checkbox
     * and dynList questions.
     */
    public static HashMap<String, List<String>> selectedLabels;
    /**
     * A single counter shared by every radio button on the form, not one per group.
     */
    int radioClickCount = 0;
    /**
     * Set by the most recent camera button click so that handleImageResult knows which icon to
     * reset.
     */
    ImageButton photoButton;
    /**
     * The id of the question whose camera button was tapped last. handleImageResult stores the
     * photo path under this key.
     */
    int currentQuestionId;
    /**
     * Per dynList question: the chosen options keyed by option id.
     */
    private HashMap<Integer, HashMap<String, LabeledItem>> dynamicSelections;
    /**
     * Maps a question id to the options fetched by DynamicOptionsTask. The first entry is always
     * the empty-named placeholder. A question's key is absent until its fetch succeeds.
     */
    private HashMap<Integer, ArrayList<LabeledItem>> dynamicOptions;
    /**
     * A static map that each constructor call resets to empty.
     */
    public static HashMap<Integer, List<ProductItem3>> questionOptions;

    /**
     * Holds the chip group shown under each dynList question. refreshChips rebuilds the chips
     * inside it.
     */
    private HashMap<Integer, ChipGroup> chipGroups;
    /**
     * A static map from question id to the button that opens the product options screen for a
     * fixListProduct question. Each constructor call resets it.
     */
    public static HashMap<Integer, Button> fixListButtons;

    /**
     * Read from shared preferences, with 0 when no value is stored. It is sent with both the audit
     * log request and the options request.
     */
    int userId;
    int subretailId;

    AlertDialog.Builder photoDialogBuilder;
    /**
     * The camera dialog that is currently open. handleImageResult dismisses it after a successful
     * pick or capture.
     */
    AlertDialog photoDialog;
    /**
     * Maps the question id, as a string, to the file path of the photo attached to that question.
     * The launcher's option list and handleImageResult both read it.
     */
    public HashMap<String, String> photoPaths;
    /**
     * The file created by takePhoto. handleImageResult takes the captured photo's path from it for
     * request code 1.
     */
    File photoFile;
    /**
     * Keeps the last failure from handleImageResult so that it can be sent to the audit log.
     */
    Exception lastException;

    // fonts
    Typeface regularFont;
    Typeface boldFont;

    // camera and storage permissions
    private static String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The steps run in a fixed order. loadQuestionLists must run first, because isRequiredQuestion
     * and renderQuestions depend on allQuestions. The static collections are then reset, so any
     * answers held by an earlier builder are dropped.
     */
    public QuestionFormBuilder(Context context, List<ActivityItem> questions, int subretailId) {
        this.context = context;
        this.inputQuestions = questions;
        // preparing lists of questions based on the type of question
        loadQuestionLists();

        this.selectedLabels = new HashMap<>();
        this.photoPaths = new HashMap<>();

        this.renderedTextQuestions = new ArrayList<>();
        this.renderedCheckboxQuestions = new ArrayList<>();
        this.renderedRadioQuestions = new ArrayList<>();
        this.renderedDropdownQuestions = new ArrayList<>();
        this.dynamicSelections = new HashMap<>();
        this.dynamicOptions = new HashMap<>();

        this.chipGroups = new HashMap<>();
        this.fixListButtons = new HashMap<>();
        this.questionOptions = new HashMap<>();

        // The preference file is private to the app. A missing userId key yields 0, which is then
        // sent to the services.
        userId = context.getSharedPreferences(
                "com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userId", 0);
        this.subretailId = subretailId;

        List<FlaggedItem> list = new ArrayList<FlaggedItem>();

        regularFont = ResourcesCompat.getFont(context, R.font.hpsimplified_rg);
        boldFont = ResourcesCompat.getFont(context, R.font.hpsimplified_bd);
        // selectedAnswers starts as a new, empty list for this form.
        selectedAnswers = list;
    }

    // The TextWatcher detect when there is a change on the Survey
    //This methodology is using when Text Fields exist
    public class EditTextWatcher implements TextWatcher {

        /**
         * The watched field. Its tag carries the question id that links each text change to the
         * answer entry.
         */
        private transient EditText editText = null;

        public EditTextWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // This runs on every change. With an existing entry, the text is either cleared or
            // updated. Without one, an entry is added on the first change. For example, typing
            // "ab" adds the entry "a" and then updates it to "ab", and deleting both letters
            // removes the entry.
            if (QuestionFormBuilder.this.hasAnswer(QuestionFormBuilder.selectedAnswers, Integer.parseInt(this.editText.getTag().toString()))) {
               //When the length on the EditText is equals to 0, remove the question from the list.
                int indexofAnswer = QuestionFormBuilder.indexOfAnswer(QuestionFormBuilder.selectedAnswers, Integer.parseInt(this.editText.getTag().toString())); //Question is in the list

                if (this.editText.getText().toString().trim().length() == 0)
                {
                    QuestionFormBuilder.selectedAnswers.remove(indexofAnswer);
                }
                else {   //Question is in the list and the Answer is not empty
                    FlaggedItem temp = QuestionFormBuilder.selectedAnswers.get(indexofAnswer);
                    // s is the full current text, so the title always mirrors the field and never
                    // accumulates edits.
                    temp.title = s.toString();
                    QuestionFormBuilder.selectedAnswers.set(indexofAnswer, temp);
                }

            }
            else {//Question is not ín the list, for text when write the first letter, is added to answer list.

                FlaggedItem newItem = new FlaggedItem();
                newItem.id = Integer.parseInt(this.editText.getTag().toString());
                newItem.title = this.editText.getText().toString();
                boolean requiredQuestion = isRequiredQuestion(newItem.id);
                // The required flag travels with the answer so that later checks can find
                // mandatory answers in selectedAnswers alone.
                newItem.enabled = requiredQuestion;
                QuestionFormBuilder.selectedAnswers.add(newItem);

            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Every list is taken from the raw rows, where each row is one option of a question and the
     * row's questionType names the control type.
     */
    private void loadQuestionLists() {
        // preparing list for unique questions
        allQuestions = uniqueQuestions(inputQuestions);

        // preparing list for text questions
        textQuestions = filterByType(inputQuestions, "texto");

        //Preparing list for checkbox questions
        checkboxQuestions = filterByType(inputQuestions, "checkbox");

        //Preparing list for radio questions
        radioQuestions = filterByType(inputQuestions, "radio");

        ///Preparing list for dropdown questions
        dropdownQuestions = filterByType(inputQuestions, "dropdown");

        //Preparing list for dynamic list options
        dynListQuestions = filterByType(inputQuestions, "dynList");

        //Preparing list for fixed list options
        fixListQuestions = filterByType(inputQuestions, "fixListProduct");
    }

    ///Render the questions =======================================================================
    // the search for the question type; then add the control choosed. just one control for question
    private void renderQuestion(ActivityItem question, LinearLayout questionLayout) {//
        //Depends on type of question , add control
        String questionType = question.getQuestionType();

        // A questionType that matches no case adds no answer control, so such a question shows
        // only its title and camera button.
        switch (questionType) {
            case "texto":
                // The guard stops a second EditText when the same question id is passed again.
                if (!containsQuestion(this.renderedTextQuestions, question.getId())) {   // if the question doesn't exist, create an instance on an editText
                    EditText editText = new EditText(context); //create an instance
                    editText.setTypeface(regularFont);
                    editText.getBackground().mutate().setColorFilter
                            (context.getResources().getColor(R.color.hp_blue), PorterDuff.Mode.SRC_ATOP);

                    // The tag is an Integer. Listeners read it back through toString and parseInt.
                    editText.setTag(question.getId());

                    questionLayout.addView(editText); // add editText to the question container

                    this.renderedTextQuestions.add(question);

                    TextWatcher watcher = new EditTextWatcher(editText);
                    editText.addTextChangedListener(watcher);

                }

                break;

            case "checkbox":

                // For a checkbox question, each matching row becomes its own CheckBox inside the
                // same container.
                boolean exists = containsQuestion(this.renderedCheckboxQuestions, question.getId());
                if (!exists)
                {
                    // Each row with this id becomes one checkbox, labelled with the row's option string.
                    for (int i = 0; i < checkboxQuestions.size(); i++) {
                        if (checkboxQuestions.get(i).getId() == question.getId())
                        {
                            CheckBox checkBox = new CheckBox(context);
                            checkBox.setTypeface(regularFont);
                            //Change the checkbox colors
                            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(context.getResources().getColor(R.color.hp_blue)));
                            checkBox.setText(checkboxQuestions.get(i).getOptionString());
                            checkBox.setTag(question.getId());

                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View checkBox) {

                                    CheckBox cb = (CheckBox) checkBox;
                                    // Every box of one question shares a single answer entry. For
                                    // example, checking "A" and then "B" gives the title "A, B, ".
                                    // Unchecking "A" strips "A, " and leaves "B, ". Unchecking
                                    // both empties the title, and the entry is removed.
                                    boolean status = QuestionFormBuilder.this.hasAnswer(selectedAnswers, Integer.parseInt(checkBox.getTag().toString()));

                                    if (status != true) {
                                        //If question doesn't exist in the list, add question
                                        FlaggedItem newItem = new FlaggedItem();
                                        newItem.id = Integer.parseInt(checkBox.getTag().toString());
                                        newItem.title = cb.getText().toString() + ", ";
                                        boolean requiredQuestion = isRequiredQuestion(newItem.id);
                                        newItem.enabled = requiredQuestion;

                                        QuestionFormBuilder.selectedAnswers.add(newItem);

                                        // for indexing the labels with their IDs
                                        List<String> selectedItems = new ArrayList<String>();
                                        selectedItems.add(cb.getText().toString());
                                        // put replaces any label list already stored for this
                                        // question with a new list holding only this label.
                                        QuestionFormBuilder.selectedLabels.put(String.valueOf(newItem.id), selectedItems);
                                    }
                                    else {
                                        //Checking what item has been marked in case to remove it
                                        if (cb.isChecked()) {
                                            //Question exist in the List, the Item results has changed, update the index to the current position
                                            int index = QuestionFormBuilder.indexOfAnswer(selectedAnswers, Integer.parseInt(checkBox.getTag().toString())); //Question is in the list
                                            FlaggedItem temp = QuestionFormBuilder.selectedAnswers.get(index);
                                            temp.title += cb.getText().toString() + ", ";
                                            QuestionFormBuilder.selectedAnswers.set(index, temp);
                                            // for indexing the labels with their IDs
                                            if (QuestionFormBuilder.selectedLabels.containsKey(checkBox.getTag().toString())) {
                                                QuestionFormBuilder.selectedLabels.get(checkBox.getTag().toString()).add(cb.getText().toString());
                                            }
                                        }
                                        else {
                                            int index = QuestionFormBuilder.indexOfAnswer(selectedAnswers, Integer.parseInt(checkBox.getTag().toString())); //Question is in the list
                                            FlaggedItem temp = QuestionFormBuilder.selectedAnswers.get(index);
                                            // The piece removed is the label followed by ", ",
                                            // which is the same suffix used when the label was
                                            // added.
                                            temp.title = temp.title.replace(cb.getText() + ", ", "");
                                            if (temp.title.isEmpty())
                                            {
                                                QuestionFormBuilder.selectedAnswers.remove(index);
                                            }
                                            else
                                            {
                                                QuestionFormBuilder.selectedAnswers.set(index, temp);
                                            }
                                            // for indexing the labels with their IDs
                                            if (QuestionFormBuilder.selectedLabels.containsKey(checkBox.getTag().toString())) {
                                                List<String> labels = QuestionFormBuilder.selectedLabels.get(checkBox.getTag().toString());
                                                labels.remove(cb.getText().toString());
                                            }
                                        }
                                    }
                                }
                            });
                            questionLayout.addView(checkBox);
                            // The question is added once per option row. containsQuestion only
                            // checks presence, so the duplicates are harmless.
                            this.renderedCheckboxQuestions.add(question);
                        }
                    }
                }
                break;

            case "radio":

                if (!containsQuestion(this.renderedRadioQuestions, question.getId())) {

                    final RadioGroup radioGroup = new RadioGroup(context);

                    // The group's view id is the question id, while each button's tag carries the
                    // same id for the answer lookup.
                    radioGroup.setId(question.getId());

                    for (int i = 0; i < this.radioQuestions.size(); i++) {

                        if (this.radioQuestions.get(i).getId() == question.getId()) {
                            RadioButton radioButton = new RadioButton(context);
                            radioButton.setTypeface(regularFont);

                            //Change the radiobutton colors
                            CompoundButtonCompat.setButtonTintList(radioButton, ColorStateList.valueOf(context.getResources().getColor(R.color.hp_blue)));
                            radioButton.setText(this.radioQuestions.get(i).getOptionString());
                            radioButton.setTag(question.getId());
                            radioButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    RadioButton radio = (RadioButton) v;
                                    if(radio.isChecked())
                                    {
                                        radioClickCount += 1;
                                        // When a click leaves a radio checked, the shared counter
                                        // goes up, and every even count clears the group. For
                                        // example, the first checked click makes the count 1 and
                                        // the radio stays checked, and the next makes it 2 and the
                                        // group is cleared. The answer below is still written with
                                        // the clicked label.
                                        if(radioClickCount % 2 == 0)
                                        {
                                            radioGroup.clearCheck();
                                        }
                                    }
                                    boolean status = QuestionFormBuilder.this.hasAnswer(selectedAnswers, Integer.parseInt(radio.getTag().toString()));

                                    if (status == true) {
                                        //Question exist in the List, the Item results has changed, update the index to the current position
                                        int index = QuestionFormBuilder.indexOfAnswer(selectedAnswers, Integer.parseInt(radio.getTag().toString())); //Question is in the list
                                        FlaggedItem temp = QuestionFormBuilder.selectedAnswers.get(index);
                                        // Only one option can be the answer, so the title is
                                        // overwritten rather than appended.
                                        temp.title = radio.getText().toString();
                                        QuestionFormBuilder.selectedAnswers.set(index, temp);
                                    } else {
                                        //If question doesn't exist in the list, add question
                                        FlaggedItem newItem = new FlaggedItem();
                                        newItem.id = Integer.parseInt(radio.getTag().toString());
                                        newItem.title = radio.getText().toString();
                                        boolean requiredQuestion = isRequiredQuestion(newItem.id);
                                        newItem.enabled = requiredQuestion;

                                        QuestionFormBuilder.selectedAnswers.add(newItem);
                                    }
                                }
                            });

                            radioGroup.addView(radioButton);
                        }
                    }
                    questionLayout.addView(radioGroup);
                    this.renderedRadioQuestions.add(question);
                }
                break;

            case "dropdown":

                if (!containsQuestion(this.renderedDropdownQuestions, question.getId())) {

                    Spinner spinner = new Spinner(context);

                    List<String> lables = new ArrayList<String>();

                    // Index 0 is a prompt entry, so the real options start at position 1. position
                    // 0 is then treated as no answer.
                    lables.add(context.getResources().getString(R.string.choose));

                    for (int i = 0; i < dropdownQuestions.size(); i++) {
                        if (dropdownQuestions.get(i).getId() == question.getId()) {
                            lables.add(dropdownQuestions.get(i).getOptionString());
                        }
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, lables);

                    spinner.setAdapter(adapter);
                    spinner.setTag(question.getId());

                     spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {

                          Spinner s = (Spinner) spinner;
                             // Android reports an initial selection of position 0 once the spinner
                             // is laid out. With no entry and position 0, nothing changes.
                             // Choosing an option adds or updates the entry, and going back to the
                             // prompt removes it.
                             boolean status = QuestionFormBuilder.this.hasAnswer(selectedAnswers, Integer.parseInt(s.getTag().toString()));

                            if (status == true){
                                if (position != 0){
                                    int index = QuestionFormBuilder.indexOfAnswer(selectedAnswers, Integer.parseInt(s.getTag().toString())); //Question is in the list
                                    FlaggedItem temp = QuestionFormBuilder.selectedAnswers.get(index);
                                    temp.title = s.getItemAtPosition(position).toString();
                                    QuestionFormBuilder.selectedAnswers.set(index, temp);
                                }
                                else {
                                    int index = QuestionFormBuilder.indexOfAnswer(selectedAnswers, Integer.parseInt(s.getTag().toString()));
                                    QuestionFormBuilder.selectedAnswers.remove(index);
                                }
                            }
                            else {
                                if (position != 0)
                                {
                                    FlaggedItem newItem = new FlaggedItem();
                                    newItem.id = Integer.parseInt(s.getTag().toString());
                                    newItem.title = s.getItemAtPosition(position).toString();
                                    boolean requiredQuestion = isRequiredQuestion(newItem.id);
                                    newItem.enabled = requiredQuestion;
                                    QuestionFormBuilder.selectedAnswers.add(newItem);
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            // nothing to do
                        }
                    });
                  this.renderedDropdownQuestions.add(question);
                  questionLayout.addView(spinner);
                }

                break;

            case "dynList":

                // Each matching row adds its own header, drop button, chip group and options
                // request. chipGroups keeps the group from the last matching row.
                for (int i = 0; i < dynListQuestions.size(); i++) {

                    if (dynListQuestions.get(i).getId() == question.getId()) {

                        LinearLayout layLayout = new LinearLayout(context);
                        layLayout.setLayoutParams(new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        layLayout.setOrientation(LinearLayout.HORIZONTAL);
                        layLayout.setPadding(10,10,10,10);

                        TextView titleView = new TextView(context);
                        titleView.setTypeface(boldFont);
                        titleView.setTextColor(context.getResources().getColor(R.color.hp_blue));
                        titleView.setText(dynListQuestions.get(i).getOptionString());
                        titleView.setTextSize(20);

                        // to load dynamic options
                        loadDynamicOptions(question.getId());

                        ImageButton dropImgButton = new ImageButton(context);

                        dropImgButton.setPadding(5,0,0,0) ;//has to be in px
                        dropImgButton.setBackgroundColor(Color.TRANSPARENT);
                        dropImgButton.setMaxHeight(20);
                        dropImgButton.setMaxHeight(20);
                        dropImgButton.setImageResource(R.drawable.arrow_down);
                        dropImgButton.setTag(question.getId());

                        dropImgButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ImageButton imgButton = (ImageButton) v;

                                    Spinner spinner = new Spinner(context);
                                ArrayList<LabeledItem> options = new ArrayList<LabeledItem>();
                                    // The lookup falls back to an empty list when the options have
                                    // not arrived, for example when the fetch is still running or
                                    // has failed.
                                    if (dynamicOptions.containsKey(Integer.parseInt(imgButton.getTag().toString())))
                                        options = dynamicOptions.get(Integer.parseInt(imgButton.getTag().toString()));

                                    ArrayAdapter<LabeledItem> adapter = new ArrayAdapter<LabeledItem>(context,
                                            R.layout.simple_item_spinner_custom, options);

                                    // Drop down layout style
                                    adapter.setDropDownViewResource(R.layout.simple_item_spinner_custom);

                                    spinner.setAdapter(adapter);

                                if (options != null) {
                                    // A search dialog lists the fetched options. onSelected
                                    // receives the chosen LabeledItem and closes the dialog in
                                    // every case.
                                    ir.mirrajabi.searchdialog.SimpleSearchDialogCompat singleNoImgDialog = new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(context, "", "", null, options, new ir.mirrajabi.searchdialog.core.SearchResultListener<LabeledItem>() {

                                        @Override
                                        public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, LabeledItem option, int id) {

                                            // An empty name marks the placeholder that
                                            // DynamicOptionsTask puts first, so choosing it only
                                            // dismisses the dialog.
                                            if (!option.getName().equals("")) {
                                                int index = QuestionFormBuilder.indexOfAnswer(selectedAnswers, Integer.parseInt(imgButton.getTag().toString()));

                                                if (index != -1) {
                                                    //Question exist in the List, the Item results has changed, update the index to the current position
                                                    FlaggedItem temp = QuestionFormBuilder.selectedAnswers.get(index);
                                                    // Each chosen option adds "name, " to the shared
                                                    // answer title. refreshChips's close handler later
                                                    // removes that same suffix.
                                                    temp.title += option.getName().toString() + ", ";
                                                    QuestionFormBuilder.selectedAnswers.set(index, temp);
                                                } else {
                                                    //If question doesn't exist in the list, add question
                                                    FlaggedItem newItem = new FlaggedItem();
                                                    newItem.id = Integer.parseInt(imgButton.getTag().toString());
                                                    newItem.title = option.getName().toString() + ", ";
                                                    boolean requiredQuestion = isRequiredQuestion(newItem.id);
                                                    newItem.enabled = requiredQuestion;
                                                    QuestionFormBuilder.selectedAnswers.add(newItem);
                                                }

                                                // for indexing the labels with their IDs
                                                if (QuestionFormBuilder.selectedLabels.containsKey(imgButton.getTag().toString())) {
                                                    List<String> labels = QuestionFormBuilder.selectedLabels.get(imgButton.getTag().toString());
                                                    // The label list skips a name that is already
                                                    // present.
                                                    if (!labels.contains(option.getName())) {
                                                        labels.add(option.getName());
                                                    }
                                                } else {
                                                    List<String> labels = new ArrayList<String>();
                                                    labels.add(option.getName());
                                                    QuestionFormBuilder.selectedLabels.put(String.valueOf(imgButton.getTag()), labels);
                                                }

                                                // Selections are keyed by the option's id
                                                // (its ID_OPTION value), so choosing the same option
                                                // again does not add a second chip.
                                                if (QuestionFormBuilder.this.dynamicSelections.containsKey(Integer.parseInt(imgButton.getTag().toString()))) {
                                                    HashMap<String, LabeledItem> currentOptions = QuestionFormBuilder.this.dynamicSelections.get(Integer.parseInt(imgButton.getTag().toString()));
                                                    currentOptions.put(option.getId(), option);
                                                } else {
                                                    HashMap<String, LabeledItem> currentOptions = new HashMap<>();
                                                    currentOptions.put(option.getId(), option);
                                                    dynamicSelections.put(Integer.parseInt(imgButton.getTag().toString()), currentOptions);
                                                }


                                                // The chip row is rebuilt from dynamicSelections, so
                                                // it reflects the whole set of selections and not
                                                // just the latest one.
                                                QuestionFormBuilder.this.refreshChips(Integer.parseInt(imgButton.getTag().toString()), option.getId());
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    singleNoImgDialog.show();
                                }
                            }
                        });

                        layLayout.addView(titleView);
                        layLayout.addView(dropImgButton);
                        questionLayout.addView(layLayout);

                        ChipGroup sChips = new ChipGroup(context);
                        sChips.setTag(question.getId());
                        questionLayout.addView(sChips);
                        chipGroups.put(question.getId(), sChips);
                    }
                }

                break;

            case "fixListProduct":

                // A fixListProduct question gets one button per matching row. fixListButtons keeps
                // the button from the last matching row.
                for (int i = 0; i < fixListQuestions.size(); i++) {

                    if (fixListQuestions.get(i).getId() == question.getId()) {

                        LinearLayout layLayout = new LinearLayout(context);
                        layLayout.setLayoutParams(new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        layLayout.setOrientation(LinearLayout.HORIZONTAL);
                        layLayout.setPadding(10, 10, 10, 10);

                        Button optionsButton = new Button(context);

                        // The width is given in pixels, and the button text is the row's option
                        // string.
                        optionsButton.setWidth(300);
                        optionsButton.setTextColor(Color.WHITE);
                        optionsButton.setText(fixListQuestions.get(i).getOptionString());
                        optionsButton.setBackground(context.getResources().getDrawable(R.drawable.question_rounded_border_button));
                        optionsButton.setTag(question.getId());

                        optionsButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                               //Call activity with product list for selected question and subretail id
                                Button btnOptions = (Button) v;
                                // The options activity is opened for this question and subretail.
                                // Its title is the option string of the question's first matching row.
                                Intent myIntent = new Intent(context, QuestionOptions.class);
                                // The question id, a title and the subretail id are passed so that
                                // the options screen can load the products for this question.
                                myIntent.putExtra("idQuestion", Integer.parseInt(btnOptions.getTag().toString()));
                                // The button's tag came from a row in fixListQuestions, so the
                                // lookup finds a row here.
                                ActivityItem itemQuestion = findQuestion(fixListQuestions, Integer.parseInt(btnOptions.getTag().toString()));
                                myIntent.putExtra("titleOptions", itemQuestion.getOptionString());
                                myIntent.putExtra("idSubretail", subretailId);

                                context.startActivity(myIntent);
                            }
                        });

                        layLayout.addView(optionsButton);
                        questionLayout.addView(layLayout);

                        fixListButtons.put(question.getId(), optionsButton);
                    }
                }

                break;
        }
    }

    /**
     * The error must be set before execute, because AuditLogTask's onPreExecute reads it while
     * building the request.
     */
    private void logException(Exception ex) {

        AuditLogTask logTask = new AuditLogTask();
        logTask.setError(ex);
        logTask.execute();
    }

    /**
     * This clears the group and recreates one chip per stored selection, in HashMap iteration
     * order rather than selection order. The caller must have stored a selections map for
     * questionId first, as the dynList dialog does.
     */
    private void refreshChips(Integer questionId, String label) {

        ChipGroup chipGroup = this.chipGroups.get(questionId);

        if (chipGroup != null)
            chipGroup.removeAllViews();

        HashMap<String, LabeledItem> options = this.dynamicSelections.get(questionId);
        for (final Map.Entry<String, LabeledItem> entry : options.entrySet()) {
            Chip chip = new Chip(context);
            // The tag is an Integer, so the close handler can use it directly as a key in the
            // Integer-keyed maps.
            chip.setTag(questionId);
            chip.setText(entry.getValue().getName());
            chip.setChipCornerRadius(16);
            chip.setTextAppearance(R.style.ChipTextStyle);

            // to define if the chip has a close icon
            chip.setCloseIconVisible(true);

            chip.setCloseIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));

            chip.setOnCloseIconClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Chip sChip = (Chip) view;

                    ArrayList<LabeledItem> options = new ArrayList<LabeledItem>();
                    // view.getTag() is an Integer, so containsKey and get match the Integer keys
                    // of dynamicOptions.
                    if (dynamicOptions.containsKey(view.getTag()))
                        options = dynamicOptions.get(view.getTag());

                    for (int i = 0; i < options.size(); i++) {

                        // The entry's option id must still be among the fetched options. In that
                        // case its "name, " piece, its label and its selection are all removed.
                        if (entry.getKey().equals(options.get(i).getId())) {
                            //Question exist in the List, the Item results has changed, update the index to the current position
                            int index = QuestionFormBuilder.indexOfAnswer(selectedAnswers, Integer.parseInt(sChip.getTag().toString())); //Question is in the list
                            FlaggedItem temp = QuestionFormBuilder.selectedAnswers.get(index);
                            temp.title = temp.title.replace(sChip.getText() + ", ", "");

                            if (temp.title.isEmpty()) {
                                QuestionFormBuilder.selectedAnswers.remove(index);
                            } else {
                                QuestionFormBuilder.selectedAnswers.set(index, temp);
                            }

                            // for indexing the labels with their IDs
                            if (QuestionFormBuilder.selectedLabels.containsKey(sChip.getTag().toString())) {
                                List<String> labels = QuestionFormBuilder.selectedLabels.get(sChip.getTag().toString());
                                labels.remove(sChip.getText().toString());
                            }

                            if (QuestionFormBuilder.this.dynamicSelections.containsKey(sChip.getTag())) {
                                HashMap<String, LabeledItem> currentOptions = QuestionFormBuilder.this.dynamicSelections.get(sChip.getTag());
                                currentOptions.remove(entry.getKey());
                            }

                            break;
                        }
                    }
                    // The chip leaves the layout even when no matching option was found.
                    chipGroup.removeView(view);
                }
            });

            chip.setClickable(true);
            chip.setCheckable(false);

            chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.hp_blue)));

            chipGroup.addView(chip);

            // Each addition makes the group visible, so a group with at least one chip is always
            // shown.
            chipGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the mandatory flag of the first question with this id, or false for an id not present.
     * allQuestions must already be set by a constructor.
     */
    public static boolean isRequiredQuestion(int question_id) {

        boolean requiredQuestion = false;

        for (int i = 0; i < allQuestions.size(); i++) {

            if (allQuestions.get(i).getId() == question_id) {

                requiredQuestion = allQuestions.get(i).isMandatory();
                break;
            }
        }
        return requiredQuestion;
    }


    private void pickImage() {

        // Verify camera permission
        if (hasCameraPermissions()) {

           // Request code 100 is the one handleImageResult treats as a gallery result. Without
           // permission, the permissions are requested instead and the user must tap the option
           // again.
           Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            ((QuestionActivity) context).startActivityForResult(photoPickerIntent,100);

        } else requestCameraPermissions();
    }

    private void loadDynamicOptions(int questionId) {

        // Each call starts a new request, so the retry from DynamicOptionsTask and each rendered
        // dynList row start their own fetches.
        DynamicOptionsTask optionsTask = new DynamicOptionsTask(questionId);
        optionsTask.execute();
    }

    private void ensureImageDirectory() {
        // create directory
        File picturesDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");

        // mkdirs creates any missing parent folders and does nothing if the folder already exists.
        if (!picturesDir.exists())
            picturesDir.mkdirs();
    }

    /**
     * This returns the position of the first entry with the given question id, or -1 when there is
     * none. The listeners call it after hasAnswer is true, or check for -1, before reading the
     * entry.
     */
    public static  int indexOfAnswer(List<FlaggedItem> list, int id) {

        int ret = -1;
        for (int i = 0; i < list.size(); i++) {
            FlaggedItem item = list.get(i);
            if (item.getId() == id) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * With permission, this creates an empty JPEG file and asks the camera to write into it
     * through a content URI. Request code 1 matches the camera branch of handleImageResult.
     */
    private void takePhoto() {
        // Verify camera permission
        if (hasCameraPermissions()) {
            try {
                ensureImageDirectory();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // createTempFile adds random characters after the prefix, so two photos taken in
                // the same second still get distinct names.
                photoFile = File.createTempFile(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "pos_man",
                        ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                if (photoFile != null) {
                    // The authority string must match the FileProvider declared for the app, or
                    // getUriForFile throws and the retry dialog is shown.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(context, "com.hp.HPPOSManager.Fileprovider",
                                    photoFile));
                     ((QuestionActivity) context).startActivityForResult(cameraIntent, 1);
                }
            } catch (Exception ex) {
                System.out.println(ex.toString());

                //prompt to retry
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);
                errorDialog.setTitle(R.string.error);
                errorDialog.setMessage(R.string.msgCantStartCamera);
                errorDialog.setPositiveButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                retryCapture();
                            }
                        });

                errorDialog.setCancelable(false);
                AlertDialog alert = errorDialog.create();
                alert.show();
            }
        } else {
            // Request repeated permission
            requestCameraPermissions();
        }
    }

    private void retryCapture() {
        // The permissions are checked again before retrying, because they may have been revoked
        // since the first attempt.
        if (hasCameraPermissions()) {
            takePhoto();
        } else {
            // Request repeated permission
            requestCameraPermissions();
        }
    }

    private boolean hasCameraPermissions() {
        // Before Android 6.0, permissions are granted at install time, so no check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        int camPerm = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int writePerm = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPerm = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        // All three permissions are required. The camera writes to storage, and the gallery pick
        // reads from it.
        if (camPerm == PackageManager.PERMISSION_GRANTED
                && writePerm == PackageManager.PERMISSION_GRANTED
                && readPerm == PackageManager.PERMISSION_GRANTED)
            return true;

        return false;
    }

    private void requestCameraPermissions() {
        // The request code here is 1, the same number as the camera request, but its result
        // arrives through the activity's permission callback and not through onActivityResult.
        ActivityCompat.requestPermissions(((QuestionActivity) context), cameraPermissions, 1);
    }

    /**
     * A row is kept when its id differs from the previous row's id, so only adjacent duplicates
     * are merged. For example, ids 5, 5, 7, 5 become 5, 7, 5. Because lastId starts at 0, a
     * leading row with id 0 is also dropped.
     */
    public List<ActivityItem> uniqueQuestions(List<ActivityItem> oldList) {
        List<ActivityItem> list = new ArrayList<ActivityItem>();
        int lastId = 0;
        for (int i = 0; i < oldList.size(); i++) {
            if (oldList.get(i).getId() != lastId) {
                lastId = oldList.get(i).getId();
                list.add(oldList.get(i));

            }
        }
        return list;
    }

    /**
     * Keeps every row whose questionType equals type exactly, case included, and keeps them in
     * input order.
     */
    public List<ActivityItem> filterByType(List<ActivityItem> oldList, String type) {
        List<ActivityItem> list = new ArrayList<ActivityItem>();

        for (int i = 0; i < oldList.size(); i++) {
            if (oldList.get(i).getQuestionType().equals(type)) {
                list.add(oldList.get(i));
            }
        }
        return list;
    }

    /**
     * This takes the activity's result for request 100 (gallery) or 1 (camera), stores the photo
     * path under currentQuestionId, greys the camera icon and closes the photo dialog. Any other
     * result, including a cancel, leaves picturePath empty, so nothing is stored.
     */
    public void handleImageResult(int requestCode, int resultCode, Intent data) {
        // Retrieve the result


        Uri selectedImage = null;
        String picturePath="";

        try {
            if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
                //data.getData returns the content URI for the selected Image
                selectedImage = data.getData();
                // The DATA column gives a file path for the chosen content URI, and that path is
                // what gets stored in photoPaths.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // Get the cursor
                Cursor cursor = context.getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);

                // videos are not accepted
                String fileType = picturePath.substring(picturePath.lastIndexOf("."));

                if (fileType.equals(".mp4")) {
                    return;
                }
                photoButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_camera_gray));
                this.photoDialog.dismiss();
            } else {
               if (resultCode == Activity.RESULT_OK && requestCode == 1) {

                    // The camera wrote into photoFile, so its path is used and the returned Intent
                    // is not needed.
                    picturePath = photoFile.getAbsolutePath();
                    photoButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_camera_gray));
                    this.photoDialog.dismiss();
               }
            }

            if (!picturePath.isEmpty()) {
                // The result is the same with or without the earlier entry: the new path replaces
                // any photo stored for this question.
                if (this.photoPaths.containsKey(String.valueOf(currentQuestionId))) {
                    this.photoPaths.remove(String.valueOf(currentQuestionId));
                    this.photoPaths.put(String.valueOf(currentQuestionId), picturePath);
                } else
                    this.photoPaths.put(String.valueOf(currentQuestionId), picturePath);

            }

    } catch (Exception ex) {
        // The failure is both logged remotely and shown to the user.
        this.lastException = ex;
        logException(this.lastException);

        AlertDialog.Builder retryDialog = new AlertDialog.Builder(context);
        retryDialog.setMessage("Photo Error");
        AlertDialog alert = retryDialog.create();
        alert.show();
    }
}
    /**
     * This iterates the unique questions. Each one gets a vertical container with a title row,
     * weighted 0.89 for the title, 0.03 for the photo marker and 0.08 for the camera button, which
     * adds up to 1. The answer control comes next, followed by a divider.
     */
    public void renderQuestions(LinearLayout questionsLayout) {

        for (int i = 0; i < allQuestions.size(); i++) {

            //LAYOUT TO ADD THE QUESTION - add an instance of Linearlayout wrapper for each question
            LinearLayout questionContainer = new LinearLayout(context);
            LinearLayout.LayoutParams QuestionlayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            QuestionlayoutParams.setMargins(10, 10, 10, 10);
            questionContainer.setLayoutParams(QuestionlayoutParams);
            questionContainer.setOrientation(LinearLayout.VERTICAL);
            //Text container
            LinearLayout questionTextContainer = new LinearLayout(context);
            LinearLayout.LayoutParams questionTextLP = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            questionTextLP.setMargins(10, 10, 10, 10);
            questionTextContainer.setLayoutParams(questionTextLP);
            questionTextContainer.setOrientation(LinearLayout.HORIZONTAL);

            View textView;

            //Check if the question is mandatory, then mark the question with a red asterisk
            if (allQuestions.get(i).isMandatory()) {
               //Add red asterisk indicating is a required question
                textView = new LinearLayout(context);
                ((LinearLayout) textView).setOrientation(LinearLayout.HORIZONTAL);
                // For mandatory questions, the title slot becomes a row split into an asterisk
                // weighted 0.03 and the text weighted 0.97. The text is the question order, a
                // space and the title.
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.89F);
                textView.setLayoutParams(textParams);

                //Create de asterisk, adding the control to the linearLayout
                TextView textAsterisk = new TextView(context);
                textAsterisk.setTypeface(regularFont);
                textParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.03F);
                textAsterisk.setLayoutParams(textParams);
                textAsterisk.setText("*");
                textAsterisk.setTextColor(Color.RED);
                ((LinearLayout) textView).addView(textAsterisk);

                TextView textquestion = new TextView(context);
                textquestion.setTypeface(regularFont);
                textParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.97F);
                textquestion.setLayoutParams(textParams);
                textquestion.setText(allQuestions.get(i).getQuestionOrder() + " " +
                allQuestions.get(i).getTitle());
                ((LinearLayout) textView).addView(textquestion);
            }
            else {  //the following are not required question

                //init an instance for TextView Question
                textView = new TextView(context);
                ((TextView) textView).setTypeface(regularFont);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.89F);
                textView.setLayoutParams(textParams);
                ((TextView) textView).setText(allQuestions.get(i).getQuestionOrder() + " " +
                allQuestions.get(i).getTitle());
            }

            questionTextContainer.addView(textView);

            // A photo-mandatory question gets a red asterisk. Other questions get a blank of the
            // same weight, so the camera buttons line up across rows.
            if (allQuestions.get(i).isPhotoMandatory())
            {
                //Add asterisk
                TextView textAsterisk = new TextView(context);
                textAsterisk.setTypeface(regularFont);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.03F);
                textAsterisk.setLayoutParams(textParams);
                textAsterisk.setText("*");
                textAsterisk.setTextColor(Color.RED);
                questionTextContainer.addView(textAsterisk);
            }
            else {     //Add empty spaces
                TextView textAsterisk = new TextView(context);
                textAsterisk.setTypeface(regularFont);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.03F);
                textAsterisk.setLayoutParams(textParams);
                textAsterisk.setText(" ");
                textAsterisk.setTextColor(Color.RED);
                questionTextContainer.addView(textAsterisk);
            }

            //BUTTON PHOTO
            ImageButton photoLauncher = new ImageButton(context);
            //Tag used for get the reference to the question
            photoLauncher.setTag(allQuestions.get(i).getId());
            photoLauncher.setPadding(0, 0,0, 0);//has to be in px

            LinearLayout.LayoutParams photolayoutParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.08F);
            photoLauncher.setLayoutParams(photolayoutParams);

            photoLauncher.setBackgroundColor(Color.TRANSPARENT);
            //Hacer referencia a la imagen de la camara
            photoLauncher.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_camera_blue));
            photoLauncher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View camera) {

                    // The tapped button and its question id are saved in fields, because
                    // handleImageResult runs later, outside this listener.
                    photoButton = (ImageButton) camera;
                    currentQuestionId = (int) camera.getTag();
                    photoDialogBuilder = new AlertDialog.Builder(context);
                    photoDialogBuilder.setTitle(R.string.prompt_url_image_post);

                    final ListView optionList = new ListView(context);

                    String[] cameraOptions;
                    // A question that already has a stored photo gets the second option list.
                    // Position 0 picks from the gallery, position 1 takes a photo, and position 2,
                    // when present, removes the stored photo and restores the blue icon.
                    if (!QuestionFormBuilder.this.photoPaths.containsKey(String.valueOf(currentQuestionId))) {
                        cameraOptions = context.getResources().getStringArray(R.array.image_type_array);
                    } else {
                        cameraOptions = context.getResources().getStringArray(R.array.image_type_array1);
                    }

                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_list_item_1, android.R.id.text1, cameraOptions);

                    optionList.setAdapter(arrayAdapter);

                    optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View viewClicked,
                                                int position, long id) {

                            if (position == 0) {
                                    // pick an image from the gallery
                                    pickImage();
                            }
                            else if (position == 1) {

                                // open the camera to take photo
                                takePhoto();
                            }
                            else if (position == 2) {
                                if (QuestionFormBuilder.this.photoPaths.containsKey(String.valueOf(currentQuestionId))) {
                                    // removes the selected photo
                                    QuestionFormBuilder.this.photoPaths.remove(String.valueOf(currentQuestionId));
                                }

                                photoButton.setImageDrawable(QuestionFormBuilder.this.context.getResources().getDrawable(R.drawable.ic_camera_blue));
                                }

                        }
                    });
                    photoDialogBuilder.setView(optionList);
                       photoDialogBuilder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    photoDialogBuilder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    // The dialog is kept so that handleImageResult can dismiss it. The OK button
                    // does nothing beyond the default dismissal.
                    photoDialog = photoDialogBuilder.show();
                }
            });

            //add question and camera button to a horizontal linear layout
            questionTextContainer.addView(photoLauncher);
            questionContainer.addView(questionTextContainer);

            //Add the type of widget answer to the question
            renderQuestion(allQuestions.get(i), questionContainer);

            //Add divider
            View divider = new View(context);
            divider.setBackgroundResource(R.color.hp_blue);
            // The divider is 2 px high and goes directly under each question container.
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            questionsLayout.addView(questionContainer);
            questionsLayout.addView(divider);

        }



        // A transparent 225 px spacer is added after the last question, so the final controls can
        // scroll clear of the bottom edge.
        View bottomView = new View(context);
        bottomView.setBackgroundColor(Color.TRANSPARENT);
        bottomView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, 225));
        questionsLayout.addView(bottomView);
    }


    /**
     * This reports whether any item in the list has the given question id. Only presence matters,
     * so duplicate entries are fine.
     */
    public boolean containsQuestion(List<ActivityItem> list, int id) {
        boolean ret = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * This returns the first row with the id, or null when no row matches.
     */
    public ActivityItem findQuestion(List<ActivityItem> list, int id) {

        ActivityItem listQuestion = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                listQuestion = list.get(i);
                break;
            }
        }
        return listQuestion;
    }

    /**
     * This uses the same scan as indexOfAnswer but returns only whether a match exists.
     */
    public boolean hasAnswer(List<FlaggedItem> list, int id) {
        boolean ret = false;
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).getId() == id) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Sends an exception report to the audit log service and then tells the user whether it went
     * through. setError must be called before execute.
     */
    private class AuditLogTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean success;
        Exception ex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The timestamp is built with a space and then turned into the "yyyy-MM-ddTHH:mm:ss"
            // form by replacing that space with T.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

            NetworkChecker checker = new NetworkChecker(context.getApplicationContext());
            // The network check happens on the UI thread before the call. An offline result leads
            // to the retry dialog in showResult.
            this.success = checker.isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString(), SoapActionName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString());

            request.addProperty("entity", "Survey Question Camera");
            request.addProperty("date", timeStamp.replace(" ", "T"));
            request.addProperty("id_user", userId);
            // The description combines the exception's message, its full stack trace as an array
            // string, and its localized message.
            request.addProperty("description", " Exception Message: " + this.ex.getMessage() + " StackTrace:" + Arrays.toString(this.ex.getStackTrace()) +
                    " Localized Message:" + this.ex.getLocalizedMessage());
        }

        protected Void runRequest(Void... urls) {
            try {
                // A failed call only clears success, which showResult turns into the retry dialog.
                request.callPrimitive();
            } catch (Exception e) {
                this.success = false;
            }
            return null;
        }

        public void setError(Exception ex) {
            this.ex = ex;
        }

        protected void showResult(Void result) {

            super.onPostExecute(result);

            SoapPrimitive response = request.getPrimitiveResponse();

            AlertDialog.Builder infoDialog;

            // A successful call with a response normally ends without a dialog. An offline device
            // or a failed call shows a dialog that cannot be cancelled, whose retry logs the same
            // exception again.
            if (this.success && response != null) {

                if (response.toString() == "") {
                    return;
                } else {
                    infoDialog = new AlertDialog.Builder(context);
                    infoDialog.setMessage(R.string.error_connection);
                    infoDialog.setPositiveButton(R.string.accept, null);
                }
            } else {
                infoDialog = new AlertDialog.Builder(context);
                infoDialog.setMessage(R.string.msgVerifyConn);
                infoDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry goes through logException, so a new task is created, because
                        // an AsyncTask can be executed only once.
                        QuestionFormBuilder.this.logException(ex);
                    }
                });

                infoDialog.setCancelable(false);
            }

            AlertDialog alert = infoDialog.create();
            alert.show();
        }

        @Override
        protected Void doInBackground(Void... urls) {
            // doInBackground runs on a worker thread, so the network call stays off the UI thread.
            return runRequest(urls);
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so showResult is free to build dialogs.
            showResult(result);
        }
    }

    /**
     * Fetches the options for one dynList question and stores them in dynamicOptions. It shows a
     * dialog when the device is offline or the response is empty.
     */
    private class DynamicOptionsTask extends AsyncTask<Void, Void, Void> {

        SoapRequest request;
        boolean success;
        Spinner spinner;
        ArrayList<LabeledItem> options;

        int questionId = 0;

        public DynamicOptionsTask(int questionId) {
            this.questionId = questionId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            NetworkChecker checker = new NetworkChecker(context.getApplicationContext());
            this.success = checker.isOnline();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_SURVEY_QUESTION_DYNAMIC_OPTIONS.toString(), SoapActionName.WEB_SERVICE_GET_SURVEY_QUESTION_DYNAMIC_OPTIONS.toString());
            request.addProperty("idUser", userId);
            // The request is sent with userId and the question id.
            request.addProperty("idQuestion", questionId);

        }

        protected Void runRequest(Void... urls) {
            try {
                // A failure here is only printed. The outcome is decided in showResult from the
                // network check and the response.
                request.call();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return null;
        }

        protected void showResult(Void result) {

            super.onPostExecute(result);
            SoapObject response = request.getResponse();

            AlertDialog.Builder infoDialog;

            // When offline, a dialog that cannot be cancelled offers a retry, which starts a new
            // task for the same question.
            if (this.success == false) {

                infoDialog = new AlertDialog.Builder(context);
                infoDialog.setMessage(R.string.msgVerifyConn);
                infoDialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // load the options again
                        QuestionFormBuilder.this.loadDynamicOptions(questionId);
                    }
                });

                infoDialog.setCancelable(false);

            } else if (response.getPropertyCount() > 0) {

                // The list starts with the placeholder, followed by one item per response
                // property, each read from that property's ID_OPTION and NAME_OPTION values. For
                // example, two options give a list of three. A property that fails to parse is
                // skipped.
                options = new ArrayList<LabeledItem>();
                // A placeholder with id "0" and an empty name always comes first. The
                // dynList dialog ignores any option with an empty name.
                LabeledItem defaultOption = new LabeledItem();
                defaultOption.setId("0");
                defaultOption.setName("");
                options.add(defaultOption);
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    try {
                        SoapObject optionResult = (SoapObject) response.getProperty(i);
                        LabeledItem item = new LabeledItem();
                        item.setId(optionResult.getPrimitivePropertyAsString("ID_OPTION"));
                        item.setName(optionResult.getPrimitivePropertyAsString("NAME_OPTION"));
                        options.add(item);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Any earlier list for this question is replaced, so a retry refreshes the
                // options.
                if (dynamicOptions.containsKey(questionId)) {
                    dynamicOptions.remove(questionId);
                }

                dynamicOptions.put(questionId, options);

                // The return skips the dialog code below when the options load.
                return;

            } else {

                // A response with no properties leaves the question's options unchanged and shows
                // a connection error dialog.
                infoDialog = new AlertDialog.Builder(context);
                infoDialog.setMessage(R.string.error_connection);
                infoDialog.setPositiveButton(R.string.accept, null);
            }

            AlertDialog alert = infoDialog.create();
            alert.show();
        }

        @Override
        protected Void doInBackground(Void... urls) {
            return runRequest(urls);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }
    }
}
