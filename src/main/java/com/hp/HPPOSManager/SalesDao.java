/*
 * Reads and prunes the sales tables through a database handle given at construction.
 * loadPendingSales returns the sales not yet uploaded, and loadSalesDetails returns every detail
 * row. markSalesUploaded deletes sales inserted before today's midnight and flags the remaining
 * pending ones as uploaded, while deleteOldSalesDetails removes the details of those older sales.
 * Each method catches and prints its own exceptions, so a failed query yields a partial or empty
 * list. The shared date fields are overwritten by every method that computes them.
 */
package com.hp.HPPOSManager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SalesDao
{
    DatabaseHelper helper;
    SQLiteDatabase db;
    String startDate, endDate, startTime;

    public SalesDao(DatabaseHelper databaseHelper, SQLiteDatabase database)
    {
        helper = databaseHelper;
        db = database;
    }

    public List<ProductDetail> loadPendingSales()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Moving back a day and then forward a day leaves the calendar at today, so endDate is
        // today's date in yyyy-MM-dd form.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        startDate = sdf.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        endDate = sdf.format(calendar.getTime());
        startTime = "00:00:00";

        List<ProductDetail> pendingSales = new ArrayList<ProductDetail>();
        Cursor cursor = null;

        try
        {
            // The bound value "0" selects only rows still flagged as pending.
            cursor = db.rawQuery("SELECT ID_SALES, ID_APPOINTMENT_ACTIVITY, QUANTITY, ID_BRAND, DATE, ONLINE, PHOTO, NOTE_NUMBER, SELLER_NAME FROM T_SALES where UPLOAD=?", new String[]{"0"});

            while (cursor.moveToNext())
            {
                ProductDetail item = new ProductDetail();
                // Indexes follow the SELECT order.
                item.setSaleId(cursor.getInt(0));
                item.setAppointmentActivityId(cursor.getInt(1));
                item.setQuantity(cursor.getInt(2));
                item.setBrandId(cursor.getInt(3));
                item.setDate(cursor.getString(4));
                item.setOnline(cursor.getString(5));
                item.setPhoto(cursor.getString(6));
                item.setNoteNumber(cursor.getInt(7));
                item.setSellerName(cursor.getString(8));
                pendingSales.add(item);
            }
        }
        catch (Exception ex)
        {
            // On failure, the rows read so far are still returned.
            ex.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return pendingSales;
    }

    public List<TimeSlot> loadSalesDetails()
    {
        List<TimeSlot> timeSlots = new ArrayList<TimeSlot>();
        Cursor cursor = null;

        try
        {
            // Reads the whole table with no filter.
            cursor = db.rawQuery("SELECT ID_SALES, SKU, ID_SALES_DETAIL, QUANTITY, MARKETING_NAME, ID_CATEGORY, ID_SALES_DETAIL FROM T_SALES_DETAIL ",
                                 null);

            while (cursor.moveToNext())
            {
                TimeSlot timeSlot = new TimeSlot();
                timeSlot.setSaleId(cursor.getInt(0));
                timeSlot.setSku(cursor.getString(1));
                timeSlot.setDetailId(cursor.getInt(2));
                timeSlot.setQuantity(cursor.getInt(3));
                timeSlot.setMarketingName(cursor.getString(4));
                timeSlot.setCategoryId(cursor.getInt(5));
                // Indexes 2 and 6 both read ID_SALES_DETAIL, so this second setDetailId stores the
                // same value.
                timeSlot.setDetailId(cursor.getInt(6));
                timeSlots.add(timeSlot);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return timeSlots;
    }

    public void markSalesUploaded()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        startDate = sdf.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        endDate = sdf.format(calendar.getTime());
        startTime = "00:00:00";

        try
        {
            // Both bounds are text, so BETWEEN compares DATE_TO_INSERT as strings. With endDate as
            // day D, the upper bound is D plus "T00:00:00". Rows stamped in the same format
            // earlier than today's midnight are deleted, and rows from today stay.
            db.execSQL("DELETE FROM T_SALES WHERE DATE_TO_INSERT BETWEEN ? AND ?", new Object[]{"1993-08-19T" + startTime, endDate + "T" + startTime});
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
            // Runs after the delete, so only the pending sales that survived it get flagged as
            // uploaded.
            db.execSQL("UPDATE T_SALES set UPLOAD = ? WHERE UPLOAD=?", new Object[]{"1", "0"});
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same date window as markSalesUploaded and finds old sales through T_SALES, so it
     * has to run before that method deletes those sales. If it runs after, the join matches
     * nothing and the details remain.
     */
    public void deleteOldSalesDetails()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        startDate = sdf.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        endDate = sdf.format(calendar.getTime());
        startTime = "00:00:00";

        try
        {
            // The subquery joins each detail to its sale and keeps the sale ids whose insert time
            // falls in the window. Every detail row of such a sale is then removed.
            db.execSQL("DELETE from T_SALES_DETAIL WHERE ID_SALES IN (SELECT a.ID_SALES FROm T_SALES_DETAIL a INNER JOIN T_SALES b on (a.ID_SALES=b.ID_SALES) WHERE b.DATE_TO_INSERT BETWEEN ? AND ?)", new Object[]{"1993-08-19T" + startTime, endDate + "T" + startTime});
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
