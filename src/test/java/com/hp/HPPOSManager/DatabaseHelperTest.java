/*
 * Checks that DatabaseHelper picks its database file from the userCountryId stored in the app's
 * shared preferences. The helper also copies that file from the assets into the app's databases
 * directory. open writes the country before it constructs the helper, so the helper sees the value
 * when it is built. One test opens the copied file and reads a shipped table. The other checks
 * that two country IDs fifteen apart resolve to one file name.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest
{
    /**
     * Stores the country and returns a new helper; each call overwrites the preference, so only
     * the most recent country is set.
     */
    private DatabaseHelper open(int countryId)
    {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the value is stored before the helper is
        // constructed on the next line.
        context.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE).edit().putInt("userCountryId", countryId).commit();
        return new DatabaseHelper(context);
    }

    @Test
    public void opensTheCountryDatabaseCopiedFromTheAssets()
    {
        DatabaseHelper helper = open(28);
        assertEquals("HPPOSManagerMobile_BRZ.db", helper.getDatabaseName());
        // The file already exists before getWritableDatabase is called, so the copy from the
        // assets happens when the helper is constructed.
        assertTrue(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "databases/HPPOSManagerMobile_BRZ.db").exists());

        // The copied file ships with a T_LAST_SYNC row whose DATE_SYNC reads "NO".
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT DATE_SYNC FROM T_LAST_SYNC", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("NO", cursor.getString(0));
        cursor.close();
        helper.close();
    }

    @Test
    public void countriesNAndNPlus15ShareOneFile()
    {
        // Countries 4 and 19 differ by 15 and must share one database name.
        DatabaseHelper argentina = open(4), argentinaToo = open(19);
        assertEquals(argentina.getDatabaseName(), argentinaToo.getDatabaseName());
        argentina.close();
        argentinaToo.close();
    }
}
