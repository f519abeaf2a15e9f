/*
 * Moves check comments by subregion between the local SQLite table T_CHECK_COMMENTS_BY_SUBREGION
 * and a SOAP web service queried per user. loadComments reads the table into Comment objects,
 * clearComments deletes all rows and saveComments inserts the static ProductCatalog.comments list.
 * fetchCommentsForUser stores the user id on the inner FetchCommentsTask, starts it on the thread
 * pool, waits for it and returns the shared comments field that the task reset and filled. The id
 * must be stored before the task starts, because onPreExecute reads it while building the request.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class CommentStore {

    /**
     * Set from the constructor argument and replaced by a new empty list in saveComments.
     */
    List<Comment> savedComments;
    DatabaseHelper helper;
    /**
     * Reset by FetchCommentsTask.onPreExecute on the starting thread and filled on the worker
     * thread. fetchCommentsForUser returns it once get() returns.
     */
    List<Comment> comments;
    SQLiteDatabase database;

    public CommentStore(DatabaseHelper dbHelper,SQLiteDatabase db,List<Comment> savedCommentslist){
        this.helper = dbHelper;
        this.database = db;
        this.savedComments = savedCommentslist;
    }

    public List<Comment> loadComments(){

        // Cursor indexes 0 to 3 below follow this column order: id, type, label text, subregion
        // id.
        String sql = "SELECT ID_LOV, TYPE, LABEL_TEXT, ID_SUBREGION FROM T_CHECK_COMMENTS_BY_SUBREGION";
        Comment tmpComment = null;
        List<Comment> cacheComments = new ArrayList<>();
        Cursor commentRS = null;

        try {
            commentRS=database.rawQuery(sql,null);
            while (commentRS.moveToNext()) {
                tmpComment = new Comment();
                tmpComment.setId(commentRS.getInt(0));
                tmpComment.setType(commentRS.getString(1));
                tmpComment.setLabelText(commentRS.getString(2));
                tmpComment.setSubregionId(commentRS.getInt(3));
                cacheComments.add(tmpComment);
            }
        }
        catch(Exception e) {
            // On an error the rows already read are still returned. An empty table yields an empty
            // list.
            e.printStackTrace();
        }
        finally {
            if (commentRS != null) {
                commentRS.close();
            }
        }
        return cacheComments;
    }

    /**
     * Sends userId as idUser and returns comments once the task has completed. doInBackground
     * fills the list before it returns.
     */
    public List<Comment> fetchCommentsForUser(int userId){
        FetchCommentsTask fetchComments = new FetchCommentsTask();
        // This must come before executeOnExecutor. onPreExecute runs synchronously inside that
        // call and copies userId into the request, so a later assignment would not be sent.
        fetchComments.userId = userId;
        fetchComments.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Blocks until the web service request has finished
        try {
            // If get() throws, the method still returns whatever comments holds at that point,
            // possibly a partly filled list.
            fetchComments.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comments;
    }



    public void clearComments(){
        try {
            String sql = "DELETE FROM T_CHECK_COMMENTS_BY_SUBREGION ";
            // Deletes every row regardless of subregion. A failure is only printed.
            database.execSQL(sql);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveComments(){
        savedComments = new ArrayList<>();
        helper.openDatabase();
        try {
            String sqlComments = "INSERT INTO T_CHECK_COMMENTS_BY_SUBREGION (ID_LOV, TYPE, LABEL_TEXT, ID_SUBREGION)" +
                    "VALUES (?,?,?,?)";
            // Id and subregion id are bound as strings through String.valueOf, while type and
            // label text are bound as the getters return them.
            for(int i=0;i< ProductCatalog.comments.size();i++){
                database.execSQL(sqlComments,new Object[]{String.valueOf(ProductCatalog.comments.get(i).getId()),
                        ProductCatalog.comments.get(i).getType(),ProductCatalog.comments.get(i).getLabelText(),
                        String.valueOf(ProductCatalog.comments.get(i).getSubregionId())});
            }
        }
        catch (Exception e) {
            // Each execSQL is its own statement, so rows inserted before a failing one stay in the
            // table and the remaining rows are skipped.
            System.out.println(e.toString());
        }
        finally {
            // Unlike the brand store, close runs here on both the success and the error path.
            helper.close();
        }
    }

    private class FetchCommentsTask extends AsyncTask<Void,Void,Void> {

        SoapRequest service;
        int userId;

        @Override
        protected void onPreExecute() {
            // A new list replaces the old one, so callers holding an earlier result keep their
            // contents.
            comments = new ArrayList<>();
            super.onPreExecute();
            service = new SoapRequest(WebServiceName.WEB_SERVICES_GET_COMMENTS_BY_SUB_REGION.toString(),SoapActionName.WEB_SERVICES_GET_COMMENTS_BY_SUB_REGION.toString());
            // userId was set by fetchCommentsForUser before execution. It is sent as the idUser
            // request property.
            service.addProperty("idUser",userId);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Errors are only printed. The held response is still read below.
                service.call();
            } catch (Exception e) {
                String output = e.toString();
                System.out.print(output);
            }
            SoapObject responseList = service.getResponse();
            // Each entry is parsed in its own try, so a bad entry is skipped and the loop
            // continues.
            for (int i=0;i<responseList.getPropertyCount();i++) {
                try {
                    SoapObject responseComment = (SoapObject) responseList.getProperty(i);
                    Comment comment = new Comment();
                    // The add comes last, so a partly set comment is dropped. If ID_SUBREGION
                    // parses but ID_LOV is "abc", parseInt throws on ID_LOV and nothing is added
                    // for that entry.
                    comment.setSubregionId(Integer.parseInt(responseComment.getPrimitivePropertyAsString("ID_SUBREGION")));
                    comment.setLabelText(responseComment.getPrimitivePropertyAsString("LABEL_TEXT"));
                    comment.setType(responseComment.getPrimitivePropertyAsString("TYPE"));
                    comment.setId(Integer.parseInt(responseComment.getPrimitivePropertyAsString("ID_LOV")));
                    comments.add(comment);
                }
                catch (Exception e)
                {
                    System.out.println(e.toString());
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground and may run after fetchCommentsForUser
            // has already returned.
            System.out.println("h");
        }
    }
}
