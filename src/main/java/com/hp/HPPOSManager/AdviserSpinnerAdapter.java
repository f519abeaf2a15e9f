/*
 * Feeds a list of NamedId entries to a spinner, one row per entry showing its name. A row is
 * inflated only when no view is offered for reuse. Item ids come from each entry's own id, not its
 * position.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AdviserSpinnerAdapter extends BaseAdapter {

    private Context context;

    List<NamedId> items;

    public AdviserSpinnerAdapter(Context context, List<NamedId> items) {
        this.context = context;
        this.items = items;
    }

    public NamedId getEntry(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getEntry(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the entry's id, so two entries with the same id report the same item id.
        return items.get(i).getId();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            // The inflater is fetched only when a new row must be built; recycled rows skip it.
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.supervisor_new_adviser_spinner, viewGroup, false);
        }

        TextView textView = view.findViewById(R.id.spinner_item);
        textView.setText(items.get(i).getName());
        return view;
    }

}
