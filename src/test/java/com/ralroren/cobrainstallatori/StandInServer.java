package com.ralroren.cobrainstallatori;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.android.gms.common.GoogleApiAvailability;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.StorageUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import stubhost.FakeAndroidKeyStore;
import stubserver.MosStubServer;

/**
 * Shared set-up of the tests that reach the app's REST server: the stand-in server in its seeded state,
 * the host's keystore, and a login as the seeded user.
 */
public final class StandInServer {

    public static final String USER = "mario.rossi";
    public static final String PASSWORD = "Collaudo#2026";
    public static final String ORGANIZATION_CODE = "ORG1";
    public static final long INSTALLER_ID = 101;

    private StandInServer() {
    }

    /** The stand-in server back to its seed, the keystore and Play services; call before the app's first request. */
    public static MosStubServer start() throws Exception {
        FakeAndroidKeyStore.install();
        // The device's Play services package, which the GoogleApiAvailability stand-in looks for.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // Each test is a fresh install: PFmanager's singleton would keep the last test's context and preferences.
        Field preferences = PFmanager.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        // StorageUtils' root likewise, else it keeps the first test's files dir and the pictures left there.
        StorageUtils.APP_ROOT_PATH = StorageUtils.getOrCreateDir(
                RuntimeEnvironment.getApplication().getFilesDir().getPath() + File.separator + StorageUtils.APP_ROOT_NAME);
        MosStubServer server = MosStubServer.startShared();
        server.reset();
        return server;
    }

    /** Logs in as the seeded user and selects its first installer, as the login screen does. */
    public static void login() throws Exception {
        MosServices.doLogin(USER, PASSWORD, ORGANIZATION_CODE);
        PFmanager.getInstance().setInstallerId(INSTALLER_ID);
    }
}
