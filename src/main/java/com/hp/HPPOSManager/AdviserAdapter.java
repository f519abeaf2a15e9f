/*
 * Backs a list of advisers, binding each GenericRecord's name and role into a row and giving each
 * row two actions. Tapping the row opens an edit or a consult screen with the adviser's details as
 * intent extras. The delete button asks for confirmation and then runs DeleteAdviserTask. The
 * logged-in user's id and role id come from shared preferences and decide which of those paths is
 * offered. Deletion is optimistic: the row leaves the list before the web service answers, and the
 * task puts it back at its old index when the call throws.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapPrimitive;

public class AdviserAdapter extends BaseAdapter {

    private Context context;
    List<GenericRecord> advisers;
    /**
     * Logged-in user's id and role id, read from shared preferences when a row is inflated and
     * shared by every row's listeners.
     */
    int userRoleId,userId;
    /**
     * Id of the adviser being deleted; set just before DeleteAdviserTask.execute, whose
     * onPreExecute copies it into the request.
     */
    String adviserUserId;
    /**
     * Time of the latest delete request, set in onPreExecute and sent with the request.
     */
    Date requestDate;

    public AdviserAdapter(Context context, List<GenericRecord> advisers) {
        this.context = context;
        this.advisers = advisers;
    }

    public GenericRecord getAdviser(int position) {
        return advisers.get(position);
    }

    /**
     * Copies the given list into a fresh ArrayList, so later changes to the caller's list don't
     * reach the adapter, then redraws. The constructor, by contrast, keeps the caller's list
     * itself.
     */
    public void setAdvisers(List<GenericRecord> advisers) {

        this.advisers = new ArrayList<GenericRecord>();
        this.advisers.addAll(advisers);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return advisers.size();
    }

    @Override
    public Object getItem(int position) {
        return getAdviser(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an adviser's id shifts when a row above it is removed.
        return position;
    }

    /**
     * All rows share one view type; getView rebinds every field, so any convertView can be reused.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        if (getCount() > 0) return getCount();

        return super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        View rowView = convertView;

        if (convertView == null) {
            // Preferences are read only when a new row view is inflated; recycled rows rely on the
            // values already in the fields.
            userId= context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", context.MODE_PRIVATE).getInt("userId",0);
            userRoleId= context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", context.MODE_PRIVATE).getInt("userRoleId",0);
            userId= context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", context.MODE_PRIVATE).getInt("userId",0);

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.supervisor_activity_adapter, viewGroup, false);
        }

        final TextView name = (TextView) rowView.findViewById(R.id.adviser_name);
        TextView role = (TextView) rowView.findViewById(R.id.adviser_role);
        Button delete = (Button) rowView.findViewById(R.id.supervisor_advisers_delete);

        // The shown name is the first and last name joined by one space.
        name.setText(advisers.get(position).firstName +" "+ advisers.get(position).lastName);
        role.setText(advisers.get(position).roleName);

                // The delete button shows only for role id 2 or 29. Both branches set visibility
                // because a recycled row may carry the other state.
                if (userRoleId == 2 || userRoleId == 29){
                    delete.setVisibility(View.VISIBLE);
                }
                else{
                    delete.setVisibility(View.GONE);
                }



        // Both listeners capture position from this bind and index advisers with it when they
        // fire.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // adviserUserId must be set before execute, because execute runs
                                // onPreExecute at once on this thread, and that is where the field
                                // goes into the request.
                                adviserUserId= String.valueOf(advisers.get(position).getUserId());
                                DeleteAdviserTask task = new DeleteAdviserTask();
                                // The task keeps the record and its index so onPostExecute can
                                // reinsert it if the call fails.
                                task.removedPosition = position;
                                task.removedAdviser = advisers.get(position);
                                task.execute();
                                // The row is removed locally at once, without waiting for the
                                // server reply, and put back if the call fails.
                                advisers.remove(position);
                                notifyDataSetChanged();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure to delete this Advisor?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent=null ;
                // Role id 2 or 29 opens the edit screen and any other role opens the consult
                // screen; both get the same extras.
                if (userRoleId == 2 || userRoleId == 29){
                        intent = new Intent(context, SupervisorEditEditAdvisor.class);
                }
                else
                {
                        intent = new Intent(context, SupervisorConsultAdviser.class);
                }

                // idUser carries the logged-in user's id as an int, while the adviser's ids are
                // sent as strings.
                intent.putExtra("idUser", userId);
                intent.putExtra("id_User", String.valueOf(advisers.get(position).getUserId()));
                intent.putExtra("roleId", String.valueOf(advisers.get(position).getRoleId()));
                intent.putExtra("fname", advisers.get(position).getFirstName());
                intent.putExtra("lname", advisers.get(position).getLastName());
                intent.putExtra("uId", String.valueOf(advisers.get(position).getUserDocument()));
                intent.putExtra("phone", advisers.get(position).getCellphone());
                intent.putExtra("mail", advisers.get(position).getEmail());
                intent.putExtra("supervisorID", String.valueOf(advisers.get(position).getSupervisorId()));
                intent.putExtra("supervisorName", advisers.get(position).getSupervisorName());
                intent.putExtra("roleName",advisers.get(position).getRoleName());
                intent.putExtra("active",advisers.get(position).getActive());
                context.startActivity(intent);
            }
        });

        return rowView;
    }

    //Asynctask to delete adviser
    private class DeleteAdviserTask extends AsyncTask<Void, Void, Void>
    {
        //SoapRequestSender to send the request to the server
        SoapRequest request;

        //Result of the connection check
        boolean connected;

        //Row removed locally, restored if the call fails
        GenericRecord removedAdviser;
        int removedPosition;
        boolean callFailed;

        /**
         * Runs on the UI thread inside execute, so it sees userId and adviserUserId as they are at
         * that moment.
         */
        @Override
        protected void onPreExecute()
        {
            //Set the request date
            requestDate = new Date();
            super.onPreExecute();

            //Get the connection status
            connected = new NetworkChecker(context).isOnline();

            //Create and configure the SoapSender
            request = new SoapRequest(  WebServiceName.WEB_SERVICES_DELETE_USER.toString(),  SoapActionName.WEB_SERVICES_DELETE_USER.toString());
                    request.addProperty("userId",String.valueOf(userId));
                    request.addProperty("User_id",adviserUserId);
            // The timestamp is formatted with a space, and the space is then swapped for T,
            // joining date and time with a T.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            request.addProperty("date", df.format(requestDate).replace(" ","T"));
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            //Call the web service
            try
            {
                     // Runs off the UI thread. A failure is printed and flagged, and onPostExecute
                     // still runs.
                     request.callPrimitive();

            }
            //If there is an exception show a message in the LogCat
            catch(Exception ex)
            {
                System.out.println(ex.toString());
                callFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            //Handle the result from web service

                    super.onPostExecute(aVoid);

                    // On failure the record goes back at its old index, clamped to the current
                    // size. For example, a row removed at index 5 from a list now holding 3 items
                    // is appended at index 3. The early return skips reading a response.
                    if (callFailed && removedAdviser != null)
                    {
                        advisers.add(Math.min(removedPosition, advisers.size()), removedAdviser);
                        notifyDataSetChanged();
                        Toast.makeText(context, "Could not delete the advisor.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    //Get the returned primitive
                    SoapPrimitive response = request.getPrimitiveResponse();

                    //Check if the primitive is empty
                    if (response != null && response.toString() != "")
                    {

                        System.out.println("Next");

                    }
        }

    }
}
