package com.ralroren.cobrainstallatori.feature.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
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
}
