/*
 * Abstract base activity that wraps each subclass's layout in a shared screen: a top bar above a
 * navigation drawer, with a notifications widget layered over the content. onCreate prepares a
 * self-repeating foreground sync job and a local broadcast receiver. setContentView builds the
 * view tree, fills the drawer menu from the enabled functions and adds the top bar and
 * notifications fragments. onResume and onPause register and unregister the receiver according to
 * listenNotifications, and onStop cancels the sync job. onResume uses notificationsContainer, so a
 * subclass must call setContentView(int) during onCreate.
 */
package com.ralroren.cobrainstallatori.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.IOperationFilterListener;
import com.ralroren.cobrainstallatori.customview.OperationFilterWidget;
import com.ralroren.cobrainstallatori.data.dao.InstallerDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.feature.binding.SelectBindingActivity;
import com.ralroren.cobrainstallatori.feature.datacollection.SelectDataCollectionActivity;
import com.ralroren.cobrainstallatori.feature.failedinstallations.SelectFailedInstallationActivity;
import com.ralroren.cobrainstallatori.feature.home.HomeActivity;
import com.ralroren.cobrainstallatori.feature.home.NotificationsWidgetFragment;
import com.ralroren.cobrainstallatori.feature.maintenance.SelectMaintenanceActivity;
import com.ralroren.cobrainstallatori.feature.massiveinstallations.SelectMassiveInstallationsActivity;
import com.ralroren.cobrainstallatori.feature.menu.MenuSectionType;
import com.ralroren.cobrainstallatori.feature.menu.NavigationDrawerAdapter;
import com.ralroren.cobrainstallatori.feature.plannedactions.SelectPlannedActionsActivity;
import com.ralroren.cobrainstallatori.feature.profile.ProfileActivity;
import com.ralroren.cobrainstallatori.feature.quality.SelectQualityImplementation;
import com.ralroren.cobrainstallatori.feature.shippings.ShippingsActivity;
import com.ralroren.cobrainstallatori.feature.test.list.OperationsActivity;
import com.ralroren.cobrainstallatori.feature.ticket.SelectTicketManagementActivity;
import com.ralroren.cobrainstallatori.feature.uninstallations.SelectUninstallationsActivity;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.ralroren.cobrainstallatori.model.IFilterableElement;
import com.ralroren.cobrainstallatori.model.ticket.TicketType;
import com.ralroren.cobrainstallatori.network.sync.SyncUtils;
import com.ralroren.cobrainstallatori.preferences.PFmanager;
import com.ralroren.cobrainstallatori.roles.FunctionType;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.ralroren.cobrainstallatori.utils.LogWrapper;
import com.ralroren.cobrainstallatori.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class TopBarFragmentActivity extends FragmentActivity
        implements TopBarFragment.Callbacks, NotificationsWidgetFragment.Callbacks, IOperationFilterListener {
    /**
     * Class.toString() returns "class " followed by the fully qualified name, so every log tag
     * carries that prefix.
     */
    private static final String TAG = TopBarFragmentActivity.class.toString();
    // NAVIGATION DRAWER

    private DrawerLayout drawerLayout;
    /**
     * Looked up by R.id.drawer_layout after the content is set; it receives the shadow, the drawer
     * listener and the open and close calls. drawerLayout holds the inflated root that is added to
     * the wrapper.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer panel itself; it is passed to openDrawer and closeDrawer and shows the menu built
     * in setContentView.
     */
    private ListView mDrawerList;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    /**
     * Maps a clicked list position to its MenuSectionType, and keeps the header title that
     * changeNavDrawerHeader replaces.
     */
    private NavigationDrawerAdapter navigationDrawerAdapter;
    // layouts
    private FrameLayout dynamicContent;

    /**
     * Optional hook; when it is set, its return value decides whether the default navigation for a
     * drawer item runs.
     */
    protected DrawerItemCallbacks drawerItemCallbacks;

    /**
     * Created in setContentView; each showTopBar* and setTopBar* method delegates to it, so those
     * methods need setContentView to have run first.
     */
    private TopBarFragment topBarFragment;
    private ViewGroup rootView;
    private NotificationsWidgetFragment notificationsWidgetFragment;

    /**
     * FrameLayout created in code inside dynamicContent; onResume hides it and the notifications
     * icon toggles it.
     */
    private View notificationsContainer;

    /**
     * Only stored and reported through setShowOptionsIcon and mustShowOptionsIcon; it does not
     * open or close the drawer.
     */
    private boolean showNavigationDrawer = false;
    /**
     * Updated both by toggleNavigationDrawer and by the drawer listener, so swipes keep it in step
     * with the real drawer state.
     */
    private boolean isNavDrawerOpened = false;

    /**
     * Defaults to true; subclasses turn it off through listenForNewNotifications so that no
     * receiver is registered for them.
     */
    private boolean listenNotifications = true;

    /**
     * Created in onCreate, so it posts to the thread that ran onCreate.
     */
    private Handler foregroundSyncHandler;
    private Runnable foregroundSyncRunnable;

    /**
     * Replaced by a fresh FilterListOptions in every onResume through resetFilters.
     */
    protected FilterListOptions currentFilter = null;

    /**
     * May stay null; every use in this class checks it first.
     */
    protected OperationFilterWidget filterWidget;


    /**
     * Registered in onResume and unregistered in onPause with LocalBroadcastManager, so it only
     * fires while the activity is in the foreground.
     */
    private BroadcastReceiver updateNotificationsReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to every
        // view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set; subclasses call setContentView after super.onCreate,
        // so the order holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // activity creation foreground synchronization job
        foregroundSyncHandler = new Handler();
        // The runnable posts itself again at the end of each run, so one startForegroundSyncJob
        // call requests a sync every FOREGROUND_PERIODIC_SYNC_INTERVAL until stopForegroundSyncJob
        // removes it.
        foregroundSyncRunnable = new Runnable() {

            @Override
            public void run() {
                Log.i("Cobra Installatori", "Synch requested from foreground sync job");
                SyncUtils.requestSync();
                foregroundSyncHandler.postDelayed(this, SyncUtils.FOREGROUND_PERIODIC_SYNC_INTERVAL);
            }
        };

        // updateNotificationsReceiver
        updateNotificationsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "Broadcast received from SyncAdapter : reloading pending notifications");
                updateTopBarNotifications();
            }
        };
    }

    protected abstract void initializeFilter();

    @Override
    public void onNewFilter(FilterListOptions newFilterOptions) {};

    public void onCancelFilterPressed() {};

    /**
     * Gathers every day covered by each element's date range and hands the list to the filter
     * widget. With a start S and an end three days later, the loop adds S+3, S+2 and S+1; end and
     * start are then added only if not already present. Duplicates are dropped only when
     * Date.equals matches, that is, for the same millisecond. An empty list clears the special
     * dates. A null list or a null widget leaves the widget untouched.
     */
    public void setFilterableObjects(List<IFilterableElement> filterableObjects) {
        List<Date> specialDates = new ArrayList<>();
        if (filterWidget != null) {
            if (filterableObjects != null) {
                for (IFilterableElement filterableElement : filterableObjects) {
                    if(filterableElement != null) {
                        try {
                            Date endDate = filterableElement.getFilterableDateTo();
                            Date startDate = filterableElement.getFilterableDateFrom();

                            if(endDate != null && startDate != null) {
                                // handle duration between start and end date
                                int days = (int) DateUtils.getDifferenceInDays(startDate, endDate);
                                // Counts down from the full span to one day; offset zero is the
                                // start date itself, which is added after the loop.
                                while(days > 0) {
                                    Date intermediateDate = DateUtils.addNumOfDaysToDate(startDate, days);
                                    if(!specialDates.contains(intermediateDate)) {
                                        specialDates.add(intermediateDate);
                                    }
                                    days--;
                                }
                            }

                            if(endDate != null && !specialDates.contains(endDate)) {
                                specialDates.add(endDate);
                            }

                            if(startDate != null && !specialDates.contains(startDate)) {
                                specialDates.add(startDate);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getLocalizedMessage(), e);
                        }
                    }
                }
                // Only reached when the list is non-null, so a null list keeps the widget's
                // previous dates.
                filterWidget.setSpecialDates(specialDates);
            }
        }
    }


    @Override
    public void setContentView(int layoutResID) {

        // Vertical wrapper: the top bar at its own wrap_content height, then the drawer layout
        // with height 0 and weight 1, so the drawer takes all the remaining height.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View topBarLayout = inflater.inflate(R.layout.activity_top_bar, null);
        ViewGroup.LayoutParams topBarlayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        linearLayout.addView(topBarLayout, topBarlayoutParams);
        drawerLayout = (DrawerLayout) getLayoutInflater()
                .inflate(R.layout.navigation_drawer_activity, null);
        linearLayout.addView(drawerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        dynamicContent = (FrameLayout) drawerLayout.findViewById(R.id.dynamic_content);
        // Inflated with a null parent, so the layout params of the layout's root are dropped; the
        // MATCH_PARENT params below replace them.
        View activityView = inflater.inflate(layoutResID, null);
        dynamicContent.addView(activityView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // The findViewById lookups that follow need the wrapper to be installed first, otherwise
        // they return null.
        super.setContentView(linearLayout);
        rootView = linearLayout;

        mTitle = mDrawerTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Keeps isNavDrawerOpened matching the drawer when it is opened or closed by a swipe
        // rather than by toggleNavigationDrawer.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                isNavDrawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isNavDrawerOpened = false;
            }
        });

        // add the navigation drawer creator

        List<MenuSectionType> menuSectionItems = new ArrayList<>();
        menuSectionItems.add(MenuSectionType.HOME);
        PFmanager pFmanager = PFmanager.getInstance();

        if (pFmanager.isFunctionEnabled(FunctionType.MOS_BINDING_MENU)) {
            menuSectionItems.add(MenuSectionType.BINDING);
        }
        if (pFmanager.isFunctionEnabled(FunctionType.MOS_VALIDATION_MENU)) {
            menuSectionItems.add(MenuSectionType.TEST);
        }
        if (pFmanager.isFunctionEnabled(FunctionType.MOS_DOCUMENTS_COLLECTION_MENU)) {
            menuSectionItems.add(MenuSectionType.DOCUMENTS_COLLECTION);
        }
        if (pFmanager.isFunctionEnabled(FunctionType.MOS_QUALITY_IMPLEMENTATION_MENU)) {
            menuSectionItems.add(MenuSectionType.QUALITY_IMPLEMENTATION);
        }
        if (pFmanager.isFunctionEnabled(FunctionType.MOS_MAINTENANCE_MENU)) {
            menuSectionItems.add(MenuSectionType.MAINTENACE);
        }
        if (pFmanager.isFunctionEnabled(FunctionType.MOS_MASSIVE_INSTALLATION_MENU)) {
            menuSectionItems.add(MenuSectionType.MASSIVE_INSTALLATION);
        }

        if (pFmanager.isFunctionEnabled(FunctionType.MOS_UNINSTALLATION_MENU)) {
            menuSectionItems.add(MenuSectionType.UNINSTALLATION);
        }

        if (pFmanager.isFunctionEnabled(FunctionType.MOS_FAILED_ACTIVATIONS_MENU)) {
            menuSectionItems.add(MenuSectionType.FAILED_INSTALLATION);
        }

        if (pFmanager.isFunctionEnabled(FunctionType.MOS_SCHEDULED_OPERATION_MENU)) {
            menuSectionItems.add(MenuSectionType.PLANNED_ACTIONS);
        }

        if (pFmanager.isFunctionEnabled(FunctionType.MOS_TICKET_MENU)) {
            menuSectionItems.add(MenuSectionType.TICKET_MANAGEMENT);
        }

        if (pFmanager.isFunctionEnabled(FunctionType.MOS_OUTBOUND_SHIPPINGS)) {
            menuSectionItems.add(MenuSectionType.SHIPPINGS);
        }

        menuSectionItems.add(MenuSectionType.DISCLAIMER_INFO);
        menuSectionItems.add(MenuSectionType.PROFILE);
        menuSectionItems.add(MenuSectionType.LOGOUT);
        // A negative id skips the lookup, and the header title stays an empty string; it is also
        // left empty when the DAO throws ContentProviderException.
        long installerLocalId = PFmanager.getInstance().getInstallerLocalId();
        String headerTitle = "";
        if (installerLocalId > -1) {
            try {
                headerTitle = InstallerDAO.getInstaller(this, installerLocalId).getInstallerName();

            } catch (ContentProviderException e) {
                LogWrapper.e(TAG, e.getLocalizedMessage());
            }
        }

        navigationDrawerAdapter = new NavigationDrawerAdapter(this);
        navigationDrawerAdapter.setItems(headerTitle, menuSectionItems);

        mDrawerList.setAdapter(navigationDrawerAdapter);

        // set up the drawer's list view click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        topBarFragment = new TopBarFragment();
        topBarFragment.setOptionsButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleNavigationDrawer();
            }
        });

        if (topBarFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.top_bar_fragment_container, topBarFragment);
            // commit() is asynchronous, so the fragment's views are created later, not by the time
            // this method returns.
            fragmentTransaction.commit();
        }

        // tweak fragments container height to include statusbar height
        View topBarFragmentContainer = findViewById(R.id.top_bar_fragment_container);
        LinearLayout.LayoutParams topBarLayoutParams = (LinearLayout.LayoutParams) topBarFragmentContainer.getLayoutParams();
        int topBarHeight = getResources().getDimensionPixelSize(R.dimen.topbar_height) + ViewUtils.getStatusBarHeight(this) + getResources().getDimensionPixelSize(R.dimen.topbar_padding_bottom);
        topBarLayoutParams.height = topBarHeight;
        topBarFragmentContainer.setLayoutParams(topBarLayoutParams);

        // set status bar background color
        ViewUtils.setStatusBarBackColor(
                ContextCompat.getColor(this, R.color.status_bar_back),
                this);

        // Built in code with a fixed resource id so the fragment transaction below can place the
        // notifications fragment in it.
        notificationsContainer = new FrameLayout(this);
        notificationsContainer.setId(R.id.notificationsFragmentContainerId);

        // insert above dynamic content
        dynamicContent.addView(notificationsContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.notifications_widget_height));

        notificationsWidgetFragment = new NotificationsWidgetFragment();
        getSupportFragmentManager().beginTransaction()
                .add(notificationsContainer.getId(), notificationsWidgetFragment).commit();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On resume notifications container is always closed
        notificationsContainer.setVisibility(View.GONE);
        // Call listenForNewNotifications before onResume. onPause reads the same flag to decide
        // whether to unregister, so the value must not change in between.
        if (listenNotifications) {
            startTopBarNotificationsListener();
        }

        // The count is read again on every resume because broadcasts are not received while
        // paused.
        updateTopBarNotifications();

        // reset other filters
        resetFilters();
    }

    private void registerUpdateNotificationsReceiver() {
        Log.i(TAG, "update notifications receiver REGISTERD");
        IntentFilter filter = new IntentFilter();
        // Only action_update_operations broadcasts reach the receiver.
        filter.addAction(getString(R.string.action_update_operations));
        // Register the receiver for operation update messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateNotificationsReceiver, filter);
    }

    /**
     * Reads the pending count from the application object. A count above zero makes the icon
     * toggle the widget and reloads its fragment; zero clears the icon listener and hides the
     * container.
     */
    protected void updateTopBarNotifications() {
        // The cast requires the application class to be CobraApplication.
        CobraApplication installerApplication = (CobraApplication) getApplicationContext();
        int updateCount = installerApplication.getInternalNotificationsCount();
        updateTopBarPendingNotificationsNum(updateCount);
        if (updateCount > 0) {
            setTopBarNotificationsIconClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (notificationsContainer.getVisibility() == View.VISIBLE) {
                        hideNotificationWidget();
                    } else {
                        showNotificationWidget();
                    }
                }
            });
            notificationsWidgetFragment.restartLoading();
        } else {
            setTopBarNotificationsIconClickListener(null);
            notificationsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility changes to GONE only in onAnimationEnd, so the slide_up animation plays before
     * the view disappears.
     */
    private void hideNotificationWidget() {
        Animation animationHide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        animationHide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notificationsContainer.setVisibility(View.GONE);
            }
        });
        notificationsContainer.startAnimation(animationHide);
    }

    private void showNotificationWidget() {
        Animation animationShow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        // Made visible before the animation starts so the slide_down animation is actually drawn.
        notificationsContainer.setVisibility(View.VISIBLE);
        animationShow.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        notificationsContainer.startAnimation(animationShow);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same flag as onResume, so the unregister matches the earlier register.
        if (listenNotifications) {
            stopTopBarNotificationsListener();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The sync job starts only when startForegroundSyncJob is called, and it is cancelled
        // every time the activity stops.
        stopForegroundSyncJob();
    }

    public void startForegroundSyncJob() {
        Log.d(TAG, "Foreground sync job STARTED");
        // The first sync is requested after one full interval, not immediately.
        foregroundSyncHandler.postDelayed(foregroundSyncRunnable, SyncUtils.FOREGROUND_PERIODIC_SYNC_INTERVAL);
    }

    public void stopForegroundSyncJob() {
        foregroundSyncHandler.removeMessages(0);
        // removeCallbacks drops every pending post of the runnable, so a job started more than
        // once is still fully stopped.
        foregroundSyncHandler.removeCallbacks(foregroundSyncRunnable);
        Log.d(TAG, "Foreground synch job STOPPED");
    }

    protected void startTopBarNotificationsListener() {
        registerUpdateNotificationsReceiver();
    }

    protected void stopTopBarNotificationsListener() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateNotificationsReceiver);
    }

    public void showTopBar(boolean show) {
        // Hides or shows the whole top bar container, status bar padding included, and the drawer
        // takes the freed height.
        rootView.findViewById(R.id.top_bar_fragment_container).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showTopBarNotifications() {
        topBarFragment.setShowNotifications(true);
    }

    public void showTopBarOptionsButton() {
        topBarFragment.setShowOptionsButton(true);
    }

    public void showTopBarSosIcon() {
        topBarFragment.setShowSosIcon(true);
    }

    public void setSosTicketInfo(long installer, TicketType ticketType, String sosPhoneNumber, String address) {
        topBarFragment.setSosTicketInfo(installer, ticketType, sosPhoneNumber, address);
    }

    protected void listenForNewNotifications(boolean doListen) {
        // Takes effect at the next onResume and onPause pair; changing it between the two leaves
        // register and unregister unbalanced.
        listenNotifications = doListen;
    }

    public void setTopBarBackButtonListener(View.OnClickListener listener) {
        topBarFragment.setBackButtonListener(listener);
    }

    public void updateTopBarPendingNotificationsNum(int numNotifications) {
        topBarFragment.updatePendingNotifications(numNotifications);
    }

    public void setTopBarNotificationsIconClickListener(View.OnClickListener clickListener) {
        topBarFragment.setNotificationsIconClickListener(clickListener);
    }

    /**
     * Reports the stored flag only, not whether the drawer is open.
     */
    public boolean mustShowOptionsIcon() {
        return showNavigationDrawer;
    }

    public void setShowOptionsIcon(boolean showOptionsIcon) {
        this.showNavigationDrawer = showOptionsIcon;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer and consumes the event, so the default menu
        // handling never runs.
        if ((keyCode == KeyEvent.KEYCODE_MENU)) {
            toggleNavigationDrawer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isNavDrawerOpened changes here and when the drawer settles open or closed, so swipes and
     * calls to closeDrawer or openDrawer made elsewhere are taken into account.
     */
    public void toggleNavigationDrawer() {
        if (isNavDrawerOpened) {
            isNavDrawerOpened = false;
            mDrawerLayout.closeDrawer(mDrawerList);
        } else {
            isNavDrawerOpened = true;
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }

    public boolean isNavDrawerOpened(){
        return isNavDrawerOpened;
    }

    @Override
    public void onBeforeHandlingItemSelection(NotificationsWidgetFragment.OnFinalizeItemSelectionListener listener) {
        // Called by the notifications fragment before it acts on a selected item; the default
        // check below lets it proceed at once.
        onNotificationsItemSelectionCheck(listener);
    }

    protected void onNotificationsItemSelectionCheck(NotificationsWidgetFragment.OnFinalizeItemSelectionListener listener) {
        // Subclasses can override this to delay or skip finalizeItemSelectionListener, for example
        // to confirm first.
        listener.finalizeItemSelectionListener();
    }

    /**
     * Turns a drawer click into an action: a disclaimer dialog, a logout, or starting the matching
     * screen.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final MenuSectionType sectionType = navigationDrawerAdapter.getItemSectionType(position);

            // The disclaimer only shows a dialog; the drawer stays open and no navigation happens.
            if (sectionType.equals(MenuSectionType.DISCLAIMER_INFO)) {
                ViewUtils.showAlertDialog(TopBarFragmentActivity.this, "Disclaimer info", getString(R.string.msg_disclaimer));
            } else {
                // Default navigation runs when no callback is set or the callback returns true;
                // returning false lets the subclass handle or block the item.
                if (drawerItemCallbacks == null || drawerItemCallbacks.onDrawerItemSelected(sectionType)) {
                    Intent intent = null;
                    switch (sectionType) {
                        case HOME:
                            intent = new Intent(TopBarFragmentActivity.this, HomeActivity.class);
                            break;
                        case BINDING:
                            intent = new Intent(TopBarFragmentActivity.this, SelectBindingActivity.class);
                            break;
                        case TEST:
                            intent = new Intent(TopBarFragmentActivity.this, OperationsActivity.class);
                            break;
                        case QUALITY_IMPLEMENTATION:
                            intent = new Intent(TopBarFragmentActivity.this, SelectQualityImplementation.class);
                            break;
                        case DOCUMENTS_COLLECTION:
                            intent = new Intent(TopBarFragmentActivity.this, SelectDataCollectionActivity.class);
                            break;
                        case MAINTENACE:
                            intent = new Intent(TopBarFragmentActivity.this, SelectMaintenanceActivity.class);
                            break;
                        case MASSIVE_INSTALLATION:
                            intent = new Intent(TopBarFragmentActivity.this, SelectMassiveInstallationsActivity.class);
                            break;
                        case UNINSTALLATION:
                            intent = new Intent(TopBarFragmentActivity.this, SelectUninstallationsActivity.class);
                            break;
                        case FAILED_INSTALLATION:
                            intent = new Intent(TopBarFragmentActivity.this, SelectFailedInstallationActivity.class);
                            break;
                        case PLANNED_ACTIONS:
                            intent = new Intent(TopBarFragmentActivity.this, SelectPlannedActionsActivity.class);
                            break;
                        case TICKET_MANAGEMENT:
                            intent = new Intent(TopBarFragmentActivity.this, SelectTicketManagementActivity.class);
                            break;
                        case SHIPPINGS:
                            intent = new Intent(TopBarFragmentActivity.this, ShippingsActivity.class);
                            break;
                        case PROFILE:
                            intent = new Intent(TopBarFragmentActivity.this, ProfileActivity.class);
                            break;
                        case LOGOUT:
                            // Logout is left entirely to ViewHelper; the drawer is not toggled and
                            // no intent is started.
                            ViewHelper.startLogout(TopBarFragmentActivity.this);
                            break;
                    }

                    // For every other item the drawer is closed. FLAG_ACTIVITY_CLEAR_TOP brings an
                    // existing instance of the target forward and finishes the activities above it
                    // in the back stack.
                    if (sectionType != MenuSectionType.LOGOUT) {
                        toggleNavigationDrawer();
                        if (intent != null) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            TopBarFragmentActivity.this.startActivity(intent);
                        }
                    }
                }

            }
        }

    }

    protected void onBackPressedAction() {
        // Back first collapses an expanded filter widget and only otherwise falls through to the
        // default back handling.
        if (filterWidget != null && filterWidget.getActualStatus() == OperationFilterWidget.VISIBLE_STATUS.EXPANDED) {
            filterWidget.switchVisibility();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back priority: close the open drawer, then collapse the filter, then leave the screen.
        if (isNavDrawerOpened()) {
            toggleNavigationDrawer();
        } else {
            onBackPressedAction();
        }

    }

    public void resetFilters() {
        // A new FilterListOptions is created on each call, so earlier filter objects are not
        // reused.
        currentFilter = new FilterListOptions();
        if (filterWidget != null) {
            filterWidget.setInitialFilter(currentFilter);
        }
    }

    public void changeNavDrawerHeader(String installerName) {
        // Lets a subclass refresh the drawer header, for example after the installer's name
        // changes.
        navigationDrawerAdapter.setHeaderTitle(installerName);
    }

    public DrawerItemCallbacks getDrawerItemCallbacks() {
        return drawerItemCallbacks;
    }

    public void setDrawerItemCallbacks(DrawerItemCallbacks drawerItemCallbacks) {
        this.drawerItemCallbacks = drawerItemCallbacks;
    }

    /**
     * Implemented by subclasses that need to veto or replace the default drawer navigation; see
     * the check in DrawerItemClickListener.
     */
    public interface DrawerItemCallbacks {

        boolean onDrawerItemSelected(MenuSectionType sectionType);
    }
}
