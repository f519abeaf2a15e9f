/*
 * Opens a per-country SQLite database that ships as an app asset. The constructor picks the file
 * name from the saved country id and copies the asset into the app's databases directory when the
 * file is absent. It then opens the file once so SQLiteOpenHelper can compare the stored version
 * with 31. A stored version below 31 sets a static flag through onUpgrade, and refreshDatabase
 * then deletes and re-copies the file, so it belongs after construction. openDatabase opens a
 * second read-write handle, which close shuts along with the helper's own.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Static and set by chooseName, so every instance and every path check share the last chosen
     * name.
     */
    private static String dbName = "";
    private static String dbPath = "";

    private SQLiteDatabase database;
    private final Context context;
    /**
     * Static, so an upgrade seen by one instance is acted on by refreshDatabase on any instance.
     */
    private static boolean needsCopy = false;

    public DatabaseHelper(Context context)
    {
        // Raising the version triggers onUpgrade. The name is chosen first: the helper opens the
        // file by the name it is given here.
        super(context, chooseName(context), null, 31);
        this.context = context;

        // From JELLY_BEAN_MR1 onward the data directory comes from the application info; older
        // versions build the fixed package path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            dbPath = context.getApplicationInfo().dataDir + "/databases/";
        else
            dbPath = "/data/data/" + context.getPackageName() + "/databases/";

        this.prepareDatabase();
        // This open makes the helper read the file's version and run onUpgrade when that version
        // is lower than 31.
        this.getReadableDatabase();
    }

    private static String chooseName(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int countryId = sharedPreferences.getInt("userCountryId", 0);

        // Ids 1 to 14 and their partners 16 to 29 (the id plus 15) map to the same file; for
        // example, 2 and 17 both give the PER file, and 15 has its own file. Any other id,
        // including the default 0, leaves dbName at its previous value, which is empty on first
        // use.
        switch (countryId)
        {
            case 1:
            case 16:
                dbName = "HPPOSManagerMobile_COL.db";
                break;
            case 2:
            case 17:
                dbName = "HPPOSManagerMobile_PER.db";
                break;
            case 3:
            case 18:
                dbName = "HPPOSManagerMobile_CHIL.db";
                break;
            case 4:
            case 19:
                dbName = "HPPOSManagerMobile_ARG.db";
                break;
            case 5:
            case 20:
                dbName = "HPPOSManagerMobile_HON.db";
                break;
            case 6:
            case 21:
                dbName = "HPPOSManagerMobile_CR.db";
                break;
            case 7:
            case 22:
                dbName = "HPPOSManagerMobile_PAN.db";
                break;
            case 8:
            case 23:
                dbName = "HPPOSManagerMobile_GUA.db";
                break;
            case 9:
            case 24:
                dbName = "HPPOSManagerMobile_ELS.db";
                break;
            case 10:
            case 25:
                dbName = "HPPOSManagerMobile_NIC.db";
                break;
            case 11:
            case 26:
                dbName = "HPPOSManagerMobile_REPD.db";
                break;
            case 12:
            case 27:
                dbName = "HPPOSManagerMobile_MEX.db";
                break;
            case 13:
            case 28:
                dbName = "HPPOSManagerMobile_BRZ.db";
                break;
            case 14:
            case 29:
                dbName = "HPPOSManagerMobile_ECU.db";
                break;
            case 15:
                dbName = "HPPOSManagerMobile_TRAI.db";
                break;
        }
        return dbName;
    }

    public void onCreate(SQLiteDatabase db)
    {

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only sets the flag; the file is replaced later by refreshDatabase, not inside this
        // callback.
        if(newVersion > oldVersion)
            needsCopy = true;
    }

    private boolean databaseExists()
    {
        File dbFile = new File(dbPath + dbName);
        return dbFile.exists();
    }

    private void prepareDatabase()
    {
        if(!databaseExists())
        {
            // Opening first creates the databases directory (and an empty database), which the
            // file output stream needs. Closing then releases the file before the asset copy
            // overwrites it.
            this.getReadableDatabase();
            this.close();

            try
            {
                copyFromAssets();
            }
            catch(IOException ioe)
            {
                // An unreadable asset or an unwritable path ends construction with an Error rather
                // than leaving an empty database in place.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    private void copyFromAssets() throws IOException
    {
        InputStream inputStream = context.getAssets().open(dbName);
        OutputStream output = new FileOutputStream(dbPath + dbName);

        byte[] buffer = new byte[1024];
        int length;

        // read returns -1 at the end of the stream, which ends the loop. Each pass writes only the
        // bytes just read, in chunks of up to 1024.
        while((length = inputStream.read(buffer)) > 0)
        {
            output.write(buffer, 0, length);
        }

        output.flush();
        output.close();
        inputStream.close();
    }

    public void refreshDatabase() throws IOException
    {
        if(needsCopy)
        {
            File file = new File(dbPath + dbName);

            // Deleting the file makes databaseExists false, so prepareDatabase copies the asset
            // again.
            if(file.exists())
                file.delete();

            prepareDatabase();

            needsCopy = false;
        }
    }

    public boolean openDatabase()
    {
        // CREATE_IF_NECESSARY creates an empty file when none is there; NO_LOCALIZED_COLLATORS
        // opens the file without setting up localized collation.
        database = SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return  database != null;
    }

    public synchronized void close()
    {
        // Closes the handle from openDatabase, if one was opened, before the helper's own
        // connection.
        if(database != null)
            database.close();

        super.close();
    }
}
