package com.ralroren.cobrainstallatori.feature.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralroren.cobrainstallatori.AppDriver;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.quality.compilation.QICompilationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.MosStubServer;

/** The quality implementation jobs: the list, the form, the embedded diagnostic, saving and sending. */
@RunWith(RobolectricTestRunner.class)
public class QualityJobsTest {

    private static final long DAY = 24L * 3600 * 1000;

    private MosStubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startHost();
    }

    @Test
    public void listShowsThePracticesAroundThisMonthAndOpensTheForm() {
        JsonArray practices = server.state().getAsJsonArray("qualityImplementations");
        JsonObject old = practices.get(0).getAsJsonObject().deepCopy();
        old.addProperty("operationCode", 8002);
        old.addProperty("plateNumber", "FF666FF");
        old.addProperty("date", System.currentTimeMillis() - 120 * DAY);
        practices.add(old);

        SelectQualityImplementation list = openList();

        AppDriver.assertShows(list, "EE555EE");
        AppDriver.assertShows(list, "Q-1");
        assertFalse(AppDriver.shows(list, "FF666FF"));
        assertTrue(list.findViewById(R.id.addNewItemContainer).isShown());

        ListView rows = list.findViewById(android.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(QICompilationActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(8001L, form.getLongExtra(QICompilationActivity.EXTRA_SELECTED_OPERATION_CODE, 0));
    }

    @Test
    public void newFreeObdIsHiddenWithoutItsFunction() {
        JsonArray functions = server.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonObject("rolesAndFunctions").getAsJsonArray("INSTALLER");
        functions.remove(new com.google.gson.JsonPrimitive("MOS_QUALITY_IMPLEMENTATION_FREEOBD"));

        SelectQualityImplementation list = openList();

        AppDriver.assertShows(list, "EE555EE");
        assertEquals(View.GONE, list.findViewById(R.id.addNewItemContainer).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Login, Home (first installer chosen), the quality tile. */
    private SelectQualityImplementation openList() {
        Activity home = AppDriver.loginAsSeededUser();
        home.findViewById(R.id.bt_quality).performClick();
        AppDriver.settle();
        return AppDriver.follow(home);
    }
}
