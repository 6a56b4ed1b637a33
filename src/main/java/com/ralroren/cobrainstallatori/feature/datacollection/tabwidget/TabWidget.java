/*
 * Draws a numbered strip of step icons and swaps a new fragment into the host activity's content
 * container each time a step is selected. addTab registers tabs in insertion order. Selection by
 * index or by SectionType recolors the number icons, replaces the fragment and sets a step
 * background. Icons and backgrounds are found by resource name ("tab_N", "step_N_new", with N
 * one-based), so they must exist for every tab. nextTab and prevTab skip tabs that
 * DataCollectionHelper marks as not required, using each tab index as a SectionType ordinal. The
 * host context must be a FragmentActivity.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.tabwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.datacollection.DataCollectionHelper;

import java.util.HashMap;
import java.util.Map;

public class TabWidget extends RelativeLayout {

    private Context context;
    private ViewGroup fragmentContainer;
    private ViewGroup tabsContainer;
    private TextView selectetTabTitleLabel;
    private Map<Integer, Tab> tabsMap;
    private Tab currentSelectedTab;
    private Fragment currentFragment;
    private int selectedTabIndex;
    /**
     * Index of the last selected tab. setSelectedTab compares it with the target to choose the
     * icon coloring.
     */
    private int currentFragmentIndex;
    /**
     * Number of tabs added since the last reset. It bounds the forward skip in nextTab.
     */
    int totalTab = 0;

    public TabWidget(Context context) {
        super(context);
        init(context);
    }

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Edit mode is let through so layout previews can render without an activity.
        if (!isInEditMode() && !(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException(TabWidget.class.toString()
                    + " context must be a FragmentActivity");
        }

        tabsMap = new HashMap<Integer, Tab>();

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View vg = inflater.inflate(R.layout.tab_widget, this, true);

        tabsContainer = (ViewGroup) vg.findViewById(R.id.tabs_container);
        selectetTabTitleLabel = (TextView) vg.findViewById(R.id.tab_title);
    }

    public void setFragmentContainer(ViewGroup fragmentContainer) {
        this.fragmentContainer = fragmentContainer;
    }

    /**
     * Scans the registered tabs and selects the first one whose section type matches. With
     * duplicate types, which tab wins depends on HashMap iteration order. An unregistered type
     * throws.
     */
    public void setSelectedTab(SectionType sectionType) {
        for (Map.Entry<Integer, Tab> entry : tabsMap.entrySet()) {
            if (sectionType.equals(entry.getValue().sectionType)) {
                setSelectedTab(entry.getKey());
                return;
            }
        }
        throw new IllegalArgumentException("Section type " + sectionType.name() + " not found.");
    }


    /**
     * Whitens "tab_1" up to the icon of the current index; for example, current index 2 whitens
     * "tab_1" and "tab_2". A tab must already be selected.
     */
    public void restorePreviousTabsColor() {
        for (int i = 0; i < currentSelectedTab.index; i++) {
            TextView icon = getTabNumberIcon(i + 1);
            icon.setTextColor(Color.WHITE);
        }
    }

    public boolean hasTabs() {
        return tabsMap != null && !tabsMap.isEmpty();
    }

    public void setSelectedTab(int tabIndex) {
        // An unregistered index gives null here. The icons are still recolored first, and then
        // reading tab.fragmentClass throws a NullPointerException.
        Tab tab = tabsMap.get(tabIndex);
        // currentFragmentIndex starts at 0, so the first selection takes this branch. Staying or
        // moving forward whitens both the target icon and the previous one. Moving back whitens
        // the target and blackens every icon after it up to the one just left (also after
        // resetTabs, which keeps the index): going from index 3 to index 2 blackens "tab_4".
        if (currentFragmentIndex <= tabIndex) {
            TextView icon = getTabNumberIcon(tabIndex + 1);
            icon.setTextColor(Color.WHITE);
            if (currentSelectedTab != null) {
                TextView icon2 = getTabNumberIcon(currentSelectedTab.index + 1);
                icon2.setTextColor(Color.WHITE);
            }
        }

        else {
            getTabNumberIcon(tabIndex + 1).setTextColor(Color.WHITE);
            for (int i = tabIndex + 1; i <= currentFragmentIndex; i++) {
                TextView icon = getTabNumberIcon(i + 1);
                icon.setTextColor(Color.BLACK);
            }
        }



        // A new fragment instance is made on every selection, so reselecting a tab does not keep
        // the earlier fragment's state.
        currentFragment = Fragment.instantiate(context, tab.fragmentClass.getName());
        currentFragmentIndex = tabIndex;

        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replaces whatever is in R.id.content_fragment_container without adding a back stack
        // entry, so the back stack does not record tab changes.
        ft.replace(R.id.content_fragment_container, currentFragment);
        ft.commit();

        currentSelectedTab = tab;
        // For index 2 this looks up drawable "step_3_new". A missing name yields 0, and a 0
        // resource clears the background.
        int resId = CobraApplication.context().getResources().getIdentifier("step_" + (currentSelectedTab.index + 1) + "_new", "drawable", CobraApplication.context().getPackageName());
        tabsContainer.setBackgroundResource(resId);
    }

    /**
     * Clears the registered tabs and the count so addTab restarts at index 0. It leaves the
     * selected tab, icon texts and the shown fragment as they are.
     */
    public void resetTabs() {

        tabsMap.clear();

        totalTab = 0;
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays fixed during the loop and one pop is
        // queued per entry.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }


    }

    public void addTab(String defTitle, String currentTitle, Class fragmentClass,
                       SectionType sectionType) {

        // The index is the map size before insertion, so tabs must be added in step order: the
        // third tab added gets index 2 and icon "tab_3".
        Tab tab = new TabBuilder().setTitle(currentTitle).setFragmentClass(fragmentClass).setSectionType(sectionType).build();

        tabsMap.put(tab.index, tab);
        totalTab++;
        TextView icon = getTabNumberIcon(tab.index + 1);
        icon.setText(String.valueOf(tab.index + 1));

    }

    private TextView getTabNumberIcon(int index) {
        int iconId = CobraApplication.context().getResources().getIdentifier("tab_" + index, "id", CobraApplication.context().getPackageName());
        return (TextView) tabsContainer.findViewById(iconId);
    }

    public Tab getCurrentSelectedTab() {
        return currentSelectedTab;
    }

    public int getSelectedTabIndex() {
        return currentSelectedTab.index;
    }

    public void nextTab() {
        int nextTab = getSelectedTabIndex() + 1;

        // The last tab is never checked, so it is reached even if it is not required. With
        // totalTab 5, current index 1 and types 2 and 3 not required, this ends at 4. From the
        // last tab the result is totalTab, which is not registered.
        while (nextTab < totalTab - 1 && !DataCollectionHelper.isTabRequired(SectionType.values()[nextTab])) {
            nextTab++;
        }


        setSelectedTab(nextTab);

    }

    public void prevTab() {
        int prevTab = getSelectedTabIndex() - 1;

        // The lower bound is DataCollectionHelper.getFirstTabRequired(), returned without a
        // required check. From index 3, with first required 1 and type 2 not required, this ends
        // at 1.
        while (prevTab > DataCollectionHelper.getFirstTabRequired() && !DataCollectionHelper.isTabRequired(SectionType.values()[prevTab])) {
            prevTab--;
        }

        setSelectedTab(prevTab);
    }

    public String getCurrentTabTitle() {
        return getCurrentSelectedTab().title;
    }

    public void refreshCurrentTabTitle() {

        // setSelectedTab does not update the label, so callers refresh it after a change. This
        // also undoes changeCurrentTabTitle.
        selectetTabTitleLabel.setText(getCurrentTabTitle());

    }

    public void changeCurrentTabTitle(String title) {

        selectetTabTitleLabel.setText(title);

    }

    public SectionType getCurrentSectionType() {
        return getCurrentSelectedTab().sectionType;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public int getCurrentFragmentIndex() {
        return currentFragmentIndex;
    }

    final class Tab {
        int index;
        String title;
        Class fragmentClass;
        SectionType sectionType;
    }

    final class TabBuilder {
        private String title;
        private Class fragmentClass;
        private SectionType sectionType;
        private ImageView icon;
        private int inactiveIconResId;
        private int activeIconResId;
        private int completedIconResId;

        public TabBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TabBuilder setFragmentClass(Class fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        public TabBuilder setSectionType(SectionType sectionType) {
            this.sectionType = sectionType;
            return this;
        }

        public TabBuilder setIcon(ImageView icon) {
            this.icon = icon;
            return this;
        }

        public TabBuilder setInactiveIconResId(int inactiveIconResId) {
            this.inactiveIconResId = inactiveIconResId;
            return this;
        }

        public TabBuilder setActiveIconResId(int activeIconResId) {
            this.activeIconResId = activeIconResId;
            return this;
        }

        public TabBuilder setCompletedIconResId(int completedIconResId) {
            this.completedIconResId = completedIconResId;
            return this;
        }

        public Tab build() {
            Tab tab = new Tab();
            tab.title = title;
            tab.fragmentClass = fragmentClass;
            tab.sectionType = sectionType;
            // The index is read when build runs, so a built tab must be put in the map before the
            // next build, or both tabs get the same index.
            tab.index = tabsMap.size();

            return tab;
        }

    }
}
