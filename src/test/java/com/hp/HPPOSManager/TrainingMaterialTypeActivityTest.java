/*
 * Walks the training path from the drawer's training item through TrainingMaterialTypeActivity,
 * TraininingMaterialCategoryActivity and TrainingMaterialActivity to MaterialWebViewActivity,
 * building each screen with open() from the intent the previous one started. At each step it
 * checks the row texts and badge visibility, the parameters of the SOAP requests recorded through
 * Backend.lastRequest and, after a material tap, the newest AUDIT_LOG row. It also checks the
 * accessories shortcut, the back navigation and the retry dialog shown while offline. The static
 * helpers at the end are shared with TrainingMaterialActivityTest: signInAsAdviser, open,
 * waitForStart, texts and visibility.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.SoapBackend;

/** Training material from the drawer, type by type down to a material's page, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrainingMaterialTypeActivityTest
{
    SoapBackend backend;

    /**
     * Only fetches the back end; each test signs in itself, since the offline test must change the
     * network after signing in.
     */
    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    @Test
    public void aMaterialOpensOnItsPageAndIsLoggedAsConsulted() throws Exception
    {
        MainActivity main = signInAsAdviser();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_training, 0);
        // The drawer item starts the types screen instead of switching fragments, so the intent is
        // taken from MainActivity's shadow.
        TrainingMaterialTypeActivity types = open(TrainingMaterialTypeActivity.class, shadowOf(main).getNextStartedActivity());

        ListView typeList = types.findViewById(R.id.trainingMaterialTypeList);
        Ui.waitFor(() -> typeList.getAdapter() != null);
        assertEquals(List.of("Product training", "Accessories"), texts(typeList, R.id.typeMaterial));
        // Only the first type shows its status badge; the second has it GONE.
        assertEquals(List.of(View.VISIBLE, View.GONE), visibility(typeList, R.id.statusTypeMaterial));
        // The types request carries language 1.
        assertEquals("1", Backend.lastRequest(0, "GetMaterialTypesWithNames").get("idLanguage"));

        shadowOf(typeList).performItemClick(0);
        TraininingMaterialCategoryActivity categories = open(TraininingMaterialCategoryActivity.class, shadowOf(types).getNextStartedActivity());
        ListView categoryList = categories.findViewById(R.id.trainingMaterialTypeList);
        Ui.waitFor(() -> categoryList.getAdapter() != null);
        // The phone's own L2 categories, marked new where the server says so.
        assertEquals(List.of("Notebooks", "Desktops", "Printers", "Accessories"), texts(categoryList, R.id.categoryMaterialName));
        // Only the first category's badge is visible, the state the server reports for it.
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE, View.GONE), visibility(categoryList, R.id.statusCategoryMaterial));

        shadowOf(categoryList).performItemClick(0);
        TrainingMaterialActivity materials = open(TrainingMaterialActivity.class, shadowOf(categories).getNextStartedActivity());
        ListView materialList = materials.findViewById(R.id.materialTrainingList);
        Ui.waitFor(() -> materialList.getAdapter() != null);
        assertEquals(List.of("ProBook 450 datasheet", "EliteBook video"), texts(materialList, R.id.MaterialName));
        // The materials request carries the chosen type 41 and category 3 together with the
        // adviser's user and country, both 1.
        Map<String, String> request = Backend.lastRequest(0, "getTrainingMaterialByCountryUser");
        assertEquals("41", request.get("idMaterialType"));
        assertEquals("3", request.get("idCategory"));
        assertEquals("1", request.get("idUser"));
        assertEquals("1", request.get("idCountry"));

        shadowOf(materialList).performItemClick(0);
        Intent page = waitForStart(materials);
        SoapBackend.Table log = backend.tables.get("AUDIT_LOG");
        // The last AUDIT_LOG row is read as a raw array and its columns looked up by name through
        // log.get.
        String[] entry = log.rows.get(log.rows.size() - 1);
        assertEquals("T_TRAINING_MATERIAL", log.get(entry, "ENTITY"));
        // The ID is that of the first material, the ProBook.
        assertEquals("Material Consulted ID: 21", log.get(entry, "DESCRIPTION"));
        assertEquals("1", log.get(entry, "ID_USER"));

        MaterialWebViewActivity web = open(MaterialWebViewActivity.class, page);
        // The title bar shows the material's name passed in the intent.
        assertEquals("ProBook 450 datasheet", ((TextView) web.findViewById(R.id.generic_bar_title)).getText().toString());
        // A pdf goes through the document viewer, which the setting puts on this machine.
        assertEquals(backend.url().replace("Endpoint.asmx", "viewer?embedded=true&url=") + "http://127.0.0.1/Materials/probook-450.pdf",
                shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void accessoriesSkipTheCategoriesAndBackReturnsToTheTypes() throws Exception
    {
        signInAsAdviser();
        // Type 48 is opened directly with no category extra; the category screen is expected to
        // skip its list and go straight to the materials.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraininingMaterialCategoryActivity.class).putExtra("idCategoryType", 48);
        TraininingMaterialCategoryActivity categories = open(TraininingMaterialCategoryActivity.class, intent);

        // The started intent is read without waiting, so the category screen started the materials
        // screen before setup() returned.
        TrainingMaterialActivity materials = open(TrainingMaterialActivity.class, shadowOf(categories).getNextStartedActivity());
        ListView materialList = materials.findViewById(R.id.materialTrainingList);
        Ui.waitFor(() -> materialList.getAdapter() != null);
        assertEquals(List.of("Mice and keyboards"), texts(materialList, R.id.MaterialName));
        // The shortcut asks for category 8.
        assertEquals("8", Backend.lastRequest(0, "getTrainingMaterialByCountryUser").get("idCategory"));

        materials.onBackPressed();
        Intent back = shadowOf(materials).getNextStartedActivity();
        assertEquals(TrainingMaterialTypeActivity.class.getName(), back.getComponent().getClassName());
        // Back starts the types screen with FLAG_ACTIVITY_CLEAR_TOP instead of returning to the
        // skipped category screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void offlineOffersARetryThatLoadsTheTypesOnceOnline() throws Exception
    {
        signInAsAdviser();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The NetworkInfo is saved in network so it can be restored for the retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Device.onTop(TrainingMaterialTypeActivity.class);
        TrainingMaterialTypeActivity types = open(TrainingMaterialTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrainingMaterialTypeActivity.class));

        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(types.getString(R.string.msgVerifyConn), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the positive button reloads the types and the list fills with
        // both.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView typeList = types.findViewById(R.id.trainingMaterialTypeList);
        Ui.waitFor(() -> typeList.getAdapter() != null);
        assertEquals(2, typeList.getAdapter().getCount());
    }

    /** Signs in as the adviser (country 1) and opens MainActivity as LoginActivity does. */
    static MainActivity signInAsAdviser() throws Exception
    {
        // Session.signIn gives the intent LoginActivity would start; setup() runs MainActivity
        // through create, start and resume.
        Intent intent = Session.signIn("adviser@example.com", "adviser1");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent)
    {
        // Failing here with both class names shows which screen was started when the flow took a
        // wrong turn.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent waitForStart(Activity screen) throws InterruptedException
    {
        // A one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it from the queue and a second call would miss it.
        Intent[] started = new Intent[1];
        Ui.waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return started[0];
    }

    static List<String> texts(ListView list, int id)
    {
        // populateItems makes the ListView create its row views as children; only those children
        // are read.
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for(int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    static List<Integer> visibility(ListView list, int id)
    {
        shadowOf(list).populateItems();
        List<Integer> shown = new ArrayList<>();
        for(int i = 0; i < list.getChildCount(); i++)
            shown.add(list.getChildAt(i).findViewById(id).getVisibility());
        return shown;
    }
}
