/*
 * Backs a list view of agenda rows, one ProductRecord each, showing point of sale, company,
 * assigned hours, the real check-in/check-out text and a status icon. getView reads the user's
 * role and country ids from the shared preferences file. It then wires two handlers: a delete
 * button that, after a yes/no dialog, drops the row at once and runs DeleteAppointmentTask to call
 * the delete service, putting the row back if that call throws. A row tap either shows a warning
 * or starts ActivitiesActivity with the appointment's fields as extras. The tap handlers read and
 * write the static AgendaFragment.agendaItems by the same position index as this adapter's list,
 * so both lists must keep the same order.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapPrimitive;

public class AgendaAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<ProductRecord> agendaItems;
    /**
     * Read only when a row is first inflated, so recycled rows reuse the last value read; the
     * default 0 is not among the roles listed in updateStatusIcon, so it hides the delete button.
     */
    int selectedUserRoleId;
    /**
     * Shared by every row: the positive dialog branch writes it and the task's onPreExecute reads
     * it, so it must be set before execute() is called.
     */
    String selectedAppointmentId;
    Date lastDeleteDate;
    /**
     * Unlike the role id, this is read again on every getView call, so a changed preference
     * applies on the next bind.
     */
    int userCountryId;

    /**
     * The list is kept by reference, so deletes here also change the caller's list.
     */
    public AgendaAdapter(Context context, ArrayList<ProductRecord> agendaItems)
    {
        this.context = context;
        this.agendaItems = agendaItems;
    }

    /**
     * For role ids 2, 28, 16, 29, 31 and 32 the status icon is hidden and the delete button keeps
     * the visibility it was inflated with; for every other role the delete button is hidden and
     * the icon reflects agendaStatus.
     */
    private void updateStatusIcon(ImageView view, ProductRecord item, Button delete)
    {
        if(selectedUserRoleId == 2 || selectedUserRoleId == 28 || selectedUserRoleId == 16 || selectedUserRoleId == 29 || selectedUserRoleId == 31 || selectedUserRoleId == 32)
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            delete.setVisibility(View.GONE);

            // Any unknown agenda status falls back to the red "Not Started" icon. A null
            // agendaStatus throws NullPointerException, since Java switches on String call
            // hashCode.
            switch (item.getAgendaStatus())
            {
                case "Not Started":
                    view.setImageDrawable(context.getResources().getDrawable(R.drawable.red_circle));
                    break;
                case "Completed":
                    view.setImageDrawable(context.getResources().getDrawable(R.drawable.green_circle));
                    break;
                case "Started":
                    view.setImageDrawable(context.getResources().getDrawable(R.drawable.yellow_circle));
                    break;
                default:
                    view.setImageDrawable(context.getResources().getDrawable(R.drawable.red_circle));
            }
        }
    }

    private void setSingleLineEllipsize(TextView target)
    {
        target.setMaxLines(1);
        target.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * The first two branches check for both missing and check-out-only-missing. Every other
     * combination, including a check-out time with a null check-in time, falls to the last branch.
     */
    private void setRegistrationText(TextView target, ProductRecord item)
    {
        if(item.getCheckInTime() == null && item.getCheckOutTime() == null)
        {
            target.setText(R.string.notRegister);
        }
        else if(item.getCheckInTime() != null && item.getCheckOutTime() == null)
        {
            // With check-in "08:15" and no check-out, the text becomes the realCheckIn label, ":
            // 08:15-", then the notRegister text.
            target.setText(context.getText(R.string.realCheckIn)+": "+item.getCheckInTime()+"-"+context.getText(R.string.notRegister));
        }
        else
        {
            // String concatenation prints a null time as "null", so a check-out of "17:00" with no
            // check-in shows ": null-17:00".
            target.setText(context.getText(R.string.realCheckIn)+": "+item.getCheckInTime()+"-"+item.getCheckOutTime());
        }
    }

    public ProductRecord getAgendaItem(int i)
    {
        return agendaItems.get(i);
    }

    @Override
    public int getCount()
    {
        return agendaItems.size();
    }

    @Override
    public Object getItem(int i)
    {
        return this.getAgendaItem(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is just the position, so after a delete every later row's id shifts down by one.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        // Inflation happens only for a new row; recycled views skip this block, including the role
        // lookup.
        if (view == null)
        {
            // Getting selected user role Id for UI validations
            SharedPreferences preferences = context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
            selectedUserRoleId = preferences.getInt("userRoleId", 0);

            // Inflate the row layout
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.agenda_adapter, parent, false);
        }

        // Getting selected user's country Id for UI validations
        SharedPreferences preferences = context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        userCountryId = preferences.getInt("userCountryId", 0);

        // Instantiate UI controls
        ImageView storeImage = view.findViewById(R.id.imageStoreAdapter);
        TextView tvName = view.findViewById(R.id.posNameTextView);
        Button deleteSupervisorAppointment = view.findViewById(R.id.delete_agenda);

        // Load name, reseller and schedule
        tvName.setMaxLines(1);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        // Each text is set on every call, because a recycled view still holds the previous row's
        // values.
        tvName.setText(agendaItems.get(position).getPointOfSale());

        TextView tvReseller = view.findViewById(R.id.resellerNameTextView);
        tvReseller.setMaxLines(1);
        tvReseller.setEllipsize(TextUtils.TruncateAt.END);
        setSingleLineEllipsize(tvReseller);
        tvReseller.setText(agendaItems.get(position).getCompanyName());

        TextView scheduleTimeView = view.findViewById(R.id.scheduleTimeTextView);
        setSingleLineEllipsize(scheduleTimeView);
        scheduleTimeView.setMaxLines(1);
        scheduleTimeView.setEllipsize(TextUtils.TruncateAt.END);
        // With assigned hours 09:00 and 10:00 this reads the prompt_schedule label, a space, then
        // "09:00-10:00".
        scheduleTimeView.setText(context.getText(R.string.prompt_schedule)+" "+agendaItems.get(position).getAssignedHourIn()+"-"+agendaItems.get(position).getAssignedHourOut());

        TextView scheduleRealtimeTextView = view.findViewById(R.id.scheduleRealtimeTextView);
        setRegistrationText(scheduleRealtimeTextView, agendaItems.get(position));
        scheduleRealtimeTextView.setMaxLines(1);
        scheduleRealtimeTextView.setEllipsize(TextUtils.TruncateAt.END);
        setSingleLineEllipsize(scheduleRealtimeTextView);

        ImageView statusImgView = view.findViewById(R.id.scheduleStatusImgView);
        // This call also decides the delete button's visibility, so the listener below is attached
        // even when the button is hidden.
        updateStatusIcon(statusImgView, agendaItems.get(position), deleteSupervisorAppointment);

        // The listener is replaced on every bind and captures this call's position, so it always
        // deletes the row currently shown.
        deleteSupervisorAppointment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // execute() runs onPreExecute on the calling thread before
                                // returning, and onPreExecute reads this field, so this assignment
                                // must come first.
                                selectedAppointmentId = String.valueOf(agendaItems.get(position).appointmentId);

                                DeleteAppointmentTask task = new DeleteAppointmentTask();
                                // The item and index are captured before the local removal so
                                // onPostExecute can restore the row at its old place.
                                task.removedItem = agendaItems.get(position);
                                task.removedPosition = position;
                                task.execute();
                                // The row is removed locally without waiting for the server
                                // result; the task puts it back if the delete call fails.
                                agendaItems.remove(position);
                                notifyDataSetChanged();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //Do nothing
                                break;
                        }
                    }
                };

                // Both buttons share dialogClickListener, which tells them apart by the which
                // code.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.inventory_register_delete_dialog));
                {
                    builder.setPositiveButton(context.getResources().getString(R.string.yes), dialogClickListener);
                    builder.setNegativeButton(context.getResources().getString(R.string.no), dialogClickListener);
                    builder.show();
                }
            }
        });

        // Alpha and the click listener are reset on every bind, so a recycled view from a locked
        // row returns to full opacity and normal taps.
        float alpha = 1;
        // locked == 1 dims the row to half opacity. Tapping it then shows a message instead of
        // opening the appointment.
        if(agendaItems.get(position).getLocked() == 1)
        {
            alpha = 0.5f;
            // Locked rows get only the warning dialog; ActivitiesActivity is never started from
            // them.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new androidx.appcompat.app.AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.agendaPreviousPOSNotCompleted)).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            });
        }
        else
        {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent;

                    // Only for country ids 13 and 28 is a completed appointment blocked; other
                    // countries open it whatever its status.
                    if (userCountryId == 13 || userCountryId == 28)
                    {

                        // The status comes from AgendaFragment.agendaItems at this position, not
                        // from the adapter's list; matches with a plain literal is a full-string
                        // match, so only exactly "Completed" blocks.
                        if (AgendaFragment.agendaItems.get(position).getAgendaStatus().matches("Completed"))
                        {
                            new androidx.appcompat.app.AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.agendaBlocked)).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                        else
                        {
                            intent = new Intent(context, ActivitiesActivity.class);
                            intent.putExtra("idUser", AgendaFragment.userId);
                            intent.putExtra("idAppointment", agendaItems.get(position).getAppointmentId());
                            intent.putExtra("startDate", agendaItems.get(position).getStartDate());
                            intent.putExtra("assignedHourIn", agendaItems.get(position).getAssignedHourIn());
                            intent.putExtra("dateEnd", agendaItems.get(position).getEndDate());
                            intent.putExtra("assignedHoutOut", agendaItems.get(position).getAssignedHourOut());
                            intent.putExtra("posCode", agendaItems.get(position).getPosCode());
                            intent.putExtra("idSubretail", agendaItems.get(position).getSubretailId());
                            intent.putExtra("pointOfSale", agendaItems.get(position).getPointOfSale());
                            intent.putExtra("companyName", agendaItems.get(position).getCompanyName());
                            intent.putExtra("latitude", agendaItems.get(position).getLatitude());
                            intent.putExtra("longitude", agendaItems.get(position).getLongitude());
                            intent.putExtra("idState", agendaItems.get(position).getStateId());
                            intent.putExtra("statusAgenda", agendaItems.get(position).getAgendaStatus());
                            // The status is changed in the static list without
                            // notifyDataSetChanged, so the icon changes only when the row is bound
                            // again.
                            AgendaFragment.agendaItems.get(position).setAgendaStatus("Started");
                            context.startActivity(intent);
                        }
                    }
                    else
                    {
                        // Same extras and status change as the branch above, without the completed
                        // check.
                        intent = new Intent(context, ActivitiesActivity.class);
                        intent.putExtra("idUser", AgendaFragment.userId);
                        intent.putExtra("idAppointment", agendaItems.get(position).getAppointmentId());
                        intent.putExtra("startDate", agendaItems.get(position).getStartDate());
                        intent.putExtra("assignedHourIn", agendaItems.get(position).getAssignedHourIn());
                        intent.putExtra("dateEnd", agendaItems.get(position).getEndDate());
                        intent.putExtra("assignedHoutOut", agendaItems.get(position).getAssignedHourOut());
                        intent.putExtra("posCode", agendaItems.get(position).getPosCode());
                        intent.putExtra("idSubretail", agendaItems.get(position).getSubretailId());
                        intent.putExtra("pointOfSale", agendaItems.get(position).getPointOfSale());
                        intent.putExtra("companyName", agendaItems.get(position).getCompanyName());
                        intent.putExtra("latitude", agendaItems.get(position).getLatitude());
                        intent.putExtra("longitude", agendaItems.get(position).getLongitude());
                        intent.putExtra("idState", agendaItems.get(position).getStateId());
                        intent.putExtra("statusAgenda", agendaItems.get(position).getAgendaStatus());
                        AgendaFragment.agendaItems.get(position).setAgendaStatus("Started");
                        context.startActivity(intent);
                    }
                }
            });

        }
        view.setEnabled(true);
        // Alpha is applied to the six display views; the delete button is left at full opacity.
        storeImage.setAlpha(alpha);
        tvName.setAlpha(alpha);
        tvReseller.setAlpha(alpha);
        scheduleTimeView.setAlpha(alpha);
        scheduleRealtimeTextView.setAlpha(alpha);
        statusImgView.setAlpha(alpha);

        return view;
    }

    /**
     * Sends the delete for selectedAppointmentId, stamped with the current time. A failed call
     * puts the removed row back; otherwise the result is only logged.
     */
    private class DeleteAppointmentTask extends AsyncTask<Void, Void, Void>
    {
        SoapRequest request;
        boolean isOnline;
        /**
         * May stay null if a caller does not set it; onPostExecute then skips the restore.
         */
        ProductRecord removedItem;
        int removedPosition;
        /**
         * Stays false unless callPrimitive throws.
         */
        boolean failed;

        @Override
        protected void onPreExecute()
        {
            // Get the current date:
            lastDeleteDate = new Date();

            super.onPreExecute();

            NetworkChecker checker = new NetworkChecker(context);
            isOnline = checker.isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_DELETE_SUPERVISOR_APPOINTMENT_FOR_ADVISER.toString(), SoapActionName.WEB_SERVICE_DELETE_SUPERVISOR_APPOINTMENT_FOR_ADVISER.toString());

            request.addProperty("idAppointment", selectedAppointmentId);

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // SimpleDateFormat uses the device's default time zone, and replacing the space gives
            // the form yyyy-MM-ddTHH:mm:ss.
            String deleteDate = format.format(lastDeleteDate).replace(" ", "T");

            request.addProperty("deleteDate", deleteDate);
        }

        @Override
        protected Void doInBackground(Void...arg0)
        {
            try
            {
                // Any exception is printed and recorded, and onPostExecute still runs afterwards.
                request.callPrimitive();
            }
            catch (Exception ex)
            {
                System.out.println(ex.toString());
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            if (failed && removedItem != null)
            {
                // Math.min caps the index because other deletes may have shrunk the list
                // meanwhile: a row taken from position 5 while the list now has 3 items goes back
                // at index 3, the end, which add allows.
                agendaItems.add(Math.min(removedPosition, agendaItems.size()), removedItem);
                notifyDataSetChanged();
            }

            // The response is read even after a failure, so the null check below guards that case.
            final SoapPrimitive response = request.getPrimitiveResponse();

            if (response != null)
            {
                // Check the response if it has data
                if (!"".equals(response.toString()))
                {
                    // A non-empty response is only logged; the list is not changed further.
                    System.out.println("Next");
                }
            }
        }
    }
}
