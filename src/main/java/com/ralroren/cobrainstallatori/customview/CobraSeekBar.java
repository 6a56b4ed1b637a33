/*
 * Wraps a SeekBar inflated from its own layout so it can be placed as one view. Callers reach the
 * inner bar through getBar to attach listeners or set its range, and setBarProgress forwards a
 * value to it.
 */
package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ralroren.cobrainstallatori.R;

public class CobraSeekBar extends LinearLayout {

    private SeekBar bar;

    public CobraSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CobraSeekBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cobra_seek_bar, this, true);
        bar = view.findViewById(R.id.bar);
    }

    public SeekBar getBar() {
        return bar;
    }

    /**
     * SeekBar.setProgress clamps to the bar's range, so 150 on a 0–100 bar shows 100.
     */
    public void setBarProgress(int bar) {
        this.bar.setProgress(bar);
    }
}
