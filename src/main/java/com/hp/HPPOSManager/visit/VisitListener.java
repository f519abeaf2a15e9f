package com.hp.HPPOSManager.visit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hp.HPPOSManager.NetworkChecker;
import com.hp.HPPOSManager.R;
import com.hp.HPPOSManager.Scheduling.ScheduleActivity;
import com.hp.HPPOSManager.Scheduling.Visit;
import com.hp.HPPOSManager.Scheduling.VisitActionListener;
import com.hp.HPPOSManager.Scheduling.VisitAdapter;
import com.hp.HPPOSManager.Scheduling.VisitUpdateListener;
import com.hp.HPPOSManager.SoapActionName;
import com.hp.HPPOSManager.SoapRequest;
import com.hp.HPPOSManager.WebServiceName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.ksoap2.serialization.SoapPrimitive;

/**
 * Current agenda of the adviser picked in AdvisersFragment. ScheduleActivity loads the visits and
 * delivers them through onAppointmentsLoaded. A row tap, or the add button for a new visit, goes
 * back to ScheduleActivity, which opens VisitTypeFragment (roles 2 and 29) or
 * SupervisorVisitFragment (other roles). The trash button of a row deletes that visit.
 */
public class VisitListener extends androidx.fragment.app.Fragment implements ScheduleActivity.AppointmentListCallback, VisitActionListener {

    /**
     * Opens the visit form; ScheduleActivity assigns itself here.
     */
    public VisitUpdateListener listener;

    private ListView visitsList;
    private FloatingActionButton newVisitButton;
    private ProgressDialog progressDialog;
    private Context context;

    /**
     * Visits shown in the list, in the order the service returned them
     */
    private ArrayList<Visit> visits;
    /**
     * The same visits keyed by appointment id, handed on with every opened visit
     */
    private HashMap<Integer, Visit> appointments = new HashMap<Integer, Visit>();

    /* Adviser whose agenda is shown, from the arguments ScheduleActivity puts */
    private int adviserId = 0;
    private int adviserTypeId = 0;
    private String adviserName;

    private int userRoleId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading_data_appointment));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        Drawable progressDrawable = new ProgressBar(getActivity()).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(progressDrawable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sched_visit_frgmnt_fragment, container, false);

        SharedPreferences settings = getActivity().getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        userRoleId = settings.getInt("userRoleId", 0);

        Bundle args = getArguments();
        adviserId = args.getInt("idadv");
        adviserTypeId = args.getInt("idTypeUser");
        adviserName = args.getString("nameUser");
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        TextView adviserLabel = (TextView) v.findViewById(R.id.txtAdviserName);
        adviserLabel.setText(adviserName);

        visitsList = (ListView) v.findViewById(R.id.lvVisits);
        newVisitButton = (FloatingActionButton) v.findViewById(R.id.fabNewVisit);

        // Only roles 2 and 29 create visits; a null visit opens an empty VisitTypeFragment.
        if (userRoleId == 2 || userRoleId == 29) {
            newVisitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onVisitUpdated(null, adviserId, adviserTypeId, adviserName, appointments);
                }
            });
        } else {
            newVisitButton.hide();
        }
    }

    /**
     * Receives the adviser's visits loaded by ScheduleActivity.
     */
    @Override
    public void onAppointmentsLoaded(Context context, ArrayList<Visit> list) {
        this.context = context;
        visits = list;
        appointments = new HashMap<Integer, Visit>();
        for (Visit visit : visits) {
            appointments.put(visit.getId(), visit);
        }
        visitsList.setAdapter(new VisitAdapter(context, visits, this));
    }

    /**
     * A row tap opens the visit; the trash button (roles 2 and 29 only) asks before deleting it.
     */
    @Override
    public void onVisitAction(final Visit visit, boolean delete) {
        if (!delete) {
            if (listener != null)
                listener.onVisitUpdated(visit, adviserId, adviserTypeId, adviserName, appointments);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.inventory_register_delete_dialog);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteVisitTask task = new DeleteVisitTask(visit);
                task.execute();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.create().show();
    }

    /**
     * Deletes one visit of the agenda, stamped with the current time. The row is removed from the
     * list once the server has answered.
     */
    private class DeleteVisitTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        boolean connected;
        Visit visit;

        public DeleteVisitTask(Visit visit) {
            this.visit = visit;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            connected = new NetworkChecker(getActivity()).isOnline();

            request = new SoapRequest(WebServiceName.WEB_SERVICE_DELETE_SUPERVISOR_APPOINTMENT_FOR_ADVISER.toString(), SoapActionName.WEB_SERVICE_DELETE_SUPERVISOR_APPOINTMENT_FOR_ADVISER.toString());
            request.addProperty("idAppointment", String.valueOf(visit.getId()));
            String deleteDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replace(" ", "T");
            request.addProperty("deleteDate", deleteDate);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request.callPrimitive();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            SoapPrimitive result = request.getPrimitiveResponse();
            if (!connected) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
            } else if (result == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.error_connection);
                builder.setPositiveButton(R.string.accept, null);
                builder.create().show();
            } else {
                visits.remove(visit);
                appointments.remove(visit.getId());
                // A new adapter, because VisitAdapter gives every row its own view type.
                visitsList.setAdapter(new VisitAdapter(context, visits, VisitListener.this));
            }
        }
    }
}
