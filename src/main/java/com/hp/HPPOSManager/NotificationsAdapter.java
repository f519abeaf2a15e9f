package com.hp.HPPOSManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter that shows each notification's title, message and date in one row.
 */
public class NotificationsAdapter extends BaseAdapter {

    List<NotificationItem> notifications;
    Context context;
    int userId;

    public NotificationsAdapter(Context context, List<NotificationItem> notifications){
        this.context = context;
        this.notifications = notifications;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // Falls back to 0 when no userId has been stored under this preference name.
        userId = sharedPreferences.getInt("userId", 0);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ( convertView == null) {
            // Inflates with the parent's layout params but does not attach the view, because the
            // list adds the row itself.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_adapter, parent, false);
        }

        final TextView textViewNotificationTitle = (TextView) convertView.findViewById(R.id.txtNotificationTitle);
        // Title, message and date are trimmed before display, so each must be non-null.
        textViewNotificationTitle.setText(notifications.get(position).getTitle().trim());

        final TextView textViewNotificationMessage = (TextView) convertView.findViewById(R.id.txtNotificationMessage);
        textViewNotificationMessage.setMaxLines(2);
        textViewNotificationMessage.setEllipsize(TextUtils.TruncateAt.END);
        textViewNotificationMessage.setText(notifications.get(position).getMessage().trim());

        final TextView textViewNotificationDate = (TextView) convertView.findViewById(R.id.txtNotificationDate);
        textViewNotificationDate.setMaxLines(2);
        textViewNotificationDate.setEllipsize(TextUtils.TruncateAt.END);
        textViewNotificationDate.setText(notifications.get(position).getDate().trim());

        // Only unread notifications get a background color here. Read rows keep whatever
        // background the view already has.
        if(!notifications.get(position).isRead())
            convertView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));

        return convertView;
    }

}
