package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** What a user taps and reads on the screens: list rows, date pickers, dialogs. */
final class Taps
{
    /** The texts of a list row as its adapter draws it ("" while the list has no such row). */
    static String rowText(Activity activity, int listId, int position)
    {
        ListView list = activity.findViewById(listId);
        if(list == null || list.getAdapter() == null || list.getAdapter().getCount() <= position)
            return "";
        return texts(list.getAdapter().getView(position, null, list)).trim();
    }

    /** The texts of a view and its children, each followed by a space. */
    static String texts(View view)
    {
        if(view instanceof TextView)
            return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(texts(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    /** Taps a list row and opens the screen it starts, with the intent it starts. */
    static Activity openRow(Activity activity, int listId, int position, Class<? extends Activity> screen)
    {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types into a box as the user does: focus, text, then focus leaves it. */
    static void type(EditText box, String text)
    {
        box.requestFocus();
        box.setText(text);
        box.clearFocus();
    }

    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the button that opens a date picker, sets the day and taps OK. */
    static void pickDate(View button, Calendar day)
    {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
