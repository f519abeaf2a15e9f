/*
 * Renders each activity record as a grid cell with a date line, a label and an icon. getView reads
 * the record at the given position and shows its registration date. It then switches on the
 * activity id to pick the icon drawable and the label string. For ids 8 and 13, a value saved in
 * the app's user preferences replaces the shown date when that value is non-empty. The list passed
 * in is held by reference, not copied.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Grid of activity records; each record's activity id selects the icon and label.
 */
public class ActivityGridAdapter extends BaseAdapter
{
    /**
     * Read by position in getView and sized directly in getCount, so it must be non-null.
     */
    List<RecordData> items;
    private Context context;

    public ActivityGridAdapter(Context context, List<RecordData> list)
    {
        this.context = context;
        this.items = list;
    }

    public int getCount()
    {
        return items.size();
    }

    /**
     * Every position yields null here, and getItemId yields 0, so a click handler has to look the
     * record up in items by position.
     */
    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            // Inflating with the parent but attachToRoot false gives the cell the parent's layout
            // params and leaves attaching the cell to the grid.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_activities_adapter, parent, false);
        }

        TextView nameLabel = (TextView)view.findViewById(R.id.grid_item_label);
        ImageView iconImage = (ImageView)view.findViewById(R.id.grid_item_image);
        TextView dateTxt  = (TextView)view.findViewById(R.id.grid_item_label_date);

        // registrationDate is read as date, "T", time, and only the part before the first T is shown. A
        // registrationDate without T shows whole; a null registrationDate throws.
        String[] dateTokens = items.get(position).registrationDate.split("T");
        dateTxt.setText(dateTokens[0]);
        // A recycled cell may come from an id-1 record whose icon was hidden. The icon is made
        // visible again before the switch; without this, a later record in that cell would show no
        // icon.
        iconImage.setVisibility(View.VISIBLE);

        // Each id from 1 to 13 sets a label. Only id 1 hides the icon instead of setting an image.
        switch(items.get(position).getActivityId())
        {
            case 1:
                iconImage.setVisibility(View.GONE);
                nameLabel.setText(R.string.a1);
                break;
            case 2:
                iconImage.setImageResource(R.drawable.activity_activities_sales);
                nameLabel.setText(R.string.a2);
                break;
            case 3:
                iconImage.setImageResource(R.drawable.inventory_icon);
                nameLabel.setText(R.string.a3);
                break;
            case 4:
                iconImage.setImageResource(R.drawable.shareofshelf_icon);
                nameLabel.setText(R.string.a4);
                break;
            case 5:
                iconImage.setImageResource(R.drawable.checkour_icon);
                nameLabel.setText(R.string.a5);
                break;
            case 6:
                iconImage.setImageResource(R.drawable.competition_icon);
                nameLabel.setText(R.string.a6);
                break;
            case 7:
                iconImage.setImageResource(R.drawable.survey_icon);
                nameLabel.setText(R.string.a7);
                break;
            case 8:
                iconImage.setImageResource(R.drawable.camera_white);
                nameLabel.setText(R.string.a14);
                // The preference is read again on every bind. Its default of empty keeps the
                // record's own date; any stored text X replaces it, so every id-8 cell then shows
                // X.
                String visualDate = context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getString("visualDate", "");
                if(!visualDate.equals(""))
                {
                    dateTxt.setText(visualDate);
                    if(dateTokens[0].equals(visualDate))
                    {
                    }
                }
                break;
            case 9:
                iconImage.setImageResource(R.drawable.priceshopping_icon);
                nameLabel.setText(R.string.a9);
                break;
            case 10:
                iconImage.setImageResource(R.drawable.productcoverage_icon);
                nameLabel.setText(R.string.a10);
                break;
            case 11:
                iconImage.setImageResource(R.drawable.poslayout_icon);
                nameLabel.setText(R.string.a11);
                break;
            case 12:
                iconImage.setImageResource(R.drawable.feedback_icon);
                nameLabel.setText(R.string.a13);
                break;
            case 13:
                iconImage.setImageResource(R.drawable.visualtrade_icon);
                nameLabel.setText(R.string.a15);
                // Same rule as id 8, using the visualInventory key.
                String visualInventory = context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getString("visualInventory", "");
                if(!visualInventory.equals(""))
                {
                    dateTxt.setText(visualInventory);
                    if(dateTokens[0].equals(visualInventory))
                    {
                    }
                }
                break;
            // Any other id leaves the label and icon as the freshly inflated or recycled cell
            // already had them.
            default:
                break;
        }
        return view;
    }
}
