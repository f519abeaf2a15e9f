/*
 * Binds a list of materials to checkbox rows, taking each row's label from materials and its
 * checked state and edits from selections at the same position. Every getView first runs
 * commitEdit, then inflates one of two layouts depending on whether the selection's id is 10,
 * fills the name, and sets the checkbox from the selection's own quantity if it has been edited,
 * otherwise from VisualTradeMaterialActivity.materialQuantities. Clicks write 1 or 0 back into
 * selections. The two branches differ only in layout and view ids.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

/**
 * Shows one checkbox row per material. Rows read and write the selections entry at the same
 * position, so selections must be at least as long as materials. Checked state is stored as
 * quantity 1 or 0, with status "Edited".
 */
public class VisualTradeMaterialAdapter extends BaseAdapter {
    List<TradeItem> materials;
    List<TradeItem> selections;
    Context context;

    /**
     * Pending text-edit state consumed by commitEdit; editIndex picks the selections entry that
     * receives pendingQuantity.
     */
    EditText editField;
    int editIndex;
    String pendingQuantity;

    public VisualTradeMaterialAdapter(Context context, List<TradeItem> materials, List<TradeItem> selections) {
        this.context = context;
        this.materials = materials;
        this.selections = selections;
    }

    public TradeItem materialAt(int index) {
        return this.materials.get(index);
    }

    /**
     * Writes pendingQuantity into selections[editIndex] only when it differs from the current
     * quantity. An empty string changes nothing. A non-numeric string throws
     * NumberFormatException. An existing status is kept. The pending state is cleared only when
     * the values differ, so an equal value stays pending.
     */
    public void commitEdit() {
        if (this.pendingQuantity != null) {
            if (!(this.selections.get(this.editIndex).getQuantity() + "").equals(this.pendingQuantity)) {
                if (!this.pendingQuantity.equals(""))
                {
                    this.selections.get(this.editIndex).setQuantity(Integer.parseInt(this.pendingQuantity));
                    if(this.selections.get(this.editIndex).getStatus() == null) {
                        this.selections.get(this.editIndex).setStatus("Edited");
                    }
                }
                this.pendingQuantity = null;
                this.editIndex = 0;
                this.editField = null;
            }
        }
    }

    @Override
    public int getCount() {
        return this.materials.size();
    }

    @Override
    public Object getItem(int index) {
        return this.materialAt(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the item id, so an id follows the position, not the material, if
        // the list changes.
        return index;
    }

    //Create a View to display the data at the specified position in the Adapter
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Commits any pending quantity before this row is bound, so the state read from selections
        // below already includes it.
        commitEdit();
        // A selection with id 10 uses the second layout and its own view ids; every other row uses
        // the first.
        if (this.selections.get(position).getId() != 10) {
            //Get a View that displays the data at the specified position in the Adapter
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_visual_trade_material_adapter, null);
            }

            RelativeLayout relative = (RelativeLayout) convertView.findViewById(R.id.visualAdapterRelativeLayout);
            // A view recycled from the other layout lacks this RelativeLayout, so a fresh
            // first-layout view is inflated in its place. Example: a row view built for id 10,
            // reused for a selection with id 5, takes this path.
            if (relative == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_visual_trade_material_adapter, null);
                relative = (RelativeLayout) convertView.findViewById(R.id.visualAdapterRelativeLayout);
            }

            TextView name = (TextView) convertView.findViewById(R.id.visual_trade_material_name);
            if (name == null) {
                // If the name view is still missing, the row is returned unbound, with no checkbox
                // state or listener.
                return convertView;
            }

            name.setTypeface(ResourcesCompat.getFont(this.context, R.font.hp_simplified_bd));
            name.setText(this.materials.get(position).getName());

            final CheckBox quantity = (CheckBox) convertView.findViewById(R.id.visual_trade_material_quantity);

            int savedQuantity = 0;

            // A non-null status means the row was edited locally, so its quantity takes
            // precedence over the activity's stored quantities.
            if (this.selections.get(position).getStatus() != null)
            {
                savedQuantity = this.selections.get(position).getQuantity();
            }
            else {

                if (VisualTradeMaterialActivity.materialQuantities != null) {
                    // containsKey guards the lookup so a missing key never unboxes a null Integer.
                    // Example: status null and materialQuantities {5=3} for a selection with id 5
                    // give savedQuantity 3, so the box is checked.
                    if (VisualTradeMaterialActivity.materialQuantities.containsKey(this.selections.get(position).getId())) {
                        savedQuantity = VisualTradeMaterialActivity.materialQuantities.get(this.selections.get(position).getId());
                    }
                }
            }
            if (savedQuantity > 0) {
                quantity.setChecked(true);
            }
            else {

                quantity.setChecked(false);
            }
            // A new listener is set on every bind and captures this position, so a recycled
            // checkbox writes to the row it now shows.
            quantity.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean checked = ((CheckBox) v).isChecked();
                            if (checked) {
                                // Checking keeps any status already present and only marks a
                                // still-unmarked selection.
                                selections.get(position).setQuantity(1);
                                if(selections.get(position).getStatus() == null) {
                                    selections.get(position).setStatus("Edited");
                                }
                            }
                            else {
                                // Unchecking always sets the status, so the 0 overrides the stored
                                // quantity on the next bind.
                                selections.get(position).setStatus("Edited");
                                selections.get(position).setQuantity(0);
                            }
                        }
                    }
            );
        }
        else {
            //Get a View that displays the data at the specified position in the Adapter
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_visual_trade_material_adapter2, null);
            }

            RelativeLayout relative = (RelativeLayout) convertView.findViewById(R.id.visualAdapterRelativeLayout2);
            // Same recovery as the first branch, for a recycled view that came from the first
            // layout.
            if (relative == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_visual_trade_material_adapter2, null);
                relative = (RelativeLayout) convertView.findViewById(R.id.visualAdapterRelativeLayout2);
            }

            TextView name = (TextView) convertView.findViewById(R.id.visual_trade_material_name2);
            if (name == null) {
                return convertView;
            }

            name.setTypeface(ResourcesCompat.getFont(this.context, R.font.hp_simplified_bd));
            name.setText(this.materials.get(position).getName());

            final CheckBox quantity = (CheckBox) convertView.findViewById(R.id.visual_trade_material_check);

            int savedQuantity = 0;

            // Same precedence as the first branch: an edited selection's quantity wins over
            // materialQuantities.
            if(this.selections.get(position).getStatus() != null) {
                savedQuantity = this.selections.get(position).getQuantity();
            }
            else {
                if (VisualTradeMaterialActivity.materialQuantities != null) {
                    if (VisualTradeMaterialActivity.materialQuantities.containsKey(this.selections.get(position).getId())) {
                        savedQuantity = VisualTradeMaterialActivity.materialQuantities.get(this.selections.get(position).getId());
                    }
                }
            }

            if (savedQuantity > 0) {
                quantity.setChecked(true);
            }
            else {
                quantity.setChecked(false);
            }
            // Same click handling as the first branch: checking sets quantity 1, unchecking sets
            // the status and quantity 0.
            quantity.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean checked = ((CheckBox) v).isChecked();
                            if (checked) {
                                selections.get(position).setQuantity(1);
                                if(selections.get(position).getStatus() == null) {
                                    selections.get(position).setStatus("Edited");
                                }
                            }
                            else {
                                selections.get(position).setStatus("Edited");
                                selections.get(position).setQuantity(0);
                            }
                        }
                    }
            );
        }

                // Reached by both branches; only a missing name view returns earlier.
                return convertView;
            }
        }
