/*
 * Lists the check-out appointments for one role and date, and opens the check-out detail screen
 * when a row is tapped. loadAttendance shows a non-cancellable spinner and runs CheckOutLoadTask.
 * The task sends userId, activityId, roleId and date to the attendance service in the background.
 * On success it rebuilds appointments and binds a new AttendanceCheckOutAdapter; on failure it
 * offers a retry. Loads are triggered by onResume, by swipe-to-refresh and by retry. All of them
 * depend on onCreateView having created progressDialog and stored the arguments.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

/**
 * Lists check-out appointments for the role and date read from getArguments(). Rows come from the same
 * attendance service as check-in, with activity id 5.
 */
public class AttendanceCheckOutFragment extends Fragment {
    ListView listView;
    /**
     * A new list replaces this on every load that returns rows. Row taps index it by list
     * position.
     */
    ArrayList<AttendanceAppointment> appointments;
    AttendanceCheckOutAdapter adapter;
    private ProgressDialog progressDialog;
    private int userId;
    private int activityId;
    SwipeRefreshLayout refreshLayout;
    int selectedPosition;

    private int roleId;
    private String date;

    public AttendanceCheckOutFragment() {
    }

    /**
     * Reloads the list every time onResume runs. When rows come back, this replaces any status set
     * locally on click.
     */
    @Override
    public void onResume(){
        super.onResume();
        loadAttendance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.attendance_checkout_fragment, container, false);

        SharedPreferences prefs = getActivity().getSharedPreferences(
                "com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // Defaults to 0 if no userId was ever stored.
        userId = prefs.getInt("userId", 0);

        // Sent as idActivity with every request this fragment makes.
        activityId = 5;

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageAttendance));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The user cannot dismiss it; only onPostExecute does.
        progressDialog.setCancelable(false);

        ProgressBar p = new ProgressBar(getActivity());
        // mutate keeps the colour filter on this copy instead of on the drawable state other
        // progress bars share.
        Drawable drawable = p.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);

        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.refreshAttendanceCheckOut);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.hp_blue));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the swipe indicator right away and leaves progress display to
                // progressDialog.
                refreshLayout.setRefreshing(false);
                loadAttendance();
                // Runs before the new task finishes, so the adapter is notified with its old list.
                // The fresh rows arrive with the new adapter in onPostExecute.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView = (ListView) v.findViewById(R.id.attendanceCheckOutListView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(getActivity(),
                        AttendanceCheckOutDetailActivity.class);
                // position is used as an index into appointments, which lines up with the rows
                // while the adapter was built from this list.
                intent.putExtra("idAppointmentActivity", appointments.get(position).getId());

                intent.putExtra("nameAdvisor",appointments.get(position).getAdviserName());
                intent.putExtra("emailAdviser",appointments.get(position).getEmail());
                intent.putExtra("cellphoneAdviser",appointments.get(position).getCellphone());
                intent.putExtra("roleAdviser",appointments.get(position).getRoleName());
                intent.putExtra("namePos",appointments.get(position).getPosName());
                intent.putExtra("startDate",appointments.get(position).getStartDate());
                intent.putExtra("scheduledTime",appointments.get(position).getScheduledTime());
                intent.putExtra("registeredTime",appointments.get(position).getRegisteredTime());
                intent.putExtra("imgPath",appointments.get(position).getImagePath());

                selectedPosition = position;
                // Changes the object the adapter also reads. If the list redraws before the next
                // load, this row's dot turns red, because "Started" falls to the default case in
                // setStatusIcon.
                appointments.get(position).setStatus("Started");
                startActivity(intent);
            }
        });

        // These are read here and first used by the load that onResume starts after onCreateView.
        roleId = getArguments().getInt("idRole");
        date = getArguments().getString("date");

        return v;
    }

    private void loadAttendance() {
        // Every call starts its own task. Overlapping loads both run, and the one that finishes
        // last decides the shown list.
        progressDialog.show();
        CheckOutLoadTask task = new CheckOutLoadTask();
        task.execute();
    }

    private class CheckOutLoadTask extends AsyncTask<Void, Void, Void> {
        SoapRequest service;
        // Holds the connectivity check result; false when offline or the call failed
        boolean success;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Evaluated before the request; doInBackground calls the service even when this is
            // false.
            success = new NetworkChecker(getActivity()).isOnline();

            service = new SoapRequest(
                    WebServiceName.WEB_SERVICE_GET_ATTENDANCE.toString(),
                    SoapActionName.WEB_SERVICE_GET_ATTENDANCE.toString());

            // Names must match the service's parameters; the date string goes out unchanged.
            service.addProperty("idUser", userId);
            service.addProperty("idActivity", activityId);
            service.addProperty("idRole", roleId);
            service.addProperty("date", date);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // An exception here clears success, so onPostExecute shows the retry dialog and
                // never reads the response.
                service.call();
            } catch (Exception e) {
                System.out.println(e.toString());
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapObject soapResponse = service.getResponse();

            if (!success) {
                progressDialog.dismiss();

                AlertDialog.Builder alert = new AlertDialog.Builder(
                        getActivity());
                alert.setMessage(R.string.msgVerifyConn);
                alert.setPositiveButton(R.string.retry,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Starts a new task, which repeats the online check. This button
                                // is the only way out of the dialog.
                                loadAttendance();
                            }
                        });
                alert.setCancelable(false);
                alert.create().show();
            } else {
                // With zero rows the old list and adapter stay, so the last loaded rows keep
                // showing.
                if (soapResponse.getPropertyCount() > 0) {
                    appointments = new ArrayList<AttendanceAppointment>();

                    for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                        try {
                            // A child that is not a SoapObject, or whose ID_APPOINTMENT_ACTIVITY
                            // is not an integer, throws; only that row is dropped.
                            SoapObject singleObject = (SoapObject) soapResponse
                                    .getProperty(i);

                            AttendanceAppointment appointment = new AttendanceAppointment();
                            appointment.setId(Integer
                                    .parseInt(singleObject
                                            .getPrimitivePropertyAsString("ID_APPOINTMENT_ACTIVITY")));
                            appointment.setAdviserName(singleObject
                                    .getPrimitivePropertyAsString("ADVISER_NAME"));
                            appointment.setEmail(singleObject
                                    .getPrimitivePropertyAsString("EMAIL"));
                            appointment.setCellphone(singleObject
                                    .getPrimitivePropertyAsString("CELLPHONE"));
                            appointment.setRoleName(singleObject
                                    .getPrimitivePropertyAsString("ROLE_NAME"));
                            appointment.setPosName(singleObject
                                    .getPrimitivePropertyAsString("POINT_OF_SALE"));
                            appointment.setStartDate(singleObject
                                    .getPrimitivePropertyAsString("START_DATE"));
                            // Check-out rows take their scheduled time from ASSIGN_HOUR_OUT
                            // instead of the check-in hour.
                            appointment.setScheduledTime(singleObject
                                    .getPrimitivePropertyAsString("ASSIGN_HOUR_OUT"));
                            appointment.setRegisteredTime(singleObject
                                    .getPrimitivePropertyAsString("CHECK_DATE"));
                            appointment.setImagePath(singleObject
                                    .getPrimitivePropertyAsString("IMAGE_PATH"));
                            appointment.setStatus(singleObject
                                    .getPrimitivePropertyAsString("STATUS"));

                            appointments.add(appointment);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Binds a fresh adapter around the new list rather than updating the previous
                    // one.
                    adapter = new AttendanceCheckOutAdapter(getActivity(), appointments);
                    listView.setAdapter(adapter);
                }

                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the saved language before the view and its strings are created.
        LocaleUtil.applySavedLanguage(getContext());
    }
}
