/*
 * Backs a list of advisers with one row each, showing name, role and a checkbox; ticking the box
 * adds the person to the current coordinator through a SOAP call, and unticking removes them. A
 * click first flips the row's selected flag on the model and stores its id in selectedUserId, then
 * starts a task whose onPreExecute reads that field along with userId, so the id must be set
 * before execute. When the call yields no response, the task restores the flag, refreshes the list
 * and shows a connection error toast.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.ksoap2.serialization.SoapPrimitive;

public class CoordinatorUserAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference, not copied, so the selected flags changed here are changed on the
     * caller's Adviser objects too.
     */
    List<Adviser> coordinators;

    /**
     * Id of the row clicked last. It is read by the next task's onPreExecute, which runs
     * synchronously inside execute(), so each task captures the id of its own click.
     */
    int selectedUserId;
    /**
     * userId and userRoleId stay 0 until a row view is first inflated in getView, because they are
     * loaded only on that path.
     */
    int userId;
    int userRoleId;

    public CoordinatorUserAdapter(Context context, List<Adviser> users) {
        super();
        this.context = context;
        coordinators = users;
    }

    private void insertCoordinator(Adviser adviser) {
        InsertCoordinatorTask task = new InsertCoordinatorTask();
        task.adviser = adviser;
        task.execute();
    }

    private void deleteCoordinator(Adviser adviser) {
        DeleteCoordinatorTask task = new DeleteCoordinatorTask();
        task.adviser = adviser;
        task.execute();
    }

    public Adviser getItemAt(int position) {
        return coordinators.get(position);
    }

    @Override
    public int getCount() {
        return coordinators.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position reports its own view type and getViewTypeCount returns the row count, so
     * ListView only reuses a row view for the same position; with 3 rows, positions 0, 1 and 2 map
     * to types 0, 1 and 2.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {

        // Preferences are read only when a new row is inflated. Rebinding a reused view skips
        // this, and the fields keep the values from the last inflation.
        if (contentView == null) {
            userId = this.context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userId", 0);
            userRoleId = this.context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("userRoleId", 0);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.coordinator_assing_user_adapter, parent, false);

        }

        TextView userName = (TextView) contentView.findViewById(R.id.name_user_coordinator_assign);
        TextView userRole = (TextView) contentView.findViewById(R.id.rol_user_coordinator_assign);

        CheckBox userCheck = (CheckBox) contentView.findViewById((R.id.coordinator_assign_check));

        userName.setText(coordinators.get(position).name);
        userRole.setText(coordinators.get(position).role);

        // The box mirrors the model flag: 1 ticks it and any other value clears it, so a rebind
        // always shows the stored state.
        if (coordinators.get(position).getSelected() == 1){
            userCheck.setChecked(true);
        }else{
            userCheck.setChecked(false);
        }

        // A new listener replaces the earlier one on each bind. isChecked already holds the state
        // after the click has toggled it, so true means the user has just ticked the box.
        userCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(((CheckBox)view).isChecked()) {
                    selectedUserId = coordinators.get(position).getId();
                    coordinators.get(position).setSelected(1);
                    insertCoordinator(coordinators.get(position));
                }else{
                    selectedUserId = coordinators.get(position).getId();
                    coordinators.get(position).setSelected(0);
                    deleteCoordinator(coordinators.get(position));
                }
            }
        });

        // Any role id other than 29 hides the checkbox, so the row shows only name and role. The
        // listener stays attached but can't be reached while the box is hidden.
        if (userRoleId != 29) {
            userCheck.setVisibility(View.GONE);
        }

        return  contentView;
    }

    @Override
    public int getViewTypeCount() {
        // With no rows, the base count is kept (BaseAdapter returns 1), so the type count never
        // drops to 0; 5 rows give 5.
        int result = super.getViewTypeCount();
        if (getCount() > 0) {
            result = getCount();
        }
        return result;
    }

    private class DeleteCoordinatorTask extends AsyncTask<Void, Void, Void> {

        boolean connected;
        SoapRequest request;
        Adviser adviser;

        /**
         * Exceptions are printed and swallowed, so success or failure is judged only in
         * onPostExecute from getPrimitiveResponse.
         */
        protected Void doInBackground(Void... params) {
            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString()); // then look at this result in the Logcat
            }
            return null;
        }

        /**
         * The local selected flag was changed before the request. When the call gave no response it
         * is put back and the user is told.
         */
        protected void onPostExecute(Void finalResult) {
            super.onPostExecute(finalResult);

            SoapPrimitive response = request.getPrimitiveResponse();

            // Any non-null response counts as success, whatever its text; the empty check only
            // decides whether a line is printed.
            if (response != null) {

                if (!response.toString().isEmpty()) {
                    System.out.println("Next");

                }
            }else{
                adviser.setSelected(1);
                notifyDataSetChanged();
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(context).isOnline();

            // The coordinator is the logged-in userId and the target is the selectedUserId
            // captured at click time.
            request = new SoapRequest(WebServiceName.WEB_SERVICE_DELETE_COORDINATOR_USER.toString(),
                    SoapActionName.WEB_SERVICE_DELETE_COORDINATOR_USER.toString());

            request.addProperty("iD_COORDINATOR", userId);
            request.addProperty("iD_USER", selectedUserId);
        }
    }

    /**
     * Does the same as DeleteCoordinatorTask but for adding: on a missing response it sets the
     * flag back to 0 instead of 1.
     */
    private class InsertCoordinatorTask extends AsyncTask<Void, Void, Void> {

        boolean connected;
        SoapRequest request;
        Adviser adviser;

        protected Void doInBackground(Void... params) {
            try {
                request.callPrimitive();
            } catch (Exception e) {
                System.out.println(e.toString()); // then look at this result in the Logcat
            }
            return null;
        }

        protected void onPostExecute(Void finalResult) {
            super.onPostExecute(finalResult);

            SoapPrimitive response = request.getPrimitiveResponse();

            if (response != null) {

                if (!response.toString().isEmpty()) {
                    System.out.println("Next");

                }
            }else{
                // Undoes the tick made in the click listener; notifyDataSetChanged rebinds the row
                // so the box clears.
                adviser.setSelected(0);
                notifyDataSetChanged();
                Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connected = new NetworkChecker(context).isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_INSERT_COORDINATOR_USER.toString(),
                    SoapActionName.WEB_SERVICE_INSERT_COORDINATOR_USER.toString());

            request.addProperty("iD_COORDINATOR", userId);
            request.addProperty("iD_USER", selectedUserId);
        }
    }

}
