package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {
    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measures the list at the full height of its content, so that it doesn't scroll by itself.
     *
     * @param widthMeasureSpec  originally dictated by the parent layout
     * @param heightMeasureSpec ignored
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits the 30 size bits of a MeasureSpec without touching its mode
        // bits. Under AT_MOST the ListView then measures every row.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);

        ViewGroup.LayoutParams params = getLayoutParams();

        // Fails if the view has no layout params yet. Writing back the measured height keeps the
        // full height on later layouts.
        params.height = getMeasuredHeight();
    }
}
