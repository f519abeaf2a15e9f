/*
 * Shows a month calendar with red markers on the days that have absences for the stored user, and
 * below it the absences of a clicked day, both fetched through SOAP calls run as AsyncTasks.
 * AbsenceDaysLoader sends user, month and year and turns the returned dates into calendar events.
 * AbsenceListLoader sends user, language id and one formatted date and fills the list adapter from
 * the returned records. The page-change listeners move currentDate one month and recompute month
 * and year before each marker reload. On a failed or offline call, either loader shows a retry
 * dialog that starts a fresh task.
 */
package com.hp.HPPOSManager;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import com.hp.HPPOSManager.theme.LocaleUtil;

public class AbsenceActivity extends AppCompatActivity
{
    /**
     * Filled only by AbsenceDaysLoader with the yyyy-MM-dd strings of the shown month, and rebuilt
     * on each non-empty response.
     */
    ArrayList<String> absenceDates; // Variable para guardar los dias con incapacidades
    /**
     * Backs the list adapter; the item click listener reads absences.get(i) by row position, so
     * this must be the same list given to the current AbsenceAdapter.
     */
    ArrayList<CatalogEntry> absences; // Lista de incapacidades
    /**
     * month is 1-based (Calendar.MONTH plus one, so January is 1) and year is the full year;
     * AbsenceDaysLoader reads both when it builds its request.
     */
    int month, year; // Variables globales para controlar los cambios de meses del calendario

    /**
     * Static, so it holds the badge view of whichever instance ran onCreate last; its visibility
     * follows the stored notification counter.
     */
    public static TextView notificationBadge;

    /**
     * Created at the end of onCreate, after the first load starts; the loaders only dismiss it in
     * onPostExecute, which runs on the main thread after onCreate returns.
     */
    private ProgressDialog progressDialog;

    CalendarView calendarView; // Calendario donde se podran ver que dias se tienen incapacidades registradas
    ListView absenceList; // Listado de incapacidades por dia
    AbsenceAdapter absenceAdapter;
    FloatingActionButton addButton; // Boton para crear una incapacidad
    /**
     * Read from UserPreferences in onCreate, 0 when no userId was saved, and sent as idUser by
     * both loaders.
     */
    private int userId;

    // Fecha actual
    Calendar currentDate;

    // Lista donde se guardaran las incapacidades a mostrar en el calendario
    List<EventDay> calendarEvents = new ArrayList<EventDay>();

    //region PRIVATE CLASSES
    private class AbsenceListLoader extends AsyncTask<Void, Void, Void>
    {
        /**
         * Loads the absences of one day; date must be assigned before execute(), since
         * onPreExecute formats it at once and a null date would throw.
         */
        SoapRequest request;
        /**
         * Starts as the network check result and is cleared when the call throws; onPostExecute
         * shows the retry dialog whenever it is false.
         */
        boolean succeeded;
        Calendar date;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Formatea una fecha para la llamada
            String formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(this.date.getTime());

            // The call is still attempted in doInBackground when offline; only this flag decides
            // which branch onPostExecute takes.
            NetworkChecker checker = new NetworkChecker(getApplicationContext());

            this.succeeded = checker.isOnline();

            this.request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_ABSENCES_BY_DATE.toString(), SoapActionName.WEB_SERVICE_GET_ABSENCES_BY_DATE.toString());
            this.request.addProperty("idUser ", userId);
            this.request.addProperty("idLanguage ", getLanguageId());
            this.request.addProperty("date ", formattedDate);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // Runs on the background thread; any exception is only printed and turns the
                // outcome into the failure branch.
                this.request.call();
            }
            catch (Exception err)
            {
                System.out.println(err.toString());
                this.succeeded = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void out)
        {
            super.onPostExecute(out);

            // Fetched before the success check but read only in the success branch.
            SoapObject response = this.request.getResponse();

            if (!this.succeeded)
            {
                progressDialog.dismiss();

                AlertDialog.Builder adb = new AlertDialog.Builder(AbsenceActivity.this);
                adb.setMessage(R.string.msgVerifyConn);

                adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A fresh task is needed for each retry because an AsyncTask instance can
                        // be executed only once; it reuses this task's date.
                        loadAbsencesForDate(AbsenceListLoader.this.date);
                    }
                });

                // Non-cancelable, so the user leaves the dialog only through the retry button.
                adb.setCancelable(false);
                AlertDialog alertDialog = adb.create();
                alertDialog.show();
            }
            else
            {
                // An empty response clears the list view by removing its adapter.
                if (response.getPropertyCount() > 0)
                {
                    // A new list per response, so rows from a previously clicked day never mix
                    // with these.
                    absences = new ArrayList<CatalogEntry>();

                    // recorremos cada uno de los elementos que nos devuelve el web service
                    // para mostrarlos en la lista
                    for (int i = 0; i < response.getPropertyCount(); i++)
                    {
                        // Each record is parsed on its own; one whose numeric field fails
                        // Integer.parseInt is printed and skipped, while the rest are still
                        // listed.
                        try
                        {
                            // Obtenemos la información del object
                            SoapObject item = (SoapObject) response.getProperty(i);

                            CatalogEntry abs = new CatalogEntry();
                            abs.setId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_ABSENCE"))); // Id absence
                            abs.setCategoryId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_ABSENCE_CATEGORY"))); // Id absence category
                            abs.setAbsenceBy(item.getPrimitivePropertyAsString("ABSENCE_BY")); // Who created absence
                            abs.setAdviserId(Integer.parseInt(item.getPrimitivePropertyAsString("ADVISOR_ID"))); // Adviser ID
                            abs.setAdviserName(item.getPrimitivePropertyAsString("ADVISOR_NAME")); // Adviser name
                            abs.setStartDate(item.getPrimitivePropertyAsString("DATE_START")); // Start date
                            abs.setEndDate(item.getPrimitivePropertyAsString("DATE_END")); // End date
                            abs.setAbsenceTypeId(Integer.parseInt(item.getPrimitivePropertyAsString("ID_TYPE_ABSENCE"))); // Type absence Id
                            abs.setAbsenceTypeName(item.getPrimitivePropertyAsString("TYPE_ABSENCE")); // Type absence name

                            absences.add(abs);
                        }
                        catch (Exception error)
                        {
                            error.printStackTrace();
                        }
                    }

                    absenceAdapter = new AbsenceAdapter(AbsenceActivity.this, absences);
                    absenceList.setAdapter(absenceAdapter);

                    progressDialog.dismiss();
                }
                else
                {
                    progressDialog.dismiss();
                    absenceList.setAdapter(null);
                }
            }
        }
    }

    private class AbsenceDaysLoader extends AsyncTask<Void, Void, Void>
    {
        /**
         * Loads the days with absences for the month and year fields as they are when this task
         * starts.
         */
        SoapRequest request;
        boolean succeeded;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            NetworkChecker checker = new NetworkChecker(getApplicationContext());

            this.succeeded = checker.isOnline();

            this.request = new SoapRequest(WebServiceName.WEB_SERVICE_GET_DAYS_WITH_ABSENCES_BY_MONTH.toString(), SoapActionName.WEB_SERVICE_GET_DAYS_WITH_ABSENCES_BY_MONTH.toString());
            this.request.addProperty("idUser ", userId);
            this.request.addProperty("month ", month);
            this.request.addProperty("year ", year);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                this.request.call();
            }
            catch (Exception err)
            {
                System.out.println(err.toString());
                this.succeeded = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void out)
        {
            super.onPostExecute(out);

            SoapObject response = this.request.getResponse();

            if (!this.succeeded)
            {
                progressDialog.dismiss();

                AlertDialog.Builder adb = new AlertDialog.Builder(AbsenceActivity.this);
                adb.setMessage(R.string.msgVerifyConn);

                adb.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        loadAbsenceDays();
                    }
                });

                adb.setCancelable(false);
                AlertDialog alertDialog = adb.create();
                alertDialog.show();
            }
            else // La información buscada se encontro con exito
            {
                if (response.getPropertyCount() > 0) // Si se encontraron fechas que necesitan marcarse
                {
                    absenceDates = new ArrayList<String>(); // Se almacenan las fechas con incapacidades
                    // Both lists are rebuilt per response, so markers from a previously shown
                    // month are not carried over.
                    calendarEvents = new ArrayList<EventDay>(); // Eventos (tener incapacidadades) en esas fehcas

                    // Recorremos cada date
                    for (int i = 0; i < response.getPropertyCount(); i++)
                    {
                        try
                        {
                            // Obtenemos la información del object
                            // La respuesta viene envuelta en un SoapPrimitive que debemos desenvolver
                            SoapPrimitive datePrimitive = (SoapPrimitive) response.getProperty(i);
                            // The value arrives as text; a date-time value keeps only what
                            // precedes the T, so one shaped yyyy-MM-ddThh:mm:ss becomes
                            // yyyy-MM-dd, which the parser below expects.
                            String currDate = datePrimitive.toString();

                            // Formateamos la string de la fecha para extraer solo el dia
                            if (currDate.contains("T"))
                            {
                                currDate = currDate.substring(0, currDate.indexOf("T")); // Date sin la parte de la hora
                            }

                            // Agregamos la fecha a la lista de fechas
                            absenceDates.add(currDate);

                            //Setup the SimpleDateFormat.
                            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
                            // SimpleDateFormat.parse throws ParseException on text it cannot read;
                            // that entry is then skipped by the catch and gets no marker, though
                            // it was already added to absenceDates.
                            Date date = sdf.parse(currDate);

                            // Creamos una instancia de Calendar para formatear la fecha al necesario
                            Calendar calendarDate = Calendar.getInstance();
                            calendarDate.setTime(date);

                            calendarEvents.add(new EventDay(calendarDate, R.drawable.red_circle)); // Agregamos un circulo rojo porque esta es fecha donde existe una incapacidad creada
                        }
                        catch (Exception error)
                        {
                            error.printStackTrace();
                        }
                    }

                    calendarView.setEvents(calendarEvents);
                }
                else
                {
                    // An empty response still sets an empty event list rather than leaving
                    // calendarEvents as it was.
                    calendarEvents = new ArrayList<EventDay>();
                    calendarView.setEvents(calendarEvents);
                }

                progressDialog.dismiss();
            }
        }
    }
    //endregion

    //region PRIVATE METHODS
    private void loadAbsencesForDate(Calendar date)
    {
        AbsenceActivity.AbsenceListLoader task = new AbsenceActivity.AbsenceListLoader();
        task.date = date;
        task.execute();
    }

    /**
     * Maps the saved UI language code to the service's language id. "en" gives 1, "pt" gives 3,
     * and any other code, including the empty default when nothing is saved, gives 2; a saved "es"
     * therefore sends 2.
     */
    private int getLanguageId()
    {
        SharedPreferences userLanguagePrefs;
        String userLang;
        int languageId = 2;

        userLanguagePrefs = getSharedPreferences("com.hp.HPPOSManager.UserLanguage", Context.MODE_PRIVATE);
        userLang = userLanguagePrefs.getString("language", "");

        switch (userLang)
        {
            case "en":
                languageId = 1;
                break;
            case "pt":
                languageId = 3;
                break;
            default:
                languageId = 2;
                break;
        }

        return languageId;
    }
    //endregion

    //region PUBLIC METHODS
    public void loadAbsenceDays() /* Obtiene las fechas donde un asesor tiene incapacidades del mes y año seleccionados */
    {
        // The task reads month and year in onPreExecute, so callers update those fields first, as
        // the page listeners do.
        AbsenceActivity.AbsenceDaysLoader task = new AbsenceActivity.AbsenceDaysLoader();
        task.execute();
    }
    //endregion

    //region OVERRIDE METHODS
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both child screens are started with request code 0, so only the result code is checked;
        // on OK the month markers are reloaded, while the day list keeps its rows until a day is
        // clicked again.
        if (resultCode == RESULT_OK)
        {
            // Cuando regresas de una actividad 1 de 2 cosas pueden pasar:
            // Se cancelo la edición así que no se ejecuta ninguna acción finish(); o se cambio la información de la incapacidad y se
            // debe ejecutar la búsqueda de fechas y luego cargar los registros para esa fecha
            loadAbsenceDays();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LocaleUtil.applySavedLanguage(this);
        setContentView(R.layout.absence);

        //region Custom bar configuration
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_bar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleBar = (TextView) findViewById(R.id.generic_bar_title);
        titleBar.setMaxLines(1);// Limitamos el texto de titulo a una sola linea
        titleBar.setEllipsize(TextUtils.TruncateAt.END); // Le colocamos puntos suspensivos al texto que sobrepase el nro de lineas permitidos (el ancho maximo)
        titleBar.setText(getResources().getString(R.string.createAbsence_Menu));

        ImageView notificationImageView = findViewById(R.id.generic_notification_image_view);
        notificationImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(AbsenceActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        SharedPreferences notificationPrefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        // The badge shows the stored notification counter; 0, which is also the default when none
        // is stored, hides it.
        int counter = notificationPrefs.getInt("notificationCounter", 0);

        notificationBadge = (TextView) findViewById(R.id.generic_notification_counter_badge);

        if (counter == 0)
        {
            notificationBadge.setVisibility(View.GONE);
        }
        else
        {
            notificationBadge.setText(Integer.toString(counter));
            notificationBadge.setVisibility(View.VISIBLE);
        }
        //endregion

        currentDate = Calendar.getInstance();

        calendarView = (CalendarView) findViewById(R.id.calendarAbsence);
        absenceList = (ListView) findViewById(R.id.listAbsences);
        addButton = (FloatingActionButton) findViewById(R.id.fabAddAbsence);

        //region Calendario configurado para mostrar los eventos (en este caso las incapacidades) por lo que NO se puede deshabilitar ciertas fechas por ningun motivo
        calendarView.setOnDayClickListener(new OnDayClickListener()
        {
            // Any day can be clicked, marked or not, and the list is requested for that day.
            public void onDayClick(EventDay eventDay)
            {
                Calendar calendarDay = eventDay.getCalendar();
                loadAbsencesForDate(calendarDay);
            }
        });

        calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener()
        {
            @Override
            public void onChange()
            {
                // currentDate follows the shown page, and Calendar.add carries the year: from
                // January, one step back gives month 12 of the previous year.
                currentDate.add(Calendar.MONTH, -1);
                month = currentDate.get(Calendar.MONTH) + 1;
                year = currentDate.get(Calendar.YEAR);
                loadAbsenceDays();
            }
        });

        calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener()
        {
            @Override
            public void onChange()
            {

                // Mirrors the backward listener: from December, one step forward gives month 1 and
                // the year plus one.
                currentDate.add(Calendar.MONTH, 1);
                month = currentDate.get(Calendar.MONTH) + 1;
                year = currentDate.get(Calendar.YEAR);
                loadAbsenceDays();
            }
        });
        //endregion

        absenceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // i is the row position, used as an index into absences; the chosen record's id,
            // adviser name, dates and type id go to the edit screen as extras.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                Intent absenceEditIntent = new Intent(AbsenceActivity.this, AbsenceEditActivity.class);
                absenceEditIntent.putExtra("idAbsence", absences.get(i).getId());
                absenceEditIntent.putExtra("adviserName", absences.get(i).getAdviserName());
                absenceEditIntent.putExtra("startDate", absences.get(i).getStartDate());
                absenceEditIntent.putExtra("endDate", absences.get(i).getEndDate());
                absenceEditIntent.putExtra("type", absences.get(i).getAbsenceTypeId());
                startActivityForResult(absenceEditIntent, 0);
            }
        });

        // Started with the same request code 0, so a successful create also triggers the marker
        // reload in onActivityResult.
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent absenceCreateIntent = new Intent(AbsenceActivity.this, AbsenceCreateActivity.class);
                startActivityForResult(absenceCreateIntent, 0);
            }
        });

        // userId must be set before loadAbsenceDays, because execute() runs onPreExecute at once
        // and the request captures the field there.
        SharedPreferences userPrefs = getSharedPreferences("com.hp.HPPOSManager.UserPreferences", Context.MODE_PRIVATE);
        this.userId = userPrefs.getInt("userId", 0);

        // The first load covers the current month, in the same 1-based form the page listeners
        // use.
        this.month = currentDate.get(Calendar.MONTH) + 1;
        this.year = currentDate.get(Calendar.YEAR);
        loadAbsenceDays();

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(R.string.dialogMessageFeedback));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);

        ProgressBar progBar =new ProgressBar(this);
        // mutate() gives this drawable its own state, so the color filter below does not tint
        // other progress bars that share the same drawable.
        Drawable drawable = progBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this,R.color.hp_blue), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
    }
    //endregion
}
