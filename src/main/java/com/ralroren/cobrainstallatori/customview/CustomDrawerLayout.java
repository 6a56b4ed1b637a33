/*
 * DrawerLayout that tolerates any measure spec from its parent. Before measuring, it rewrites both
 * width and height specs to EXACTLY with the offered size, because DrawerLayout rejects specs that
 * are not EXACTLY.
 */
package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Measures with EXACTLY specs so that WRAP_CONTENT behaves like MATCH_PARENT
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the offered size is kept. For an UNSPECIFIED spec, such as inside a scrolling
        // parent, that size can be 0, which would give the drawer zero extent on that axis.
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY)
        );
    }
}
