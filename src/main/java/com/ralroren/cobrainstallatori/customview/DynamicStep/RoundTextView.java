/*
 * Step number label that shows index+1 and colours itself by its position relative to the current
 * step. When marked selected, draw clips it to the largest circle centred in its bounds, so the
 * red background of the current step shows as a disc. The three-argument setSelected is separate
 * from View.setSelected(boolean) and is driven by StepCell.
 */
package com.ralroren.cobrainstallatori.customview.DynamicStep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;

public class RoundTextView extends TextView {

    Path clipPath;
    boolean selected;

    public RoundTextView(Context context) {
        super(context);
        init(context);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    public void draw(Canvas canvas) {
        if (selected) {
            if (clipPath == null)
                clipPath = new Path();
            clipPath.reset();

            // The circle fits the shorter side: for 80x60 it spans x 10 to 70 and y 0 to 60, with
            // radius 30.
            final int MIN = Math.min(getWidth(), getHeight());

            clipPath.addRoundRect(new RectF(getWidth() / 2 - MIN / 2, getHeight() / 2 - MIN / 2, getWidth() / 2 + MIN / 2,
                    getHeight() / 2 + MIN / 2), MIN / 2, MIN / 2, Path.Direction.CW);

            if (clipPath != null)
                canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }

    public void setSelected(boolean selected, int index, int currentStep) {
        this.selected = selected;
        // Current step: red background with white text. Earlier steps: white text on a clear
        // background over the grey fill of their cell. Later steps: black text on a clear
        // background over white.
        if (index == currentStep) {
            setBackgroundColor(getResources().getColor(R.color.red_vodafone));
            setTextColor(getResources().getColor(R.color.white));
        } else if (index < currentStep) {
            setTextColor(getResources().getColor(R.color.white));
            setBackgroundColor(0);
        } else if (index > currentStep){
            setTextColor(getResources().getColor(R.color.black));
            setBackgroundColor(0);
        }
        // Steps are shown one-based, so index 0 reads as 1.
        setText("" + (index + 1));
        invalidate();
        requestLayout();
    }
}
