/*
 * A TextView used as a calendar day cell and kept square: both measuring and size-change handling
 * reuse the width as the height.
 */
package com.ralroren.cobrainstallatori.feature.test.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CalendarCellView extends TextView {
    private Paint paint;
    private float HIGHLIGHT_PERCENT_SIZE = 5;

    public CalendarCellView(Context context) {
        super(context);

        initView();
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public CalendarCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Passing widthMeasureSpec twice makes the height spec equal the width spec, so an exact 120
     * px width yields a 120 by 120 cell.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // square cell: height follows width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Reports w as the new height too, so size-change handling sees the same square that
        // onMeasure() produced.
        super.onSizeChanged(w, w, oldw, oldh);
    }

}
