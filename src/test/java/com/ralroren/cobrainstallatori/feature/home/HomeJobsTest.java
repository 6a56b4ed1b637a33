/*
 * Exercises what Home leads to: every tile, the navigation drawer on Home and later screens, back
 * with an open drawer, logout, the top bar's help and notification icons, and news arriving
 * through SyncAdapter. Most tests start from homeWithInstaller, which logs in as the seeded user
 * and picks an installer on Home. Screens are either followed with AppDriver.follow or, when only
 * the launch matters, checked through the intent AppDriver.nextStarted returns. Role edits on the
 * server state only show after a login, so the help-icon test logs in again after granting the
 * role. The private helpers hold the shared drawer, dialog and sync steps.
 */
package com.ralroren.cobrainstallatori.feature.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.data.dao.DashboardNewsDao;
import com.ralroren.cobrainstallatori.feature.binding.SelectBindingActivity;
import com.ralroren.cobrainstallatori.feature.changepassword.ChangePasswordActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.SelectDataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.failedinstallations.SelectFailedInstallationActivity;
import com.ralroren.cobrainstallatori.feature.login.LoginActivity;
import com.ralroren.cobrainstallatori.feature.maintenance.SelectMaintenanceActivity;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.SelectMassiveInstallationsActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.menu.NavigationDrawerAdapter;
import com.ralroren.cobrainstallatori.feature.news.NewsDetailActivity;
import com.ralroren.cobrainstallatori.feature.plannedactions.SelectPlannedActionsActivity;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.test.process.PhasesListFragment;
import com.ralroren.cobrainstallatori.feature.test.process.ProcessOperationActivity;
import com.ralroren.cobrainstallatori.feature.ticket.SelectTicketManagementActivity;
import com.ralroren.cobrainstallatori.feature.ticket.view.TicketActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.process.ProcessUninstallationsActivity;
import com.ralroren.cobrainstallatori.network.sync.SyncAdapter;
import com.ralroren.cobrainstallatori.preferences.PFmanager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.MosStubServer;

/** The jobs reached from Home: its tiles, the drawer, the top bar, news and notifications. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Recreated for each test by setUp, so the role edits below never leak between tests.
     */
    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    @Test
    public void eachHomeTileOpensItsFeatureList() {
        HomeActivity home = homeWithInstaller(0);
        // A LinkedHashMap keeps the tiles clicked in the order listed; each click is made on the
        // same Home instance.
        Map<Integer, Class<? extends Activity>> tiles = new LinkedHashMap<>();
        tiles.put(R.id.bt_binding, SelectBindingActivity.class);
        tiles.put(R.id.bt_collaudo, OperationsActivity.class);
        tiles.put(R.id.bt_quality, SelectQualityImplementation.class);
        tiles.put(R.id.bt_dataentry, SelectDataCollectionActivity.class);
        tiles.put(R.id.bt_maintenance, SelectMaintenanceActivity.class);
        tiles.put(R.id.bt_dismantling, SelectUninstallationsActivity.class);
        tiles.put(R.id.bt_massive, SelectMassiveInstallationsActivity.class);
        tiles.put(R.id.bt_failedInstallations, SelectFailedInstallationActivity.class);
        tiles.put(R.id.bt_ticketmanagement, SelectTicketManagementActivity.class);
        tiles.put(R.id.bt_plannedactions, SelectPlannedActionsActivity.class);
        tiles.put(R.id.bt_shippings, ShippingsActivity.class);

        for (Map.Entry<Integer, Class<? extends Activity>> tile : tiles.entrySet()) {
            home.findViewById(tile.getKey()).performClick();
            Activity list = AppDriver.follow(home);
            assertEquals(tile.getValue(), list.getClass());
            // The class name is the failure message, so a list that closes itself on start names
            // its tile.
            assertFalse(list.getClass().getSimpleName(), list.isFinishing());
        }
    }

    @Test
    public void drawerShowsTheChosenInstallerOpensItsEntriesAndTheDisclaimer() {
        // Position 1 picks the second installer, whose name the drawer header of the next screen
        // must show.
        HomeActivity home = homeWithInstaller(1);

        home.findViewById(R.id.nav_drawer_opener).performClick();
        assertTrue(home.isNavDrawerOpened());
        clickDrawer(home, MenuSectionType.PROFILE);
        Intent started = AppDriver.nextStarted(home);
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        // Masking isolates CLEAR_TOP, so the check holds whatever other flags the drawer adds.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity profile = AppDriver.start(started);

        // The next screen's drawer reads the installer stored by the choice on Home.
        ListView drawer = profile.findViewById(R.id.left_drawer);
        // Row 0 of the drawer is its header and holds only the chosen installer's name.
        assertEquals(List.of("Elettrauto Verdi"), AppDriver.texts(drawer.getAdapter().getView(0, null, drawer)));

        clickDrawer(profile, MenuSectionType.DISCLAIMER_INFO);
        assertTrue(dialogTexts(profile).contains(profile.getString(R.string.msg_disclaimer)));
        // The disclaimer is a dialog only; no activity is started for it.
        assertNull(AppDriver.nextStarted(profile));
    }

    @Test
    public void backClosesADrawerOpenedBySwipeInsteadOfLoggingOut() {
        HomeActivity home = homeWithInstaller(0);
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        // An edge swipe opens the drawer without the options button.
        drawerLayout.openDrawer(home.findViewById(R.id.left_drawer), false);
        assertTrue(home.isNavDrawerOpened());

        home.onBackPressed();
        AppDriver.settle();
        assertFalse(home.isNavDrawerOpened());
        // No alert dialog fragment under the tag means back did not reach the logout confirmation.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.tag_alert_dialog_fragment)));
    }

    @Test
    public void logoutAsksCallsTheServerAndReturnsToLogin() {
        HomeActivity home = homeWithInstaller(0);
        // Captured before logout so the logout request can be matched against it.
        String session = PFmanager.getInstance().getSessionCode();

        clickDrawer(home, MenuSectionType.LOGOUT);
        DialogFragment confirm = dialog(home);
        assertTrue(AppDriver.texts(confirm.requireView()).contains(home.getString(R.string.confirm_logout)));
        // The confirmation alone starts nothing; login is expected only after confirm_button.
        assertNull(AppDriver.nextStarted(home));
        confirm.requireView().findViewById(R.id.confirm_button).performClick();
        AppDriver.settle();

        assertEquals(1, server.received("mosLogout").size());
        // The whole request body is searched as JSON text for the session code captured above.
        assertTrue(server.received("mosLogout").get(0).toString().contains(session));
        Activity login = AppDriver.follow(home);
        assertTrue(login instanceof LoginActivity);
    }

    @Test
    public void drawerOfAnUninstallationOpensPlannedActionsAndBinding() {
        HomeActivity home = homeWithInstaller(0);
        home.findViewById(R.id.bt_dismantling).performClick();
        Activity list = AppDriver.follow(home);
        ListView uninstallations = list.findViewById(android.R.id.list);
        // The uninstallation list fills after the screen starts, so the test waits until its
        // adapter has at least one row.
        AppDriver.waitFor("uninstallations", () -> uninstallations.getAdapter() != null && uninstallations.getAdapter().getCount() > 0);
        uninstallations.performItemClick(uninstallations.getAdapter().getView(0, null, uninstallations), 0, 0);
        ProcessUninstallationsActivity process = AppDriver.follow(list);

        clickDrawer(process, MenuSectionType.PLANNED_ACTIONS);
        assertEquals(SelectPlannedActionsActivity.class.getName(),
                AppDriver.nextStarted(process).getComponent().getClassName());
        clickDrawer(process, MenuSectionType.BINDING);
        assertEquals(SelectBindingActivity.class.getName(),
                AppDriver.nextStarted(process).getComponent().getClassName());
    }

    @Test
    public void helpIconOpensANewTicketWhenTheRoleAllowsItElseTheHelpDeskIsCalled() {
        // The first user's COORDINATOR functions; editing this array changes what the next login
        // receives.
        JsonArray coordinator = server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("rolesAndFunctions").getAsJsonArray("COORDINATOR");
        // JsonArray.remove matches by equality, so the primitive removes the function string from
        // the list.
        coordinator.remove(new JsonPrimitive("MOS_TICKET_CREATE"));
        HomeActivity home = homeWithInstaller(0);
        home.findViewById(R.id.bt_binding).performClick();
        Activity bindings = AppDriver.follow(home);
        assertFalse(bindings.findViewById(R.id.topbar_sos).isShown());
        // CALL_PHONE is granted so the help-desk button can start ACTION_CALL and the intent can
        // be inspected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        bindings.findViewById(R.id.call_helpdesk_button).performClick();
        Intent call = AppDriver.nextStarted(bindings);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number comes from the server state's callCenterBinding, prefixed with the
        // tel scheme.
        assertEquals("tel:" + server.state().get("callCenterBinding").getAsString(), call.getDataString());

        // With the role granted, at the next login.
        coordinator.add("MOS_TICKET_CREATE");
        // A new login picks up the restored function, and with it the SOS icon appears.
        home = homeWithInstaller(0);
        home.findViewById(R.id.bt_binding).performClick();
        bindings = AppDriver.follow(home);
        View help = bindings.findViewById(R.id.topbar_sos);
        assertTrue(help.isShown());
        help.performClick();
        assertEquals(TicketActivity.class.getName(), AppDriver.nextStarted(bindings).getComponent().getClassName());
    }

    @Test
    public void newsAndFinishedCommandsShowInTheWidgetAndOpenTheirScreens() {
        HomeActivity home = homeWithInstaller(0);
        // A dashboard-news push arrives.
        sync(SyncAdapter.PUSH_REQUEST, "Nuovo listino installazioni");
        // A test command sent from the operation's screen, as the device-test list opens it.
        Intent open = new Intent(home, ProcessOperationActivity.class);
        // 5001 is the operation code the command and its later notification row refer back to.
        open.putExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", 5001L);
        AppDriver.cover(home);
        ProcessOperationActivity operation = (ProcessOperationActivity) AppDriver.start(open);
        PhasesListFragment phases = (PhasesListFragment) operation.getSupportFragmentManager()
                .findFragmentById(R.id.phases_list_fragment);
        ListView phaseList = phases.getListView();
        // The phases list fills after the fragment starts, so the click waits for a first row.
        AppDriver.waitFor("phases", () -> phaseList.getAdapter() != null && phaseList.getAdapter().getCount() > 0);
        // Checking the first phase sends exactly one mosDoCommand, asserted next.
        phaseList.getAdapter().getView(0, null, phaseList).findViewById(R.id.phase_check_button).performClick();
        AppDriver.settle();
        assertEquals(1, server.received("mosDoCommand").size());

        // Back on a list screen (bindings), the periodic sync gets the command's result.
        AppDriver.cover(operation);
        home.findViewById(R.id.bt_binding).performClick();
        Activity bindings = AppDriver.follow(home);
        // A periodic request carries no push extras; here it is what brings the command's result.
        sync(SyncAdapter.PERIODIC_REQUEST, null);

        bindings.findViewById(R.id.topbar_notification_icon).performClick();
        AppDriver.settle();
        RecyclerView widget = bindings.findViewById(R.id.notifications_widget);
        assertTrue(widget.isShown());
        // Two items: the finished command and the earlier news.
        assertEquals(2, widget.getAdapter().getItemCount());
        // A RecyclerView creates its child views only on layout, so the widget is measured and
        // laid out at 2000x400 before its texts and children are read.
        widget.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 2000, 400);
        List<String> shown = AppDriver.texts(widget);
        assertTrue(shown.toString(), shown.contains("AB123CD"));
        assertTrue(shown.toString(), shown.contains("Nuovo listino installazioni"));

        // Child 0 is the command row and child 1 the news row, as the two intents below confirm.
        View commandRow = widget.getChildAt(0);
        commandRow.performClick();
        Intent command = AppDriver.nextStarted(bindings);
        assertEquals(ProcessOperationActivity.class.getName(), command.getComponent().getClassName());
        assertEquals(5001L, command.getLongExtra("com.ralroren.cobrainstallatori.SELECTED_OPERATION_CODE", 0));

        widget.getChildAt(1).performClick();
        NewsDetailActivity news = AppDriver.follow(bindings);
        AppDriver.assertShows(news, "Nuovo listino installazioni");
        // Once the detail has opened, getAllNews returns nothing, which the test takes as the news
        // marked read.
        assertTrue("the news is read", DashboardNewsDao.getAllNews(news).isEmpty());
    }

    @Test
    public void aNewsAloneCountsOnTheBellAndOpensFromTheWidget() {
        HomeActivity home = homeWithInstaller(0);
        sync(SyncAdapter.PUSH_REQUEST, "Nuovo listino installazioni");
        // A single news push sets the bell counter to "1".
        assertEquals("1", ((TextView) home.findViewById(R.id.notificationsNum)).getText().toString());

        home.findViewById(R.id.topbar_notification_icon).performClick();
        AppDriver.settle();
        RecyclerView widget = home.findViewById(R.id.notifications_widget);
        assertTrue(widget.isShown());
        widget.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 2000, 400);
        assertEquals(List.of("Nuovo listino installazioni"), AppDriver.texts(widget));

        widget.getChildAt(0).performClick();
        NewsDetailActivity news = AppDriver.follow(home);
        AppDriver.assertShows(news, "Nuovo listino installazioni");
        // With nothing unread the counter shows an empty text, not "0".
        assertEquals("the read news no longer counts", "", ((TextView) news.findViewById(R.id.notificationsNum)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** Login as the seeded user, then the installer at that position chosen on Home. */
    private static HomeActivity homeWithInstaller(int position) {
        // loginAsSeededUser returns a plain Activity; the seeded user is expected to land on Home.
        HomeActivity home = (HomeActivity) AppDriver.loginAsSeededUser();
        ListView installers = home.findViewById(android.R.id.list);
        // The click passes the adapter's own item id so Home stores the installer it reports for
        // that row.
        installers.performItemClick(installers.getAdapter().getView(position, null, installers), position,
                installers.getAdapter().getItemId(position));
        AppDriver.settle();
        return home;
    }

    private static void clickDrawer(Activity activity, MenuSectionType section) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        NavigationDrawerAdapter adapter = (NavigationDrawerAdapter) drawer.getAdapter();
        // Starts at 1 because row 0 is the installer header, not a section; a missing section ends
        // in the AssertionError below.
        for (int i = 1; i < adapter.getCount(); i++) {
            if (adapter.getItemSectionType(i) == section) {
                // Position and id are both i; the click is settled before returning so the started
                // intent or dialog is ready.
                drawer.performItemClick(adapter.getView(i, null, drawer), i, i);
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + section);
    }

    private static DialogFragment dialog(Activity activity) {
        // Every alert dialog is looked up by the same tag string; an absent one fails with "no
        // dialog".
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.tag_alert_dialog_fragment));
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    private static List<String> dialogTexts(Activity activity) {
        return AppDriver.texts(dialog(activity).requireView());
    }

    /** A sync run as the framework would start it (a push carries its data message's extras). */
    private static void sync(int requestType, String newsBody) {
        Bundle extras = new Bundle();
        // Only the request type is always set; a null newsBody gives a periodic-style run with no
        // push extras.
        extras.putInt(SyncAdapter.EXTRA_REQUEST_TYPE, requestType);
        if (newsBody != null) {
            // A news push is recognised by the DASHBOARD_NEWS push type, and its text is carried
            // as alertBody.
            extras.putString(SyncAdapter.EXTRA_PUSH_TYPE, "DASHBOARD_NEWS");
            extras.putString("alertBody", newsBody);
        }
        // onPerformSync is called directly on the test thread, with null for every argument except
        // the extras.
        new SyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(null, extras, null, null, null);
        // Settling lets the work the sync posted finish before the test reads the bell or widget.
        AppDriver.settle();
    }
}
