/*
 * Shows MaterialCategory entries as share_of_shell_adapter tiles with an icon picked by material
 * id 3 to 8, the name in a bold font, and a gray tint on entries whose isEnabled is true. Any
 * other id leaves the ImageView's current image in place, and every row reports item id 0.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

public class ShareOfShellTypeAdapter extends BaseAdapter {

    Context context;

    /**
     * Kept by reference and read by position on each call.
     */
    List<MaterialCategory> items;

    public ShareOfShellTypeAdapter(Context context, List<MaterialCategory> items) {
        this.context = context;
        this.items = items;
    }

    public MaterialCategory getEntry(int position) {
        return items.get(position);
    }

    private void setCategoryIcon(ImageView imageView, MaterialCategory categoryDb) {
        // Example: id 5 selects the print drawable; with no default branch, an id such as 9
        // changes nothing.
        switch (categoryDb.getId()) {
            case 3:
                imageView.setImageResource(R.drawable.laptop_rgb_white_nt);
                break;
            case 4:
                imageView.setImageResource(R.drawable.desktop_mobile_workstation_rgb_white_nt);
                break;
            case 5:
                imageView.setImageResource(R.drawable.print_rgb_white_nt);
                break;
            case 6:
                imageView.setImageResource(R.drawable.vibrant_ink_rgb_white_nt);
                break;
            case 7:
                imageView.setImageResource(R.drawable.monitor_rgb_white_nt);
                break;
            case 8:
                imageView.setImageResource(R.drawable.keyboard_and_mouse_rgb_white_nt);
                break;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the same element as getEntry.
        return getEntry(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.share_of_shell_adapter, null);
        }

        // The gray tint is decided on every call, from the row being shown.
        if (items.get(i).isEnabled()) {
            // mutate keeps the gray tint on this tile's background alone rather than on every view
            // sharing the drawable.
            view.findViewById(R.id.shareOfShellAdapter).getBackground().mutate().setTint(Color.GRAY);
        } else {
            // Removing the tint list resets a reused tile that was gray for an earlier, enabled
            // row.
            view.findViewById(R.id.shareOfShellAdapter).getBackground().mutate().setTintList(null);
        }

        ImageView image = view.findViewById(R.id.sosCategoryImage);
        this.setCategoryIcon(image, items.get(i));
        TextView name = view.findViewById(R.id.sosCategoryName);
        name.setTypeface(ResourcesCompat.getFont(context, R.font.hpsimplified_bd));
        name.setText(items.get(i).getName());

        return view;
    }
}
