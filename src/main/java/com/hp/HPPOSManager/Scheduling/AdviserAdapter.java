/*
 * Backs a list view of advisers, each row showing first and last name plus role name, and narrows
 * the rows by a case-insensitive role-name match. Both lists start as the same list passed in. The
 * filter reads from allAdvisers and publishes either a new list of copied matches or allAdvisers
 * itself into displayedAdvisers. getCount, getItem and getView all read displayedAdvisers, so
 * every row call follows the latest published filter result.
 */
package com.hp.HPPOSManager.Scheduling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.hp.HPPOSManager.R;

import java.util.ArrayList;

/**
 * Lists advisers by full name and role name and filters them by role name.
 */
public class AdviserAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    /**
     * Rows currently shown; replaced by each published filter result.
     */
    private ArrayList<ScheduleEntry> displayedAdvisers;
    /**
     * Unfiltered source the filter always searches, so a narrower query after a wider one still
     * sees every adviser.
     */
    private ArrayList<ScheduleEntry> allAdvisers;
    private AdviserFilter filter;

    public AdviserAdapter(Context context, ArrayList<ScheduleEntry> list) {
        displayedAdvisers = list;
        allAdvisers = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // this view holder will keep the values we want to display
    public class AdviserViewHolder {
        // Fila
        TextView nameText;
        TextView roleText;
    }

    @Override
    public int getCount() {
        return displayedAdvisers.size();
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused, so repeated getFilter calls share one Filter instance.
        if(filter == null){
            filter = new AdviserFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int location) {
        return displayedAdvisers.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the id of an adviser changes whenever the filter changes the
        // displayed list.
        return position;
    }

    // this filters the items
    private class AdviserFilter extends Filter {

        /**
         * Runs off the UI thread per Filter's contract. A null or empty constraint yields
         * allAdvisers itself. Otherwise it keeps each entry whose role name is non-null and whose
         * upper-cased text contains the upper-cased constraint; e.g. constraint "vis" matches role
         * "Supervisor", and entries with a null role are dropped.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // if we have no constraint, return the original large list
            if(constraint != null && constraint.length() > 0) {
                // new list to save valid entries
                ArrayList<ScheduleEntry> tempStore = new ArrayList<>();
                // now go through the hole list and check each entry
                for(int i = 0; i < allAdvisers.size(); i++){
                    // check if the role name contains the user prompt query
                    if(allAdvisers.get(i).getRoleName() != null && allAdvisers.get(i).getRoleName().toUpperCase().contains(constraint.toString().toUpperCase())){
                        // create a temporary object
                        ScheduleEntry tempObject = new ScheduleEntry();

                        // Each match is copied field by field into a new ScheduleEntry, so changes
                        // to a displayed row do not touch the entry held in allAdvisers.
                        tempObject.setRoleName(allAdvisers.get(i).getRoleName());
                        tempObject.setFirstName(allAdvisers.get(i).getFirstName());
                        tempObject.setLastName(allAdvisers.get(i).getLastName());
                        tempObject.setId(allAdvisers.get(i).getId());
                        tempObject.setCountry(allAdvisers.get(i).getCountry());
                        tempObject.setRoleId(allAdvisers.get(i).getRoleId());
                        tempObject.setUserDocument(allAdvisers.get(i).getUserDocument());
                        tempObject.setPhone(allAdvisers.get(i).getPhone());
                        tempObject.setEmail(allAdvisers.get(i).getEmail());
                        tempObject.setSelected(allAdvisers.get(i).isSelected());
                        tempObject.setConfirmed(allAdvisers.get(i).isConfirmed());
                        tempObject.setSupervisorId(allAdvisers.get(i).getSupervisorId());
                        tempObject.setCreatedOn(allAdvisers.get(i).getCreatedOn());
                        tempObject.setModifiedOn(allAdvisers.get(i).getModifiedOn());

                        tempStore.add(tempObject);
                    }
                }
                // set the results
                results.count = tempStore.size();
                results.values = tempStore;
            } else {
                results.count = allAdvisers.size();
                // Same list instance, not a copy, so clearing the query restores the original
                // rows.
                results.values = allAdvisers;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the UI thread; the unchecked cast holds because performFiltering only
            // stores ArrayList<ScheduleEntry> values.
            displayedAdvisers = (ArrayList<ScheduleEntry>) results.values;
            // Without this the list view would keep drawing the old row count and positions.
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdviserViewHolder holder;
        View vi = convertView;
        // A recycled row already carries its holder as a tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null){
            // inflate the layout
            holder = new AdviserViewHolder();
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // while leaving it to the list view to attach the row.
            vi = inflater.inflate(R.layout.advisor_adapter, parent, false);
            holder.nameText = (TextView) vi.findViewById(R.id.AdviserName);
            holder.roleText = (TextView) vi.findViewById(R.id.roleTxt);
            vi.setTag(holder);
        } else {
            holder = (AdviserViewHolder)vi.getTag();
        }

        // set the name and the role
        holder.nameText.setText(displayedAdvisers.get(position).getFirstName() + " " +  displayedAdvisers.get(position).getLastName());
        holder.roleText.setText(""  + displayedAdvisers.get(position).getRoleName());
        return vi;
    }
}
