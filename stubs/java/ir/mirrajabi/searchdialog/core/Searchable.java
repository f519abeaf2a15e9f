/*
 * Stand-in for the search-dialog library (ir.mirrajabi.searchdialog), which no registry here
 * serves: a list dialog with a search box, with only the members the app calls. Written from the
 * app's calls, not from the library's source.
 */
package ir.mirrajabi.searchdialog.core;

/** An item the dialog lists and filters by its title. */
public interface Searchable
{
    String getTitle();
}
