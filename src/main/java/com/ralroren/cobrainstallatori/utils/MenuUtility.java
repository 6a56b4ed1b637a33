/*
 * Builds drawer-selection callbacks that open the picked section's screen and then finish the
 * screen the drawer belongs to. getNewDrawerItemCallbacks returns the callback instead of
 * installing it, so the caller registers it. On selection the callback maps the section to a
 * target activity class. Unless the pick is LOGOUT or the current section, it starts that activity
 * with FLAG_ACTIVITY_CLEAR_TOP and, if asked, unlocks CobraApplication's last locked operation. In
 * every case it then toggles the drawer, finishes the current activity and dismisses the loading
 * dialog.
 */
package com.ralroren.cobrainstallatori.utils;

import android.content.Intent;
import android.util.Log;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.common.TopBarFragmentActivity;
import com.ralroren.cobrainstallatori.common.ViewHelper;
import com.ralroren.cobrainstallatori.customview.LoadingDialog;
import com.ralroren.cobrainstallatori.feature.binding.SelectBindingActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.SelectDataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.failedinstallations.SelectFailedInstallationActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.maintenance.SelectMaintenanceActivity;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.SelectMassiveInstallationsActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.ticket.SelectTicketManagementActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;

public class MenuUtility {

    private static final String TAG = "MenuUtility";

    private MenuSectionType menuSectionType;

    /**
     * Returns null when currentActivity is null. needUnlock gates only the unlock of the last
     * locked operation; the chosen section opens either way.
     */
    public static TopBarFragmentActivity.DrawerItemCallbacks getNewDrawerItemCallbacks(final TopBarFragmentActivity currentActivity,
                                                                final MenuSectionType currentMenuSectionType,
                                                                final LoadingDialog loadingDialog,
                                                                final boolean needUnlock) {

        // Stays null when currentActivity is null or when building the callback throws. The catch
        // below only logs such an exception, and the method still returns.
        TopBarFragmentActivity.DrawerItemCallbacks drawerItemCallbacks = null;

        try
        {
            if (currentActivity != null) {

                drawerItemCallbacks = new TopBarFragmentActivity.DrawerItemCallbacks() {
                    @Override
                    public boolean onDrawerItemSelected(MenuSectionType sectionType) {

                        // These intents use the activity itself as their context. Each listed
                        // section maps to one activity class; LOGOUT starts the logout flow and
                        // builds no intent.
                        Intent intent = null;

                        switch (sectionType) {
                            case HOME:
                                intent = new Intent(currentActivity, HomeActivity.class);
                                break;
                            case BINDING:
                                intent = new Intent(currentActivity, SelectBindingActivity.class);
                                break;
                            case TEST:
                                intent = new Intent(currentActivity, OperationsActivity.class);
                                break;
                            case QUALITY_IMPLEMENTATION:
                                intent = new Intent(currentActivity, SelectQualityImplementation.class);
                                break;
                            case DOCUMENTS_COLLECTION:
                                intent = new Intent(currentActivity, SelectDataCollectionActivity.class);
                                break;
                            case MAINTENACE:
                                intent = new Intent(currentActivity, SelectMaintenanceActivity.class);
                                break;
                            case MASSIVE_INSTALLATION:
                                intent = new Intent(currentActivity, SelectMassiveInstallationsActivity.class);
                                break;
                            case UNINSTALLATION:
                                intent = new Intent(currentActivity, SelectUninstallationsActivity.class);
                                break;
                            case FAILED_INSTALLATION:
                                intent = new Intent(currentActivity, SelectFailedInstallationActivity.class);
                                break;
                            case TICKET_MANAGEMENT:
                                intent = new Intent(currentActivity, SelectTicketManagementActivity.class);
                                break;
                            case SHIPPINGS:
                                intent = new Intent(currentActivity, ShippingsActivity.class);
                                break;
                            case PROFILE:
                                intent = new Intent(currentActivity, ProfileActivity.class);
                                break;
                            case LOGOUT:
                                ViewHelper.startLogout(currentActivity);
                                break;
                            // A section without a case above keeps intent null. The start block
                            // below uses intent for every section except LOGOUT and the current
                            // one, so any other section this drawer can send needs a case here.
                            default:
                                break;
                        }

                        // Example: with currentMenuSectionType HOME, picking HOME starts nothing,
                        // while picking SHIPPINGS starts ShippingsActivity. In both cases the
                        // steps below still toggle the drawer and finish the current activity, so
                        // picking the current section again also ends the current screen.
                        if (sectionType != MenuSectionType.LOGOUT && sectionType != currentMenuSectionType)
                        {
                            if(needUnlock) {
                                CobraApplication.unlockLastLockedOperation();
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            currentActivity.startActivity(intent);
                        }

                        // Runs for every selection, LOGOUT included. The current activity is
                        // finished after any new one has been started, so the finished screen does
                        // not stay behind the new one in the back stack.
                        currentActivity.toggleNavigationDrawer();
                        // A failure in finish() is only logged, so the dialog is still dismissed
                        // and the callback still returns false.
                        try
                        {
                            currentActivity.finish();
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, e.getLocalizedMessage(), e);
                        }
                        // loadingDialog must be non-null; it is dismissed only after finish() has
                        // been requested.
                        loadingDialog.dismiss();
                        return false;
                    }
                };

            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getLocalizedMessage(), e);

        }

        return drawerItemCallbacks;

    }


}
