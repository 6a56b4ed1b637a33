/*
 * Wires a navigation drawer so that picking a section opens that section's screen.
 * setDrawableMenuBehaviour installs a callback on the given activity. When an item is picked, the
 * callback first compares it with the section the activity belongs to. Any other section is mapped
 * to a target activity class and started with FLAG_ACTIVITY_CLEAR_TOP, except LOGOUT, which is
 * handed to ViewHelper.startLogout. Before a new screen starts, the drawer is toggled and
 * CobraApplication's last locked operation is unlocked, and the loading dialog is dismissed after
 * every selection.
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
import com.ralroren.cobrainstallatori.feature.plannedactions.SelectPlannedActionsActivity;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.ticket.SelectTicketManagementActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;

public class MenuHelper {

    private static final String TAG = "MenuHelper";

    /**
     * Registers the callback on activity and returns nothing; with a null activity it only logs.
     * sectionFrom is the section the calling screen shows. loadingDialog must be non-null because
     * every selection dismisses it.
     */
    public static void setDrawableMenuBehaviour(final TopBarFragmentActivity activity, final MenuSectionType sectionFrom,
                                                final LoadingDialog loadingDialog) {

        Log.d(TAG, "setDrawableMenuBehaviour called");

        if (activity != null) {
            activity.setDrawerItemCallbacks(new TopBarFragmentActivity.DrawerItemCallbacks() {
                @Override
                public boolean onDrawerItemSelected(MenuSectionType sectionType) {

                    // Picking the section already on screen only toggles the drawer: no intent is
                    // built, nothing is unlocked and the current activity stays. This check runs
                    // first, so LOGOUT picked while sectionFrom is LOGOUT does not log out.
                    if(sectionFrom == sectionType)
                    {
                        activity.toggleNavigationDrawer();
                    }
                    else
                    {
                        Intent intent = null;

                        // Each listed section maps to exactly one target activity, and the intents
                        // are built from the application context. LOGOUT builds no intent and
                        // starts the logout flow instead.
                        switch (sectionType) {
                            case HOME:
                                intent = new Intent(activity.getApplicationContext(), HomeActivity.class);
                                break;
                            case BINDING:
                                intent = new Intent(activity.getApplicationContext(), SelectBindingActivity.class);
                                break;
                            case TEST:
                                intent = new Intent(activity.getApplicationContext(), OperationsActivity.class);
                                break;
                            case QUALITY_IMPLEMENTATION:
                                intent = new Intent(activity.getApplicationContext(), SelectQualityImplementation.class);
                                break;
                            case DOCUMENTS_COLLECTION:
                                intent = new Intent(activity.getApplicationContext(), SelectDataCollectionActivity.class);
                                break;
                            case MAINTENACE:
                                intent = new Intent(activity.getApplicationContext(), SelectMaintenanceActivity.class);
                                break;
                            case MASSIVE_INSTALLATION:
                                intent = new Intent(activity.getApplicationContext(), SelectMassiveInstallationsActivity.class);
                                break;
                            case UNINSTALLATION:
                                intent = new Intent(activity.getApplicationContext(), SelectUninstallationsActivity.class);
                                break;
                            case FAILED_INSTALLATION:
                                intent = new Intent(activity.getApplicationContext(), SelectFailedInstallationActivity.class);
                                break;
                            case PLANNED_ACTIONS:
                                intent = new Intent(activity.getApplicationContext(), SelectPlannedActionsActivity.class);
                                break;
                            case TICKET_MANAGEMENT:
                                intent = new Intent(activity.getApplicationContext(), SelectTicketManagementActivity.class);
                                break;
                            case SHIPPINGS:
                                intent = new Intent(activity.getApplicationContext(), ShippingsActivity.class);
                                break;
                            case PROFILE:
                                intent = new Intent(activity.getApplicationContext(), ProfileActivity.class);
                                break;
                            case LOGOUT:
                                ViewHelper.startLogout(activity);
                                break;
                            // A section without a case above keeps intent null, and the block
                            // below uses intent for every section except LOGOUT, so any section
                            // this drawer can send must have a case here.
                            default:
                                break;
                        }

                        // The drawer is toggled and the lock released before the new activity
                        // starts. FLAG_ACTIVITY_CLEAR_TOP brings an instance of the target that is
                        // already in the back stack to the top and finishes the activities above
                        // it, instead of stacking a second copy.
                        if(sectionType != MenuSectionType.LOGOUT) {
                            activity.toggleNavigationDrawer();
                            CobraApplication.unlockLastLockedOperation();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    }

                    // Reached for every selection, including the same-section and LOGOUT cases, so
                    // the dialog is dismissed whichever branch ran.
                    loadingDialog.dismiss();
                    return false;
                }
            });
        }

    }

}
