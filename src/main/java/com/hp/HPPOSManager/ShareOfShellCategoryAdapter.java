/*
 * Shows ShareOfShellCategory entries as tiles with an icon chosen by category id, the name in a
 * bold font, and a gray background tint on selected entries. getView reuses an offered view, then
 * reapplies tint, icon, font and text on every call so a recycled tile reflects its new row.
 * getEntry and getItem both return the list element at a position; item ids do not tell rows
 * apart.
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

public class ShareOfShellCategoryAdapter extends BaseAdapter {

    /**
     * Used for the layout inflater and for loading the font.
     */
    Context context;

    /**
     * Kept by reference and read by position on each call.
     */
    List<ShareOfShellCategory> items;

    public ShareOfShellCategoryAdapter(Context context, List<ShareOfShellCategory> items) {
        this.context = context;
        this.items = items;
    }

    public ShareOfShellCategory getEntry(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return items.get(position);
    }

    /**
     * Sets the icon by category id for ids 9 to 35. Ids 9 and 14 share one icon, as do 10 and 15.
     */
    private void setCategoryIcon(ImageView imageView, ShareOfShellCategory categoryDb) {
        // Example: id 12 selects the two-in-one drawable. Ids not listed hit default and return
        // without touching the ImageView, so it keeps whatever image it held before.
        switch (categoryDb.getCategoryId()) {
            case 11:
                imageView.setImageResource(R.drawable.laptop_rgb_white_nt);
                break;
            case 12:
                imageView.setImageResource(R.drawable.two_in_1_rgb_white_nt);
                break;
            case 13:
                imageView.setImageResource(R.drawable.detachable_screen_rgb_white_nt);
                break;
            case 16:
                imageView.setImageResource(R.drawable.all_in_one_pc_rgb_white_nt);
                break;
            case 17:
                imageView.setImageResource(R.drawable.desktop_mobile_workstation_rgb_white_nt);
                break;
            case 18:
                imageView.setImageResource(R.drawable.color_laser_technology_rgb_white_nt);
                break;
            case 20:
                imageView.setImageResource(R.drawable.indigo_printer_rgb_white_nt);
                break;
            case 21:
                imageView.setImageResource(R.drawable.ink_4_individual_rgb_white_nt);
                break;
            case 22:
                imageView.setImageResource(R.drawable.ink_cartridge_rgb_white_nt);
                break;
            case 23:
                imageView.setImageResource(R.drawable.toner_rgb_white_nt);
                break;
            case 24:
                imageView.setImageResource(R.drawable.gaming_graphics_rgb_white_nt);
                break;
            case 25:
                imageView.setImageResource(R.drawable.monitor_rgb_white_nt);
                break;
            case 26:
                imageView.setImageResource(R.drawable.reliability_rgb_white_nt);
                break;
            case 27:
                imageView.setImageResource(R.drawable.mouse_rgb_white_nt);
                break;
            case 29:
                imageView.setImageResource(R.drawable.speakers_rgb_white_nt);
                break;
            case 30:
                imageView.setImageResource(R.drawable.headphone_jack_rgb_white_nt);
                break;
            case 14:
            case 9:
                imageView.setImageResource(R.drawable.star_recommendation_rgb_white_nt);
                break;
            case 10:
            case 15:
                imageView.setImageResource(R.drawable.games_rgb_white_nt);
                break;
            case 19:
                imageView.setImageResource(R.drawable.iconmonstr_cartuchoprinter_3_240);
                break;
            case 31:
                imageView.setImageResource(R.drawable.keyboard);
                break;
            case 32:
                imageView.setImageResource(R.drawable.case_icon);
                break;
            case 33:
                imageView.setImageResource(R.drawable.other);
                break;
            case 28:
                imageView.setImageResource(R.drawable.iconmonstr_school_10_240);
                break;
            case 34:
                imageView.setImageResource(R.drawable.shareofshelf_icon);
                break;
            case 35:
                imageView.setImageResource(R.drawable.desktop_icon);
                break;
            default:
                return;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Same element as getEntry, typed as Object for the adapter contract.
        return getEntry(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports 0, so the id says nothing about which category a row holds.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with the parent but without attaching lets the layout's parameters be
            // built for that parent.
            view = inflater.inflate(R.layout.share_of_shell_adapter, viewGroup, false);
        }

        // The gray tint follows isSelected of the current row and is cleared otherwise.
        if (items.get(i).isSelected()) {
            // mutate gives this view its own drawable state, so the gray tint does not spread to
            // other views that load the same background.
            view.findViewById(R.id.shareOfShellAdapter).getBackground().mutate().setTint(Color.GRAY);
        } else {
            // Clearing the tint list restores the untinted background on a reused tile that was
            // gray for an earlier row.
            view.findViewById(R.id.shareOfShellAdapter).getBackground().mutate().setTintList(null);
        }

        ImageView image = view.findViewById(R.id.sosCategoryImage);
        this.setCategoryIcon(image, items.get(i));
        TextView name = view.findViewById(R.id.sosCategoryName);
        name.setTypeface(ResourcesCompat.getFont(context, R.font.hpsimplified_bd));
        // A name never set is null, which TextView shows as empty text.
        name.setText(items.get(i).getName());

        return view;
    }
}
