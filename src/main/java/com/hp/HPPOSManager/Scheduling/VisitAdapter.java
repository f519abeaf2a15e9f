/*
 * Fills a list with one row per visit, showing the point of sale, the date range, the hours, the
 * weekday label and the type label. Tapping a row calls the listener with delete false. The trash
 * button calls it with delete true, and it is shown only for user roles 2 and 29, read from shared
 * preferences.
 */
package com.hp.HPPOSManager.Scheduling;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hp.HPPOSManager.R;
import com.hp.HPPOSManager.visit.VisitListener;

import java.util.ArrayList;

public class VisitAdapter extends BaseAdapter {

    private Context context;

    /**
     * The adapter reads from the caller's list as given, so changes to that list show after the
     * view is refreshed.
     */
    private ArrayList<Visit> visits;

    private VisitActionListener listener;
    /**
     * Cached role id, read from preferences only when a row is inflated and not on every bind.
     */
    int userRole;
    public VisitAdapter(Context context, ArrayList<Visit> visits, VisitListener listener) {

        this.context = context;
        this.visits = visits;
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return this.visits.size();
    }


    @Override
    public Object getItem(int position)
    {
        return this.visits.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position gets its own view type. getViewTypeCount() returns the item count so that
        // every returned type stays below that count.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {

            // If the key is missing the role is 0, and the trash button is then hidden.
            SharedPreferences preferences = context.getSharedPreferences(
                    "com.hp.HPPOSManager.UserPreferences",
                    Context.MODE_PRIVATE);
            userRole = preferences.getInt("userRoleId", 0);

            view = new View(context);
            view = inflater.inflate(R.layout.sched_visit_adapter, parent, false);
        }
        // The click handlers are set on each bind because a reused view would otherwise keep
        // handlers tied to an older position.
        view.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                VisitAdapter.this.listener.onVisitAction(VisitAdapter.this.visits.get(position), false);
            }
        });

        TextView txtPdv = (TextView)view.findViewById(R.id.txtPDV);
        TextView txtDates = (TextView)view.findViewById(R.id.txtDates);
        TextView txtHours = (TextView)view.findViewById(R.id.txtHours);
        TextView txtVisitDay = (TextView)view.findViewById(R.id.txtVisitDay);
        TextView txtVisitType = (TextView)view.findViewById(R.id.txtVisitType);

        ImageButton trashButton = (ImageButton)view.findViewById(R.id.btnTrash);

        txtPdv.setText(this.visits.get(position).getPointOfSale());
        // getEndDate() falls back to the start date, so a visit with no end shows the same date on
        // both sides of the bar.
        txtDates.setText(this.visits.get(position).getStartDate() + " | " + this.visits.get(position).getEndDate());
        // The hours show as hh:mm-hh:mm, for example 08:30-17:45, and a stored hour without a
        // colon makes this bind throw.
        txtHours.setText(this.visits.get(position).getHourIn() + "-" + this.visits.get(position).getHourOut());
        txtVisitDay.setText(this.visits.get(position).getDaysLabel(this.context));

        txtVisitType.setText(this.visits.get(position).getVisitTypeText(this.context));

        // Only roles 2 and 29 get a working delete action. Every other role has the button removed
        // from the layout.
        if (this.userRole == 2 || this.userRole == 29) {
            trashButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    VisitAdapter.this.listener.onVisitAction(VisitAdapter.this.visits.get(position), true);

                }
            });
        } else {
            trashButton.setVisibility(View.GONE);
        }

        return view;
    }
    @Override
    public int getViewTypeCount() {
        // With an empty list, super's count is used because a view type count must be at least 1.
        if (getCount() > 0)
        {
            return getCount();
        }

        return super.getViewTypeCount();
    }
}
