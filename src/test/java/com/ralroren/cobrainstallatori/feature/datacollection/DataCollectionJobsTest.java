package com.ralroren.cobrainstallatori.feature.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.ValidationDAO;
import com.ralroren.cobrainstallatori.feature.datacollection.compile.DataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.MosStubServer;

/** The jobs of the documents collection: practices list, the tabbed form, photos, local save and send. */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionJobsTest {

    static {
        // Robolectric's spinner otherwise fires onItemSelected with a null view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    /** Home, an installer picked, the documents-collection tile: the practices list. */
    private SelectDataCollectionActivity openList() {
        HomeActivity home = (HomeActivity) AppDriver.loginAsSeededUser();
        ListView installers = home.findViewById(android.R.id.list);
        installers.performItemClick(installers.getAdapter().getView(0, null, installers), 0, installers.getAdapter().getItemId(0));
        AppDriver.settle();
        home.findViewById(R.id.bt_dataentry).performClick();
        return AppDriver.follow(home);
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.join(" ", AppDriver.texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** Taps the practice at the row and confirms the plate/VIN check by typing the key: the form opens. */
    private DataCollectionActivity openPractice(SelectDataCollectionActivity list, int row, String key) {
        ListView practices = list.findViewById(android.R.id.list);
        practices.performItemClick(practices.getAdapter().getView(row, null, practices), row, practices.getAdapter().getItemId(row));
        AppDriver.settle();
        if (key != null) {
            Fragment check = list.getSupportFragmentManager().findFragmentByTag(list.getString(R.string.tag_alert_dialog_fragment));
            assertNotNull("no plate/VIN check", check);
            ((EditText) check.requireView().findViewById(R.id.et_text)).setText(key);
            AppDriver.settle();
        }
        return AppDriver.follow(list);
    }

    @Test
    public void practicesListShowsPlateOrVinAndOpensTheFormAfterTheKeyCheck() {
        // The role that asks the installer to type the practice's key before opening it.
        server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("rolesAndFunctions")
                .getAsJsonArray("INSTALLER").add("MOS_DOCUMENTS_COLLECTION_VEHICLE_KEY_CHECK");
        SelectDataCollectionActivity list = openList();

        ListView practices = list.findViewById(android.R.id.list);
        List<String> shown = rows(practices);
        assertEquals(shown.toString(), 2, shown.size());
        assertTrue(shown.toString(), shown.get(0).contains("CC333CC"));
        assertTrue(shown.toString(), shown.get(1).contains("ZFA00000000007002"));

        DataCollectionActivity form = openPractice(list, 0, "CC333CC");
        AppDriver.assertShows(form, form.getString(R.string.general_data));
        assertEquals("CC333CC", ((EditText) form.findViewById(R.id.plateNumber)).getText().toString());
        assertEquals(1, server.received("mosGetValidationDetail").size());
    }

    @Test
    public void sendingAMaintenancePracticeRecordsItsValuesAndNotesAndClearsTheDraft() {
        // A maintenance practice adds the notes section, whose complexity and charged-subject notes go with the send.
        JsonObject practice = server.state().getAsJsonArray("validations").get(1).getAsJsonObject();
        practice.addProperty("operationType", "MAINTENANCE");
        DataCollectionActivity form = openPractice(openList(), 1, null);

        ((EditText) form.findViewById(R.id.kmInput)).setText("48200");
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < 10 && form.findViewById(R.id.bt_next).isShown(); i++) {
            if (form.findViewById(R.id.spinnersTree) != null && form.findViewById(R.id.spinnersTree).isShown()) {
                // the device position: the last entry of the position tree's first level
                Spinner level = (Spinner) ((ViewGroup) form.findViewById(R.id.spinnersTree)).getChildAt(0);
                level.setSelection(level.getCount() - 1);
                AppDriver.settle();
            }
            assertTrue(sections + " " + AppDriver.texts(form.getWindow().getDecorView()), form.findViewById(R.id.bt_next).isEnabled());
            form.findViewById(R.id.bt_next).performClick();
            AppDriver.settle();
            sections.add(((TextView) form.findViewById(R.id.title)).getText().toString());
        }
        assertEquals(form.getString(R.string.notes), sections.get(sections.size() - 1));
        ((EditText) form.findViewById(R.id.txt_val_complexity_notes)).setText("Cablaggio nascosto");
        ((EditText) form.findViewById(R.id.txt_val_charged_notes)).setText("A carico cliente");
        form.findViewById(R.id.bt_save).performClick();
        AppDriver.settle();

        List<JsonObject> sent = server.received("mosValidate");
        JsonObject last = sent.get(sent.size() - 1);
        assertTrue(last.toString(), last.get("doAuthorizationRequest").getAsBoolean());
        assertEquals("Cablaggio nascosto", last.get("complexityNotes").getAsString());
        assertEquals("A carico cliente", last.get("chargedSubjectNotes").getAsString());
        JsonObject values = last.getAsJsonObject("documentsCollection");
        assertEquals(48200, values.get("km").getAsInt());
        assertEquals("ZFA00000000007002", values.get("vin").getAsString());

        Fragment done = form.getSupportFragmentManager().findFragmentByTag(form.getString(R.string.tag_alert_dialog_fragment));
        assertTrue(AppDriver.texts(done.requireView()).contains(form.getString(R.string.data_collect_save_success_android)));
        done.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();
        assertTrue(form.isFinishing());
        assertNull(ValidationDAO.getDocumentId(form, 7002));
    }
}
