/*
 * Binds check-out appointments to list rows that show the adviser name, the point of sale and a
 * status dot. getView reuses a recycled row when it gets one and sets every visible view each
 * time, so no text or icon carries over from an earlier position. AttendanceCheckOutFragment
 * passes its list in and creates a new adapter on each load.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AttendanceCheckOutAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AttendanceAppointment> appointments;

    public AttendanceCheckOutAdapter(Context context,
                                     ArrayList<AttendanceAppointment> appointments) {
        this.context = context;
        this.appointments = appointments;
    }

    private void setStatusIcon(ImageView statusImg, AttendanceAppointment appointment){
        // "Online" shows green and "Pending" shows yellow. "Late" and every other value, such as a
        // locally set "Started", fall to the shared red branch.
        switch (appointment.getStatus()){
            case "Online":
                statusImg.setImageDrawable(context.getResources().getDrawable(R.drawable.green_circle));
                break;
            case "Late":
            default:
                statusImg.setImageDrawable(context.getResources().getDrawable(R.drawable.red_circle));
                break;
            case "Pending":
                statusImg.setImageDrawable(context.getResources().getDrawable(R.drawable.yellow_circle));
                break;
        }
    }

    private void ellipsizeSingleLine(TextView textView) {
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public int getCount() {
        return appointments.size();
    }

    public AttendanceAppointment getAppointment(int position) {
        return appointments.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getAppointment(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, not the appointment id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Passes parent for layout params but does not attach, because the ListView adds the
            // row itself.
            v = inflater.inflate(R.layout.attendance_checkout_adapter, parent, false);
        }

        TextView adviserNameTxtVw = v.findViewById(R.id.adviserNameAttendanceCheckOutTextView);
        adviserNameTxtVw.setMaxLines(1);
        adviserNameTxtVw.setEllipsize(TextUtils.TruncateAt.END);
        ellipsizeSingleLine(adviserNameTxtVw);
        adviserNameTxtVw.setText(appointments.get(position).getAdviserName());

        TextView posNameTxtVw = v.findViewById(R.id.posNameAttendanceCheckOutTextView);
        posNameTxtVw.setMaxLines(1);
        posNameTxtVw.setEllipsize(TextUtils.TruncateAt.END);
        ellipsizeSingleLine(posNameTxtVw);
        posNameTxtVw.setText(appointments.get(position).getPosName());

        ImageView statusImgVw = v.findViewById(R.id.attendanceCheckOutStatusImgView);
        setStatusIcon(statusImgVw,appointments.get(position));

        return v;
    }
}
