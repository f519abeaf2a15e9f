/*
 * Shows a form where the signed-in supervisor enters a new adviser's name, last name, identifier,
 * email, phone and role, and submits it to a SOAP service. On creation it reads the user id and
 * notification count from the shared preferences file, sets up the custom action bar, and starts
 * LoadRolesTask to fill the role spinner. Choosing a spinner entry stores that role's id in
 * roleId. The save button runs validateAndSave, which starts CreateUserTask only when every check
 * passes. The service's reply then either shows an existing-user dialog or closes the screen.
 */
package com.hp.HPPOSManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class SupervisorEditNewAdvisor extends AppCompatActivity{
	
	/**
	 * Rebuilt as a new list in LoadRolesTask.onPreExecute and used as the spinner's data, so
	 * spinner positions index directly into it.
	 */
	List<MenuOption> roles;
	Spinner roleSpinner;
	EditText nameField, lastNameField, idField, emailField, phoneField;
	int userId;
	/**
	 * Stays null until the spinner listener reports a selection; validateAndSave will not submit
	 * while it is null.
	 */
	String roleId;
	Button saveButton;
	Date requestDate;
	/**
	 * Static, so it points at the badge view of whichever instance ran onCreate most recently.
	 */
	public static TextView notificationCounterBadge;
	
	/**
	 * Only checks for an '@' anywhere in the text, so "a@" passes and "name.example.com" fails.
	 */
	private boolean isValidEmail(String enteredEmail) {
		if (enteredEmail.contains("@")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks run in a fixed order: name, last name, id, email, phone, then email format, then
	 * role. The first failure shows one dialog and stops. Only the email-format failure uses
	 * error_invalid_email; every other failure shows sales_empty_field.
	 */
	private void validateAndSave() {
		if (nameField.getText().length() != 0) {
			if (lastNameField.getText().length() != 0) {
				if (idField.getText().length() != 0) {
					if (emailField.getText().length() != 0) {
						if (phoneField.getText().length() != 0) {
							if (isValidEmail(emailField.getText().toString())) {
								if (roleId != null) {
									new CreateUserTask().execute();
								} else {
						    		new AlertDialog.Builder(this)
						        	.setMessage(getResources().getString(R.string.sales_empty_field))
						        	.setNegativeButton(android.R.string.ok, null)
						        	.setIcon(android.R.drawable.ic_dialog_alert)
						        	.show();
								}
							} else {
					    		new AlertDialog.Builder(this)
					        	.setMessage(getResources().getString(R.string.error_invalid_email))
					        	.setNegativeButton(android.R.string.ok, null)
					        	.setIcon(android.R.drawable.ic_dialog_alert)
					        	.show();
							}
						} else {
				    		new AlertDialog.Builder(this)
				        	.setMessage(getResources().getString(R.string.sales_empty_field))
				        	.setNegativeButton(android.R.string.ok, null)
				        	.setIcon(android.R.drawable.ic_dialog_alert)
				        	.show();
						}
					} else {
			    		new AlertDialog.Builder(this)
			        	.setMessage(getResources().getString(R.string.sales_empty_field))
			        	.setNegativeButton(android.R.string.ok, null)
			        	.setIcon(android.R.drawable.ic_dialog_alert)
			        	.show();
					}
				} else {
		    		new AlertDialog.Builder(this)
		        	.setMessage(getResources().getString(R.string.sales_empty_field))
		        	.setNegativeButton(android.R.string.ok, null)
		        	.setIcon(android.R.drawable.ic_dialog_alert)
		        	.show();
				}
			} else {
	    		new AlertDialog.Builder(this)
	        	.setMessage(getResources().getString(R.string.sales_empty_field))
	        	.setNegativeButton(android.R.string.ok, null)
	        	.setIcon(android.R.drawable.ic_dialog_alert)
	        	.show();
			}
		} else {
    		new AlertDialog.Builder(this)
        	.setMessage(getResources().getString(R.string.sales_empty_field))
        	.setNegativeButton(android.R.string.ok, null)
        	.setIcon(android.R.drawable.ic_dialog_alert)
        	.show();
		}

	}
	
	private void loadRoles() {
		new LoadRolesTask().execute();
	}
	
	/**
	 * Maps the current locale's language to the service's language id: "en" gives 1, "es" gives 2,
	 * "pt" gives 3, and any other code such as "fr" falls back to 2.
	 */
	private int getLanguageId() {
		String languageCode = getResources().getConfiguration().locale.getLanguage();
		
		switch (languageCode) {
		case "en":
			return 1;
			
		case "es":
			return 2;
			
		case "pt":
			return 3;
			
		default:
			return 2;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.applySavedLanguage(this);
		SharedPreferences prefs = this.getSharedPreferences(
			      "com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
		// Defaults to 0 when no id is stored; this value is sent as both idUser and supervisorId.
		userId = prefs.getInt("userId", 0);
		setContentView(R.layout.supervisor_new_adviser);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.generic_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		TextView txtViewName = (TextView) findViewById(R.id.generic_bar_title);
		txtViewName.setMaxLines(1);
		txtViewName.setEllipsize(TextUtils.TruncateAt.END);
		txtViewName.setText(getResources().getString(R.string.adviser_title));
		
		ImageView notificationButton = (ImageView) findViewById(R.id.generic_notification_image_view);
        notificationButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SupervisorEditNewAdvisor.this, NotificationActivity.class);
				startActivity(intent);
				
			}
		});
        // A count of 0 hides the badge entirely; any other value, for example 3, is shown as the
        // text "3".
        SharedPreferences prefs1 = this.getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        int counter = prefs1.getInt("notificationCounter", 0);
        notificationCounterBadge = (TextView)findViewById(R.id.generic_notification_counter_badge);

        if (counter == 0) {
        	notificationCounterBadge.setVisibility(View.GONE);
        } else {
        	notificationCounterBadge.setText(Integer.toString(counter));
        	notificationCounterBadge.setVisibility(View.VISIBLE);
        }
        
		roleSpinner = (Spinner) findViewById(R.id.spinner_roles);
		nameField = (EditText) findViewById(R.id.adviser_name);
		lastNameField = (EditText) findViewById(R.id.adviser_last_name);
		idField = (EditText) findViewById(R.id.adviser_id);
		emailField = (EditText) findViewById(R.id.adviser_email);
		phoneField = (EditText) findViewById(R.id.adviser_phone);
		saveButton = (Button) findViewById(R.id.btnSaveNewAdviser);
		
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validateAndSave();
				
			}
		});
		
		// Runs last because LoadRolesTask.onPostExecute uses roleSpinner, which is only assigned
		// above.
		loadRoles();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The up arrow closes the screen, but the item is still passed to the superclass
		// afterwards.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * onPreExecute builds the request on the UI thread, doInBackground performs the network call,
	 * and onPostExecute parses the reply and binds the spinner back on the UI thread.
	 */
	private class LoadRolesTask extends AsyncTask<Void, Void, Void> {
		boolean online;
		SoapRequest request;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Failures are only printed, so onPostExecute still runs and reads whatever
				// response the request holds.
				request.call();
		    } catch (Exception e) {
		    	System.out.print(e.toString());
		    	
		    }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			SoapObject response = request.getResponse();
			// The list is built only when the device was online when the task started and the
			// reply has at least one entry; otherwise the spinner keeps no adapter and roleId
			// stays null.
			if (online) {
				if (response.getPropertyCount() > 0) {
					for (int i = 0; i < response.getPropertyCount(); i++) {
						// Each entry must carry ID_ROLE, ID_ROLETYPE and ROLE_NAME. A row that
						// fails to parse is skipped, so the list can be shorter than the property
						// count, but the adapter is built from this same list, so positions still
						// line up.
						try {
							SoapObject obj = (SoapObject) response.getProperty(i);
							
							MenuOption option = new MenuOption();
							option.setOptionId(Integer.parseInt(obj
									.getPrimitivePropertyAsString("ID_ROLE")));
							option.setRoleTypeId(Integer.parseInt(obj
									.getPrimitivePropertyAsString("ID_ROLETYPE")));
							option.setOptionName(obj
									.getPrimitivePropertyAsString("ROLE_NAME"));
							roles.add(option);
						} catch (Exception e) {
							System.out.println(e.toString());
							e.printStackTrace();
						}
					}
				
					roleSpinner.setAdapter(new RoleSpinnerAdapter(SupervisorEditNewAdvisor.this, roles));
					roleSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							
							// Converted to a string because CreateUserTask sends roleId as text.
							roleId = String.valueOf(roles.get(arg2).optionId);
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
					});
				}
			} 
		}
		
		@Override
		protected void onPreExecute() {
			// Starting from a fresh list means a repeated load does not append duplicate roles.
			roles = new ArrayList<MenuOption>();
			super.onPreExecute();
			online = new NetworkChecker(getApplicationContext()).isOnline();
		    request = new SoapRequest(
					WebServiceName.WEB_SERVICES_GET_ROLES.toString(),
					SoapActionName.WEB_SERVICES_GET_ROLES.toString());
			// Requests role type "2" only, together with the current language and user.
			request.addProperty("roleType", "2");
			request.addProperty("idLanguage", getLanguageId());
			request.addProperty("idUser", userId);
		}
	}
	
	/**
	 * Sends the form contents to the create-user service and acts on its single primitive reply.
	 */
	private class CreateUserTask extends AsyncTask<Void, Void, Void> {
		boolean online;
		Exception error;
		SoapRequest request;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				request.callPrimitive();
			} catch (Exception e) {
		    	System.out.println(e.toString());
		    	// Kept so onPostExecute can show the connection-error dialog.
		    	error = e;
		    }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (error != null) {
	    		new AlertDialog.Builder(SupervisorEditNewAdvisor.this)
	        	.setMessage(getResources().getString(R.string.error_connection))
	        	.setNegativeButton(android.R.string.ok, null)
	        	.setIcon(android.R.drawable.ic_dialog_alert)
	        	.show();
			}
			// Read even after an error, so the null check below decides whether any result
			// handling happens.
			SoapPrimitive response = request.getPrimitiveResponse();
			if (response != null && response.toString() != "") {
				System.out.println("Next");
			}
			
			if (response != null) {
				// String.matches needs the whole reply to match, so only exactly "2" counts as an
				// existing user. Only "1" or "-1" closes the screen; any other reply leaves the
				// form open with no message.
				if (response.toString().matches("2")) {
		    		new AlertDialog.Builder(SupervisorEditNewAdvisor.this)
		        	.setMessage(getResources().getString(R.string.supervisor_existing_user))
		        	.setNegativeButton(android.R.string.ok, null)
		        	.setIcon(android.R.drawable.ic_dialog_alert)
		        	.show();
				} else if (response.toString().matches("1") || response.toString().matches("-1")) {
					finish();
				} 
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Captured on the UI thread at submit time and sent as the request's date.
			requestDate = new Date();
			super.onPreExecute();
			online = new NetworkChecker(getBaseContext()).isOnline();
		    request = new SoapRequest(
					WebServiceName.WEB_SERVICES_CREATE_USER.toString(),
					SoapActionName.WEB_SERVICES_CREATE_USER.toString());
		    request.addProperty("idUser", userId);
		    request.addProperty("fname", nameField.getText().toString());
		    request.addProperty("lname", lastNameField.getText().toString());
		    request.addProperty("uid", idField.getText().toString());
		    request.addProperty("roleId", roleId);
		    // The country id is always sent as "0".
		    request.addProperty("countryId", "0");
		    request.addProperty("email", emailField.getText().toString());
		    request.addProperty("phone", phoneField.getText().toString());
		    // The logged-in user is also recorded as the new adviser's supervisor.
		    request.addProperty("supervisorId", userId);
		    // Formats in the device's default time zone with no offset, then swaps the space for
		    // "T", giving the shape yyyy-MM-ddTHH:mm:ss.
		    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			request.addProperty("date", dateFormat.format(requestDate).replace(" ", "T"));
			request.addProperty("languageId", getLanguageId());
		}
	}
}
