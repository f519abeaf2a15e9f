/*
 * Shows help topics as titled rows and, when a topic's detail button is tapped, opens the screen
 * that matches the topic's type. A tap stores the row's position in a field, and openHelpDetail
 * reads that field to build an Intent for one of six activities. For a known type, a
 * SaveHelpLogTask records the user id, help id and time in T_HELP_LOG before the activity starts.
 * The constructor reads the user id once from shared preferences.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HelpAdapter extends BaseAdapter {

    Context context;
    List<HelpItem> helpItems;
    int selectedHelpId;
    /**
     * Set by the detail button just before openHelpDetail reads it; a direct call to
     * openHelpDetail uses the last tapped row, or 0 if no row was tapped.
     */
    int position;
    int userId;

    public HelpAdapter(Context c, List<HelpItem> helpItems) {
        this.context = c;

        this.helpItems = helpItems;

        SharedPreferences preferences = this.context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // Defaults to 0 when no userId is stored, and that value is then written into every log
        // row.
        userId = preferences.getInt("userId", 0);
    }

    private void saveHelpLog(int helpId) {
        // The date uses slashes and the time a 24-hour clock, and the result is stored as text in
        // the DATE column.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = Calendar.getInstance().getTime();
        String dateText = formatter.format(date);

        HelpLog helpLog = new HelpLog();
        helpLog.setUserId(userId);
        helpLog.setHelpId(helpId);
        helpLog.setDate(dateText);

        SaveHelpLogTask saveHelpLog = new SaveHelpLogTask();
        saveHelpLog.setHelpLog(helpLog);
        saveHelpLog.execute();
    }

    public void openHelpDetail() {
        Intent intent = null;

        HelpItem item = helpItems.get(position);

        if (item.getType() == 1) {
            intent = new Intent(context, HelpInformativeActivity.class);
            intent.putExtra("idHelp", item.getHelpId());
            intent.putExtra("messageHelp", item.getMessage());
            intent.putExtra("subtitleHelp", item.getSubtitle());
        } else if (item.getType() == 2) {
            intent = new Intent(context, HelpActivity.class);
            intent.putExtra("idHelp", item.getHelpId());
            intent.putExtra("subtitleHelp", item.getSubtitle());
            // Type 2 needs context to be a HelpActivity; the child gets a copy of its parentIds
            // with its own parentId added, so [3] with parentId 7 becomes [3, 7] and the parent's
            // list stays unchanged.
            ArrayList<Integer> parentIds = new ArrayList<>(((HelpActivity) context).parentIds);
            parentIds.add(((HelpActivity) context).parentId);
            intent.putIntegerArrayListExtra("parentIdsHelp", parentIds);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (item.getType() == 3) {
            intent = new Intent(context, HelpSettingsActivity.class);
            intent.putExtra("idHelp", item.getHelpId());
            intent.putExtra("messageHelp", item.getMessage());
            intent.putExtra("subtitleHelp", item.getSubtitle());
        } else if (item.getType() == 4) {
            intent = new Intent(context, HelpOptionsActivity.class);
            intent.putExtra("idHelp", item.getHelpId());
            intent.putExtra("messageHelp", item.getMessage());
            intent.putExtra("subtitleHelp", item.getSubtitle());
        } else if (item.getType() == 5) {
            intent = new Intent(context, HelpMessageActivity.class);
            intent.putExtra("idHelp", item.getHelpId());
            intent.putExtra("subtitleHelp", item.getSubtitle());
            intent.putExtra("messageHelp", item.getMessage());

        } else if (item.getType() == 6) {
            intent = new Intent(context, HelpOthersActivity.class);
            intent.putExtra("idHelp", item.getHelpId());
            intent.putExtra("subtitleHelp", item.getSubtitle());
        } else {
            // Any other type, including 0 for an item whose type was never set, opens nothing and
            // logs nothing.
            return;
        }

        // The log runs on a background task, so it does not hold up the activity start.
        saveHelpLog(item.getHelpId());

        context.startActivity(intent);
    }

    public int getCount() {
        return helpItems.size();
    }

    public Object getItem(int position) {
        return helpItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_adapter, parent, false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.txtHelpTitle);
        name.setText(helpItems.get(position).getTitle().trim());

        ImageButton helpDetailButton = (ImageButton) convertView.findViewById(R.id.btnHelpDetail);
        helpDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag, set below on every bind, holds the row's help id as an Integer, which
                // is unboxed here.
                selectedHelpId = (int) v.getTag();
                // Stored in the adapter field because openHelpDetail takes no argument.
                HelpAdapter.this.position = position;
                openHelpDetail();
            }
        });

        helpDetailButton.setTag(helpItems.get(position).getHelpId());

        return convertView;
    }

    /**
     * Inserts one HelpLog row: onPreExecute prepares the database on the UI thread, then
     * doInBackground runs the insert.
     */
    private class SaveHelpLogTask extends AsyncTask<Void, Void, Void> {
        DatabaseHelper dbHelper;
        SQLiteDatabase db;

        HelpLog helpLog;

        public void setHelpLog(HelpLog helpLog) {
            this.helpLog = helpLog;
        }

        /**
         * Values are bound as strings through placeholders; any error, including a database that
         * failed to open, is printed and the row is not saved.
         */
        protected Void insertHelpLog(Void... input) {
            try {
                dbHelper.openDatabase();

                db.execSQL("INSERT INTO T_HELP_LOG (ID_USER, ID_HELP, DATE) VALUES ( ?, ?, ?)",
                        new String[]{
                                String.valueOf(helpLog.getUserId()),
                                String.valueOf(helpLog.getHelpId()),
                                String.valueOf(helpLog.getDate())
                        });

                dbHelper.close();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }

            return null;
        }

        protected void handleResult(Void input) {
            super.onPostExecute(input);
        }

        @Override
        protected Void doInBackground(Void... input) {
            return insertHelpLog(input);
        }

        @Override
        protected void onPostExecute(Void input) {
            handleResult(input);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A failure in refreshDatabase or getWritableDatabase is printed and does not stop the
            // task; db stays null if opening fails.
            dbHelper = new DatabaseHelper(context);

            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }

            try {
                db = dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }
    }

}
