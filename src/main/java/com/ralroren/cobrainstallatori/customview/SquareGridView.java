/*
 * GridView that is measured with its width spec in both dimensions, so its height follows its
 * width.
 */
package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SquareGridView extends GridView {

	public SquareGridView(Context context) {
		super(context);
	}

	public SquareGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The width spec is used for both dimensions to keep the view square
		int width = widthMeasureSpec;
		int height = widthMeasureSpec;

		// Example: an exact width spec of 300 makes the height exactly 300 too.
		super.onMeasure(width, height);
	}

}
