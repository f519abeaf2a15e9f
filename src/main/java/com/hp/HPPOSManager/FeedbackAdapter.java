/*
 * Lists FeedbackItem rows with trimmed title and activity, and lets a role 2 user delete a row
 * after confirming. A delete click reads the feedback id from the button's tag, stores it with the
 * row position in selectedFeedbackId and selectedPosition, and shows the confirm dialog. Its OK
 * button runs DeleteFeedbackTask, whose onPreExecute reads those two fields, so the click must set
 * them before the task starts. A successful call removes the row from items and redraws the list.
 */
package com.hp.HPPOSManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    Context context;
    List<FeedbackItem> items;
    /**
     * Rebuilt on every getView, and the click shows whichever builder was built last. This works
     * because its OK handler uses only the selected fields, not the row that built it.
     */
    AlertDialog.Builder confirmDialog;
    int userId;
    int userRoleId;
    int selectedPosition;
    int selectedFeedbackId;

    //Constructor
    public FeedbackAdapter(Context context, List<FeedbackItem> items) {
        this.context = context;
        this.items = items;

        SharedPreferences sharedPref;
        sharedPref = context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int defaultValue = 0;
        userId = sharedPref.getInt("userId", defaultValue);
        // Read once in the constructor, so a changed role or user needs a new adapter.
        userRoleId = sharedPref.getInt("userRoleId", defaultValue);
    }

    //Run the delete task
    public void deleteFeedback() {
        // Starts a new task on each call, since an AsyncTask instance can run only once.
        new DeleteFeedbackTask().execute();
    }

    //Get the number of feedback items to display
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    //Inflate the results and assign the place for each control based on the position
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_pos_adapter, parent, false);

        }

        TextView txtFeedbackPosTitle = convertView.findViewById(R.id.txtFeedbackPosTitle);
        txtFeedbackPosTitle.setText(items.get(position).getTitle().trim());

        TextView txtFeedbackPosActivity = convertView.findViewById(R.id.txtFeedbackPosActivity);
        txtFeedbackPosActivity.setText(items.get(position).getActivity().trim());

        Button btnDeleteFeedbackPos = convertView.findViewById(R.id.btnFeedbackPosDelete);
        //Hide the delete button if the user role is not 2.
        if (userRoleId == 2) {
            btnDeleteFeedbackPos.setVisibility(View.VISIBLE);
            btnDeleteFeedbackPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag, set further down in getView, holds the row's feedback id as an
                    // Integer; toString and parseInt turn it back into an int.
                    selectedFeedbackId = Integer.parseInt(view.getTag().toString());
                    selectedPosition = position;
                    confirmDialog.show();
                }
            });
        } else {
            btnDeleteFeedbackPos.setVisibility(View.GONE);
        }

        confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setMessage(R.string.message_delete_feedback);
        confirmDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFeedback();
            }
        });

        confirmDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // A focusable button inside a row would take focus from the ListView, and row item clicks
        // would stop firing.
        btnDeleteFeedbackPos.setFocusable(false);
        btnDeleteFeedbackPos.setFocusableInTouchMode(false);
        btnDeleteFeedbackPos.setTag(items.get(position).getFeedbackId());

        return convertView;
    }

    private class DeleteFeedbackTask extends AsyncTask<Void,Void,Void> {
        SoapRequest service;
        boolean success;
        FeedbackItem item;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                service.callPrimitive();
            } catch (Exception ex) {
                System.out.println(ex.toString());
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // success is false when the device was offline at start or when the call threw. In
            // both cases the list is left as it is.
            if (!success) {
                return;
            }
            service.getPrimitiveResponse();
            // The row taken when the task started is removed after a successful call, and then
            // the list is redrawn.
            items.remove(item);
            notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            success = new NetworkChecker(context).isOnline();
            // The item is captured by position before the call and removed by reference
            // afterwards, so the row removed is the one confirmed even if positions shift
            // meanwhile.
            item = items.get(selectedPosition);
            //Call the DeleteFeedback Web Service
            service = new SoapRequest(WebServiceName.WEB_SERVICE_DELETE_FEEDBACK.toString(), SoapActionName.WEB_SERVICE_DELETE_FEEDBACK.toString());
            service.addProperty("idFeedback", selectedFeedbackId);
            service.addProperty("idUser", userId);

        }
    }
}
