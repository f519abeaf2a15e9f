/*
 * Binds each VisualCampaign to a visual_trade_campaign_adapter row showing its name and, when it
 * has an end date, a reformatted validity date. Rows are recycled, so both texts and the date's
 * visibility are set on every bind.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists VisualCampaign campaigns with the name as the title. The end date is read as a date and
 * shown after the validity label.
 */
public class TradeCampaignAdapter extends BaseAdapter {

    Context context;
    List<VisualCampaign> campaigns;

    public TradeCampaignAdapter(Context context, List<VisualCampaign> campaigns) {
        this.context = context;
        this.campaigns = campaigns;
    }

    public VisualCampaign getCampaign(int position) {
        return campaigns.get(position);
    }

    @Override
    public int getCount() {
        return campaigns.size();
    }

    @Override
    public Object getItem(int item) {
        return getCampaign(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.visual_trade_campaign_adapter, parent, false);
        }

        TextView nameCampaign = convertView.findViewById(R.id.nameCampaign);
        nameCampaign.setText(campaigns.get(position).getName());

        TextView dateCampaign = convertView.findViewById(R.id.dateCampaign);

        String dateValue = campaigns.get(position).getEndDate();
        String validityText = "";

        // An empty or missing end date hides the date line and leaves its text empty.
        if (dateValue == null || dateValue.equals(""))
            dateCampaign.setVisibility(View.GONE);
        else {
            // The end date is expected as year-month-day, a literal T, then hours and minutes.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            // If parsing fails the exception is swallowed and d keeps this current time, so the
            // row shows today's date.
            Date d = new Date();
            try {
                d = dateFormat.parse(dateValue);
            } catch (Exception e) {
            }
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd");
            // Only the date part is shown, as year/month/day with slashes; the time of day is
            // dropped.
            validityText = dateFormat2.format(d);
            dateCampaign.setVisibility(View.VISIBLE);
            // The validity label from resources is prefixed directly, with no separator added
            // here.
            validityText = context.getResources().getString(R.string.validity) + validityText;
        }

        // The text is set even when the line is hidden, so a recycled row with no end date gets
        // empty text instead of an old date.
        dateCampaign.setText(validityText);
        return convertView;
    }
}
