package com.hp.HPPOSManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for FormRecord rows. Each row shows the adviser's name in the name view and the role name
 * in the role view.
 */
public class AdviserListAdapter extends BaseAdapter {
    int userId;
    int userRoleId;
    private Context context;
    List<FormRecord> advisors;

    //Constructor
    public AdviserListAdapter(Context context, List<FormRecord> advisors) {
        this.context = context;
        this.advisors = advisors;
    }

    //Returns the advisor at the specified position in the dataset
    public FormRecord getAdvisor(int position) {
        return advisors.get(position);
    }

    //Returns the size of the list
    @Override
    public int getCount() {
        return advisors.size();
    }

    //Returns the advisor at the specified position in the dataset
    @Override
    public Object getItem(int position) {
        return getAdvisor(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //It is meant to return an integer associated with the type of view for the item at the specified position
    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout and is rebound in getView, so all rows share one view type.
        return 0;
    }

    //Return the views that displays the data at the specified position in the dataset
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View advisorRow = convertView;
        // Preferences are read only when a new row is inflated; missing keys give 0.
        if (advisorRow == null) {
            SharedPreferences sharedPref;
            sharedPref = context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
            int defaultValue = 0;
            userId = sharedPref.getInt("userId", defaultValue);
            userRoleId = sharedPref.getInt("userRoleId", defaultValue);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            advisorRow = inflater.inflate(R.layout.coordinator_consult_advisors_adapter, parent, false);
        }
        TextView name_advisor = advisorRow.findViewById(R.id.name_user_coordinator_consult);
        TextView rol_advisor = advisorRow.findViewById(R.id.rol_user_coordinator_consult);
        name_advisor.setText(advisors.get(position).adviserName);
        rol_advisor.setText(advisors.get(position).roleName);
        return advisorRow;
    }

    //The number of types of Views that will be returned by getView()
    @Override
    public int getViewTypeCount() {
        // An empty list would give a type count of 0, which a ListView rejects, so the base count
        // of 1 is used instead.
        if (getCount() > 0) {
            return getCount();
        }
        return super.getViewTypeCount();
    }
}
