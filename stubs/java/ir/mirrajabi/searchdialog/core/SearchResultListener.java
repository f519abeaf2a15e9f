/* Stand-in for the search-dialog library (see core/Searchable): called when an item is picked. */
package ir.mirrajabi.searchdialog.core;

public interface SearchResultListener<T>
{
    void onSelected(BaseSearchDialogCompat dialog, T item, int position);
}
