package com.ralroren.cobrainstallatori.feature;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.StandInServer;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.menu.NavigationDrawerAdapter;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import stubserver.MosStubServer;

/** What the maintenance, uninstallation, failed activation and planned action tests do on the app's screens. */
public final class OpsScreens {

    private OpsScreens() {
    }

    /** Login as the seeded user, then Home with its first installer (Autofficina Rossi) picked. */
    public static HomeActivity homeWithInstaller() {
        HomeActivity home = (HomeActivity) AppDriver.loginAsSeededUser();
        tapRow(home.findViewById(android.R.id.list), 0);
        return home;
    }

    /** The seeded user's functions of a role, to change before login. */
    public static JsonArray functions(MosStubServer server, String role) {
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("rolesAndFunctions").getAsJsonArray(role);
    }

    /** Taps a row of a list as the user does. */
    public static void tapRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        AppDriver.settle();
    }

    /** The position of the first row of a list that shows the text. */
    public static int rowShowing(ListView list, String text) {
        List<List<String>> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + rows);
    }

    /** The texts of every row of a list, as the list shows them when scrolled to. */
    public static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(AppDriver.texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** Whether the activity has started (since the last call) an activity of that type; the others are dropped. */
    public static boolean started(Activity from, Class<? extends Activity> type) {
        boolean found = false;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            found |= intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    /** The message dialog that the screen shows last. */
    public static DialogFragment dialog(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.tag_alert_dialog_fragment));
        assertNotNull("no dialog on " + activity.getClass().getSimpleName(), dialog);
        return dialog;
    }

    /** Taps a section in the screen's navigation drawer. */
    public static void pickInDrawer(TopBarFragmentActivity activity, MenuSectionType section) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        NavigationDrawerAdapter adapter = (NavigationDrawerAdapter) drawer.getAdapter();
        for (int i = 1; i < adapter.getCount(); i++) {
            if (adapter.getItemSectionType(i) == section) {
                tapRow(drawer, i);
                return;
            }
        }
        throw new AssertionError("the drawer has no " + section);
    }

    /** Another installer's session (a second device) opens the detail with a lock, as the app would. */
    public static void lockedByAnotherSession(MosStubServer server, String detailPath, long operationCode) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("username", AppDriver.USER);
        login.addProperty("password", AppDriver.PASSWORD);
        login.addProperty("organizationCode", StandInServer.ORGANIZATION_CODE);
        String session = post(server, "mosLogin", login).get("session").getAsString();
        JsonObject detail = new JsonObject();
        detail.addProperty("sessionCode", session);
        detail.addProperty("installerId", 102);
        detail.addProperty("operationCode", operationCode);
        detail.addProperty("lockEntity", "true");
        post(server, detailPath, detail);
    }

    private static JsonObject post(MosStubServer server, String path, JsonObject body) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(server.baseUrl() + path + ".json"))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                HttpResponse.BodyHandlers.ofString());
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }
}
