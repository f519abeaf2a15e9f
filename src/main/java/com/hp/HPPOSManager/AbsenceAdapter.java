/*
 * Lists absence entries as rows showing type, adviser and a date range, and lets the user delete
 * one. A delete starts at the row's button and goes through a yes/no dialog and a date-format
 * check. It then reaches DeleteAbsenceTask, which sends the user and absence ids to the delete web
 * service. The row leaves the shared absences list at once, and the task puts it back if the call
 * throws. Both steps ask the AbsenceActivity host to reload its absence days, and the task reads
 * selectedAbsenceId and userId from the adapter when it starts.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.ksoap2.serialization.SoapPrimitive;

public class AbsenceAdapter extends BaseAdapter {

    /**
     * Must be an AbsenceActivity, because both the delete and the restore cast it to call
     * loadAbsenceDays.
     */
    Context context;
    /**
     * This is the caller's list itself, not a copy, so removals and reinsertions made here change
     * it too.
     */
    List<CatalogEntry> absences;
    int selectedAbsenceId;
    /**
     * Sent as idUser by DeleteAbsenceTask when it starts.
     */
    int userId;

    public AbsenceAdapter(Context c, List<CatalogEntry> absences) {
        this.context = c;
        this.absences = absences;
    }

    public int getCount() {
        return absences.size();
    }

    public Object getItem(int position) {
        return absences.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows keep their old contents, so every text and the delete listener are set
        // again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.absence_adapter, parent, false);
        }

        TextView type = (TextView) convertView.findViewById(R.id.txtTypeAbsenceAdapter);
        // getAbsenceTypeName must not return null, or trim throws.
        type.setText(absences.get(position).getAbsenceTypeName().trim());

        TextView adviser = (TextView) convertView.findViewById(R.id.txtAdviserAbsenceAdapter);
        // Concatenating with "" shows a null adviser name as the text "null" instead of throwing.
        adviser.setText("" + absences.get(position).getAdviserName());

        // Both dates must be non-null for the contains checks below.
        String dateStart = absences.get(position).getStartDate();
        String dateEnd = absences.get(position).getEndDate();

        // A value holding a T, such as yyyy-MM-ddTHH:mm:ss, is cut to the part before its first T,
        // here yyyy-MM-dd; a value without a T is shown whole.
        if (dateStart.contains("T")) {
            dateStart = dateStart.substring(0, dateStart.indexOf("T"));
        }

        if (dateEnd.contains("T")) {
            dateEnd = dateEnd.substring(0, dateEnd.indexOf("T"));
        }


        TextView rangeDate = (TextView) convertView.findViewById(R.id.txtRangeDateAbsenceAdapter);
        rangeDate.setText("" + dateStart + " | " + dateEnd);

        Button deleteButton = (Button) convertView.findViewById(R.id.deleteAbsenceAdapter);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener deleteElem = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The same listener serves both dialog buttons; which tells them apart,
                        // and No only closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                // The dates are read again from the entry because the trimmed
                                // copies in getView are reassigned locals, which the listener
                                // cannot capture.
                                String startText = absences.get(position).getStartDate();
                                String endText = absences.get(position).getEndDate();

                                boolean datesValid = true;

                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                                // DateFormat.parse(String) only needs the start of the text to
                                // match, so a trailing T and time still pass; a value that does
                                // not begin as yyyy-MM-dd blocks the delete and shows the
                                // absencePreventDelete message.
                                try {
                                    dateFormat.parse(startText);
                                    dateFormat.parse(endText);
                                } catch (ParseException e) {
                                    datesValid = false;
                                    e.printStackTrace();
                                }

                                if (!datesValid) {
                                    new AlertDialog.Builder(context)
                                            .setMessage(context.getResources().getString(R.string.absencePreventDelete))
                                            .setPositiveButton(context.getResources().getString(R.string.accept), null)
                                            .show();
                                } else {
                                    // This must be set before execute, because execute runs
                                    // onPreExecute on this thread at once, and that is where the
                                    // request reads the id.
                                    selectedAbsenceId = absences.get(position).id;
                                    DeleteAbsenceTask task = new DeleteAbsenceTask();
                                    // The entry and its index are kept before removal so that a
                                    // failed call can put the row back where it was.
                                    task.removedPosition = position;
                                    task.removedEntry = absences.get(position);
                                    task.execute();
                                    // The row is removed locally at once; the task puts it back
                                    // when the call fails.
                                    absences.remove(position);
                                    notifyDataSetChanged();
                                    ((AbsenceActivity) context).loadAbsenceDays();
                                }

                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(context)
                        .setMessage(context.getResources().getString(R.string.inventory_register_delete_dialog))
                        .setPositiveButton(context.getResources().getString(R.string.yes), deleteElem)
                        .setNegativeButton(context.getResources().getString(R.string.no), deleteElem)
                        .show();


            }
        });

        return convertView;
    }

    /**
     * Deletes one absence on the server away from the UI thread: onPreExecute builds the request,
     * doInBackground sends it, and onPostExecute restores the row if the send threw.
     */
    private class DeleteAbsenceTask extends AsyncTask<Void, Void, Void> {
        SoapRequest service;
        boolean connected;
        CatalogEntry removedEntry;
        int removedPosition;
        boolean failed;

        /**
         * Any exception is printed and marks the delete as failed.
         */
        protected Void callWebService(Void... input) {
            try {
                // The response is not used here; handleResult reads it later through
                // service.getPrimitiveResponse.
                service.callPrimitive();
            } catch (Exception ex) {
                failed = true;
                System.out.println(ex.toString());
            }

            return null;
        }

        protected void handleResult(Void input) {
            super.onPostExecute(input);

            // A failed call puts the removed row back; a non-empty response is only logged.
            if (failed && removedEntry != null) {
                // Math.min keeps the index in range if the list shrank meanwhile: removedPosition
                // 4 with only 2 rows left inserts at index 2, the end.
                absences.add(Math.min(removedPosition, absences.size()), removedEntry);
                notifyDataSetChanged();
                ((AbsenceActivity) context).loadAbsenceDays();
            }

            SoapPrimitive response = service.getPrimitiveResponse();


            if (response != null && !"".equals(response.toString())) {
                System.out.println("Next");
            }

        }

        @Override
        protected Void doInBackground(Void... input) {
            return callWebService(input);
        }

        @Override
        protected void onPostExecute(Void input) {
            handleResult(input);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(context).isOnline();

            // idUser and idAbsence take the adapter's userId and selectedAbsenceId as they stand
            // at the moment execute is called.
            service = new SoapRequest(WebServiceName.WEB_SERVICE_DELETE_ABSENCE.toString(), SoapActionName.WEB_SERVICE_DELETE_ABSENCE.toString());
            service.addProperty("idUser", userId);
            service.addProperty("idAbsence", selectedAbsenceId);
        }
    }


}
