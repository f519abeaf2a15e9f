package com.hp.HPPOSManager;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import com.hp.HPPOSManager.theme.LocaleUtil;

/**
 * Lists the feedback reports of one point of sale, taken from the codePos and namePos extras, for
 * the stored user and in the device language. Tapping a report opens its detail. Back always
 * returns RESULT_OK so FeedbackActivity reloads its counters.
 */
public class FeedbackPostActivity extends AppCompatActivity {

	SwipeRefreshLayout refreshLayout;

	private ProgressDialog progressDialog;

	ArrayList<FeedbackItem> feedbackItems;
	ListView feedbackList;
	String posCode;
	int userId;
	String posName;

	FeedbackAdapter adapter;
	public static TextView notificationBadge;

	/**
	 * Same flow as the list of points of sale: connectivity, the request and the language are
	 * resolved on the UI thread. Any exception in the call sets connected to false and leads to
	 * the retry dialog.
	 */
	private class FeedbackPostLoadTask extends AsyncTask<Void, Void, Void> {

		SoapRequest request;

		boolean connected;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Conexión disponible o no disponible
			connected = new NetworkChecker(getApplicationContext()).isOnline();

			// generar la petición web al servicio
			request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_FEEDBACK_POS.toString(), SoapActionName.WEB_SERVICE_GET_FEEDBACK_POS.toString());
			request.addProperty("idUser", userId);
			request.addProperty("posCode", posCode);

			int languageId = getLanguageId();

			request.addProperty("idLanguage ", languageId);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Invocación al servicio
				request.call();
			} catch (Exception e) {
				System.out.println(e.toString());
				// Makes onPostExecute show the retry dialog instead of reading the response.
				connected = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Obtener respuesta de la llamada asíncrona
			SoapObject response = request.getResponse();

			if (!connected) {
				progressDialog.dismiss();

				// Create a alert dialog builder
				AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackPostActivity.this);

				// Mensaje informativo
				builder.setMessage(R.string.msgVerifyConn);

				builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						loadFeedback();
					}
				});

				builder.setCancelable(false);

				AlertDialog dialog = builder.create();

				// Mostrar diálogo
				if (isTopActivity()) {
					dialog.show();
				}
			} else {
				// An empty response keeps the previous adapter and rows. The progress dialog is
				// dismissed in both cases.
				if (response.getPropertyCount() > 0) {
					feedbackItems = new ArrayList<FeedbackItem>();
					for (int i = 0; i < response.getPropertyCount(); i++) {
						// Each report is parsed on its own. A missing or non-numeric ID_FEEDBACK,
						// ID_USER or ID_ACTIVITY skips that row, so positions in feedbackItems
						// still match the adapter.
						try {
							// Obtener el reporte
							SoapObject feedbackObject = (SoapObject) response.getProperty(i);

							FeedbackItem item = new FeedbackItem();

							// Establecer el id del reporte
							item.setFeedbackId(Integer.parseInt(feedbackObject.getPrimitivePropertyAsString("ID_FEEDBACK")));

							// Establecer fecha del reporte
							item.setDate(feedbackObject.getPrimitivePropertyAsString("DATE"));

							// Establecer el id del usuario
							item.setUserId(Integer.parseInt(feedbackObject.getPrimitivePropertyAsString("ID_USER")));

							// Establecer nombre del usuario
							item.setUserName(feedbackObject.getPrimitivePropertyAsString("NAME_USER"));

							// Establecer código del punto de venta
							item.setPosCode(feedbackObject.getPrimitivePropertyAsString("POS_CODE"));

							// Establecer título del activity
							item.setTitle(feedbackObject.getPrimitivePropertyAsString("TITLE"));

							// Establecer el id del activity
							item.setActivityId(Integer.parseInt(feedbackObject.getPrimitivePropertyAsString("ID_ACTIVITY")));

							// Establecer nombre del activity
							item.setActivity(feedbackObject.getPrimitivePropertyAsString("ACTIVITY"));

							// Establecer comentarios
							item.setComments(feedbackObject.getPrimitivePropertyAsString("COMMENTS"));

							// Establecer el path de la imagen
							item.setImagePath(feedbackObject.getPrimitivePropertyAsString("IMAGE_PATH"));

							// Agregar a la lista
							feedbackItems.add(item);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// Crear el adaptador para manejar los reportes
					adapter = new FeedbackAdapter(FeedbackPostActivity.this, feedbackItems);
					feedbackList.setAdapter(adapter);
				}

				progressDialog.dismiss();
			}
		}
	}

	// Obtener el id del idioma en el que se debe retornar la información
	private int getLanguageId() {
		// Idioma seleccionado en las configuraciones del teléfono
		String language = getResources().getConfiguration().locale.getLanguage();

		int languageId;
		// Maps the configured language code to the service id: "en" gives 1, "es" gives 2 and "pt"
		// gives 3. Any other code, such as "fr", falls back to 2.
		switch (language) {
			case "en":
				languageId = 1;
				break;
			case "es":
				languageId = 2;
				break;
			case "pt":
				languageId = 3;
				break;
			default:
				languageId = 2;
		}

		return languageId;
	}

	/**
	 * Missing extras leave posCode and posName null, and the request is then sent with a null
	 * posCode.
	 */
	private void readIntentExtras() {
		posCode = getIntent().getStringExtra("codePos");
		posName = getIntent().getStringExtra("namePos");
	}

	private void loadFeedback() {
		// Every branch of onPostExecute dismisses the dialog shown here.
		progressDialog.show();
		FeedbackPostLoadTask task = new FeedbackPostLoadTask();
		task.execute();
	}

	/**
	 * Strips the package prefix from the top activity's class name so it can be compared with
	 * getLocalClassName, for example "FeedbackPostActivity".
	 */
	private boolean isTopActivity() {
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		String topActivityClassName = am.getRunningTasks(1).get(0).topActivity.getClassName();
		String currentClass = this.getLocalClassName();
		topActivityClassName = topActivityClassName.replace("com.hp.HPPOSManager.", "");
		if (topActivityClassName.equals(currentClass)) {
			return true;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		// Regresar con resultado Ok para que se actualice la información de reportes (feedback)
		setResult(RESULT_OK);
		// Must come after setResult, because super finishes the activity and a result set after
		// finishing is not delivered.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocaleUtil.applySavedLanguage(this);

		setContentView(R.layout.feedback_pos);

		// Especificar la personalizazión del tool bar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.generic_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Obtener el título y establecer uno nuevo
		TextView textViewTitle = (TextView) findViewById(R.id.generic_bar_title);

		// Obtener los valores establecidos
		readIntentExtras();

		// posName comes from readIntentExtras just above; it is null when the extra is missing.
		textViewTitle.setText(posName);

		// Control de clic a la imagen - abrir las notificaciones
		ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
		notificationImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackPostActivity.this, NotificationActivity.class);
				startActivity(intent);
			}
		});

		SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
		int notificationCounter = sharedPreferences.getInt("notificationCounter", 0);
		notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
		if (notificationCounter == 0) {
			// Ocultar el contador en la barra
			notificationBadge.setVisibility(View.GONE);
		} else {
			notificationBadge.setText(Integer.toString(notificationCounter));
			notificationBadge.setVisibility(View.VISIBLE);
		}

		// Vincular la lista de reportes
		feedbackList = (ListView) findViewById(R.id.lstFeedbackPos);

		// Agregar la funcionalidad para ver el detalle del reporte
		feedbackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FeedbackPostActivity.this, FeedbackPosDetailActivity.class);
				// Asignar en los extras la información del activity
				intent.putExtra("idFeedback", feedbackItems.get(position).getFeedbackId());
				intent.putExtra("nameAsesor", feedbackItems.get(position).getUserName());
				intent.putExtra("title", feedbackItems.get(position).getTitle());
				intent.putExtra("activity", feedbackItems.get(position).getActivity());
				intent.putExtra("comments", feedbackItems.get(position).getComments());
				intent.putExtra("imgPath", feedbackItems.get(position).getImagePath());
				intent.putExtra("namePos", posName);
				startActivity(intent);
			}
		});

		// Selección única
		feedbackList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		refreshLayout =  (SwipeRefreshLayout) findViewById(R.id.refreshFeedbackPos);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.hp_blue));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe spinner stops at once because the progress dialog covers the load.
				// notifyDataSetChanged affects the old adapter; new data arrives as a new adapter
				// in onPostExecute.
				refreshLayout.setRefreshing(false);

				loadFeedback();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Crear el cuadro de progreso
		progressDialog = new ProgressDialog(this);

		progressDialog.setMessage(getResources().getString(R.string.dialogMessageHelp));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);

		// Personalizar el color de la barra de progreso
		ProgressBar mProgressBar = new ProgressBar(FeedbackPostActivity.this);
		Drawable progressDrawable = mProgressBar.getIndeterminateDrawable().mutate();
		progressDrawable.setColorFilter(ContextCompat.getColor(FeedbackPostActivity.this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
		progressDialog.setIndeterminateDrawable(progressDrawable);

		SharedPreferences sharedPreferencesUser = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
		// Must be set before loadFeedback below, because onPreExecute reads it. It is 0 when no
		// user is stored.
		userId = sharedPreferencesUser.getInt("userId", 0);

		// Establecer la lista de reportes
		loadFeedback();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
}
