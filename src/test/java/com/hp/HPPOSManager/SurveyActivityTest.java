/*
 * Tests the survey flow of a visit: the list of surveys for an appointment activity, the question
 * form that list opens for result, and what the form saves on the phone. The setup signs in and
 * fills the static visit fields of ActivitiesActivity that the visit's screens read. tile() builds
 * the launch intent those screens expect. openSurvey waits for the single survey row, taps it and
 * builds QuestionActivity from the intent the list started for result. The form's answer views are
 * found by tag, which holds the question id; the main test answers each kind of question, saves,
 * checks the tables and hands the result back to the list.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.SoapBackend;

/** Answering a survey of the visit (tile 7): questions from the back end, mandatory answers and photo, saved on the phone. */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest
{
    /**
     * POS code written both to the static visit field and to the intent, so that saved rows can be
     * matched against it.
     */
    static final String POS = "POS-100";
    SoapBackend backend;
    /**
     * The intent the survey list started for the form, kept so the form's result can later be
     * delivered back to the list for that same request.
     */
    Intent questions;

    @Before
    public void signInAndOpenTheVisit() throws Exception
    {
        backend = Backend.get();
        Session.signInAndSync("adviser@example.com", "adviser1");
        // What ActivitiesActivity.readIntentExtras leaves for the screens of the visit it opened.
        ActivitiesActivity.posCode = POS;
        ActivitiesActivity.idSubretail = 1;
    }

    /** The intent ActivitiesActivity builds for tile 7 (the appointment activity as text). */
    static Intent tile()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class);
        intent.putExtra("idUser", 1);
        // The survey query later carries 70, this appointment id, and not the 77 of
        // idAppointmentActivity; the first test checks this.
        intent.putExtra("idAppointment", 70);
        intent.putExtra("idAppointmentActivity", "77");
        intent.putExtra("posCode", POS);
        intent.putExtra("idSubretail", 1);
        return intent;
    }

    /**
     * Returns the first view of the type whose tag equals the question id and, when text is given,
     * whose label equals it. The cast means text may only be passed for text views. Tag matching
     * uses equals on boxed values, so an Integer id never matches a String tag. If nothing
     * matches, get(0) throws.
     */
    static <T extends View> T view(Activity screen, Class<T> type, Object questionId, String text)
    {
        List<T> found = Screens.find(screen.getWindow().getDecorView(), type,
                v -> questionId.equals(v.getTag()) && (text == null || ((TextView) v).getText().toString().equals(text)));
        return found.get(0);
    }

    QuestionActivity openSurvey(SurveyActivity surveys) throws Exception
    {
        ListView list = surveys.findViewById(R.id.lstSurvey);
        // The survey list loads in the background, so the single row is awaited before it is
        // tapped.
        Ui.waitFor(() -> Screens.rows(list) == 1);
        Screens.tapRow(list, 0);
        // The form is opened for result, so its intent is taken from the list's pending for-result
        // starts instead of being built here.
        questions = Screens.forResult(surveys, QuestionActivity.class.getName());
        QuestionActivity form = Robolectric.buildActivity(QuestionActivity.class, questions).setup().get();
        LinearLayout layout = form.findViewById(R.id.LinearQuestions);
        // Questions arrive asynchronously; the form counts as ready once its layout holds at least
        // one question view.
        Ui.waitFor(() -> layout.getChildCount() > 0);
        return form;
    }

    /** Takes the photo of a question: the camera app writes the file the form asked for and returns OK. */
    static void takePhoto(QuestionActivity form, int questionId) throws Exception
    {
        // The camera button opens a chooser dialog, and row 1 of its list is the choice that leads
        // to the camera intent checked below.
        view(form, ImageButton.class, questionId, null).performClick();
        ListView choices = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, v -> true).get(0);
        Screens.tapRow(choices, 1);
        Intent camera = Screens.forResult(form, MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 64 by 48 picture to the file the capture intent names, so the form finds a real
        // file when the result arrives.
        Camera.writePhoto(form, camera, 64, 48);
        // The data is null because the form already chose where the photo goes in its request.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void aSurveyAnsweredWithItsMandatoryAnswersAndPhotoIsSavedForTheUpload() throws Exception
    {
        // Camera and storage permissions are granted up front so the photo step is not stopped by
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SurveyActivity surveys = Robolectric.buildActivity(SurveyActivity.class, tile()).setup().get();
        ListView list = surveys.findViewById(R.id.lstSurvey);
        Ui.waitFor(() -> Screens.rows(list) == 1);
        // The row is bound straight from the adapter, so its texts can be read without a layout
        // pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Display check", ((TextView) row.findViewById(R.id.SurveyName)).getText().toString());
        // 3 answers are shown for this survey before the test adds its own; after saving, the same
        // field reads 4.
        assertEquals("3", ((TextView) row.findViewById(R.id.txtQuantityUser)).getText().toString());
        Map<String, String> asked = backend.received.get(backend.received.size() - 1);
        // IdAppoimentActivity is the key the back end receives, and it carries the appointment id
        // 70 from the intent.
        assertEquals("getSurveyByAppoimentActivity", asked.get("operation"));
        assertEquals("70", asked.get("IdAppoimentActivity"));

        QuestionActivity form = openSurvey(surveys);
        view(form, RadioButton.class, 51, "Yes").performClick();
        view(form, CheckBox.class, 52, "Pavilion").performClick();
        view(form, CheckBox.class, 52, "Envy").performClick();
        takePhoto(form, 53);

        // The competitor comes from the options the back end holds for the dynList question (its
        // drop-down button follows the question's camera button).
        List<ImageButton> buttons = Screens.find(form.getWindow().getDecorView(), ImageButton.class, v -> Integer.valueOf(54).equals(v.getTag()));
        // The last match is taken because the question's camera button carries the same tag and
        // comes first.
        ImageButton competitor = buttons.get(buttons.size() - 1);
        // The options load in the background, so the button is clicked again until the dialog
        // lists all 3; a dialog that opened too early is dismissed before the next try.
        Ui.waitFor(() -> {
            competitor.performClick();
            boolean loaded = Screens.rows(dialogList()) == 3;
            if(!loaded)
                ShadowDialog.getLatestDialog().dismiss();
            return loaded;
        });
        // Row 1 of the three options becomes answer 3 in the saved rows below.
        Screens.tapRow(dialogList(), 1);

        // The products come from the sub-retail's products on the phone.
        view(form, Button.class, 55, null).performClick();
        // Opens the options screen from the intent the form started, then narrows it with the
        // search so a single product remains.
        QuestionOptions options = Robolectric.buildActivity(QuestionOptions.class, Screens.next(form, QuestionOptions.class)).setup().get();
        ((SearchView) options.findViewById(R.id.search_question_options)).setQuery("Pavilion", false);
        ListView products = options.findViewById(R.id.list_question_options);
        Ui.waitFor(() -> Screens.rows(products) == 1);
        Screens.tapRow(products, 0);
        // Going back hands the picked product to the form, which saves it as answer 4.
        options.onBackPressed();

        form.findViewById(R.id.btnSendSurvey).performClick();
        assertEquals(form.getString(R.string.dialogMessageSavingAnswers), Ui.dialogMessage());
        // Saving shows its progress message, and the form closes with OK after a delay; idling two
        // seconds of main looper time runs that delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Each answer is one row of survey 5 with answer number, question id, text, POS and user.
        // Each ticked box gets its own row under the same answer number, so question 52 gives two
        // rows numbered 2, and ordering by rowid keeps them in click order. Photo question 53
        // writes no answer row.
        assertEquals(Arrays.asList(
                        Arrays.asList("5", "1", "51", "Yes", POS, "1"),
                        Arrays.asList("5", "2", "52", "Pavilion", POS, "1"),
                        Arrays.asList("5", "2", "52", "Envy", POS, "1"),
                        Arrays.asList("5", "3", "54", "Lenovo", POS, "1"),
                        Arrays.asList("5", "4", "55", "HP Pavilion x360 14", POS, "1")),
                LocalDb.rows("SELECT ID_SURVEY, ID_ANSWER, QUESTION_ID, ANSWER, POS_CODE, ID_USER FROM T_SURVEY_ANSWERS ORDER BY ID_ANSWER, rowid"));
        // The photo goes to its own table, pointing at the file the camera wrote; a non-zero
        // length shows the kept path is that written file.
        List<List<String>> photos = LocalDb.rows("SELECT ID_SURVEY, QUESTION_ID, IMG_URL FROM T_SURVEY_IMAGE_QUESTION");
        assertEquals(1, photos.size());
        assertEquals(Arrays.asList("5", "53"), photos.get(0).subList(0, 2));
        assertTrue(new java.io.File(photos.get(0).get(2)).length() > 0);
        // Saving also marks activity 7 of appointment 70 as completed for this POS.
        assertEquals(Arrays.asList(Arrays.asList("7", "70", POS)), LocalDb.rows("SELECT ID_ACTIVITY, ID_APPOINTMENT, POS_CODE FROM T_ACTIVITIES_COMPLETED"));

        // Back on the list, the count adds the answers kept on the phone.
        Object before = list.getAdapter();
        // Delivers the form's result for the recorded request; the list reloads and replaces its
        // adapter, which is awaited by identity.
        shadowOf(surveys).receiveResult(questions, Activity.RESULT_OK, null);
        Ui.waitFor(() -> list.getAdapter() != before);
        // 3 answers from the back end plus the one survey kept on the phone gives 4.
        assertEquals("4", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtQuantityUser)).getText().toString());
    }

    /**
     * Returns the first list inside the newest dialog; a dialog with a list must be showing.
     */
    static ListView dialogList()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return Screens.find(dialog.getWindow().getDecorView(), ListView.class, v -> true).get(0);
    }

    @Test
    public void mandatoryAnswersAndPhotosAreEnforcedBeforeAnythingIsSaved() throws Exception
    {
        QuestionActivity form = openSurvey(Robolectric.buildActivity(SurveyActivity.class, tile()).setup().get());
        Button send = form.findViewById(R.id.btnSendSurvey);
        // With nothing answered, sending shows the questions message, which is then accepted.
        send.performClick();
        assertEquals(form.getString(R.string.message_questions), Ui.dialogMessage());
        Screens.accept();

        // Answering the mandatory choice is not enough: the missing mandatory photo still blocks
        // the save, the form stays open and no answer row is written.
        view(form, RadioButton.class, 51, "No").performClick();
        send.performClick();
        assertEquals(form.getString(R.string.message_questions_mandatory_photos), Ui.dialogMessage());
        assertFalse(form.isFinishing());
        assertTrue(LocalDb.rows("SELECT * FROM T_SURVEY_ANSWERS").isEmpty());
    }

    @Test
    public void theSurveyInstructionsComeFromTheBackEnd() throws Exception
    {
        QuestionActivity form = openSurvey(Robolectric.buildActivity(SurveyActivity.class, tile()).setup().get());
        // The floating button starts the instructions screen, which is built from the intent the
        // form started.
        form.findViewById(R.id.floatButtonQuestion).performClick();
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, Screens.next(form, InstructionsActivity.class)).setup().get();
        WebView page = instructions.findViewById(R.id.webViewInstructions);
        // The page is loaded in the background, so the test waits until the web view has received
        // data.
        Ui.waitFor(() -> shadowOf(page).getLastLoadData() != null);
        assertEquals("Count every shelf of the store.", shadowOf(page).getLastLoadData().data.trim());
        // The instructions request carries ID_Survey 5, the same survey id the saved answers use.
        assertEquals("5", backend.received.get(backend.received.size() - 1).get("ID_Survey"));
    }
}
