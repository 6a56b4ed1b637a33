/*
 * Tests the massive installation flow: login, Home, the campaign list, then the campaign's detail
 * screen. On that screen a vehicle is either picked from the brand, model and version spinners or
 * typed in as custom data. Saving creates an installation and opens its serial input. openCampaign
 * does the navigation and asserts the single seeded campaign CAMP-01 on the way. select and labels
 * work on spinners whose position 0 is a placeholder, so label index i maps to spinner position i
 * + 1. last reads the newest request sent to a path, and newBinding reads the newest binding in
 * the server's state.
 */
package com.ralroren.cobrainstallatori.feature.massiveinstallations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.binding.serial.InputSerialActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.MosStubServer;

/** Massive (fleet) installations: the campaigns, a vehicle of the catalog or a custom one, the new binding. */
@RunWith(RobolectricTestRunner.class)
public class MassiveInstallationJobsTest {

    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own host, so the state edits below are made before login and the
        // campaign load.
        server = AppDriver.startHost();
    }

    @Test
    public void catalogVehicleOfACampaignCreatesTheInstallationAndOpensItsSerialInput() {
        MassiveInstallationDetailActivity detail = openCampaign();
        Spinner brands = detail.findViewById(R.id.car_brand_spinner);
        Spinner models = detail.findViewById(R.id.car_model_spinner);
        Spinner versions = detail.findViewById(R.id.car_version_spinner);
        // Brands are listed without the placeholder, in the order the server data gives.
        assertEquals(List.of("Fiat", "Iveco"), labels(brands));

        ((EditText) detail.findViewById(R.id.plateNumber)).setText("GH456JK");
        // Picking a brand requests that brand's models; Iveco goes out as brand id "2".
        select(brands, "Iveco");
        assertEquals("2", last("mosGetModelsByBrand").get("brandId").getAsString());
        // Picking a model requests its versions; Daily goes out as model id "20".
        select(models, "Daily");
        assertEquals("20", last("mosGetModelVersionsByModel").get("modelId").getAsString());
        // With plate, brand and model set but no version, the save button stays disabled.
        assertFalse(detail.findViewById(R.id.bt_home).isEnabled());
        select(versions, "35S14");
        assertTrue(detail.findViewById(R.id.bt_home).isEnabled());

        detail.findViewById(R.id.bt_home).performClick();
        AppDriver.settle();

        // The create request carries the campaign id 9001, version id "200" for 35S14, and the
        // typed plate.
        JsonObject sent = last("mosCreateNewInstallation");
        assertEquals(9001L, sent.get("massiveInstallationId").getAsLong());
        assertEquals("200", sent.get("modelVersionId").getAsString());
        assertEquals("GH456JK", sent.get("plateNumber").getAsString());
        InputSerialActivity serial = AppDriver.follow(detail);
        // The serial input receives the operation code of the binding the server appended last,
        // which is the one this save created. The 0 default would fail the comparison if the extra
        // were missing.
        assertEquals(newBinding().get("operationCode").getAsLong(),
                serial.getIntent().getLongExtra(InputSerialActivity.EXTRA_SELECTED_OPERATION_CODE, 0));
        AppDriver.assertShows(serial, "GH456JK");
        AppDriver.assertShows(serial, "Daily 35S14");
    }

    @Test
    public void customVehicleByVinCreatesTheInstallationWithItsFreeData() {
        // The campaign asks for a VIN instead of a plate; it is set before opening so the detail
        // reads it.
        campaign().addProperty("vehicleKey", "VIN");
        MassiveInstallationDetailActivity detail = openCampaign();

        CheckBox custom = detail.findViewById(R.id.switch_free_or_auto);
        // The checkbox switches to custom data: the vehicle type spinner shows and the catalog
        // brand spinner hides.
        custom.performClick();
        AppDriver.settle();
        assertTrue(detail.findViewById(R.id.vehicle_type_spinner).isShown());
        assertFalse(detail.findViewById(R.id.car_brand_spinner).isShown());
        Spinner types = detail.findViewById(R.id.vehicle_type_spinner);
        select(types, "Rimorchio");
        ((EditText) detail.findViewById(R.id.car_brand_text)).setText("Schmitz");
        ((EditText) detail.findViewById(R.id.car_version_text)).setText("Cargobull S01");
        EditText vin = detail.findViewById(R.id.vin);
        vin.setText("WSM00000000A1234");   // 16 characters: not a VIN
        assertFalse(detail.findViewById(R.id.bt_home).isEnabled());
        // Seventeen characters are accepted and enable the save, where sixteen were refused.
        vin.setText("WSM00000000A12345");
        assertTrue(detail.findViewById(R.id.bt_home).isEnabled());

        detail.findViewById(R.id.bt_home).performClick();
        AppDriver.settle();

        JsonObject sent = last("mosCreateNewInstallationWithCustomVehicleData");
        // The type shown as Rimorchio is sent as the code TRAILER. The brand and version texts go
        // out as brand and model descriptions.
        assertEquals("TRAILER", sent.get("vehicleTypeCode").getAsString());
        assertEquals("Schmitz", sent.get("brandDescription").getAsString());
        assertEquals("Cargobull S01", sent.get("modelDescription").getAsString());
        assertEquals("WSM00000000A12345", sent.get("vinNumber").getAsString());
        InputSerialActivity serial = AppDriver.follow(detail);
        AppDriver.assertShows(serial, "WSM00000000A12345");
        AppDriver.assertShows(serial, "Schmitz Cargobull S01");
    }

    @Test
    public void withoutTheSaveRoleAFullVehicleCannotBeCreated() {
        // Removes the save function from the first user's INSTALLER functions before login, so the
        // app never sees it.
        server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("rolesAndFunctions")
                .getAsJsonArray("INSTALLER").remove(new JsonPrimitive("MOS_MASSIVE_INSTALLATION_SAVE"));
        MassiveInstallationDetailActivity detail = openCampaign();

        ((EditText) detail.findViewById(R.id.plateNumber)).setText("GH456JK");
        select(detail.findViewById(R.id.car_brand_spinner), "Fiat");
        select(detail.findViewById(R.id.car_model_spinner), "Ducato");
        select(detail.findViewById(R.id.car_version_spinner), "2.3 MultiJet");

        // Even with plate, brand, model and version all chosen, the button stays disabled, so the
        // role alone blocks the create.
        assertFalse(detail.findViewById(R.id.bt_home).isEnabled());
    }

    // ---------------------------------------------------------------- the app's way there

    /** Login, Home with the first installer picked, the massive tile, the campaign. */
    private MassiveInstallationDetailActivity openCampaign() {
        HomeActivity home = (HomeActivity) AppDriver.loginAsSeededUser();
        ListView installers = home.findViewById(android.R.id.list);
        // performItemClick receives the row view, position and id from the adapter, so the click
        // listener sees what a real tap would give it.
        installers.performItemClick(installers.getAdapter().getView(0, null, installers), 0, installers.getAdapter().getItemId(0));
        AppDriver.settle();
        home.findViewById(R.id.bt_massive).performClick();
        SelectMassiveInstallationsActivity campaigns = AppDriver.follow(home);

        ListView list = ((MassiveInstallationsListFragment) campaigns.getSupportFragmentManager()
                .findFragmentById(R.id.massiveinstallations_list_fragment)).getListView();
        // The seeded state holds one campaign, and its row must show code and name before it is
        // opened.
        assertEquals(1, list.getAdapter().getCount());
        List<String> row = AppDriver.texts(list.getAdapter().getView(0, null, list));
        assertTrue(row.toString(), row.contains("CAMP-01") && row.contains("Flotte Gamma"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        AppDriver.settle();
        return AppDriver.follow(campaigns);
    }

    /** The spinner's entries after its placeholder, as shown. */
    private static List<String> labels(Spinner spinner) {
        List<String> labels = new ArrayList<>();
        // Starts at 1 to skip the placeholder at position 0; one entry may add several texts.
        for (int i = 1; i < spinner.getCount(); i++) {
            labels.addAll(AppDriver.texts(spinner.getAdapter().getView(i, null, spinner)));
        }
        return labels;
    }

    private static void select(Spinner spinner, String label) {
        // indexOf returns -1 for a missing label, which yields position 0 and fails the check
        // below. Otherwise, label index 1 ("Iveco") maps to spinner position 2.
        int position = labels(spinner).indexOf(label) + 1;
        assertTrue(label + " not offered in " + labels(spinner), position > 0);
        spinner.setSelection(position);
        // Settling before returning lets the entries of the next spinner load after this pick.
        AppDriver.settle();
    }

    private JsonObject campaign() {
        return server.state().getAsJsonArray("massiveInstallations").get(0).getAsJsonObject();
    }

    private JsonObject newBinding() {
        var bindings = server.state().getAsJsonArray("bindings");
        // The newest binding is the last element of the bindings array.
        return bindings.get(bindings.size() - 1).getAsJsonObject();
    }

    private JsonObject last(String path) {
        List<JsonObject> sent = server.received(path);
        // Fails with the path named when nothing was sent, rather than with an index error.
        assertFalse("nothing sent to " + path, sent.isEmpty());
        return sent.get(sent.size() - 1);
    }
}
