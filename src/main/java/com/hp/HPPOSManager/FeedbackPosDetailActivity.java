/*
 * Shows one feedback report whose data arrives entirely in intent extras: adviser name, title,
 * activity, comments and an HTML image fragment. onCreate first copies the extras into fields
 * through getDataForActivity, then fills the toolbar, the text views and a WebView from those
 * fields, so that call must come before any view is filled. The toolbar badge reads a notification
 * counter from the shared user preferences, and a spinner-style progress dialog tinted with the
 * app color is prepared.
 */
package com.hp.HPPOSManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class FeedbackPosDetailActivity extends AppCompatActivity {

	/**
	 * Defaults to 0 when the "idFeedback" extra is absent; the String fields below stay null when
	 * their extras are missing.
	 */
	int feedbackId;
	String adviserName;
	String title;
	String activity;
	String comments;
	String imagePath;
	String posName;

	private ProgressDialog progressDialog;

	/**
	 * Static, so each onCreate replaces the shared reference with this screen's badge view.
	 */
	public static TextView notificationBadge;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocaleUtil.applySavedLanguage(this);

		setContentView(R.layout.feedback_pos_detail);

		// Must run before the title and text views below, which read the fields it sets.
		getDataForActivity();

		// Especificar la personalizazión del tool bar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.generic_bar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Obtener el título y establecer uno nuevo
		TextView textViewTitle = (TextView) findViewById(R.id.generic_bar_title);
		// Long point-of-sale names are kept to a single line ending in an ellipsis.
		textViewTitle.setMaxLines(1);
		textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
		textViewTitle.setText(posName);

		// Control de clic a la imagen - abrir las notificaciones
		ImageView notificationImageView = (ImageView) findViewById(R.id.generic_notification_image_view);
		notificationImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedbackPosDetailActivity.this, NotificationActivity.class);
				startActivity(intent);
			}
		});

		SharedPreferences sharedPreferences = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
		int notificationCounter = sharedPreferences.getInt("notificationCounter", 0);
		notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);
		// A counter of 0, which is also the default when the key is missing, hides the badge
		// instead of showing "0".
		if (notificationCounter == 0) {
			// Ocultar el contador en la barra
			notificationBadge.setVisibility(View.GONE);
		} else {
			notificationBadge.setText(Integer.toString(notificationCounter));
			notificationBadge.setVisibility(View.VISIBLE);
		}

		// Asignar la información del activity a cada uno de los controles
		TextView txtViewAdviser = (TextView) findViewById(R.id.txtAdviserDetailPosFeedback);
		txtViewAdviser.setText(adviserName);

		TextView txtViewTitle = (TextView) findViewById(R.id.txtTitleDetailPosFeedback);
		txtViewTitle.setText(title);

		TextView txtViewActivity = (TextView) findViewById(R.id.txtActivityDetailPosFeedback);
		txtViewActivity.setText(activity);

		TextView txtViewComments = (TextView) findViewById(R.id.txtCommentsDetailPosFeedback);
		txtViewComments.setText(comments);

		// Cargar la información de la imagen que proviene en formato html
		// para poder renderizarla en el control de tipo webView adecuado
		if (imagePath != null && !imagePath.isEmpty()) {
			// Adds sizing attributes after every "<img" occurrence so the image scales to the
			// WebView width with its height following.
			imagePath = imagePath.replace("<img", "<img \" + alt=\"pageNo\" height=\"auto\" width=\"100%\" ");
			// Wraps the fragment in html and body tags so loadData receives a complete document.
			String newContent = "<html><body>"+imagePath+"</body></html>";
			WebView webViewImageDetailPos = findViewById(R.id.wbImageDetailPosFeedback);

			// Cargar la imagen
			webViewImageDetailPos.loadData(newContent, "text/html", "UTF-8");
		}

		// Crear el cuadro de progreso
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getResources().getString(R.string.dialogTitlePublishing));
		progressDialog.setMessage(getResources().getString(R.string.dialogMessageFeedback));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);

		// Personalizar el color de la barra de progreso
		ProgressBar mProgressBar = new ProgressBar(FeedbackPosDetailActivity.this);
		Drawable progressDrawable = mProgressBar.getIndeterminateDrawable().mutate();
		progressDrawable.setColorFilter(ContextCompat.getColor(FeedbackPosDetailActivity.this, R.color.hp_blue), PorterDuff.Mode.SRC_IN);
		progressDialog.setIndeterminateDrawable(progressDrawable);
	}

	/**
	 * Keys must match the ones the report list puts on the intent, or the fields stay at their
	 * defaults.
	 */
	private void getDataForActivity() {
		// Capturar la información de los extras del intent
		feedbackId = getIntent().getIntExtra("idFeedback", 0);
		adviserName = getIntent().getStringExtra("nameAsesor");
		title = getIntent().getStringExtra("title");
		activity = getIntent().getStringExtra("activity");
		comments = getIntent().getStringExtra("comments");
		imagePath = getIntent().getStringExtra("imgPath");
		posName = getIntent().getStringExtra("namePos");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow behaves like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}
}
