/*
 * Builds the supervisor's visit form. It fetches visit types and sales points from a SOAP service
 * on background tasks, then shows and fills the fields that fit the chosen visit type. onCreate
 * prepares a shared progress dialog, and onCreateView starts the visit-type load, inflates the
 * layout and reads the arguments. setupVisitTypeSpinner then either waits for a spinner choice
 * (new visit) or takes the type from the passed appointment. Each type change runs
 * refreshVisitType, which swaps in a freshly inflated consult layout that populateViews then looks
 * up and fills. For a new type 3 visit, chosen sub retails drive LoadPosTask, whose results feed
 * the sales point search dialog and the two chip groups.
 */
package com.hp.HPPOSManager.visit;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;
import com.hp.HPPOSManager.R;
import com.hp.HPPOSManager.Scheduling.ChipItem;
import com.hp.HPPOSManager.Scheduling.NamedItem;
import com.hp.HPPOSManager.Scheduling.SlotChangeListener;
import com.hp.HPPOSManager.Scheduling.Visit;
import com.hp.HPPOSManager.NetworkChecker;
import com.hp.HPPOSManager.SoapRequest;
import com.hp.HPPOSManager.SoapActionName;
import com.hp.HPPOSManager.WebServiceName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Also acts as the click listener for the date, sub retail and sales point buttons; onClick tells
 * them apart by comparing the clicked view with the stored button fields.
 */
public class SupervisorVisitFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /* UI elements*/
    private ProgressDialog progressDialog;

    /**
     * Chip groups showing the chosen sub retails and sales points; they are looked up only in the
     * new type 3 branch of populateViews.
     */
    private ChipGroup subRetailChips;
    private ChipGroup posChips;
    private ImageButton subRetailButton;
    private ImageButton posButton;
    private ImageButton startDateButton;
    private EditText startDateRouteInput;

    private ScrollView scrollView;
    private RelativeLayout visitLayout;
    private LinearLayout hourLayout;
    private LinearLayout consultLayout;

    /**
     * Appointment passed in the arguments. Null means a new visit is being created; a non-null
     * value prefills the fields and makes them read-only through disableFields.
     */
    private Visit appointment;
    private Spinner visitTypeSpinner;
    private TextView visitDateLabel;

    private EditText startHourInput, startMinuteInput,
            endHourInput, endMinuteInput;
    private EditText subRetailInput, salesPointInput;
    private EditText visitDateInput;
    private ImageButton visitDateButton;

    private EditText endDateInput;
    private ImageButton endDateButton;
    private LinearLayout endDateLayout;
    private LinearLayout daysLayout;
    private CheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox, saturdayBox, sundayBox;

    private LinearLayout consultHourLayout;
    private View consultAdviserView;
    private RelativeLayout subPosLayout;
    private RelativeLayout startDateLayout;

    /**
     * Lower bound and opening day of the end date picker; set to now in onCreate and moved to the
     * day chosen for the visit date or the route start date.
     */
    private Calendar selectedDate;
    public SlotChangeListener scheduler;

    private String startHour;

    /* Arrays for retrieving data */
    private ArrayList<String> visitTypeNames;

    /**
     * Options for the sub retail search dialog; the dialog opens only when this list is non-null.
     */
    private ArrayList<NamedItem> subRetailOptions;
    /**
     * Sales points offered in the search dialog. LoadPosTask either replaces it with a list headed
     * by a blank placeholder chip or appends to it, and removing a sub retail chip deletes that
     * sub retail's entries.
     */
    private ArrayList<ChipItem> posList = new ArrayList<ChipItem>();
    /**
     * Fallback list handed to the sales point dialog when posList is empty.
     */
    private ArrayList<ChipItem> posOptions = new ArrayList<ChipItem>();
    /**
     * Chosen sub retails keyed by id, so choosing the same one again replaces its entry instead of
     * adding a second chip.
     */
    private HashMap<Integer, NamedItem> selectedSubRetails = new HashMap<Integer, NamedItem>();
    /**
     * Chosen sales points keyed by code, so a second pick of the same code keeps one entry; each
     * value also holds the chip shown for it, so a sub retail removal can take that chip off the
     * screen.
     */
    private HashMap<String, ChipItem> selectedPos = new HashMap<String, ChipItem>();

    /* Flags and controllers for recognizing objects selected */
    private int userId = 0;
    /**
     * Together with userId, these are copied from the fragment arguments in onCreateView.
     */
    private String userName;
    private int userTypeId = 0;
    /**
     * Selected visit type, equal to the spinner position, so 0 is the blank first entry and means
     * no type yet. LoadPosTask reads this field when its results arrive, not when the task was
     * started.
     */
    private int visitType = 0;
    private int supervisorId = 0;

    /**
     * Fetches the visit type names for the device language and puts them in the spinner.
     * onPreExecute builds the request and checks connectivity on the UI thread, doInBackground
     * makes the call, and onPostExecute reads the response back on the UI thread.
     */
    private class LoadVisitTypesTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean connected;
        @Override
        protected Void doInBackground(Void... param) {
            try {
                // Failures are only printed; onPostExecute still runs and reads whatever response
                // the request holds.
                request.call();
            }
            catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            NetworkChecker checker = new NetworkChecker(getActivity());
            // Connectivity is sampled once before the call, and onPostExecute branches on this
            // flag rather than on how the call went.
            connected = checker.isOnline();
            request = new SoapRequest(
                    WebServiceName.WEB_SERVICE_GET_SUPERVISOR_TYPE_OF_APPOINTMENT_FOR_ADVISER.toString(),
                    SoapActionName.WEB_SERVICE_GET_SUPERVISOR_TYPE_OF_APPOINTMENT_FOR_ADVISER.toString());
            request.addProperty("idLanguage", getLanguageId());
            request.addProperty("roleType", 2);
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapObject response = request.getResponse();

            androidx.appcompat.app.AlertDialog.Builder builder;
            // Offline: a non-cancelable dialog whose retry button starts a new task, which shows
            // the progress dialog again.
            if(!connected){
                builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadVisitTypes();
                    }
                });
                builder.setCancelable(false);
            } else {
                // An empty response reports a connection error and leaves the spinner as it was.
                if(response.getPropertyCount() < 1) {
                    progressDialog.dismiss();
                    builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.error_connection);
                    builder.setPositiveButton(R.string.accept, null);
                }
                else {
                    // The blank first entry keeps spinner positions aligned with visit type ids.
                    // With three returned items the list is the blank plus three names, and
                    // picking the second name gives position 2, so visitType becomes 2.
                    visitTypeNames = new ArrayList<>();
                    visitTypeNames.add("");
                    for (int i=0;i<response.getPropertyCount();i++){
                        // An item that fails to cast or read is printed and skipped, which moves
                        // every later name one position earlier.
                        try {
                            SoapObject item = (SoapObject) response.getProperty(i);
                            visitTypeNames.add(item.getPrimitivePropertyAsString("FieldValue"));
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ArrayAdapter<String> visitTypeAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.simple_spinner_dropdown_item_custom, visitTypeNames);
                    visitTypeAdapter.setDropDownViewResource(R.layout.simple_item_spinner_custom);
                    visitTypeSpinner.setAdapter(visitTypeAdapter);
                    // Preselects by the appointment's type id, relying on the same position-to-id
                    // alignment.
                    if(appointment != null){
                        visitTypeSpinner.setSelection(appointment.getAppointmentTypeId());
                    }
                    progressDialog.dismiss();
                    // Returns before the shared show call at the end, so a successful load shows
                    // no dialog.
                    return;
                }
            }
            // Reached only by the offline and empty-response branches, each of which has built its
            // own dialog.
            builder.create().show();
        }
    }

    /**
     * Fetches the sales points of one sub retail and merges them into posList. The constructor
     * arguments are kept so that the retry button can repeat the same request.
     */
    private class LoadPosTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean connected;
        /**
         * These shadow the fragment's fields of the same names; this visitType is used only to
         * pass on to the retry.
         */
        int subRetailId = 0, visitType = 0;

        public LoadPosTask(int subRetailId, int visitType) {
            this.subRetailId = subRetailId;
            this.visitType = visitType;
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                request.call();
            }
            catch (Exception e) {
                System.out.println(e.toString());
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            NetworkChecker checker = new NetworkChecker(getActivity().getApplicationContext());
            connected = checker.isOnline();
            request = new SoapRequest(
                    WebServiceName.WEB_SERVICE_GET_SUPERVISOR_POS.toString(),
                    SoapActionName.WEB_SERVICE_GET_SUPERVISOR_POS.toString());
            // Only the sub retail id is sent; the visit type is not part of the request.
            request.addProperty("idSubretail", subRetailId);
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapObject response = request.getResponse();

            androidx.appcompat.app.AlertDialog.Builder builder;
            if(!connected){
                builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadPos(subRetailId, visitType);
                    }
                });
                builder.setCancelable(false);
            } else {
                // When the sub retail has no sales points, a not-scheduled message is shown and
                // posList is left untouched.
                if(response.getPropertyCount() < 1) {
                    progressDialog.dismiss();
                    builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.notScheduled);
                    builder.setPositiveButton(R.string.accept, null);
                }
                else {
                    // Uses the fragment's currently selected visit type
                    int currentVisitType = SupervisorVisitFragment.this.visitType;
                    // The condition reduces to "type is not 3, or an appointment exists". In that
                    // case posList is replaced by a new list whose first entry is a blank
                    // placeholder with code 0. For a new type 3 visit the results are appended
                    // instead, so several sub retails accumulate: sub retails with 2 and 3 points
                    // give 5 entries.
                    if(currentVisitType != 3 || currentVisitType == 3 && appointment != null) {
                        posList = new ArrayList<>();
                        ChipItem chip = new ChipItem();
                        chip.setCode("0");
                        chip.setName("");
                        posList.add(chip);
                    }
                    for (int i = 0; i < response.getPropertyCount(); i++) {
                        try {
                            // An item that cannot be read is printed and skipped; the remaining
                            // items are still added.
                            SoapObject item = (SoapObject) response.getProperty(i);

                            ChipItem chip = new ChipItem();
                            chip.setCode(item.getPrimitivePropertyAsString("POS_Code"));
                            chip.setName(item.getPrimitivePropertyAsString("POS"));
                            // Removing a sub retail chip uses the owning sub retail id to drop
                            // that sub retail's listed and selected sales points.
                            chip.setSubRetailId(subRetailId);
                            chip.setSelected(false);
                            posList.add(chip);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    progressDialog.dismiss();
                    // For an existing appointment, the sales point field shows the appointment's
                    // stored value rather than anything from the loaded list.
                    if(posList != null && salesPointInput != null && appointment != null) {
                        salesPointInput.setText(appointment.getPointOfSale());
                    }
                    return;
                }
            }
            builder.create().show();
        }
    }
    /**
     * Listener for changes in the visit type spinner
     */
    private void refreshVisitType(){
        // Order matters: the consult layout must be inflated and attached before populateViews
        // looks its fields up inside visitLayout.
        addConsultLayout(visitType);
        try {
            populateViews(visitType);
        }
        catch(Exception ex) {
            // A ParseException from a stored date, or a failure while splitting stored times, is
            // printed here, and the form is left filled only up to that point.
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Disable fields of fragments used for viewing or editing
     */
    private void disableFields(){
        // The calls run in sequence inside one try. When a view was not looked up for the current
        // type, its field is null; the exception then ends the sequence at that point and is
        // ignored.
        try {
            startHourInput.setEnabled(false); startMinuteInput.setEnabled(false); endHourInput.setEnabled(false); endMinuteInput.setEnabled(false);
            visitDateInput.setEnabled(false); subRetailInput.setEnabled(false); salesPointInput.setEnabled(false);
            visitDateButton.setEnabled(false); visitDateLabel.setEnabled(false); visitDateInput.setEnabled(false); visitDateButton.setEnabled(false);
            endDateButton.setEnabled(false); endDateInput.setEnabled(false);
            mondayBox.setEnabled(false); tuesdayBox.setEnabled(false); wednesdayBox.setEnabled(false);
            thursdayBox.setEnabled(false); fridayBox.setEnabled(false); saturdayBox.setEnabled(false);
            sundayBox.setEnabled(false);
        }
        catch(Exception e) { }
    }

    /**
     * Removes layouts that were inserted dynamically depending on
     * the type of visit selected
     */
    private void removeOptionalLayouts() {
        // Detaches views cached by earlier populateViews calls, so switching type does not leave
        // the previous type's sections inside visitLayout.
        if(consultHourLayout != null) {
            visitLayout.removeView(consultHourLayout);
            visitLayout.removeView(hourLayout);
        }
        if(consultLayout != null)
            visitLayout.removeView(consultLayout);
        if(consultAdviserView != null)
            visitLayout.removeView(consultAdviserView);
        if(endDateLayout != null) {
            visitLayout.removeView(endDateLayout);
            visitLayout.removeView(daysLayout);
        }
        if(subPosLayout != null) {
            visitLayout.removeView(subPosLayout);
            visitLayout.removeView(startDateLayout);
        }
    }

    /**
     * Rebuilds the sub retail chips from selectedSubRetails, then requests the sales points of
     * every selected sub retail again. It needs subRetailChips, which is looked up only for a new
     * type 3 visit.
     */
    private void refreshSubRetailChips(){
        if(subRetailChips != null)
            subRetailChips.removeAllViews();
        for (final Map.Entry<Integer, NamedItem> entry : selectedSubRetails.entrySet()) {
            com.google.android.material.chip.Chip chip = new com.google.android.material.chip.Chip(getContext());
            chip.setText(entry.getValue().getName());
            chip.setChipCornerRadius(16);
            chip.setTextAppearance(R.style.ChipTextStyle);
            chip.setCloseIconVisible(true);
            chip.setCloseIconTint(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.white)));
            // Removing a sub retail also removes its selected and listed sales points
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks for the option with the removed chip's id; if none matches, only the
                    // chip view itself is removed.
                    for(int i = 0; i < subRetailOptions.size(); i++){
                        if(entry.getKey() == subRetailOptions.get(i).getId()){
                            ArrayList<ChipItem> posToRemove = new ArrayList<>();
                            // Matching sales points are collected first and removed after the
                            // loop, because removing from a HashMap while iterating its entry set
                            // throws ConcurrentModificationException.
                            for (Map.Entry<String, ChipItem> posEntry : selectedPos.entrySet()) {
                                if(posEntry.getValue().getSubRetailId() == entry.getValue().getId())
                                {
                                    posToRemove.add(posEntry.getValue());
                                }
                            }
                            for(int j = 0; j < posToRemove.size(); j++) {
                                posChips.removeView(posToRemove.get(j).getChip());
                                selectedPos.remove(posToRemove.get(j).getCode());
                            }
                            int j = 0;
                            // The index advances only when nothing was removed, because a removal
                            // shifts the next element into position j. With entries A(5), B(5),
                            // C(7) and sub retail 5 removed, j stays 0 twice and only C remains.
                            while (j < posList.size()) {
                                if(posList.get(j).getSubRetailId() == entry.getValue().getId()){
                                    posList.remove(posList.get(j));
                                    continue;
                                }
                                j++;
                            }
                            selectedSubRetails.remove(entry.getKey());
                            break;
                        }
                    }
                    // The chip view is removed even when no option matched.
                    subRetailChips.removeView(v);
                }
            });
            chip.setClickable(true);
            chip.setCheckable(false);
            chip.setChipBackgroundColor(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.hp_blue)));
            subRetailChips.addView(chip);
            subRetailChips.setVisibility(View.VISIBLE);
        }
        // Starts one LoadPosTask per selected sub retail: with N selected, N requests run and each
        // appends its results to posList.
        for (Map.Entry<Integer, NamedItem> entry: selectedSubRetails.entrySet()){
            loadPos(entry.getValue().getId(), visitType);
        }
    }

    /**
     * Rebuilds the sales point chips from selectedPos and stores each new chip on its item, so a
     * later sub retail removal can take the view off posChips.
     */
    private void refreshPosChips(){
        if(posChips != null)
            posChips.removeAllViews();
        for (final Map.Entry<String, ChipItem> entry : selectedPos.entrySet()) {
            com.google.android.material.chip.Chip chip = new com.google.android.material.chip.Chip(getContext());
            chip.setText(entry.getValue().getName());
            chip.setChipCornerRadius(16);
            chip.setTextAppearance(R.style.ChipTextStyle);
            chip.setCloseIconVisible(true);
            chip.setCloseIconTint(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.white)));
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is removed from selectedPos even when its code is no longer in
                    // posList.
                    for(int i = 0; i < posList.size(); i++){
                        if(entry.getKey().equals(posList.get(i).getCode())){
                            posList.get(i).setSelected(false);
                            break;
                        }
                    }
                    // Also clears the flag on the stored item, which may be a different object
                    // from the posList entry once posList has been rebuilt.
                    selectedPos.get(entry.getKey()).setSelected(false);
                    selectedPos.remove(entry.getKey());
                    posChips.removeView(v);
                }
            });
            chip.setClickable(true);
            chip.setCheckable(false);
            chip.setChipBackgroundColor(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.hp_blue)));
            posChips.addView(chip);
            posChips.setVisibility(View.VISIBLE);
            selectedPos.get(entry.getKey()).setChip(chip);
        }
    }


    /**
     * Each call creates a new task, since an AsyncTask instance can be executed only once; the
     * retry buttons rely on this.
     */
    private void loadVisitTypes() {
        new LoadVisitTypesTask().execute();
    }

    private void loadPos(int subRetailId, int visitType) {
        new LoadPosTask(subRetailId, visitType).execute();
    }

    /**
     * Creates layout for consult
     * @param planned selected visit type
     */
    private void addConsultLayout(int planned){
        // Clears the sections of the previous type so that repeated type changes do not stack
        // them.
        removeOptionalLayouts();
        LayoutInflater inflater;
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh copy of the consult layout is inflated on every type change; attaching it to
        // visitLayout makes its fields reachable by the lookups in populateViews.
        View view = inflater.inflate(R.layout.supervisor_consult_adviser, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        visitLayout.addView(view, params);
        // Kept so the next removeOptionalLayouts call can detach this copy.
        consultAdviserView = view;
    }

    /**
     * Loads UI elements depending on the type of planning
     * @param planned selected visit type
     * @throws ParseException if a stored date is wrongly formatted
     */
    private void populateViews(int planned) throws ParseException {
        // Looked up for every type, but given text only in the branch for types 1, 2 and 3 with an
        // appointment.
        visitDateLabel = (TextView) scrollView.findViewById(R.id.labelVisitDate);
        if(planned != 0){ //selection other than ""
            // yesterday is this moment minus one day, so a stored date of today, parsed as
            // midnight, is not before it, while the previous day's date is.
            Calendar threshold = Calendar.getInstance();
            threshold.add(Calendar.DAY_OF_MONTH, -1);
            Date yesterday = threshold.getTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            hourLayout = (LinearLayout) visitLayout.findViewById(R.id.commonElementsHrLayout);
            startHourInput = (EditText) visitLayout.findViewById(R.id.txtSpHrIni);
            startMinuteInput = (EditText) visitLayout.findViewById(R.id.txtSpMinIni);
            endHourInput = (EditText) visitLayout.findViewById(R.id.txtSpHrEnd);
            endMinuteInput = (EditText) visitLayout.findViewById(R.id.txtSpMinEnd);
            if(appointment != null){
                // The hour is the text before the first colon, parsed to drop a leading zero:
                // "08:35" gives 8. The minutes are kept only when they are exactly 00, 10, 20, 30,
                // 40 or 50, so "35" falls back to "00". A value without a colon throws, and
                // refreshVisitType catches it.
                startHourInput.setText(""+Integer.parseInt((appointment.getHourIn().split(":"))[0]));
                if(!appointment.getHourIn().split(":")[1].equals("00"))
                    if (appointment.getHourIn().split(":")[1].equals("10"))
                        startMinuteInput.setText("10");
                    else if (appointment.getHourIn().split(":")[1].equals("20"))
                        startMinuteInput.setText("20");
                    else if (appointment.getHourIn().split(":")[1].equals("30"))
                        startMinuteInput.setText("30");
                    else if (appointment.getHourIn().split(":")[1].equals("40"))
                        startMinuteInput.setText("40");
                    else if (appointment.getHourIn().split(":")[1].equals("50"))
                        startMinuteInput.setText("50");
                    else
                        startMinuteInput.setText("00");
                else
                    startMinuteInput.setText("00");

                // Same conversion for the end time, read from the appointment's out hour.
                endHourInput.setText(""+Integer.parseInt((appointment.getHourOut().split(":"))[0]));
                if(!appointment.getHourOut().split(":")[1].equals("00"))
                    if (appointment.getHourOut().split(":")[1].equals("10"))
                        endMinuteInput.setText("10");
                    else if (appointment.getHourOut().split(":")[1].equals("20"))
                        endMinuteInput.setText("20");
                    else if (appointment.getHourOut().split(":")[1].equals("30"))
                        endMinuteInput.setText("30");
                    else if (appointment.getHourOut().split(":")[1].equals("40"))
                        endMinuteInput.setText("40");
                    else if (appointment.getHourOut().split(":")[1].equals("50"))
                        endMinuteInput.setText("50");
                    else
                        endMinuteInput.setText("00");
                else
                    endMinuteInput.setText("00");
            }
            // Types 1 and 2 always, and type 3 only when an appointment exists, use the single
            // visit date field and the sub retail and sales point text fields.
            if(planned == 1 ||
                    planned == 2 ||
                    planned == 3 && appointment != null) {
                consultLayout = (LinearLayout) visitLayout.findViewById(R.id.commonElementsConsultLayout);
                visitDateInput = (EditText) visitLayout.findViewById(R.id.dateVisit);
                subRetailInput = (EditText) visitLayout.findViewById(R.id.txtSpSubRetail);
                if(appointment != null)
                    subRetailInput.setText(appointment.getPosName());
                salesPointInput = (EditText) visitLayout.findViewById(R.id.txtSpSalesPoint);
                visitDateButton = (ImageButton) visitLayout.findViewById(R.id.btnVisitDt);
                visitDateButton.setOnClickListener(this);
                // Type 2 labels the date as the visit date; the other types reaching this line
                // label it as the start date.
                visitDateLabel.setText(planned == 2 ? scrollView.getContext().getString(R.string.visit_date) : scrollView.getContext().getString(R.string.visit_start_date));
                if(appointment != null){
                    visitDateInput.setText(appointment.getVisitDate());
                    // Stored dates must be yyyy-MM-dd; anything else throws ParseException out of
                    // this method.
                    if(format.parse(appointment.getVisitDate()).before(yesterday)){
                        visitDateInput.setEnabled(false);
                        visitDateButton.setEnabled(false);
                    }
                    else {
                        visitDateInput.setEnabled(true);
                        visitDateButton.setEnabled(true);
                    }

                }
            }
            // Types 1 and 3 also get the end date field and the seven weekday boxes, prefilled
            // from the appointment when one exists.
            if(planned == 3 || planned == 1) {
                daysLayout = (LinearLayout) visitLayout.findViewById(R.id.daysLayout);
                endDateLayout = (LinearLayout) visitLayout.findViewById(R.id.endDateVisitLayout);
                endDateButton = (ImageButton) visitLayout.findViewById(R.id.btnEndDt);
                endDateButton.setOnClickListener(this);
                endDateInput = (EditText) visitLayout.findViewById(R.id.endDateVisit);
                mondayBox = (CheckBox) visitLayout.findViewById(R.id.checkLu);
                tuesdayBox = (CheckBox) visitLayout.findViewById(R.id.checkMa);
                wednesdayBox = (CheckBox) visitLayout.findViewById(R.id.checkMi);
                thursdayBox = (CheckBox) visitLayout.findViewById(R.id.checkJu);
                fridayBox = (CheckBox) visitLayout.findViewById(R.id.checkVi);
                saturdayBox = (CheckBox) visitLayout.findViewById(R.id.checkSa);
                sundayBox = (CheckBox) visitLayout.findViewById(R.id.checkDo);
                if (appointment != null) {
                    endDateInput.setText(appointment.getEndDate());
                    mondayBox.setChecked(appointment.isMonday());
                    tuesdayBox.setChecked(appointment.isTuesday());
                    wednesdayBox.setChecked(appointment.isWednesday());
                    thursdayBox.setChecked(appointment.isThursday());
                    fridayBox.setChecked(appointment.isFriday());
                    saturdayBox.setChecked(appointment.isSaturday());
                    sundayBox.setChecked(appointment.isSunday());
                }
                // A new type 3 visit instead picks sub retails and sales points through search
                // dialogs and chips, and has its own route start date field.
                if(planned == 3 && appointment == null) {
                    subPosLayout = (RelativeLayout) visitLayout.findViewById(R.id.subPosLayout);
                    startDateLayout = (RelativeLayout) visitLayout.findViewById(R.id.startDateVisitLayout);
                    subRetailButton = (ImageButton) visitLayout.findViewById(R.id.btnSubRetail);
                    subRetailButton.setOnClickListener(this);
                    posButton = (ImageButton) visitLayout.findViewById(R.id.btnPos);
                    posButton.setOnClickListener(this);
                    subRetailChips = (ChipGroup) visitLayout.findViewById(R.id.chipGroup);
                    posChips = (ChipGroup) visitLayout.findViewById(R.id.chipGroupPos);
                    startDateButton = (ImageButton) visitLayout.findViewById(R.id.btnStartDateRoute);
                    startDateButton.setOnClickListener(this);
                    startDateRouteInput = (EditText) visitLayout.findViewById(R.id.startDateRoute);
                    if(appointment != null){
                        startDateRouteInput.setText(appointment.getStartDate());
                        if(format.parse(appointment.getStartDate()).before(yesterday)){
                            startDateRouteInput.setEnabled(false);
                            startDateButton.setEnabled(false);
                        }
                        else {
                            startDateRouteInput.setEnabled(true);
                            startDateButton.setEnabled(true);
                        }
                    }
                }
            }
        }
        // For an existing appointment this runs last, so it overrides the enabled states set above
        // for every field it lists.
        if(appointment != null)
            disableFields();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The condition holds only when an appointment exists; it then refills the sales point
        // field from the appointment each time the fragment resumes.
        if((visitType == 1 ||
                visitType == 2 ||
                visitType == 3 && appointment != null) && posList != null
                && salesPointInput != null && appointment != null) {
            salesPointInput.setText(appointment.getPointOfSale());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedState) {
        super.onViewCreated(scrollView, savedState);

        // Started before the layout is inflated. execute runs onPreExecute immediately, while
        // onPostExecute is posted to the main thread and so runs only after this method has
        // assigned visitTypeSpinner.
        loadVisitTypes();

        scrollView = (ScrollView) inflater.inflate(
                R.layout.activity_sched_visit_type_frgmnt,
                container, false);
        visitLayout = (RelativeLayout)
                scrollView.findViewById(R.id.visitLayoutParent);

        // An arguments bundle is required; the appointment entry may be absent, which gives a new
        // visit.
        Bundle args = getArguments();
        appointment = args.getParcelable("appointment");
        userId = args.getInt("idUser");
        userTypeId = args.getInt("idTypeUser");
        userName = args.getString("nameUser");
        supervisorId = args.getInt("idSupervisor");
        // Reset before setup; setupVisitTypeSpinner overwrites it with the appointment's type when
        // an appointment was passed.
        visitType = 0;
        setupVisitTypeSpinner();
        return scrollView;
    }

    /**
     * Retrieves type of visit from the spinner
     */
    public void setupVisitTypeSpinner() {
        // New visit: the spinner drives the type. The adapter is set here only if the names were
        // already loaded; otherwise LoadVisitTypesTask sets it when its response arrives.
        visitTypeSpinner = (Spinner) scrollView.findViewById(R.id.spVisitTypeEdit);
        if(appointment == null) {
            if(visitTypeNames != null) {
                ArrayAdapter<String> visitTypeAdapter = new ArrayAdapter<String>(getActivity(),
                        R.layout.simple_spinner_dropdown_item_custom, visitTypeNames);
                visitTypeAdapter.setDropDownViewResource(R.layout.simple_item_spinner_custom);
                visitTypeSpinner.setAdapter(visitTypeAdapter);
            }
            visitTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The spinner position is used directly as the visit type id.
                    visitType = position;
                    refreshVisitType();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        } else {
            // Existing appointment: the type is fixed, the spinner and its label are hidden, and
            // the form is built at once without a selection listener.
            TextView visitTypeTxt = (TextView) scrollView.findViewById(R.id.labelVisitTypeEdit);
            visitType = appointment.getAppointmentTypeId();
            visitTypeTxt.setVisibility(View.GONE);
            visitTypeSpinner.setVisibility(View.GONE);
            refreshVisitType();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // selectedDate starts at the current moment, so the end date picker's minimum is now until
        // a visit or start date is chosen.
        selectedDate = Calendar.getInstance();
        Date date = Calendar.getInstance().getTime();
        selectedDate.setTime(date);
        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getResources().getString(R.string.loading_data_appointment));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Shared by both tasks, which show it before their call; the user cannot dismiss it.
        progressDialog.setCancelable(false);

        ProgressBar progressBar = new ProgressBar(getActivity());
        // mutate gives this drawable its own state, so the color filter does not tint other
        // progress bars that share the same resource.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();

        drawable.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * @return 1 if system is set to english, 2 for spanish, 3 for portuguese
     */
    public int getLanguageId() {
        // Unlisted languages fall back to 2, the same as Spanish: "fr" returns 2.
        switch(Locale.getDefault().getLanguage()) {
            case "en": return 1;
            case "es": return 2;
            case "pt": return 3;
            default: return 2;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Each picker's range is computed fresh on every click, running from now up to one year
        // ahead.
        Date date = Calendar.getInstance().getTime();
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        Calendar max = Calendar.getInstance();
        max.setTime(date);
        max.add(Calendar.YEAR, 1);
        // Set to the current hour of day on the first click of any button and kept as it is
        // afterwards.
        if (startHour == null){
            startHour = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
        }
        if (v == visitDateButton) {
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                    R.style.DatePickerTheme,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {
                            //Pad month and day with a leading zero
                            int month = monthOfYear + 1;
                            // monthOfYear is zero-based, hence the +1. A picked month index of 2
                            // with day 7 gives month 3, and the text ends in "-03-07".
                            String monthView = Integer.toString(month);
                            String dayOfMonthView = Integer.toString(dayOfMonth);
                            if(month < 10) monthView = "0" + Integer.toString(month);
                            if(dayOfMonth < 10) dayOfMonthView = "0" + Integer.toString(dayOfMonth);
                            String date = yearSelected + "-" + monthView + "-" + dayOfMonthView;
                            visitDateInput.setText(date);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                // Re-parsing the built text moves selectedDate to midnight of the
                                // chosen day. Any end date is cleared because it may now fall
                                // before the new minimum.
                                Date d = formatter.parse(date);
                                selectedDate.setTime(d);
                                if(endDateInput != null)
                                    endDateInput.setText("");
                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                            }
                        }
                    }, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            // The visit date cannot be earlier than now or later than one year ahead.
            datePicker.getDatePicker().setMinDate(c.getTimeInMillis());
            datePicker.getDatePicker().setMaxDate(max.getTimeInMillis());
            datePicker.show();
        }
        if (v == startDateButton) {
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                    R.style.DatePickerTheme,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {
                            //Pad month and day with a leading zero
                            int month = monthOfYear + 1;
                            String monthView = Integer.toString(month);
                            String dayOfMonthView = Integer.toString(dayOfMonth);
                            if(month < 10) monthView = "0" + Integer.toString(month);
                            if(dayOfMonth < 10) dayOfMonthView = "0" + Integer.toString(dayOfMonth);
                            String date = yearSelected + "-" + monthView + "-" + dayOfMonthView;
                            // Same flow as the visit date, but the result goes into the route
                            // start date field.
                            startDateRouteInput.setText(date);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date d = formatter.parse(date);
                                selectedDate.setTime(d);
                                if(endDateInput != null)
                                    endDateInput.setText("");
                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                            }
                        }
                    }, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            datePicker.getDatePicker().setMinDate(c.getTimeInMillis());
            datePicker.getDatePicker().setMaxDate(max.getTimeInMillis());
            datePicker.show();
        }
        if (v == endDateButton) {
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(),
                    R.style.DatePickerTheme,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {
                            //Pad month and day with a leading zero
                            int month = monthOfYear + 1;
                            String monthView = Integer.toString(month);
                            String dayOfMonthView = Integer.toString(dayOfMonth);
                            if(month < 10) monthView = "0" + Integer.toString(month);
                            if(dayOfMonth < 10) dayOfMonthView = "0" + Integer.toString(dayOfMonth);
                            String date = yearSelected + "-" + monthView + "-" + dayOfMonthView;
                            endDateInput.setText(date);
                        }
                    }, selectedDate.get(Calendar.YEAR),
                    selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DAY_OF_MONTH));
            // The end date picker opens at selectedDate and cannot go below it, so it follows the
            // most recent visit or start date choice.
            datePicker.getDatePicker().setMinDate(selectedDate.getTimeInMillis());
            datePicker.getDatePicker().setMaxDate(max.getTimeInMillis());
            datePicker.show();
        }
        if (v == subRetailButton) {
            // Choosing a sub retail discards the listed sales points, which are then reloaded. If
            // subRetailOptions is null, nothing opens.
            if (subRetailOptions != null) {
                ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<NamedItem> dlg = new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(getActivity(),
                        getActivity().getResources().getString(R.string.sub_retail),
                        "", null, subRetailOptions,
                        new ir.mirrajabi.searchdialog.core.SearchResultListener<NamedItem>() {
                            @Override
                            public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, NamedItem item, int which) {
                                // An option with a blank name is ignored, apart from closing the
                                // dialog.
                                if (!item.getName().equals("")) {
                                    // posList is emptied so that the reloads started by
                                    // refreshSubRetailChips rebuild it from every selected sub
                                    // retail instead of adding to old entries.
                                    posList = new ArrayList<ChipItem>();
                                    selectedSubRetails.put(item.getId(), item);
                                    refreshSubRetailChips();
                                }
                                dialog.dismiss();
                            }
                        });
                dlg.show();
            }
        }
        if (v == posButton) {
            // When no sales points are listed, the dialog is given posOptions instead.
            if(posList.size() == 0)
                posList = posOptions;
            ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<ChipItem> dlg = new ir.mirrajabi.searchdialog.SimpleSearchDialogCompat<>(getActivity(),
                    getActivity().getResources().getString(R.string.pos_visit_edit),
                    "", null, posList,
                    new ir.mirrajabi.searchdialog.core.SearchResultListener<ChipItem>() {
                        @Override
                        public void onSelected(ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat dialog, ChipItem item, int which) {
                            // Adds to the map and rebuilds every chip; picking a code that is
                            // already selected replaces its entry.
                            selectedPos.put(item.getCode(), item);
                            refreshPosChips();
                            dialog.dismiss();
                        }
                    });
            dlg.show();
        }
    }
}
