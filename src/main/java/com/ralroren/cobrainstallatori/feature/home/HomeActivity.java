/*
 * Runs the home screen, which holds a HomeFragment of feature buttons and an
 * InstallersListFragment inside a sliding-up panel. Each onResume calls startForegroundSyncJob and
 * restarts the installers loader. When the cursor arrives, onLoadFinished picks an installer: the
 * only one, the one whose local id is saved in PFmanager, or the first row. selectInstaller then
 * sends that choice to both fragments, the notifications, the top bar and the drawer header.
 * onLoadFinished and onItemSelected both write the chosen installer's local id and installer id
 * into PFmanager. A local logout broadcast finishes the activity, and on API 33+ the activity asks
 * for the notification permission.
 */
package com.ralroren.cobrainstallatori.feature.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.common.ViewHelper;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.data.dao.InstallerDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.Installer;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.NotificationUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Date;

public class HomeActivity extends TopBarFragmentActivity implements InstallersListFragment.Callbacks,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = HomeActivity.class.toString();
    /**
     * The loader id reuses a resource id. onCreateLoader, onLoadFinished and onLoaderReset all
     * compare against it.
     */
    private static final int INSTALLERS_LOADER_ID = R.id.installers_loader_id;
    /**
     * The first request and the retry from the rationale dialog both use this code, and
     * onRequestPermissionsResult ignores results that carry any other code.
     */
    private static final int PUSH_PERMISSION_REQUEST_CODE = 1000;

    private BroadcastReceiver logoutReceiver;
    private Button logoutButton;
    private HomeFragment homeFragment;
    private SlidingUpPanelLayout slidingUpLayout;
    private View installersPanelContent;
    private TextView dateLabel;
    private LoadingDialog loadingDialog;
    private InstallersListFragment installersListFragment;
    /**
     * Set to false the first time the rationale dialog opens, so a second denial in the same
     * activity instance shows no second dialog.
     */
    private boolean isFirstPushNotificationRationale = true;


    /**
     * Stays true until the first load that finds more than one installer, which opens the panel.
     * Later reloads on every onResume leave the panel as the user left it.
     */
    private boolean autoOpenInstallersPanel = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_exit);

        installersPanelContent = findViewById(R.id.panel_content);
        FragmentManager fragmentManager = getSupportFragmentManager();
        homeFragment = (HomeFragment) fragmentManager.findFragmentById(R.id.home_container);
        installersListFragment = (InstallersListFragment) fragmentManager.findFragmentById(R.id.installers_list);
        slidingUpLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingUpLayout.setDragView(findViewById(R.id.drag_view));
        // A height of 0 hides the collapsed panel completely. It appears only through expandPane,
        // called from openInstallersPanel or the first multi-installer load.
        slidingUpLayout.setPanelHeight(0);
        slidingUpLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelCollapsed(View panel) {
            }

            @Override
            public void onPanelExpanded(View panel) {
            }

            @Override
            public void onPanelAnchored(View panel) {
            }
        });

        // Finishes this activity when the logout action arrives through LocalBroadcastManager.
        // Only broadcasts sent inside this process can reach it.
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Log.d("onReceive", "Logout in progress");
                HomeActivity.this.finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.action_logout));
        // This registration is paired with the unregister call in onDestroy. Without that call the
        // receiver would outlive the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, intentFilter);

        showTopBarNotifications();
        showTopBarOptionsButton();

        logoutButton = (Button) findViewById(R.id.logout_button);
        dateLabel = (TextView) findViewById(R.id.date);

        // Shows today's date formatted with the day/month/year pattern.
        dateLabel.setText(DateUtils.parseDate("dd/MM/yyyy", new Date()));

        // POST_NOTIFICATIONS became a runtime permission only in API 33, so older devices skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPushNotificationsPermission();
        }
    }

    /**
     * Requests the push notification permission if not yet granted (API 33+).
     */
    private void checkPushNotificationsPermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);

        // Asks only when the permission is not granted yet. The user's answer comes back in
        // onRequestPermissionsResult.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PUSH_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Shows the permission rationale dialog, at most once per activity instance.
     */
    private void showDialogForPermissionRationale() {
        // The flag is cleared before the dialog opens, so the result of the retry cannot open the
        // dialog again.
        isFirstPushNotificationRationale = false;

        // Confirming the dialog repeats the request with the same code, so its result passes
        // through onRequestPermissionsResult once more, where the cleared flag now stops it.
        ViewUtils.showConfirmDialog(this,
                getString(R.string.permission_notifications_rationale_title),
                getString(R.string.permission_notifications_rationale_text),
                () -> requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PUSH_PERMISSION_REQUEST_CODE));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PUSH_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // This returns true after the user has denied without choosing "don't ask again".
                // Together with the flag, the explanation appears at most once per activity
                // instance.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    if (isFirstPushNotificationRationale) {
                        showDialogForPermissionRationale();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startForegroundSyncJob();
        // restartLoader discards the previous loader, so every resume queries again and passes
        // through onCreateLoader, which shows the loading dialog.
        getSupportLoaderManager().restartLoader(INSTALLERS_LOADER_ID, null, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
    }

    private void freezeUI() {
        logoutButton.setEnabled(false);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Closes any dialog left over from an earlier load, so the field only ever tracks one
        // loading dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog();
        loadingDialog.show(this);

        if (id != INSTALLERS_LOADER_ID) {
            throw new AssertionError("Unhandled loader " + id);
        }
        return InstallerDAO.getAllInstallers(this);
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor data) {
        if (loader.getId() == INSTALLERS_LOADER_ID) {
            installersListFragment.reloadList(data);
            PFmanager pFmanager = PFmanager.getInstance();
            // There are three cases by row count: exactly one, several, or none.
            if (data.getCount() == 1) {
                // With a single installer the list content is hidden and that installer is
                // selected and saved automatically. Because the content is not VISIBLE, back then
                // logs out instead of collapsing the panel.
                installersPanelContent.setVisibility(View.GONE);
                if (data.moveToFirst()) {
                    Installer installer = InstallerDAO
                            .cursorToInstaller(data);
                    selectInstaller(installer);
                    pFmanager.setInstallerLocalId(installer.getId());
                    pFmanager.setInstallerId(installer.getInstallerId());
                }
            } else if (data.getCount() > 1) {
                // A value of -1 means no installer has been saved. Otherwise the saved installer
                // is read again through the DAO by its id, narrowed from long to int. A
                // ContentProviderException is only logged and leaves the on-screen selection as it
                // was.
                if (pFmanager.getInstallerLocalId() != -1) {
                    try {
                        selectInstaller(InstallerDAO.getInstaller(this, (int) pFmanager.getInstallerLocalId()));
                    } catch (ContentProviderException e) {
                        LogWrapper.e(TAG, e.getLocalizedMessage());
                    }
                } else {
                    // With nothing saved, row 0 is selected and saved. For example, a cursor with
                    // 3 rows selects and stores the first one.
                    data.moveToFirst();
                    Installer installer = InstallerDAO.cursorToInstaller(data);
                    selectInstaller(installer);
                    pFmanager.setInstallerLocalId(installer.getId());
                    pFmanager.setInstallerId(installer.getInstallerId());
                }

                // Only the first load that finds several installers opens the panel on its own.
                if (autoOpenInstallersPanel) {
                    slidingUpLayout.expandPane();
                    autoOpenInstallersPanel = false;
                }
            } else {
                // With no rows, only an alert appears. Nothing is selected, and PFmanager keeps
                // whatever it held before.
                ViewUtils.showAlertDialog(this, "Attenzione!", "Nessun installatore trovato per l'utente.");
            }
        }

        // The dialog is closed after every finished load, whatever the loader id.
        loadingDialog.dismiss();
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
        if (loader.getId() == INSTALLERS_LOADER_ID) {
            // Passing null takes the cursor out of the adapter, so the list stops showing the
            // released data.
            installersListFragment.reloadList(null);
        }
    }

    /**
     * Called from layout, on click.
     *
     * @param view could be null, always.
     */
    public void logout(final View view) {
        // The view parameter is not read, which is why onBackPressedAction can pass null here.
        ViewHelper.startLogout(this);
    }

    /**
     * Called from layout, on click.
     */
    public void openInstallersPanel(final View view) {
        // Besides the automatic first opening, this is the only way to open the panel, because its
        // collapsed height is 0.
        slidingUpLayout.expandPane();
    }

    @Override
    protected void initializeFilter() {
    }

    /**
     * InstallersListFragment calls this when a row is tapped. It closes the panel, saves both ids,
     * and then refreshes every view that shows the selection.
     */
    @Override
    public void onItemSelected(final Installer installer) {
        slidingUpLayout.collapsePane();

        PFmanager pFmanager = PFmanager.getInstance();
        pFmanager.setInstallerLocalId(installer.getId());
        pFmanager.setInstallerId(installer.getInstallerId());
        selectInstaller(installer);
    }

    /**
     * This is the single place that updates the selection on screen: the home label, the
     * highlighted list row, the command notifications, the top bar and the drawer header. It uses
     * both fragments, so it needs onCreate to have run first.
     */
    private void selectInstaller(final Installer installer) {
        homeFragment.setSelectedInstaller(installer.getInstallerName());
        installersListFragment.setSelectedInstaller(installer);
        NotificationUtils.clearCommandNotifications(this);
        updateTopBarNotifications();
        changeNavDrawerHeader(installer.getInstallerName());
    }

    @Override
    protected void onBackPressedAction() {
        // Back only closes the panel when it is open and its list content is visible, which means
        // several installers. In every other case back starts the logout.
        if (slidingUpLayout.isExpanded() && installersPanelContent.getVisibility() == View.VISIBLE) {
            slidingUpLayout.collapsePane();
        } else {
            logout(null);
        }
    }
}
