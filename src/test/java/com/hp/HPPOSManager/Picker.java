package com.hp.HPPOSManager;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;

/** Drives pickers as a user does: taps a view, types in the open search dialog and picks a row. */
final class Picker
{
    /** A finger down and up on the view (the screens open their search dialogs on the release). */
    static void tap(View view)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Types the text in the search box of the search dialog on screen and picks the first row left. */
    static void choose(String text)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if(!(dialog instanceof BaseSearchDialogCompat) || !dialog.isShowing())
            throw new AssertionError("no search dialog on screen");
        View root = dialog.getWindow().getDecorView();
        first(root, EditText.class).setText(text);
        ListView rows = first(root, ListView.class);
        if(rows.getAdapter().getCount() == 0)
            throw new AssertionError("no row matches " + text);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
    }

    /** The messages of the alert dialogs shown so far. */
    static List<String> messages()
    {
        List<String> messages = new ArrayList<>();
        for(Dialog dialog : ShadowDialog.getShownDialogs())
        {
            TextView message = dialog.findViewById(android.R.id.message);
            if(message != null)
                messages.add(message.getText().toString());
        }
        return messages;
    }

    static <T extends View> T first(View view, Class<T> type)
    {
        if(type.isInstance(view))
            return type.cast(view);
        if(view instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if(found != null)
                    return found;
            }
        return null;
    }
}
