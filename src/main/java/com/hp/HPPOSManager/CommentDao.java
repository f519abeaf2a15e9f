/*
 * Moves visual-execution comments between a local SQLite table and a SOAP web service, turning
 * each one into a LabelPair whose value is the comment id and whose key is the label text.
 * loadComments reads the table and deleteComments empties it. fetchCommentsFromServer starts
 * CommentsLoadTask and blocks until the response has been parsed into fetchedComments.
 * saveComments appends the comments held in DataSyncManager.visualTradeComments, so replacing the
 * table's contents takes deleteComments first.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class CommentDao {

    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    List<LabelPair> comments;
    /**
     * Written only by CommentsLoadTask, which swaps in a new list at the start of each run, and
     * returned by fetchCommentsFromServer.
     */
    List<LabelPair> fetchedComments;

    public CommentDao(DatabaseHelper dbHelper, SQLiteDatabase database, List<LabelPair> comments) {
        this.dbHelper = dbHelper;
        this.database = database;
        this.comments = comments;
    }

    public List<LabelPair> loadComments() {

        // This local list shadows the comments field, so loading never changes the field.
        List<LabelPair> comments = new ArrayList<LabelPair>();
        try {
            Cursor cursor = database.rawQuery("SELECT ID_COMMENT, LABEL_TEXT " +
                    "FROM T_VISUAL_EXECUTION_COMMENTS", null);

            while (cursor.moveToNext()) {

                LabelPair comment = new LabelPair();
                // Column 0, ID_COMMENT, becomes the value and column 1, LABEL_TEXT, the key,
                // matching the order in the SELECT above.
                comment.setValue(cursor.getString(0));
                comment.setKey(cursor.getString(1));
                comments.add(comment);

            }
            cursor.close();
        } catch (Exception e) {
            // Any failure, including a missing table, is printed, and the rows read up to that
            // point are returned, possibly an empty list.
            e.printStackTrace();
        }
        return comments;

    }

    /**
     * Runs the load task on the thread pool, then waits on the calling thread until its background
     * work completes. The returned list is the one filled in doInBackground.
     */
    public List<LabelPair> fetchCommentsFromServer(int sectionId, int idLanguage) {
        CommentsLoadTask task = new CommentsLoadTask();
        task.sectionId = sectionId;
        // Only the language id is sent with the request, as the idLanguage property set in
        // onPreExecute.
        task.languageId = idLanguage;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
            // get blocks the calling thread until doInBackground returns. If it is interrupted or
            // fails, the exception is printed and whatever fetchedComments holds at that point is
            // returned.
            task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fetchedComments;
    }

    public void deleteComments() {
        try {
            database.execSQL("DELETE FROM T_VISUAL_EXECUTION_COMMENTS ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts DataSyncManager.visualTradeComments into the table; the comments field is only reset to
     * an empty list. Rows are appended, so existing rows stay unless deleteComments ran first. The
     * helper is closed on both the success and the error path.
     */
    public void saveComments() {

        comments = new ArrayList<LabelPair>();
        // The helper opens the database before the loop, and the close on each path ends that
        // session.
        dbHelper.openDatabase();

        try {
            for (int i = 0; i < DataSyncManager.visualTradeComments.size(); i++) {
                // Each row's value is turned into text with String.valueOf and bound through
                // placeholders, so label text with quotes needs no escaping.
                database.execSQL("INSERT INTO T_VISUAL_EXECUTION_COMMENTS"
                        + " (ID_COMMENT, LABEL_TEXT)"
                        + "VALUES (?,?)", new Object[]{String.valueOf(DataSyncManager.visualTradeComments.get(i).getValue()), DataSyncManager.visualTradeComments.get(i).getKey()});

            }
            dbHelper.close();

        } catch (Exception e) {
            System.out.println(e.toString());
            dbHelper.close();
        }

    }

    /**
     * Being an inner class, the task writes straight into the outer fetchedComments list rather
     * than handing back a result.
     */
    private class CommentsLoadTask extends AsyncTask<Void, Void, Void> {
        SoapRequest request;
        int languageId;
        int sectionId;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the thread that calls executeOnExecutor, before doInBackground,
            // so the list exists before any background add.
            fetchedComments = new ArrayList<LabelPair>();
            super.onPreExecute();
            request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_COMMENTS_VISUAL_TRADE.toString(),
                    SoapActionName.WEB_SERVICE_GET_COMMENTS_VISUAL_TRADE.toString());
            request.addProperty("idLanguage", languageId);

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // If the call fails, the exception is printed and parsing still goes on with
                // whatever getResponse returns.
                request.call();
            } catch (Exception e) {
                System.out.print(e.toString());
            }
            SoapObject response = request.getResponse();

            // Each top-level property of the response is read as one comment. A child that fails
            // to cast or to read is printed and skipped, and the children after it are still
            // parsed.
            for (int i = 0; i < response.getPropertyCount(); i++) {
                try {
                    SoapObject object_child = (SoapObject) response.getProperty(i);

                    LabelPair comment = new LabelPair();
                    comment.setValue(object_child.getPrimitivePropertyAsString("ID_COMMENT"));
                    comment.setKey(object_child.getPrimitivePropertyAsString("LABEL_TEXT"));

                    fetchedComments.add(comment);

                } catch (Exception e) {
                    System.out.println(e.toString());
                    e.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            System.out.println("h");
        }
    }
}
