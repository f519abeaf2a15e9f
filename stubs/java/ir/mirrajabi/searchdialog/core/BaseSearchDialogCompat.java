/*
 * Stand-in for the search-dialog library (see core/Searchable): a dialog with a search box
 * over a list of items; typing keeps the items whose title contains the text.
 */
package ir.mirrajabi.searchdialog.core;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseSearchDialogCompat<T extends Searchable> extends AppCompatDialog
{
    protected final List<T> items;
    protected final List<T> shown = new ArrayList<>();
    protected final EditText searchBox;
    protected final ListView list;
    private final ArrayAdapter<String> adapter;

    public BaseSearchDialogCompat(Context context, String title, String searchHint, List<T> items, final SearchResultListener<T> listener)
    {
        super(context);
        this.items = items;
        setTitle(title);
        searchBox = new EditText(context);
        searchBox.setHint(searchHint);
        list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> listener.onSelected(this, shown.get(position), position));
        searchBox.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) { filter(s.toString()); }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchBox);
        layout.addView(list);
        setContentView(layout);
        filter("");
    }

    /** Shows the items whose title contains the text, ignoring case. */
    public void filter(String text)
    {
        shown.clear();
        adapter.clear();
        for(T item : items)
            if(item.getTitle().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)))
            {
                shown.add(item);
                adapter.add(item.getTitle());
            }
    }
}
