package com.ralroren.cobrainstallatori;

import android.widget.Spinner;

import com.ralroren.cobrainstallatori.feature.login.LoginActivity;
import com.ralroren.cobrainstallatori.model.Organization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MosStubServer;

/**
 * The README's start command (not part of the test run: its name matches no test pattern): starts the stand-in
 * server, then the launcher activity under Robolectric, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MosStubServer server = AppDriver.startHost();
        LoginActivity login = AppDriver.launch();
        System.out.println("== " + login.getClass().getSimpleName() + " (stand-in server at " + server.baseUrl() + ")");
        for (String text : AppDriver.texts(login.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        Spinner organizations = login.findViewById(R.id.organizations_spinner);
        for (int i = 1; i < organizations.getCount(); i++) { // item 0 is the "choose" placeholder
            System.out.println("   organisation choice: " + ((Organization) organizations.getItemAtPosition(i)).getName());
        }
    }
}
