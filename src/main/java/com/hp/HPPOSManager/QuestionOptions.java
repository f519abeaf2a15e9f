/*
 * Lets the user answer one form question by picking a product, and writes the choice into static
 * collections shared with QuestionFormBuilder. The list first shows the products already picked
 * for questionId. Typing starts LoadProductsTask, which searches products by name or SKU and
 * leaves out SKUs already picked. Picking updates four places together: selectedProducts; the
 * FlaggedItem in selections, whose title joins names as "name, "; the label list in answers; and
 * the background of the question's button. addSelection clears earlier picks first, so each
 * question keeps one product at a time.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionOptions extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Activity-level fields, reassigned by every LoadProductsTask.
     */
    DatabaseHelper databaseHelper;
    SQLiteDatabase database;

    //Variables
    int questionId;
    String title;
    int subretailId;
    /**
     * The same map object as QuestionFormBuilder.selectedLabels. Its key is the question id as a
     * string.
     */
    public HashMap<String, List<String>> answers;

    //Widgets
    ListView optionsList;
    SearchView searchView;
    ProductListAdapter adapter;

    //DataTypes
    List<FlaggedItem> selections;
    /**
     * The same list object stored in QuestionFormBuilder.questionOptions, so changes made here
     * need no copying back.
     */
    List<ProductItem3> selectedProducts;
    /**
     * Null while the list shows the picked products, and non-null while it shows search results.
     */
    List<ProductItem3> searchResults;

    //SearchQuery
    String query;
    LoadProductsTask loadTask;

    //Notification Counter
    public static TextView notificationBadge;

    /**
     * Example: with no entry yet, picking "X" turns the button gray, creates a FlaggedItem with
     * title "X, ", and maps the question id to ["X"]. If an entry exists, the name is appended to
     * its title, and it is added to the label list only when that list does not already hold it.
     */
    private void addSelection(ProductItem3 item) {
        deselectAll();
        selectedProducts.add(item);
        QuestionFormBuilder.fixListButtons.get(questionId).setBackground(getResources().getDrawable(R.drawable.question_rounded_border_button_gray));
        int index = QuestionFormBuilder.indexOfAnswer(selections, questionId);
        if (index != -1) {
            FlaggedItem s = selections.get(index);
            s.title += item.getMarketingName() + ", ";
            selections.set(index, s);
        } else {
            FlaggedItem s = new FlaggedItem();
            s.id = questionId;
            s.title = item.getMarketingName() + ", ";
            // The flag comes from whether the question is required.
            s.enabled = QuestionFormBuilder.isRequiredQuestion(s.id);
            selections.add(s);
        }
        if (answers.containsKey(String.valueOf(questionId))) {
            List<String> temp = answers.get(String.valueOf(questionId));
            if (!temp.contains(item.getMarketingName()))
                temp.add(item.getMarketingName());
        } else {
            List<String> temp = new ArrayList<>();
            temp.add(item.getMarketingName());
            answers.put(String.valueOf(questionId), temp);
        }
    }

    /**
     * Relies on selections already holding an entry for questionId, which addSelection creates.
     * Removing "B" turns the title "A, B, " into "A, ". When the title becomes empty, the entry is
     * dropped and the button gets its plain border back.
     */
    private void removeSelection(ProductItem3 item) {
        selectedProducts.remove(selectedProducts.indexOf(item));
        Button b = QuestionFormBuilder.fixListButtons.get(questionId);
        int index = QuestionFormBuilder.indexOfAnswer(selections, questionId);
        FlaggedItem s = selections.get(index);
        s.title = s.title.replace(item.getMarketingName() + ", ", "");
        if (s.title.isEmpty()) {
            selections.remove(index);
            b.setBackground(getResources().getDrawable(R.drawable.question_rounded_border_button));
        } else
            selections.set(index, s);
        if (answers.containsKey(String.valueOf(questionId))) {
            List<String> temp = answers.get(String.valueOf(questionId));
            temp.remove(item.getMarketingName());
        }
    }

    /**
     * Compares by SKU because every search builds new ProductItem3 objects, so the same product
     * never matches by object identity.
     */
    private boolean isNotSelected(ProductItem3 searchValue) {
        for (ProductItem3 pi : selectedProducts) {
            if (pi.getSku().equals(searchValue.getSku()))
                return false;
        }
        return true;
    }

    private void readIntentExtras() {
        Intent i = getIntent();
        questionId = i.getIntExtra("idQuestion", 0);
        title = i.getStringExtra("titleOptions");
        subretailId = i.getIntExtra("idSubretail", 0);
    }

    /**
     * The query is copied on the UI thread, and the background search reads this field.
     */
    private void searchProducts() {
        query = searchView.getQuery().toString();
        loadTask = new LoadProductsTask();
        loadTask.execute();
    }

    /**
     * cancel(false) lets a running search finish, but AsyncTask then calls onCancelled instead of
     * onPostExecute, so late results never replace this list. The screen switches back to the
     * picked products, and searchResults returns to null.
     */
    private void refreshList() {
        if (loadTask != null)
            loadTask.cancel(false);
        searchResults = null;
        adapter = new ProductListAdapter(QuestionOptions.this, selectedProducts);
        optionsList.setAdapter(adapter);
    }

    /**
     * Clears the addable flag on the same object in searchResults so that its row stops showing as
     * picked, then removes the product.
     */
    private void deselectAll() {
        // Iterate over a copy, removeSelection modifies selectedProducts
        for (ProductItem3 product : new ArrayList<>(selectedProducts)) {
            int index;
            index = searchResults.indexOf(product);
            if (index > -1) {
                searchResults.get(index).setAddable(false);
            }
            removeSelection(product);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // With the search focused, the first back press only closes the search and shows the
        // picked products again.
        if(searchView.hasFocus()){
            searchView.clearFocus();
            refreshList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        readIntentExtras();
        setContentView(R.layout.question_options);

        // Custom action bar layout
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleText = (TextView) findViewById(R.id.generic_bar_title);
        titleText.setText(title);

        ImageView notificationView = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(QuestionOptions.this, NotificationActivity.class);
                startActivity(i);
            }
        });

        //Notifications Badget Init
        SharedPreferences preferences = getSharedPreferences(
                "com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int counter = preferences.getInt("notificationCounter", 0);
        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
        if (counter == 0) {
            notificationBadge.setVisibility(View.GONE);
        } else {
            notificationBadge.setText(Integer.toString(counter));
            notificationBadge.setVisibility(View.VISIBLE);
        }

        // Reuses the list from an earlier visit to the same question, so earlier picks are shown
        // again.
        if(QuestionFormBuilder.questionOptions.containsKey(questionId)){
            selectedProducts = QuestionFormBuilder.questionOptions.get(questionId);
        } else {
            selectedProducts = new ArrayList<>();
            QuestionFormBuilder.questionOptions.put(questionId, selectedProducts);
        }
        selections = QuestionFormBuilder.selectedAnswers;
        answers = QuestionFormBuilder.selectedLabels;

        optionsList = (ListView) findViewById(R.id.list_question_options);

        // Tapping a row flips its addable flag and adds or removes the product. showResults later
        // replaces this listener.
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedProducts != null) {
                    if (selectedProducts.get(position).isAddable()) {
                        selectedProducts.get(position).setAddable(false);
                        removeSelection(selectedProducts.get(position));
                    } else {
                        selectedProducts.get(position).setAddable(true);
                        addSelection(selectedProducts.get(position));
                    }
                } else {
                    selectedProducts.remove(position);
                }
                adapter.notifyDataSetChanged();
            }
        });

        searchView = (SearchView) findViewById(R.id.search_question_options);
        searchView.setOnQueryTextListener(this);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        // Returning false lets SearchView run its default close behaviour after the picked
        // products are shown again.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                adapter = new ProductListAdapter(QuestionOptions.this, selectedProducts);
                optionsList.setAdapter(adapter);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (searchView.hasFocus()) {
                searchView.clearFocus();
                refreshList();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each change cancels the previous search and starts a new one. Empty text clears the list
     * entirely, instead of showing the picked products.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        refreshList();
        if (s.length() == 0) {
            optionsList.setAdapter(null);
        } else {
            searchProducts();
        }
        return false;
    }

    /**
     * Submitting does nothing beyond the default, because results already follow each keystroke.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected void onDestroy() {
        // Clears the static badge only while it still points at this screen's view, so a badge set
        // by a newer screen stays in place.
        if (notificationBadge == findViewById(R.id.generic_notification_counter_badge))
            notificationBadge = null;
        super.onDestroy();
    }

    /**
     * Each search creates a new task and a new result list, so results never mix between queries.
     */
    private class LoadProductsTask extends AsyncTask<Void, Void, Void>{

        List<ProductItem3> results;

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the background search fills it.
            results = new ArrayList<>();
            // Getting the information of the database
            databaseHelper = new DatabaseHelper(getBaseContext());
            try {
                databaseHelper.refreshDatabase();
            } catch (IOException ioe) {
                System.out.println(ioe.toString());
            }
            try {
                database = databaseHelper.getWritableDatabase();
            } catch (Exception exc) {
                System.out.println(exc.toString());
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // Matches the text anywhere in the name or SKU: "ab" becomes "%ab%". The search is
                // filtered by ActivitiesActivity.idSubretail.
                String searchQuery = "%" + query + "%";
                databaseHelper.openDatabase();
                String sqlSearcProducts = "SELECT DISTINCT P.SKU, P.MODEL, P.MARKETING_NAME FROM T_PRODUCT_BY_SUBRETAIL as P " +
                        "WHERE (P.MARKETING_NAME LIKE ? or P.SKU LIKE ?) AND P.ID_SUBRETAIL = ? ";
                Cursor cursor = database.rawQuery(sqlSearcProducts, new String[]{searchQuery, searchQuery, String.valueOf(ActivitiesActivity.idSubretail)});
                while (cursor.moveToNext()) {
                    ProductItem3 productItem = new ProductItem3();
                    productItem.setSku(cursor.getString(0));
                    productItem.setModel(cursor.getString(1));
                    productItem.setMarketingName(cursor.getString(2));
                    // Reads selectedProducts from the background thread, so products already
                    // picked do not appear in the results.
                    if (isNotSelected(productItem))
                        results.add(productItem);
                }
                cursor.close();
                databaseHelper.close();
            } catch (Exception exc) {
                System.out.println(exc.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResults(aVoid);
        }

        protected void showResults(Void aVoid) {
            super.onPostExecute(aVoid);

            // Setting searchResults to a non-null list switches the click handling to search mode.
            searchResults = results;
            adapter = new ProductListAdapter(QuestionOptions.this, searchResults);
            optionsList.setAdapter(adapter);

            // Replaces the earlier listener. After refreshList has set searchResults back to null,
            // the else branch handles taps on the picked list, and there it can only remove a
            // product.
            optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (searchResults != null) {
                        if (searchResults.get(position).isAddable()) {
                            searchResults.get(position).setAddable(false);
                            removeSelection(searchResults.get(position));
                        } else {
                            searchResults.get(position).setAddable(true);
                            addSelection(searchResults.get(position));
                        }
                    } else {
                        selectedProducts.get(position).setAddable(false);
                        removeSelection(selectedProducts.get(position));
                    }
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }
}
