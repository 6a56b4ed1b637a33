package com.ralroren.cobrainstallatori.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TopBarLayout extends LinearLayout {
	public TopBarLayout(Context context) {
		super(context);
	}
	
	public TopBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * When a background with an intrinsic height is set, the parent's height spec is not used: an
	 * exact spec of the background's intrinsic height is passed in its place.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // when a background with an intrinsic height is set, that height is used for measuring
	    Drawable d = getBackground();
	    if (d != null && d.getIntrinsicHeight() >= 0) {
	        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(d.getIntrinsicHeight(), MeasureSpec.EXACTLY) );
	    } else {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec );
	    }
	}
}
