/*
 * Lists brands from the local SQLite database for a visit, filters them as the user types, and
 * opens VisualTradeSeasonActivity for the tapped brand, passing the visit's ids along. onCreate
 * reads the intent extras and sets up the custom action bar, the notification badge from shared
 * preferences, and the search and list listeners; onResume then starts the first load and every
 * reload. BrandLoadTask and BrandSearchTask each prepare a DatabaseHelper on the main thread and
 * query in the background into their own list. Back on the main thread, each task stores that list
 * in brands and binds a BrandListAdapter to it. The brands field, brandCursor and the adapter are
 * shared by both tasks and the click handler, and whichever task finishes last decides the shown
 * list.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hp.HPPOSManager.theme.LocaleUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VisualTradeActivity extends AppCompatActivity
{
	// Variables
	int appointmentId;
	int appointmentActivityId;
	int subretailId;
	/**
	 * Read from the userCountryId preference in onCreate; it is 0 when the preference was never
	 * stored, which takes the all-brands query branch.
	 */
	int countryId;
	/**
	 * Static, so it holds the badge view of the most recently created instance of this screen;
	 * onCreate reassigns it each time.
	 */
	public static TextView notificationBadge;
	/**
	 * Replaced by each finished task with that task's own found list; the item click handler
	 * indexes it by row position, so it must be the list the bound adapter shows.
	 */
	List<NamedId> brands;
	String activityName;
	String posCode;
	String pointOfSale;
	
	ProgressDialog loadingDialog;
	

	// Defiir los controles de la vista
	ListView brandListView;
	SearchView brandSearchView;
	/**
	 * Only a search stores its adapter here; a full load binds a new adapter without keeping a
	 * reference.
	 */
	BrandListAdapter brandAdapter;
	
	
	// Cursor de la base de datos principal
	Cursor brandCursor;
	
	
	/********************************************************************************************************/
	private void loadBrands()
	{
		// A new task is built on every call because an AsyncTask instance can be executed only
		// once.
		BrandLoadTask brandLoadTask = new BrandLoadTask();
		brandLoadTask.execute();
	}
	/********************************************************************************************************/

	
	
	/********************************************************************************************************/
	private void readIntentExtras()
	{
		// Missing string extras become null and missing int extras 0; these values are only shown
		// in the title or forwarded to the seasons screen.
		activityName = getIntent().getStringExtra("activityName");
		appointmentActivityId = getIntent().getIntExtra("idAppointmentActivity", 0);
		appointmentId = getIntent().getIntExtra("idAppointment", 0);
		pointOfSale = getIntent().getStringExtra("pointOfSale");
		posCode = getIntent().getStringExtra("posCode");
		subretailId = getIntent().getIntExtra("idSubretail", 0);
	}
	/********************************************************************************************************/
	
	
	
	/********************************************************************************************************/
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
	/********************************************************************************************************/
	
	
	
	/********************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LocaleUtil.applySavedLanguage(this);
		setContentView(R.layout.activity_visual_trade_activity);
		
		// Leer los parámetros que se pasan entre las actividades
		readIntentExtras();
		
		// Configurar ActionBar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The generic_bar layout replaces the standard title, and the home-as-up arrow it enables
		// is handled in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setCustomView(R.layout.generic_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView genericBarTitle = findViewById(R.id.generic_bar_title);
		// A long activity name is cut to one line ending in an ellipsis.
		genericBarTitle.setMaxLines(1);
	    genericBarTitle.setEllipsize(TextUtils.TruncateAt.END);
		genericBarTitle.setText(activityName);
		
		
		// Agregar event listener para la notificación
		/********************************************************************************************************/
		ImageView notificationImageView = findViewById(R.id.generic_notification_image_view);
		// Tapping the bell opens NotificationActivity with no extras.
		notificationImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(VisualTradeActivity.this, com.hp.HPPOSManager.NotificationActivity.class);					
				startActivity(intent);	
			}
		});
		
		
		// Configurar el contador de notificación
		/********************************************************************************************************/
		SharedPreferences prefs= getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
		// Defaults to 0 when never stored; 0 hides the badge entirely, and any other value, for
		// example 5, is shown as the text "5".
		int notificationCounter = prefs.getInt("notificationCounter", 0);
		
		notificationBadge = findViewById(R.id.generic_notification_counter_badge);
		
		if (notificationCounter == 0)
			notificationBadge.setVisibility(View.GONE);
		else
		{
			notificationBadge.setText(Integer.toString(notificationCounter));
			notificationBadge.setVisibility(View.VISIBLE);
		}
	
	
		// Vincular e inicializar la lista de marcas
		/********************************************************************************************************/
		brandListView = findViewById(R.id.listBrandsVisualTrade);
		brandSearchView = findViewById(R.id.searchBrandsVisualTrade);
		brandSearchView.setVisibility(View.VISIBLE);
		SharedPreferences userPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences" , Context.MODE_PRIVATE);
		countryId = userPreferences.getInt("userCountryId", 0);
		
		// Buscar o filtrar las marcas mientras se teclea en el cuadro de texto
		brandSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// Submitting adds nothing because filtering already follows every change; false
				// leaves the SearchView to its default submit handling.
				return false;
			}
			
			
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Clearing the box reloads the full list instead of running a LIKE with an empty
				// pattern. Otherwise every keystroke starts a fresh search task, so typing "ca"
				// runs one search for "c" and then one for "ca".
				if (newText.length()==0)
					loadBrands();
				else
				{
					BrandSearchTask brandSearchTask = new BrandSearchTask();
					brandSearchTask.setSearchText(newText);
					brandSearchTask.execute();
				}
				
				return false;
			}
		});
		
        
		// Cerrar el campo de búsqueda sin acción adicional
		brandSearchView.setOnCloseListener(new SearchView.OnCloseListener()
		{
			@Override
			public boolean onClose()
			{
				// Returning false keeps the SearchView's default close behavior.
				return false;
			}
	    });
		
        
        // Mostrar el cursor del campo de búsqueda cuando se toca
        brandSearchView.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		// Expands the search view so that a tap anywhere on the widget, not only on its
        		// icon, opens the text field.
        		brandSearchView.setIconified(false);  // Mostrar el cursor del control de búsqueda
        	}
        }); 
        
        
		// Programar el listener de evento para abrir las temporadas de la marca seleccionada
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Invocar a la actividad de temporadas del trade visual
				Intent intent = new Intent(VisualTradeActivity.this, VisualTradeSeasonActivity.class);
				// position indexes brands, the list behind the current adapter, so the id and name
				// match the tapped row.
				intent.putExtra("idBrand", brands.get(position).getId());
				intent.putExtra("brandName", brands.get(position).getName());
				// The visit ids and point-of-sale fields read from the starting intent are passed
				// on unchanged.
				intent.putExtra("idAppointment", appointmentId);
				intent.putExtra("idAppointmentActivity", appointmentActivityId);
				intent.putExtra("posCode", posCode);
				intent.putExtra("pointOfSale", pointOfSale);
				intent.putExtra("idSubretail", subretailId);
				startActivity(intent);				
			}
    	});
		
		
		// Configurar el ProgressDialog
		/********************************************************************************************************/
		loadingDialog = new ProgressDialog(this);
		// The dialog uses the localized loading text and cannot be dismissed by the user.
		loadingDialog.setMessage(getResources().getString(R.string.dialogLoading));
	    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    loadingDialog.setCancelable(false);
	    
	    ProgressBar blueProgressBar = new ProgressBar(getBaseContext());
	    // mutate() gives this drawable its own state, so tinting it blue with SRC_IN does not
	    // recolor other progress bars that share the same drawable.
	    Drawable blueIcon = blueProgressBar.getIndeterminateDrawable().mutate();
	    blueIcon.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.hp_blue), PorterDuff.Mode.SRC_IN);
	    loadingDialog.setIndeterminateDrawable(blueIcon);
	}
	/********************************************************************************************************/


	
	
	/********************************************************************************************************/
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		// La varibale item contiene el elemento selecionado dentro del ActionBar
		
	
		// Retornar a la actividad anterior si es que se toca el botón <-
		if (item.getItemId() == android.R.id.home)
		{
			// The up arrow closes this screen and returns to the one that started it; the event
			// still goes on to super.
			finish();
		}
	
		return super.onOptionsItemSelected(item);
	}
	/********************************************************************************************************/

	
	
	/********************************************************************************************************/
	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume also runs after onCreate, so this is the first load too. The list is rebuilt
		// each time the user returns from a brand's seasons, keeping any search text shown.
		if (brandSearchView.getQuery().length() == 0)
			loadBrands();
		else
		{
			// The current query is a CharSequence and is converted to a String for the task, which
			// applies the same contains match as typing would.
			BrandSearchTask brandSearchTask = new BrandSearchTask();
			brandSearchTask.setSearchText(brandSearchView.getQuery().toString());
			brandSearchTask.execute();
		}
	}
	/********************************************************************************************************/
	
	
	
	/********************************************************************************************************/
    private class BrandLoadTask extends AsyncTask<Void, String, Void>
    {
		/**
		 * These are per-task, so each run opens and closes its own helper and database handle.
		 */
		DatabaseHelper dbHelper;
		List<NamedId> found;
		SQLiteDatabase database;
		
	    
	    /********************************************************************************************************/
		protected void onPreExecute()
	    {
		    super.onPreExecute();

		    // onPreExecute runs on the main thread, so the helper is built and refreshDatabase and
		    // getWritableDatabase run there, before doInBackground starts.
		    dbHelper = new DatabaseHelper(getBaseContext());
			// Each run fills its own list in the background, and the screen takes it on the main thread.
			// displayAllBrands binds the adapter to that list.
			found = new ArrayList<NamedId>();
			
			
			// Actualizar la base de datos
			/********************************************************************************************************/
			try
			{
				// An IOException is only printed, and the query still runs against whatever
				// database is present.
				dbHelper.refreshDatabase();
			}
			catch(IOException e1)
			{
				System.out.println(e1);
			}
			
			
			try
			{
				// If this fails, database stays null; rawQuery in showAllBrands then throws, the
				// catch prints the error, and an empty list is bound.
				database = dbHelper.getWritableDatabase();
			}
			catch(Exception ex)
			{
				System.out.println(ex.toString());
			}
	    }
	    /********************************************************************************************************/
		
		
	    /********************************************************************************************************/
		protected Void showAllBrands(Void... params)
	    {

	        // Runs on the background thread. The results go only into found. The cursor columns
	        // are 0 = brand id and 1 = display name.
	        try	
	        {
	        	dbHelper.openDatabase();
	        	
	        	
	            // Ejecutar la consulta a las marcas
		        if(countryId == 13 || countryId == 28) {
		        	// For countries 13 and 28, only brands linked to subregion 7 or 16 are kept.
		        	// Because the WHERE tests BR columns, brands with no subregion row are
		        	// dropped. A brand linked to both subregions is listed once. The stored name
		        	// 'Otras' is shown as the localized otherBrands string. [ORDER] is bracketed
		        	// because ORDER is an SQL keyword.
		        	brandCursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND where BR.ID_SUBREGION=7 or BR.ID_SUBREGION=16 ORDER BY [ORDER]", null);
		        }else {
		        	// All other countries get every brand once, whether it has subregion rows or
		        	// none.
		        	brandCursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND ORDER BY [ORDER]", null);
		        }
	        	
	        	
	            // Rows arrive in [ORDER] order, and each becomes a NamedId; for example, the row
	            // (4, 'Otras') becomes id 4 with the localized otherBrands text as its name.
	            while(brandCursor.moveToNext())
	            {
	            	NamedId brand = new NamedId();
	            	brand.setId(brandCursor.getInt(0));
	            	brand.setName(brandCursor.getString(1));
	            	found.add(brand);
	            }
	            
	            // These calls run only after every row has been copied into found.
	            brandCursor.close();
	            dbHelper.close();
				database.close();			
	
	        }     
	        catch(Exception ex)
	        {
	            // A failure keeps whatever rows were read before it, and those rows are then
	            // shown.
	            System.out.println(ex.toString());
	        }
	        
	        return null;
	    }
	    /********************************************************************************************************/
	    
	    
	    /********************************************************************************************************/
	    protected void displayAllBrands(Void result)
	    {
			// Runs on the main thread after doInBackground returns.
			super.onPostExecute(result);
			
			// Crear un adaptador para el listado de marcas y asignarlo.
			brands = found;
			// A new adapter over found is bound on each run, so the list shows only this run's
			// rows.
			brandListView.setAdapter(new BrandListAdapter(VisualTradeActivity.this, brands));
	    }
	    /********************************************************************************************************/
	    

	    /********************************************************************************************************/
		@Override
		protected Void doInBackground(Void... params)
		{
			// doInBackground and onPostExecute only delegate, so showAllBrands runs on the worker
			// thread and displayAllBrands on the main thread.
			return showAllBrands(params);
		}
		/********************************************************************************************************/

	    
	    /********************************************************************************************************/
		@Override
		protected void onPostExecute(Void result)
		{
			displayAllBrands(result);
		}
		/********************************************************************************************************/
	}
	/********************************************************************************************************/
	
	
	
	/********************************************************************************************************/
	private class BrandSearchTask extends AsyncTask<Void, String, Void>
	{
		DatabaseHelper dbHelper;
		List<NamedId> found;
		SQLiteDatabase database;
		/**
		 * Set by setSearchText before execute. showFilteredBrands wraps it in % once, which is
		 * enough because each task instance runs only once.
		 */
		String searchText;
		
	    
	    /********************************************************************************************************/
		protected void onPreExecute()
	    {
		    super.onPreExecute();

		    // As in the full load, the helper is prepared on the main thread and the search gets
		    // its own result list.
		    dbHelper = new DatabaseHelper(getBaseContext());
			// Each search fills its own list. The item click handler indexes the list the
			// shown adapter holds.
			found = new ArrayList<NamedId>();
			
			
			// Actualizar la base de datos
			/********************************************************************************************************/
			try
			{
				dbHelper.refreshDatabase();
			}
			catch(IOException e1)
			{
				System.out.println(e1);
			}
			
			
			try
			{
				// If this fails, database stays null, the search query throws, and an empty result
				// is shown.
				database = dbHelper.getWritableDatabase();
			}
			catch(Exception ex)
			{
				System.out.println(ex.toString());
			}
	    }
	    /********************************************************************************************************/
	    
	    
	    /********************************************************************************************************/
		@Override
		protected Void doInBackground(Void... params)
		{
			return showFilteredBrands(params);
		}
		/********************************************************************************************************/
		
		
	    /********************************************************************************************************/
		protected Void showFilteredBrands(Void... params)
	    {
	        try	
	        {
	        	// Wraps the text for a contains match: "ace" becomes "%ace%", which matches any
	        	// name holding "ace" anywhere. The pattern is bound as a parameter, so quotes in
	        	// the typed text stay literal.
	        	searchText = "%" + searchText + "%";
	        	
	        	dbHelper.openDatabase();
	        	
	        	
	            // Ejecutar la consulta a las marcas
		        if(countryId == 13 || countryId == 28) {
		        	// The same subregion filter as the full load, with the LIKE added.
		        	// B.BRAND_NAME is the subquery's name, so a search matches the localized
		        	// otherBrands text, not 'Otras'. SQLite's LIKE ignores ASCII case, so "ACE"
		        	// also matches "ace".
		        	brandCursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND where (BR.ID_SUBREGION=7 or BR.ID_SUBREGION=16) and B.BRAND_NAME like ? ORDER BY [ORDER]", new String[] {searchText});
		        }else {
		        	// No subregion filter here; a brand with several subregion rows still appears
		        	// once because of DISTINCT.
		        	brandCursor = database.rawQuery("SELECT DISTINCT B.ID_BRAND, B.BRAND_NAME FROM (SELECT ID_BRAND, CASE WHEN BRAND_NAME = 'Otras' THEN '" + getString(R.string.otherBrands) + "' ELSE BRAND_NAME END AS BRAND_NAME, [ORDER] FROM T_BRANDS) AS B LEFT JOIN T_BRANDS_BY_SUBREGION AS BR ON B.ID_BRAND = BR.ID_BRAND where B.BRAND_NAME like ? ORDER BY [ORDER]", new String[] {searchText});
		        }
	        	            
	        	
	            // When nothing matches, found stays empty and the list is blank.
	            while(brandCursor.moveToNext())
	            {
	            	NamedId brand = new NamedId();
	            	brand.setId(brandCursor.getInt(0));
	            	brand.setName(brandCursor.getString(1));
	            	found.add(brand);
	            }
	            
	            brandCursor.close();
	            dbHelper.close();
				database.close();			
	
	        }     
	        catch(Exception ex)
	        {
	            // Rows read before a failure stay in found and are shown.
	            System.out.println(ex.toString());
	        }
	        
	        return null;
	    }
	    /********************************************************************************************************/
	    
	    
	    /********************************************************************************************************/
	    public void setSearchText(String newText)
	    {
	    	// Must be called before execute; a null value would become the pattern "%null%"
	    	// through string concatenation.
	    	searchText = newText;
	    }
	    /********************************************************************************************************/
	    
	    
	    /********************************************************************************************************/
	    protected void displayFilteredBrands(Void result)
	    {
			super.onPostExecute(result);			

			// Crear el adaptador con la lista filtrada y asignar ese adaptador al control de la lista de marcas
			brands = found;
			// This adapter is kept in brandAdapter and notified right after it is bound.
			brandAdapter = new BrandListAdapter(getBaseContext(), brands);
			brandListView.setAdapter(brandAdapter);
			brandAdapter.notifyDataSetChanged();
	    }
	    /********************************************************************************************************/
	
	
	    /********************************************************************************************************/
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the main thread and replaces brands with this search's results.
			displayFilteredBrands(result);
		}
	    /********************************************************************************************************/
	}
	/********************************************************************************************************/
}
