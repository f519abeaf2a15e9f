package com.hp.HPPOSManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** What a user does on a screen: tap a row, read and answer the dialog on top, follow the next screen. */
final class Screens
{
    /** Taps row position of a list or grid as the user does (the row view the adapter shows). */
    static View tapRow(AdapterView<?> list, int position)
    {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        return row;
    }

    static int rows(AdapterView<?> list)
    {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static void answerDialog(int button)
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void accept()
    {
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Every view of the type under root that matches, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type, Predicate<T> match)
    {
        List<T> found = new ArrayList<>();
        if(type.isInstance(root) && match.test(type.cast(root)))
            found.add(type.cast(root));
        if(root instanceof ViewGroup)
            for(int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type, match));
        return found;
    }


    /**
     * The intent the activity started for a result that opens the given screen class or action
     * (starts recorded earlier, such as the sign-in's, are passed over).
     */
    static Intent forResult(Activity from, String screenOrAction)
    {
        for(ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult(); next != null; next = shadowOf(from).getNextStartedActivityForResult())
            if(screenOrAction.equals(next.intent.getAction()) || (next.intent.getComponent() != null && screenOrAction.equals(next.intent.getComponent().getClassName())))
                return next.intent;
        throw new AssertionError("nothing started for " + screenOrAction);
    }

    /** The screen the activity opened last, checked to be of the given class. */
    static Intent next(Activity from, Class<? extends Activity> screen)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if(intent == null || !screen.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
        return intent;
    }
}
