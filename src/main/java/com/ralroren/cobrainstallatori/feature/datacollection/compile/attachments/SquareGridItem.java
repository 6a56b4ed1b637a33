/*
 * Lays out its children as a RelativeLayout measured with the width constraint for both
 * dimensions, so a grid cell whose width is set by its column comes out square.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareGridItem extends RelativeLayout {
    public SquareGridItem(Context context) {
        super(context);
    }

    public SquareGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareGridItem(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // height follows the width to keep the item square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
