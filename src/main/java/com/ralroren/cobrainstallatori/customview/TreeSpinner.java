package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner of one level of SpinnersTreeView; it knows the tree level it shows.
 */
public class TreeSpinner extends Spinner {

    private int level;

    public TreeSpinner(Context context) {
        super(context);
    }

    public TreeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
