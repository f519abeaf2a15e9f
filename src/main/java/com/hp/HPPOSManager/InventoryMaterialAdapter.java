/*
 * Shows one editable row per material, with its name and three quantity fields for notebook,
 * printer and supplies. What the user types is written back into the matching inventory entry.
 * getView takes the name from materials and the quantities from inventory at the same index, so
 * the two lists are read as parallel. A field's value is stored only when the field loses focus;
 * gaining focus records the row and attaches a TextWatcher that keeps the latest text in lastText.
 * Display also depends on the static quantity maps of VisualInventoryMaterialRegisterActivity,
 * which getView may clear.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

public class InventoryMaterialAdapter extends BaseAdapter {

    Context context;
    /**
     * Gives the row count and the names. The inventory list must have at least as many entries, or
     * inventory.get throws for the last rows.
     */
    List<InventoryMaterial> materials;
    /**
     * Entries are changed in place, so the caller's list already holds the new quantities and
     * status, with no callback.
     */
    List<InventoryMaterial> inventory;
    /**
     * The notebook field that currently carries notebookWatcher, kept so the watcher can be
     * detached on the next notebook focus gain.
     */
    EditText focusedNotebookInput;
    /**
     * Latest text typed into a focused quantity field. All three fields share it, and every focus
     * gain resets it to null until the user types.
     */
    String lastText;
    /**
     * Row of the quantity field, of any of the three kinds, that last gained focus.
     */
    int focusedPosition;
    private TextWatcher notebookWatcher;

    EditText focusedPrinterInput;
    /**
     * The last printer and supplies fields to gain focus; no reference to the watchers added to
     * them is kept.
     */
    EditText focusedSuppliesInput;

    public InventoryMaterialAdapter(Context context, List<InventoryMaterial> materials, List<InventoryMaterial> inventory) {
        this.context = context;
        this.materials = materials;
        this.inventory = inventory;
    }

    public InventoryMaterial getInventoryMaterial(int position) {
        return materials.get(position);
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public Object getItem(int item) {
        return getInventoryMaterial(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RelativeLayout layout;
        TextView nombreMaterial;
        EditText notebookQuantity;

        EditText printerQuantity;
        EditText suppliesQuantity;

        LayoutInflater inflater;
        if (convertView == null) {
            inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The row is inflated with no parent, so the root's layout params from XML are not
            // applied.
            convertView = inflater.inflate(R.layout.visual_inventory_material_adapter, null);
        }

        layout = (RelativeLayout) convertView.findViewById(R.id.visualAdapterRelativeLayoutInventory);


        // If the view handed in lacks this layout, a fresh row is inflated so that the field
        // lookups below find their views.
        if (layout == null) {
            inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.visual_inventory_material_adapter, null);

            layout = (RelativeLayout) convertView.findViewById(R.id.visualAdapterRelativeLayoutInventory);

        }

        nombreMaterial = (TextView) convertView.findViewById(R.id.visual_trade_material_name_inventory);
        nombreMaterial.setMaxLines(2);
        nombreMaterial.setEllipsize(TextUtils.TruncateAt.END);
        if (nombreMaterial != null) {
            Typeface boldFace = ResourcesCompat.getFont(this.context, R.font.hp_simplified_bd);
            nombreMaterial.setTypeface(boldFace);
            nombreMaterial.setText(materials.get(position).getName());
            notebookQuantity = (EditText) convertView.findViewById(R.id.visual_trade_material_quantity_notebook);

            printerQuantity = (EditText) convertView.findViewById(R.id.quantity_printer);
            suppliesQuantity = (EditText) convertView.findViewById(R.id.quantity_supplies);
            // The fields are blanked first because a recycled row still holds the text of the row
            // it last showed.
            notebookQuantity.setText("");
            printerQuantity.setText("");
            suppliesQuantity.setText("");

            // A non-null status means quantities were loaded or edited. A value of -1 shows as
            // empty and any other number as its decimal text, so 0 shows as "0".
            if (inventory.get(position).getStatus() != null) {

                notebookQuantity.setText((inventory.get(position).getNotebookQuantity() == -1) ? "" : "" + inventory.get(position).getNotebookQuantity());
                printerQuantity.setText((inventory.get(position).getPrinterQuantity() == -1) ? "" : "" + inventory.get(position).getPrinterQuantity());
                suppliesQuantity.setText((inventory.get(position).getSuppliesQuantity() == -1) ? "" : "" + inventory.get(position).getSuppliesQuantity());

            } else {
                // The entry id is looked up in the high, then the medium, then the low map, and
                // each later map that holds the id overrides. Example for id 5 with high {5:3} and
                // low {5:0}: 3, then 3 again, then 0. An id found in no map gives 0.
                int quantity = (VisualInventoryMaterialRegisterActivity.highQuantities != null && VisualInventoryMaterialRegisterActivity.highQuantities.containsKey(inventory.get(position).getId())) ? VisualInventoryMaterialRegisterActivity.highQuantities.get(inventory.get(position).getId()) : 0;
                quantity = ((VisualInventoryMaterialRegisterActivity.mediumQuantities != null && VisualInventoryMaterialRegisterActivity.mediumQuantities.containsKey(inventory.get(position).getId())) ? VisualInventoryMaterialRegisterActivity.mediumQuantities.get(inventory.get(position).getId()) : quantity);
                quantity = ((VisualInventoryMaterialRegisterActivity.lowQuantities != null && VisualInventoryMaterialRegisterActivity.lowQuantities.containsKey(inventory.get(position).getId())) ? VisualInventoryMaterialRegisterActivity.lowQuantities.get(inventory.get(position).getId()) : quantity);
                // A positive result clears all three static maps for every row and leaves this
                // row's fields empty. Rows bound afterwards find no maps and get 0.
                if (quantity > 0) {
                    VisualInventoryMaterialRegisterActivity.highQuantities = null;
                    VisualInventoryMaterialRegisterActivity.mediumQuantities = null;
                    VisualInventoryMaterialRegisterActivity.lowQuantities = null;
                    notebookQuantity.setText("");
                    printerQuantity.setText("");
                    suppliesQuantity.setText("");
                }
            }

            // The listener captures this position. Because getView sets a new listener on each
            // bind, a recycled field always reports for the row it now shows.
            notebookQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    // On focus loss, non-empty text is parsed and stored. Integer.parseInt throws
                    // NumberFormatException for text that is not an integer.
                    if (!hasFocus) {

                        EditText quantityP = ((EditText) view);
                        if (!quantityP.getText().toString().equals("")) {
                            inventory.get(position).setNotebookQuantity(Integer.parseInt(quantityP.getText().toString()));
                            // Only a null status is set to "Edited", so a status that is already
                            // set is kept.
                            if (inventory.get(position).getStatus() == null) {
                                inventory.get(position).setStatus("Edited");
                            }
                        } else {
                            // Clearing the field stores 0 and leaves the status as it was. On
                            // redraw the field shows "0" if the status is non-null, and stays
                            // empty if it is null.
                            inventory.get(position).setNotebookQuantity(0);
                        }
                    } else {
                        // On focus gain the row and field are remembered. Each focus gain moves the
                        // single TextWatcher to this field, and it writes lastText.
                        focusedPosition = position;
                        // Detaches the watcher from the previously focused notebook field before
                        // it moves to this one.
                        if (focusedNotebookInput != null && notebookWatcher != null) {
                            focusedNotebookInput.removeTextChangedListener(notebookWatcher);
                        }
                        focusedNotebookInput = (EditText) view;
                        // Reset so that lastText reflects only typing in the newly focused field.
                        lastText = null;
                        notebookWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                lastText = editable.toString();
                            }
                        };
                        focusedNotebookInput.addTextChangedListener(notebookWatcher);
                    }
                }
            });

            printerQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if (!hasFocus) {

                        EditText quantityP = ((EditText) view);
                        if (!quantityP.getText().toString().equals("")) {
                            inventory.get(position).setPrinterQuantity(Integer.parseInt(quantityP.getText().toString()));
                            if (inventory.get(position).getStatus() == null) {
                                inventory.get(position).setStatus("Edited");
                            }
                        } else {
                            inventory.get(position).setPrinterQuantity(0);
                        }
                    } else {
                        // Records the row as the notebook field does, but with no watcher removal.
                        focusedPosition = position;
                        focusedPrinterInput = (EditText) view;
                        lastText = null;
                        // A new watcher is added on every focus gain, and earlier ones on this
                        // field stay attached; all of them write lastText.
                        focusedPrinterInput.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                lastText = editable.toString();
                            }
                        });
                    }
                }
            });

            suppliesQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    if (!hasFocus) {

                        EditText quantityP = ((EditText) view);
                        if (!quantityP.getText().toString().equals("")) {
                            inventory.get(position).setSuppliesQuantity(Integer.parseInt(quantityP.getText().toString()));
                            if (inventory.get(position).getStatus() == null) {
                                inventory.get(position).setStatus("Edited");
                            }
                        } else {
                            inventory.get(position).setSuppliesQuantity(0);
                        }
                    } else {
                        // Same focus handling as the printer field, recording the row and the
                        // supplies field.
                        focusedPosition = position;
                        focusedSuppliesInput = (EditText) view;
                        lastText = null;
                        // As with the printer field, each focus gain adds another watcher that
                        // writes lastText.
                        focusedSuppliesInput.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                lastText = editable.toString();
                            }
                        });
                    }
                }
            });
        }
        // The returned view is the recycled or inflated row, or the row inflated again when the
        // layout was missing.
        return convertView;
    }
}
