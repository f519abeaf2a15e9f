/*
 * Keeps the shared products database in step with the copy shipped as an asset. The constructor
 * copies the asset into the databases directory when the file is missing. It then opens the file
 * once, so a stored version below 13 sets the static needsCopy flag through onUpgrade.
 * refreshDatabase acts on that flag by deleting the file and copying the asset again, so it
 * belongs after construction.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProductsDatabaseHelper extends SQLiteOpenHelper
{
    private static String dbPath = "";

    private SQLiteDatabase database;
    private final Context context;
    /**
     * Static, so a flag set by one instance is read and cleared by refreshDatabase on any
     * instance.
     */
    private static boolean needsCopy = false;

    public ProductsDatabaseHelper(Context context)
    {
        super(context, "HPPOSManagerMobile_Products.db", null, 13);
        this.context = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            dbPath = context.getApplicationInfo().dataDir + "/databases/";
        else
            dbPath = "/data/data/" + context.getPackageName() + "/databases/";

        this.prepareDatabase();
        this.getReadableDatabase();
    }

    public void onCreate(SQLiteDatabase db)
    {

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(newVersion > oldVersion)
            needsCopy = true;
    }

    private boolean databaseExists()
    {
        File file = new File(dbPath + "HPPOSManagerMobile_Products.db");
        return file.exists();
    }

    private void prepareDatabase()
    {
        if(!databaseExists())
        {
            // Opening creates the databases directory that the copy writes into; closing releases
            // the file before it is overwritten.
            this.getReadableDatabase();
            this.close();
            try
            {
                copyFromAssets();
            }
            catch (IOException ioe)
            {
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    private void copyFromAssets() throws IOException
    {
        InputStream inputStream = context.getAssets().open("HPPOSManagerMobile_Products.db");
        OutputStream output = new FileOutputStream(dbPath +"HPPOSManagerMobile_Products.db");
        byte[] buffer = new byte[1024];
        int length;

        // Copies 1024-byte chunks until read returns -1.
        while ((length = inputStream.read(buffer)) > 0)
        {
            output.write(buffer, 0, length);
        }
        output.flush();
        output.close();
        inputStream.close();
    }

    public void refreshDatabase()
    {
        if(needsCopy)
        {
            File file = new File(dbPath + "HPPOSManagerMobile_Products.db");
            // Deleting first makes prepareDatabase find no file and copy the asset again.
            if(file.exists())
            {
                file.delete();
            }
            this.prepareDatabase();
            needsCopy = false;
        }
    }

    public synchronized void close()
    {
        if(database != null)
            database.close();
        super.close();
    }
}
