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
	 * When a background is set, the parent's height spec is not used. The background's intrinsic
	 * height is passed in its place.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // when a background is set, its intrinsic height is used for measuring
	    Drawable d = getBackground();
	    if (d != null) {
	        super.onMeasure(widthMeasureSpec, d.getIntrinsicHeight() );
	    } else {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec );
	    }
	}
}
