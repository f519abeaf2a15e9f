/*
 * Fetches a survey's questions from a SOAP web service and has QuestionFormBuilder render them
 * into a layout. On submit it checks the mandatory answers and photos, then writes each answer and
 * each photo path as rows in local SQLite tables, using one AsyncTask per row. After the answer
 * writes finish it shows a saved message and closes with RESULT_OK. Failures go to an audit-log
 * web service through AuditLogTask. The parts share state: questionManager exists only after a
 * successful load, and background tasks write lastError while saveSurvey polls it.
 */
package com.hp.HPPOSManager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Reads its inputs from Intent extras. questionManager stays unassigned until LoadQuestionsTask
 * receives at least one question, and the save path and onActivityResult both read from it.
 */
public class QuestionActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Holds the questions parsed from the SOAP response, in response order; it is handed to
     * QuestionFormBuilder.
     */
    List<ActivityItem> questions;
    /**
     * Supplies allQuestions, selectedAnswers, selectedLabels and photoPaths to validation and
     * saving; the last two are keyed by the question id as a string.
     */
    QuestionFormBuilder questionManager;
    LinearLayout questionsLayout;
    Button sendButton;
    FloatingActionButton floatButton;
    public HashMap<String, String> answersMap;

    private androidx.appcompat.app.AlertDialog alertDialog;
    /**
     * Set once per save, so every answer row and image row written by one submission carries the
     * same "yyyy/MM/dd HH:mm:ss" timestamp.
     */
    String answerDate;
    /**
     * Badge in the custom action bar that shows the stored notification count; onCreate hides it
     * when the count is zero.
     */
    public static TextView notificationCounterBadge;
    ProgressDialog progressDialog;

    /**
     * Written by SaveAnswerTask and SaveImageQuestionTask on worker threads; saveSurvey clears it
     * before saving and polls it to stop queuing and waiting.
     */
    Exception lastError;
    /**
     * Read from the String extra "idAppointmentActivity", which differs in case from the int extra
     * "IdAppointmentActivity" behind appointmentId.
     */
    String appointmentActivityId;

    String surveyName;
    int surveyId;
    int appointmentId;
    int userId;

    /**
     * Read from the extras and passed to QuestionFormBuilder when the form is built.
     */
    int subretailId;

    /**
     * Returns the titles of questions flagged mandatory, but only when flag is the literal
     * "isMandatory"; the == check matches because Java interns string literals and callers pass
     * that same literal. Any other flag gives an empty list. sendSurvey uses only the size.
     */
    private List<String> collectMandatoryQuestions(List<ActivityItem> questions, String flag){
        List<String> mandatoriesArrayList = new ArrayList<String>();
        if (flag == "isMandatory"){
            for (int k = 0; k < questions.size(); k++){
                if (questions.get(k).isMandatory() == true){
                    mandatoriesArrayList.add(questions.get(k).getTitle());
                }
            }
        }
        return mandatoriesArrayList;
    }

    /**
     * Counts selected answers whose isEnabled is true, under the same flag rule as
     * collectMandatoryQuestions. sendSurvey compares only the counts: with 3 mandatory questions,
     * 3 enabled answers pass and 2 block, whichever questions those answers belong to.
     */
    private List<String> collectMandatoryAnswers(List<FlaggedItem> answers, String flag){
        List<String> mandatoriesArrayList = new ArrayList<String>();
        if (flag == "isMandatory"){
            for (int k = 0; k < answers.size(); k++){
                if (answers.get(k).isEnabled() == true){
                    mandatoriesArrayList.add(answers.get(k).getTitle());
                }
            }
        }
        return mandatoriesArrayList;
    }

    /**
     * Shows nothing itself; it queues an AuditLogTask that posts the exception to the audit
     * service, and a dialog appears only if that post fails.
     */
    private void showError(Exception lastError) {
        AuditLogTask auditTask = new AuditLogTask();
        auditTask.setException(lastError);
        auditTask.execute();
    }

    /**
     * An int extra that is absent reads as 0 and a String extra as null, so a missing SurveyName
     * leaves the bar title empty.
     */
    private void loadExtras() {
        surveyName = getIntent().getStringExtra("SurveyName");
        surveyId = getIntent().getIntExtra("SurveyId", 0);
        appointmentId = getIntent().getIntExtra("IdAppointmentActivity", 0);
        userId = getIntent().getIntExtra("IdUser", 0);
        subretailId = getIntent().getIntExtra("idSubretail", 0);
        appointmentActivityId = getIntent().getStringExtra("idAppointmentActivity");
    }

    /**
     * The instructions screen receives only the survey id.
     */
    private void openInstructions() {
        Intent intent = new Intent(this, InstructionsActivity.class);
        intent.putExtra("SurveyId", surveyId);
        startActivity(intent);
    }

    private void sendSurvey() {
        try{
            // The count check wins over the photo check, so the photo message can only show when
            // the mandatory answer and question counts already match.
            if ((collectMandatoryAnswers(questionManager.selectedAnswers, "isMandatory").size() != collectMandatoryQuestions(questionManager.allQuestions, "isMandatory").size()) || !allMandatoryPhotosAnswered()) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                androidx.appcompat.app.AlertDialog dialog;
                // Re-runs the count comparison to pick which message the dialog shows.
                if (collectMandatoryAnswers(questionManager.selectedAnswers, "isMandatory").size() != collectMandatoryQuestions(questionManager.allQuestions, "isMandatory").size()) {
                    builder.setMessage(R.string.message_questions);
                    builder.setPositiveButton(R.string.accept, null);
                    dialog = builder.create();
                } else {
                    if(allMandatoryPhotosAnswered()) {
                        return;
                    }
                    builder.setMessage(R.string.message_questions_mandatory_photos);
                    builder.setPositiveButton(R.string.accept, null);
                    dialog = builder.create();
                }
                dialog.show();
            } else {
                // The buttons are turned off before saving so another tap cannot queue a second
                // set of inserts.
                disableButtons();
                saveSurvey();
            }
        } catch (Exception e) {
            // Also catches exceptions rethrown by saveSurvey: it reports them to the audit log and
            // shows the connection message.
            lastError = e;
            showError(lastError);
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setMessage(R.string.msgVerifyConn);
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Counts questions that require a photo and, among them, those with an entry in photoPaths
     * under their id string. For example, 2 required with 1 path gives false. With no required
     * photos the counts are 0 and 0, so it returns true.
     */
    private boolean allMandatoryPhotosAnswered() {
        List<ActivityItem> questions = questionManager.allQuestions;
        HashMap<String, String> photoPaths = questionManager.photoPaths;
        int mandatoryPhotosCount = 0;
        int answeredPhotosCount = 0;
        for (int i = 0; i < questions.size(); i++) {
            ActivityItem question = questions.get(i);
            if(question.isPhotoMandatory() == true) {
                mandatoryPhotosCount++;
                if(photoPaths.containsKey(String.valueOf(question.getId()))) {
                    answeredPhotosCount++;
                }
            }
        }
        if(mandatoryPhotosCount == answeredPhotosCount) {
            return true;
        }
        return false;
    }

    /**
     * A fresh task is created on each call because an AsyncTask instance can execute only once;
     * the retry button depends on this.
     */
    private void loadQuestions() {
        LoadQuestionsTask loadQuestionsTask = new LoadQuestionsTask();
        loadQuestionsTask.execute();
    }

    /**
     * Compares the class name of the front activity in the top task with getLocalClassName after
     * removing the package prefix. Dialogs from the async tasks are shown only when this screen is
     * in front.
     */
    private boolean isTopActivity(){
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String topActivityName = am.getRunningTasks(1).get(0).topActivity.getClassName();
        String currentActivityName = getLocalClassName();
        topActivityName = topActivityName.replace("com.hp.HPPOSManager.","");
        if(topActivityName.equals(currentActivityName)){
            return true;
        }
        return false;
    }

    /**
     * onPreExecute checks the network and builds the request on the UI thread; doInBackground
     * makes the call; onPostExecute parses the response and builds the form back on the UI thread.
     */
    private class LoadQuestionsTask extends AsyncTask<Void, Void, Void> { // Extender de servicio actualizar datos si esta disponible la conexión a red.

        SoapRequest soapRequest; // Variable para la solicitud de la información.
        boolean success;

        @Override
        protected void onPreExecute() {// Metodo que se ejecuta previo a la ejecución de la tarea.
            super.onPreExecute();

            NetworkChecker networkChecker = new NetworkChecker(getBaseContext());
            // success starts as the online check. The call is still attempted when offline, and
            // any exception from the call also sets it to false.
            success = networkChecker.isOnline();

            // Construir la peticion SOAP.
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_GET_SURVEY_QUESTIONS.toString(), SoapActionName.WEB_SERVICE_GET_SURVEY_QUESTIONS.toString());
            soapRequest.addProperty("ID_Survey ", surveyId);
        }

        @Override
        protected Void doInBackground(Void... arg0) { // Metodo que realiza el proceso necesario antes de asignar los datos
            try {
                // The response is kept inside soapRequest and read in onPostExecute through
                // getResponse.
                soapRequest.call(); // Enviar la solicitud SOAP y obtener el Objeto de SOAP
            } catch (Exception e) {
                System.out.println(e.toString());
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Obtener los resultados
            SoapObject response = soapRequest.getResponse();

            // Manejar los resultados
            androidx.appcompat.app.AlertDialog dialog;
            // On failure it shows a non-cancelable dialog whose only button runs loadQuestions
            // again, and it returns before the response is used.
            if (!success){
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(QuestionActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { // En caso de presionar el botón se llama a loadQuestions()
                        loadQuestions();
                    }
                });
                builder.setCancelable(false);
                dialog = builder.create();
                if(isTopActivity())
                    dialog.show();
                return;
            }

            // Each top-level property is one question object. With zero properties a "no
            // questions" notice is shown and questionManager keeps its previous value.
            if(response.getPropertyCount() > 0){
                // Procesar las preguntas
                questions = new ArrayList<>();
                for(int i = 0; i < response.getPropertyCount(); i++){
                    // Parsing is per question: one with a missing field or a non-numeric id,
                    // survey or order value is logged and skipped while the rest still load.
                    try {
                        SoapObject question = (SoapObject) response.getProperty(i);
                        ActivityItem questionItem = new ActivityItem();
                        questionItem.setId(Integer.parseInt(question.getPrimitivePropertyAsString("ID_Question")));
                        questionItem.setSurveyId(Integer.parseInt(question.getPrimitivePropertyAsString("ID_Survey")));
                        questionItem.setQuestionOrder(Integer.parseInt(question.getPrimitivePropertyAsString("ORDER")));

                        questionItem.setTitle(question.getPrimitivePropertyAsString("Question"));
                        questionItem.setQuestionType(question.getPrimitivePropertyAsString("Question_Type"));
                        questionItem.setOptionString(question.getPrimitivePropertyAsString("Option_String"));
                        // Boolean.parseBoolean yields true only for "true" in any letter case; any
                        // other text or null is false.
                        questionItem.setMandatory(Boolean.parseBoolean(question.getPrimitivePropertyAsString("IS_MANDATORY")));
                        questionItem.setPhotoMandatory(Boolean.parseBoolean(question.getPrimitivePropertyAsString("IS_PHOTO_MANDATORY")));

                        questions.add(questionItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Replaced on every successful load. It renders into questionsLayout, which
                // onCreate assigns after calling loadQuestions; this works because onPostExecute
                // runs only after onCreate returns.
                questionManager = new QuestionFormBuilder(QuestionActivity.this, questions, subretailId);

                questionManager.renderQuestions(questionsLayout);
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(QuestionActivity.this);
                builder.setTitle(R.string.attention);
                builder.setMessage(R.string.notQuestions);
                builder.setPositiveButton(R.string.accept, null);
                dialog = builder.create();
                dialog.show();
            }
        }

    }

    /**
     * Neither button is turned back on anywhere in this class.
     */
    private void disableButtons() {
        sendButton.setEnabled(false);
        floatButton.setEnabled(false);
    }

    private void saveSurvey() {

        try {

            // The table and column checks only report problems to the audit log; saving goes on
            // whether or not they pass, and their return values are not used.
            boolean isTableOK = hasAnswersTable();
            boolean isImgTableOK = hasImageQuestionTable();
            if(isTableOK) {
                checkAnswerColumns();
            } else {
                showError(new Exception("No existe tabla T_SURVEY_ANSWERS"));
            }
            if(isImgTableOK) {
                checkImageQuestionColumns();
            } else {
                showError(new Exception("No existe tabla T_SURVEY_IMAGE_QUESTION"));
            }

            // answerId rises by one for each selected answer, so the label rows of one answer
            // share an id. For example, a single answer gets 1, an answer with labels A and B
            // gives two rows with id 2, and the next answer gets 3.
            int answerId = 1;

            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            answerDate = dateFormat.format(Calendar.getInstance().getTime());

            lastError = null;

            List<SaveAnswerTask> saveTasks = new ArrayList<>();
            List<SaveImageQuestionTask> saveImgQuestionTasks = new ArrayList<>();

            // Queuing stops early once any task that has already run sets lastError.
            for (int i = 0; i < questionManager.selectedAnswers.size() && lastError == null; i++) {
                FlaggedItem item = questionManager.selectedAnswers.get(i);
                
                SurveyAnswer answer = new SurveyAnswer();
                answer.setSurveyId(surveyId);
                answer.setAnswerId(answerId);
                answer.setQuestionId(item.getId());
                answer.setDateAnswered(answerDate);
                answer.setAnswer(item.getTitle());
                answer.setPosCode(ActivitiesActivity.posCode);
                answer.setUserId(userId);

                // If the question has selected labels, one row is written per label with the label
                // as the answer text; otherwise one row is written with the item's title.
                if (questionManager.selectedLabels.containsKey(String.valueOf(item.getId()))) {
                    if(lastError != null) {
                        break;
                    }
                    for(String label : questionManager.selectedLabels.get(String.valueOf(item.getId()))) {
                        SurveyAnswer multiAnswer = new SurveyAnswer();
                        multiAnswer.setSurveyId(surveyId);
                        multiAnswer.setAnswerId(answerId);
                        multiAnswer.setQuestionId(item.getId());
                        multiAnswer.setDateAnswered(answerDate);
                        multiAnswer.setAnswer(label);
                        multiAnswer.setPosCode(ActivitiesActivity.posCode);
                        multiAnswer.setUserId(userId);
                        SaveAnswerTask multiSaveAnswerTask = new SaveAnswerTask();
                        multiSaveAnswerTask.setAnswer(multiAnswer);
                        multiSaveAnswerTask.execute();
                        saveTasks.add(multiSaveAnswerTask);
                    }
                } else {
                    SaveAnswerTask saveAnswerTask = new SaveAnswerTask();
                    saveAnswerTask.setAnswer(answer);
                    saveAnswerTask.execute();
                    saveTasks.add(saveAnswerTask);
                }
                answerId++;
            }

            // Queues one image row for each question with a stored photo path, looked up by the
            // same id-string key used by allMandatoryPhotosAnswered.
            for (int i = 0; i < questionManager.allQuestions.size(); i++) {
                if(questionManager.photoPaths.containsKey(String.valueOf(questionManager.allQuestions.get(i).getId()))) {
                    ScheduleEntry imgQuestion = new ScheduleEntry();
                    imgQuestion.setSurveyId(surveyId);
                    imgQuestion.setQuestionId(questionManager.allQuestions.get(i).getId());
                    imgQuestion.setImageUrl(questionManager.photoPaths.get(String.valueOf(questionManager.allQuestions.get(i).getId())));
                    imgQuestion.setUserId(userId);
                    imgQuestion.setDateUpdated(answerDate);

                    SaveImageQuestionTask saveImageQuestionTask = new SaveImageQuestionTask();
                    saveImageQuestionTask.setImageQuestion(imgQuestion);
                    saveImageQuestionTask.execute();
                    saveImgQuestionTasks.add(saveImageQuestionTask);
                }
            }

            // Aseguramos que todo se guarde antes de salir.
            int doneTasks = 0;
            // Spins on the UI thread until every SaveAnswerTask reports done or any task sets
            // lastError; the count restarts from zero on each pass. Only the answer tasks are
            // counted. With no selected answers the loop is skipped at once.
            while (doneTasks < saveTasks.size() && lastError == null) {
                doneTasks = 0;
                for (int i = 0; i < saveTasks.size(); i++) {
                    if (saveTasks.get(i).done)
                        doneTasks++;
                }
            }
            // If no errors occurred it goes to the timed close; otherwise it reports the error and
            // shows the local-database message.
            if(lastError == null){
                finishWithSaving();
            }
            else {
                showError(lastError);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage(R.string.msgVerifyLocalDB);
                alertDialog = builder.create();
                alertDialog.show();
            }

        } catch (Exception e) {
            // Rethrown so that sendSurvey's handler reports the failure and shows a dialog.
            throw e;
        }
    }

    /**
     * Asks sqlite_master for a table named T_SURVEY_ANSWERS; a count above zero means it exists.
     * Errors from refreshDatabase are ignored, and a query failure returns false after closing the
     * helper and the database.
     */
    private boolean hasAnswersTable() {
        DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());

        try {
            dbHelper.refreshDatabase();
        } catch (Exception e) {
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        dbHelper.openDatabase();

        try {
            String selectQuery = "SELECT name FROM sqlite_master WHERE type= ? AND name= ?;";

            // Ejecuta la consulta SQL
            Cursor cursor = database.rawQuery(selectQuery, new String[] { "table", "T_SURVEY_ANSWERS" });
            int result = cursor.getCount();
            cursor.close();

            dbHelper.close();
            database.close();

            return result > 0;

        } catch (Exception e) {
            e.printStackTrace();
            dbHelper.close();
            database.close();

            return false;
        }
    }

    /**
     * Same lookup as hasAnswersTable, done for T_SURVEY_IMAGE_QUESTION.
     */
    private boolean hasImageQuestionTable() {
        DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());

        try {
            dbHelper.refreshDatabase();
        } catch (Exception e) {
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        dbHelper.openDatabase();

        try {
            String selectQuery = "SELECT name FROM sqlite_master WHERE type= ? AND name= ?;";

            // Ejecuta la consulta SQL
            Cursor cursor = database.rawQuery(selectQuery, new String[] { "table", "T_SURVEY_IMAGE_QUESTION" });
            int result = cursor.getCount();
            cursor.close();

            dbHelper.close();
            database.close();

            return result > 0;

        } catch (Exception e) {
            e.printStackTrace();
            dbHelper.close();
            database.close();

            return false;
        }
    }

    /**
     * Runs a query on T_SURVEY_ANSWERS only to read its column names. It counts the seven expected
     * names and joins any others, each preceded by a space, into one audit message. For example,
     * an extra NOTES column sends " NOTES" and still returns true when all seven expected columns
     * are present.
     */
    private boolean checkAnswerColumns() {
        DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());

        try {
            dbHelper.refreshDatabase();
        } catch (Exception e) {
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        dbHelper.openDatabase();

        try {
            // The cursor is used only for getColumnNames; no rows are read.
            Cursor cursor = database.query("T_SURVEY_ANSWERS", null, null, null, null, null, null);

            String columnNames = "";
            int collumns = 0;
            for (String name : cursor.getColumnNames()) {
                if (!name.equals("ID_SURVEY") && !name.equals("ID_ANSWER") && !name.equals("QUESTION_ID") &&
                        !name.equals("DATE_ANSWERED") && !name.equals("ANSWER") && !name.equals("POS_CODE") &&
                        !name.equals("ID_USER")) {
                    columnNames  = columnNames+ " " +name;
                } else {
                    collumns ++;
                }
            }
            cursor.close();

            if(!columnNames.isEmpty()) {
                showError(new Exception(columnNames));
            }

            dbHelper.close();
            database.close();

            return collumns == 7;

        } catch (Exception e) {
            e.printStackTrace();
            dbHelper.close();
            database.close();

            return false;
        }
    }

    /**
     * Same check for T_SURVEY_IMAGE_QUESTION with its five expected columns, returning true only
     * when all five are present.
     */
    private boolean checkImageQuestionColumns() {
        DatabaseHelper dbHelper = new DatabaseHelper(getBaseContext());

        try {
            dbHelper.refreshDatabase();
        } catch (Exception e) {
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        dbHelper.openDatabase();

        try {
            Cursor cursor = database.query("T_SURVEY_IMAGE_QUESTION", null, null, null, null, null, null);

            String columnNames = "";
            int collumns = 0;
            for (String name : cursor.getColumnNames()) {
                if (!name.equals("ID_SURVEY") && !name.equals("QUESTION_ID") && !name.equals("IMG_URL") &&
                        !name.equals("DATE_UPDATE") && !name.equals("ID_USER")) {
                    columnNames  = columnNames+ " " +name;
                } else {
                    collumns ++;
                }
            }
            cursor.close();

            if(!columnNames.isEmpty()) {
                showError(new Exception(columnNames));
            }

            dbHelper.close();
            database.close();

            return collumns == 5;

        } catch (Exception e) {
            e.printStackTrace();
            dbHelper.close();
            database.close();

            return false;
        }
    }

    /**
     * Inserts one answer row. It also records activity 7 for the current POS in
     * T_ACTIVITIES_COMPLETED, updating the row if one exists and inserting one if not. Each task
     * opens and closes its own helper and connection.
     */
    private class SaveAnswerTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        SurveyAnswer answer;

        /**
         * volatile because saveSurvey reads it from the UI thread in a spin loop while the worker
         * thread sets it.
         */
        volatile boolean done;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                dbHelper.openDatabase();


                // All values are bound as strings, including the numeric ids.
                database.execSQL("INSERT INTO T_SURVEY_ANSWERS (ID_SURVEY, ID_ANSWER, QUESTION_ID, DATE_ANSWERED, ANSWER, POS_CODE, ID_USER) VALUES ( ?, ?, ?, ?, ?, ?, ?)",
                        new String[] { String.valueOf(answer.getSurveyId()), String.valueOf(answer.getAnswerId()), String.valueOf(answer.getQuestionId()),
                                answer.getDateAnswered(), answer.getAnswer(), answer.getPosCode(), String.valueOf(answer.getUserId())});

                // The completion record uses separate "dd-MM-yyyy" date and "HH:mm:ss" time
                // strings, not the answerDate format.
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String currentDate = dateFormat.format(Calendar.getInstance().getTime());

                DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                String currentHour = timeFormat.format(Calendar.getInstance().getTime());

                // The existence check runs on every answer task, so each answer refreshes the same
                // completion row with the current time and appointment.
                if(hasCompletedActivity()) {
                    database.execSQL("UPDATE T_ACTIVITIES_COMPLETED SET COMPLETED_DATE = ?, COMPLETED_HOUR = ?, ID_APPOINTMENT = ? WHERE ID_ACTIVITY = ? AND  POS_CODE = ?",
                            new String[] { currentDate, currentHour, String.valueOf(appointmentId), String.valueOf(7), ActivitiesActivity.posCode });
                } else {
                    // The insert gives no column list, so it depends on the table's column order
                    // matching activity, appointment, date, hour, POS code.
                    database.execSQL("INSERT INTO T_ACTIVITIES_COMPLETED VALUES (?, ?, ?, ?, ?)",
                            new String[] { String.valueOf(7), String.valueOf(appointmentId), currentDate, currentHour, ActivitiesActivity.posCode });
                }

                dbHelper.close();
                database.close();

            } catch (Exception e) {
                System.out.println(e.toString());
                // Setting lastError stops both the queuing loop and the wait loop in saveSurvey;
                // the handles are closed here because the normal close was skipped.
                lastError = e;
                dbHelper.close();
                if (database != null) database.close();
                Thread.currentThread().interrupt();
            }
            // Set after success and after failure alike, so a failed task still counts as
            // finished.
            done = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        public void setAnswer(SurveyAnswer answer) {
            this.answer = answer;
        }

        /**
         * COUNT returns a single row, and the loop keeps that value. A query error returns false,
         * which sends the caller to the INSERT branch.
         */
        private boolean hasCompletedActivity() {
            try {
                int recordsCount = 0;
                Cursor cursor = database.rawQuery("SELECT COUNT(COMPLETED_HOUR) FROM T_ACTIVITIES_COMPLETED WHERE POS_CODE = ? AND ID_ACTIVITY = ?", new String[] { ActivitiesActivity.posCode, String.valueOf(7) });

                while (cursor.moveToNext()) {
                    recordsCount = cursor.getInt(0);
                }
                cursor.close();

                return recordsCount > 0;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Same lifecycle as SaveAnswerTask, but it writes one T_SURVEY_IMAGE_QUESTION row and does no
     * completion bookkeeping.
     */
    private class SaveImageQuestionTask extends AsyncTask<Void, Void, Void> {

        DatabaseHelper dbHelper;
        SQLiteDatabase database;

        ScheduleEntry imageQuestion;

        boolean done;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DatabaseHelper(getBaseContext());
            try {
                dbHelper.refreshDatabase();
            } catch (IOException e) {
                System.out.println(e);
            }
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                dbHelper.openDatabase();

                database.execSQL("INSERT INTO T_SURVEY_IMAGE_QUESTION (ID_SURVEY, QUESTION_ID, IMG_URL, DATE_UPDATE, ID_USER) VALUES ( ?, ?, ?, ?, ?)",
                        new String[] { String.valueOf(imageQuestion.getSurveyId()), String.valueOf(imageQuestion.getQuestionId()),
                                imageQuestion.getImageUrl(), imageQuestion.getDateUpdated(), String.valueOf(imageQuestion.getUserId())});

                dbHelper.close();
                database.close();
            } catch (Exception e) {
                System.out.println(e.toString());
                // Shares lastError with the answer tasks, so an image failure also stops
                // saveSurvey's loops.
                lastError = e;
                dbHelper.close();
                if (database != null) database.close();
                Thread.currentThread().interrupt();
            }
            done = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        public void setImageQuestion(ScheduleEntry imageQuestion) {
            this.imageQuestion = imageQuestion;
        }

    }

    /**
     * Hides the keyboard and shows a message-only saved dialog, then closes with RESULT_OK either
     * after 2000 ms or when the dialog is dismissed, whichever comes first.
     */
    public void finishWithSaving(){
        // Ocultar teclado en caso de que se mantenga abierto.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) QuestionActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // Mostrar diálogo con el mensaje de que el formulario ha sido guardado.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(R.string.dialogMessageSavingAnswers);
        alertDialog = builder.create();
        alertDialog.show();

        // Asegurar que el mensaje y el proceso de salida duren mínimo 2s.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                // Dismissing here also fires the dismiss listener, so both paths set RESULT_OK and
                // call finish.
                if(alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        };

        // If the dialog is closed early, for example with Back, the pending runnable is removed so
        // it does not run after the activity has finished.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(r);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // Lanzar el Runnable en la queue de ejecución del Handler con un delay de 2s.
        handler.postDelayed(r, 2000);
    }

    /**
     * Passes every result to questionManager.handleImageResult without calling super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        questionManager.handleImageResult(requestCode, resultCode, data);
    }

    /**
     * Sends an exception's message, its stack trace as an array string and its localized message
     * to the audit service, always under the entity T_SURVEY_ANSWERS, even for image-table errors.
     */
    private class AuditLogTask extends AsyncTask<Void, Void, Void> { // Extender de servicio actualizar datos si esta disponible la conexión a red.

        Exception error;

        SoapRequest soapRequest; // Variable para la solicitud de la información.

        boolean success;

        public void setException(Exception e) {
            this.error = e;
        }

        @Override
        protected void onPreExecute() {// Metodo que se ejecuta previo a la ejecución de la tarea.
            super.onPreExecute();

            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

            NetworkChecker networkChecker = new NetworkChecker(getBaseContext());
            success = networkChecker.isOnline();

            // Construir la peticion SOAP.
            soapRequest = new SoapRequest(WebServiceName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString(), SoapActionName.WEB_SERVICE_REGISTER_AUDIT_LOG.toString());
            soapRequest.addProperty("entity", "T_SURVEY_ANSWERS");
            // Replacing the space turns "yyyy-MM-dd HH:mm:ss" into the "yyyy-MM-ddTHH:mm:ss" form
            // that is sent.
            soapRequest.addProperty("date", currentDate.replace(" ", "T"));
            SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
            // The user id comes from the shared preferences, not from the intent's userId, and is
            // 0 when nothing is stored.
            int idUser = sharedPreferences.getInt("userId", 0);
            soapRequest.addProperty("id_user", idUser);
            soapRequest.addProperty("description", " Exception Message: " + error.getMessage() +
                    " StackTrace:" + Arrays.toString(error.getStackTrace()) + " Localized Message:" + error.getLocalizedMessage());
        }

        @Override
        protected Void doInBackground(Void... arg0) { // Metodo que realiza el proceso necesario antes de asignar los datos
            try {
                // Uses the primitive-response call; the result is read through
                // getPrimitiveResponse in onPostExecute.
                soapRequest.callPrimitive(); // Enviar la solicitud SOAP y obtener la respuesta primitiva de SOAP
            } catch (Exception e) {
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            SoapPrimitive response = soapRequest.getPrimitiveResponse();
            androidx.appcompat.app.AlertDialog dialog;

            // A failed or empty post shows a non-cancelable dialog whose button runs showError
            // again, which queues a new AuditLogTask with the same exception.
            if (!success || response == null){
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(QuestionActivity.this);
                builder.setMessage(R.string.msgVerifyConn);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showError(error);
                    }
                });
                builder.setCancelable(false);
                dialog = builder.create();
                progressDialog.dismiss();
                if(isTopActivity())
                    dialog.show();
                return;
            }

            if (response.toString() != "") {
                // Ocultar círculos de carga
                progressDialog.dismiss();
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The Up arrow in the action bar closes this screen directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { // Se ejecuta al momento de crear el Activity
        // The steps in onCreate must keep their order. Extras load before loadQuestions because
        // execute() runs onPreExecute immediately, and that reads surveyId into the request.
        super.onCreate(savedInstanceState);

        LocaleUtil.applySavedLanguage(this);
        // Cargar formulario
        setContentView(R.layout.questions);

        // Cargar extras
        loadExtras();

        // Configurar barra superior
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // Replaces the default bar content with the shared generic_bar layout, which holds the
        // title, the notification icon and the badge.
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = (TextView) findViewById(R.id.generic_bar_title);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setText(surveyName);

        ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuestionActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        // The count is read once at creation from the user preferences; zero hides the badge.
        int notificationCounter = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).getInt("notificationCounter", 0);
        notificationCounterBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if(notificationCounter == 0) {
            notificationCounterBadge.setVisibility(View.GONE);
        } else {
            notificationCounterBadge.setText(Integer.toString(notificationCounter));
            notificationCounterBadge.setVisibility(View.VISIBLE);
        }

        // Cargar referencias
        progressDialog = new ProgressDialog(this);
        // A non-cancelable spinner that AuditLogTask dismisses when it finishes.
        progressDialog.setMessage(getResources().getString(R.string.dialogMessageSchedule1));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // Starts the fetch before questionsLayout is assigned; the layout is set by the time
        // onPostExecute renders the form.
        loadQuestions();

        questionsLayout = (LinearLayout)findViewById(R.id.LinearQuestions);

        sendButton = (Button)findViewById(R.id.btnSendSurvey);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSurvey();
            }
        });

        floatButton = (FloatingActionButton)findViewById(R.id.floatButtonQuestion);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInstructions();;
            }
        });

        // Starts empty at creation.
        answersMap = new HashMap<>();
    }
}
