/*
 * A single tab header entry that inflates tabs_header_item into itself and shows a title. Only the
 * constructor that takes a title sets it, trimmed; the XML constructors leave the inflated text as
 * it is. setSelectedItem stores the flag and switches between red text on the selected background
 * and black text on the grey-bordered background.
 */
package com.ralroren.cobrainstallatori.customview.tabsheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;

public class TabsHeaderItem extends RelativeLayout {
    private TextView tabTitle;
    private boolean selectedItem = false;

    public TabsHeaderItem(Context context, String title) {
        super(context);
        init(context, title);
    }

    public TabsHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public TabsHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    private void init(Context context, String title){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.tabs_header_item, this, true);
        // Starts with the unselected look, the same background that setSelectedItem(false)
        // applies.
        setBackgroundResource(R.drawable.bg_white_bottom_border_grey);
        tabTitle = view.findViewById(R.id.tab_title);
        if (title != null) {
            tabTitle.setText(title.trim());
        }
    }

    public void setTabTitle(String title){
        // Unlike the constructor, this keeps the title untrimmed.
        tabTitle.setText(title);
    }

    public boolean isSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(boolean selectedItem) {
        this.selectedItem = selectedItem;
        if (selectedItem) {
            // Colours are resolved through the application context rather than this view's own
            // context.
            tabTitle.setTextColor(ContextCompat.getColor(CobraApplication.context(), R.color.red_vodafone));
            setBackgroundResource(R.drawable.bg_selected_tab_header);
        } else {
            tabTitle.setTextColor(ContextCompat.getColor(CobraApplication.context(), R.color.black));
            setBackgroundResource(R.drawable.bg_white_bottom_border_grey);
        }
    }
}
