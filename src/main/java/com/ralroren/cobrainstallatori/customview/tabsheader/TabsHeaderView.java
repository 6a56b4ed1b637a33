/*
 * A horizontal row of TabsHeaderItem entries that share the width equally and show which one is
 * selected. setTabItems replaces the children and marks the first item selected. setSelectedTab
 * selects the item at an index and deselects the rest.
 */
package com.ralroren.cobrainstallatori.customview.tabsheader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralroren.cobrainstallatori.R;

import java.util.ArrayList;
import java.util.List;

public class TabsHeaderView extends LinearLayout {
    private Context context;

    private List<TabsHeaderItem> tabItems = new ArrayList<>();

    private int selectedTabIndex;

    public TabsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabsHeaderView(Context context){
        super(context);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabItems(List<TabsHeaderItem> tabItems) {
        this.tabItems = tabItems;
        removeAllViews();
        // A null or empty list leaves the header with no children, though the list is still
        // stored.
        if (this.tabItems == null || this.tabItems.isEmpty()) {
            return;
        }
        for(TabsHeaderItem item: tabItems) {
            // Zero width with weight 1 splits the row equally: three items on 900 pixels get 300
            // each.
            item.setLayoutParams(new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.tabs_header_item_height), 1));
            addView(item);
        }
        // selectedTabIndex is not updated here, so it keeps whatever value it had before.
        tabItems.get(0).setSelectedItem(true);
    }

    public void setSelectedTab(int index) {
        selectedTabIndex = index;
        if (tabItems == null) {
            return;
        }
        for (TabsHeaderItem item : tabItems) {
            // An index outside the list matches no item, so every tab ends up unselected.
            if(tabItems.indexOf(item) == index) {
                item.setSelectedItem(true);
            } else {
                item.setSelectedItem(false);
            }
        }
    }
}
