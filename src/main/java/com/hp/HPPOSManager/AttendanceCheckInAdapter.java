/*
 * Binds each AttendanceAppointment to a row from attendance_checkin_adapter, showing the adviser
 * name, the point-of-sale name and a status dot. getView reuses a recycled row when one is given
 * and rebinds all three views, so nothing carries over between positions.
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

/**
 * List adapter over a AttendanceAppointment list that it holds by reference. Item ids are positions.
 */
public class AttendanceCheckInAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<AttendanceAppointment> entries;

    public AttendanceCheckInAdapter(Context ctx, ArrayList<AttendanceAppointment> entries){
        this.context = ctx;
        this.entries = entries;
    }

    /**
     * Picks the dot by exact, case-sensitive status text: On Time is green, Pending yellow and
     * Late red, and any other value, such as late, is also red; a null status throws
     * NullPointerException, since a String switch calls hashCode.
     */
    private void setStatusIcon(ImageView view, AttendanceAppointment entry){
        switch (entry.getStatus()){
            case "On Time":
                view.setImageDrawable(context.getResources().getDrawable(R.drawable.green_circle));
                break;
            case "Pending":
                view.setImageDrawable(context.getResources().getDrawable(R.drawable.yellow_circle));
                break;
            case "Late":
                view.setImageDrawable(context.getResources().getDrawable(R.drawable.red_circle));
                break;
            default:
                view.setImageDrawable(context.getResources().getDrawable(R.drawable.red_circle));
                break;
        }
    }

    /**
     * Limits a TextView to one line and ellipsizes the end.
     */
    private void setSingleLine(TextView view){
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public AttendanceAppointment getEntry(int position){
        return entries.get(position);
    }

    @Override
    public int getCount() {

        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row only when the ListView offers none to recycle; parent is passed for
        // layout params without attaching the row.
        if(convertView == null){
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.attendance_checkin_adapter, parent, false);
        }

        TextView adviserNameTextViev = (TextView) convertView.findViewById(R.id.adviserNameAttendanceCheckInTextView);
        adviserNameTextViev.setMaxLines(2);
        adviserNameTextViev.setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine(adviserNameTextViev);
        adviserNameTextViev.setText(entries.get(position).getAdviserName());

        TextView posNameTextView = (TextView) convertView.findViewById(R.id.posNameAttendanceCheckInTextView);
        posNameTextView.setMaxLines(1);
        posNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine(posNameTextView);
        posNameTextView.setText(entries.get(position).getPosName());


        // The icon is rebound every time because a recycled row still shows the previous entry's
        // image.
        ImageView statusView = (ImageView) convertView.findViewById(R.id.attendanceCheckInStatusImgView);
        setStatusIcon(statusView, entries.get(position));

        return convertView;
    }
}
