/*
 * Clips its children to a pill shape and keeps its height tied to its width divided by the number
 * of steps. Because the cells share the width by weight, each cell comes out square.
 * setTotalStepNumber stores the count and asks for a new layout so onMeasure recomputes the
 * height.
 */
package com.ralroren.cobrainstallatori.customview.DynamicStep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLayout extends LinearLayout {

    /**
     * Starts at 1, so before setTotalStepNumber the layout measures as tall as it is wide.
     */
    private int totalStepNumber = 1;

    Path clipPath;

    public RoundLayout(Context context) {
        super(context);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipPath == null)
            clipPath = new Path();
        int my_width = 0;
        int my_height = 0;

        my_width = this.getWidth();
        my_height = this.getHeight();

        // The corner radius is half the shorter side, so the short ends become semicircles:
        // 600x100 gives radius 50.
        final int MIN = Math.min(my_width, my_height);

        clipPath.reset();

         clipPath.addRoundRect(new RectF(0, 0, my_width, my_height), MIN / 2, MIN / 2, Path.Direction.CW);

        if (clipPath != null)
            canvas.clipPath(clipPath);

        super.draw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        // The width from normal measuring decides the height: 600 pixels wide with 6 steps gives
        // 100 high.
        setMeasuredDimension(width, width / totalStepNumber);
    }

    public void setTotalStepNumber(int totalStepNumber) {
        this.totalStepNumber = totalStepNumber;
        invalidate();
        requestLayout();
    }

}
