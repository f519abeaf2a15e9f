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
 * Lists the points of sale that have feedback reports for the user stored in preferences, each
 * with its report counter. Tapping a row opens FeedbackPostActivity, and when that screen returns
 * RESULT_OK the list is loaded again.
 */
public class FeedbackActivity extends AppCompatActivity {

	ListView feedbackList;

	private int requestCode = 1;

	private ProgressDialog progressDialog;

	ArrayList<FeedbackPosItem> feedbackItems;

	FeedbackPosAdapter adapter;

	int userId;

	public static TextView notificationBadge;

	SwipeRefreshLayout refreshLayout;

	/**
	 * Checks connectivity and builds the request on the UI thread, runs the call in the
	 * background, then fills the list on the UI thread. If there is no connection or the call
	 * throws, a retry dialog is shown and the response is not parsed.
	 */
	private class  FeedbackLoadTask extends AsyncTask<Void, Void, Void> {

		SoapRequest request;

		boolean connected;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Conexión disponible o no disponible
			connected = new NetworkChecker(getApplicationContext()).isOnline();

			// generar la petición web al servicio
			request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_FEEDBACK_POS_COUNTER.toString(), SoapActionName.WEB_SERVICE_GET_FEEDBACK_POS_COUNTER.toString());
			request.addProperty("idUser", userId);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Invocación al servicio
				request.call();
			} catch (Exception e) {
				System.out.println(e.toString());
				// Marks the call as failed so that onPostExecute shows the retry dialog instead of
				// reading the response.
				connected = false;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Obtener respuesta de la llamada asíncrona
			SoapObject response = request.getResponse();

			// The progress dialog is dismissed first so the retry dialog is not hidden behind it.
			// Retry runs loadFeedback again, which shows the progress dialog once more.
			if (!connected) {
				progressDialog.dismiss();

				// Create a alert dialog builder
				AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);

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

				// Generar la lista de puntos de venta con reportes
				if (response.getPropertyCount() > 0) {
					// A new list is made on every load and handed to the adapter, so the click
					// listener indexes the same list the rows come from.
					feedbackItems = new ArrayList<FeedbackPosItem>();
					for (int i = 0; i < response.getPropertyCount(); i++) {
						// Each row is parsed on its own. A row with a missing or non-numeric
						// COUNTER is skipped and the rest still load, so positions in
						// feedbackItems match the adapter rows.
						try {

							// Obtener el punto de venta
							SoapObject feedbackObject = (SoapObject) response.getProperty(i);

							FeedbackPosItem item = new FeedbackPosItem();

							// Establecer el contador de retroalimentación (reportes)
							item.setQuantity(Integer.parseInt(feedbackObject.getPrimitivePropertyAsString("COUNTER")));

							// Establecer el código del punto de venta
							item.setPosCode(feedbackObject.getPrimitivePropertyAsString("POS_CODE"));

							// Establecer el nombre del punto de venta
							item.setName(feedbackObject.getPrimitivePropertyAsString("POINT_OF_SALE"));

							// Agregar a la lista
							feedbackItems.add(item);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// Crear el adaptador para manejar los puntos de venta
					adapter = new FeedbackPosAdapter(FeedbackActivity.this, feedbackItems);
					feedbackList.setAdapter(adapter);
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					// An empty response clears the rows. feedbackItems keeps the previous list,
					// but with no rows there is nothing to click.
					feedbackList.setAdapter(null);
				}
			}
		}
	}

	private void loadFeedback() {

		// Shown before the task starts. Every branch of onPostExecute dismisses it.
		progressDialog.show();

		// Thread para realizar de manera asíncrona la llamada al servicio
		FeedbackLoadTask task = new FeedbackLoadTask();
		task.execute();
	}

	/**
	 * Compares the top activity of the current task with this class. For example,
	 * "com.hp.HPPOSManager.FeedbackActivity" becomes "FeedbackActivity", which matches
	 * getLocalClassName.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the result from FeedbackPostActivity (request code 1) causes a reload. That screen
		// always sets RESULT_OK on back.
		if (requestCode == this.requestCode) {
			if (resultCode == RESULT_OK) {
				loadFeedback();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocaleUtil.applySavedLanguage(this);

		setContentView(R.layout.feedback);

		// Especificar la personalizazión del tool bar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.generic_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Obtener el título y establecer uno nuevo
		String toolbarTitle = getResources().getString(R.string.feedback_menu);
		TextView textViewTitle = (TextView) findViewById(R.id.generic_bar_title);
		textViewTitle.setText(toolbarTitle);

		// Control de clic a la imagen - abrir las notificaciones
		ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
		notificationImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackActivity.this, NotificationActivity.class);
				startActivity(intent);
			}
		});

		SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
		int notificationCounter = sharedPreferences.getInt("notificationCounter", 0);
		// Static field, so it holds the badge of the most recently created instance of this
		// screen.
		notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
		if (notificationCounter == 0) {
			// Ocultar el contador en la barra
			notificationBadge.setVisibility(View.GONE);
		} else {
			notificationBadge.setText(Integer.toString(notificationCounter));
			notificationBadge.setVisibility(View.VISIBLE);
		}

		// Vincular la lista de puntos de venta
		feedbackList = (ListView) findViewById(R.id.feedback_list);

		// Agregar la funcionalidad para ver los reportes del punto de venta
		feedbackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intentFeedbackPos = new Intent(FeedbackActivity.this, FeedbackPostActivity.class);

				// Establecer el id del usuario
				intentFeedbackPos.putExtra("idUser", userId);

				// Establecer el nombre del punto de venta
				intentFeedbackPos.putExtra("namePos", feedbackItems.get(position).getName());

				// Establecer el código del punto de venta
				intentFeedbackPos.putExtra("codePos", feedbackItems.get(position).getPosCode());

				startActivityForResult(intentFeedbackPos, requestCode);
			}
		});

		refreshLayout =  (SwipeRefreshLayout) findViewById(R.id.refreshFeedbackPosCounter);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.hp_blue));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe spinner stops at once because the progress dialog shows the load
				// instead. notifyDataSetChanged runs before the asynchronous load ends, so it
				// redraws the old list; new data arrives as a new adapter.
				refreshLayout.setRefreshing(false);
				loadFeedback();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		// Crear el cuadro de progreso
		progressDialog = new ProgressDialog(this);

		progressDialog.setMessage(getResources().getString(R.string.dialogMessageFeedback));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);

		// Personalizar el color de la barra de progreso
		ProgressBar mProgressBar = new ProgressBar(FeedbackActivity.this);
		// Mutated so the tint does not change the drawable state shared with other progress bars.
		Drawable progressDrawable = mProgressBar.getIndeterminateDrawable().mutate();
		progressDrawable.setColorFilter(ContextCompat.getColor(FeedbackActivity.this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
		progressDialog.setIndeterminateDrawable(progressDrawable);

		SharedPreferences sharedPreferencesUser = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
		// onPreExecute reads userId, so it must be set before the first loadFeedback below. It is
		// 0 when no user is stored.
		userId = sharedPreferencesUser.getInt("userId", 0);

		// Establecer la lista de puntos con reportes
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
