/*
 * Lists surveys with name, end date and an answer count for one point of sale. The constructor
 * refreshes the local database through DatabaseHelper and keeps one writable connection open.
 * getView then calls countAnswers for each shown row and adds the locally stored count to the
 * count carried by the SurveyItem.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SurveyAdapter extends BaseAdapter {

    Context context;
    List<SurveyItem> surveys;
    String posCode;
    DatabaseHelper helper;
    SQLiteDatabase database;


    public SurveyAdapter(Context context, List<SurveyItem> surveys, String posCode ) {
        this.context = context;
        this.surveys = surveys;
        this.posCode=posCode;

        // A failed refresh is only printed; the database is still opened below.
        helper = new DatabaseHelper(context);

        try {
            helper.refreshDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        database=helper.getWritableDatabase();

    }

    /**
     * Counts distinct (survey, answer date, POS) triples, so all answer rows saved with one
     * DATE_ANSWERED count once. For example, five rows for survey 4 at this POS with two distinct
     * dates give 2. Any query error yields 0.
     */
    public int countAnswers(int IdSurvey){
        int Qty=0;

        try {
            Cursor cursor = database.rawQuery("SELECT COUNT(ID_SURVEY) FROM (SELECT DISTINCT ID_SURVEY, DATE_ANSWERED, POS_CODE FROM T_SURVEY_ANSWERS) as A WHERE A.ID_SURVEY = ? AND A.POS_CODE = ?", new String[]{String.valueOf(IdSurvey), posCode});

            while (cursor.moveToNext()) {
               Qty = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return Qty;
    }



    @Override
    public int getCount() {
        return surveys.size();
    }

    @Override
    public Object getItem(int position) {
        return surveys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;


        if (convertView == null){

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.surveys_adapter, parent, false);

        }

        //Quantity available
        TextView QtyUser= (TextView) view.findViewById(R.id.txtQuantityUser);

        //Name of the survey
        TextView SurveyName= (TextView) view.findViewById(R.id.SurveyName);


        //Validity of the survey
        TextView surveyValidity= (TextView) view.findViewById(R.id.SurveyType);

        SurveyName.setText(surveys.get(position).getName());
        String surveyDate=surveys.get(position).getEndDate();

        // parse reads only the leading yyyy-MM-dd'T'HH:mm, so trailing seconds are ignored. If
        // parsing fails, dateSplited keeps the current date and the row shows today.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        Date dateSplited= new Date();

        try{
           dateSplited = inputFormat.parse(surveyDate);

        }catch (Exception e){

        }

       String validityDate =new SimpleDateFormat("yyyy/MM/dd").format(dateSplited);


        // When the formatted end date equals this fixed value, both labels are hidden with
        // INVISIBLE, which keeps their space. Only the SurveyItem count is set then, with no
        // database query.
        if(validityDate.equals("1900/01/01")){
            surveyValidity.setVisibility(View.INVISIBLE);
            QtyUser.setVisibility(View.INVISIBLE);
            surveyValidity.setText(context.getResources().getString(R.string.validity)+validityDate);
            QtyUser.setText(""+surveys.get(position).getAnswerCount());

        }
        else{
            surveyValidity.setVisibility(View.VISIBLE);
            QtyUser.setVisibility(View.VISIBLE);
            surveyValidity.setText(context.getResources().getString(R.string.validity)+validityDate);
            // Shown rows display local distinct answers plus the SurveyItem count; this runs a
            // database query on each bind.
            QtyUser.setText(""+(countAnswers(surveys.get(position).getId())+ surveys.get(position).getAnswerCount()));
        }



        return view;
    }
}
