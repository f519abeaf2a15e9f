/* Stand-in for the search-dialog library (see core/Searchable): the dialog the app creates. */
package ir.mirrajabi.searchdialog;

import android.content.Context;
import android.widget.Filter;

import java.util.ArrayList;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

public class SimpleSearchDialogCompat<T extends Searchable> extends BaseSearchDialogCompat<T>
{
    /** The filter argument is unused: the app passes null, and the dialog filters by title. */
    public SimpleSearchDialogCompat(Context context, String title, String searchHint, Filter filter, ArrayList<T> items, SearchResultListener<T> listener)
    {
        super(context, title, searchHint, items, listener);
    }
}
