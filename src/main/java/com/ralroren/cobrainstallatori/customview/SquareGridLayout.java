/*
 * Arranges children in a size-by-size grid, row by row, inside a square whose side is the smaller
 * padded axis, or the only constrained one. onMeasure picks that side, measures each cell exactly
 * and stores the side in mSquareDimensions, which onLayout then uses to centre the square and
 * place each child, so layout relies on a measure pass having run first. Children beyond size
 * squared are never measured or placed.
 */
package com.ralroren.cobrainstallatori.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralroren.cobrainstallatori.R;

public class SquareGridLayout extends ViewGroup {
    private int mSize = 1;
    private int mSquareDimensions;

    public SquareGridLayout(Context context) {
        super(context);
    }

    public SquareGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SquareGridLayout);
        // Reads the first attribute of the styleable with a default of 1 and passes it through
        // setSize's check.
        setSize(a.getInt(0, 1));
        a.recycle();
    }

    public void setSize(int size) {
        // Zero or negative sizes are rejected, since the grid would have no cells.
        if (size < 1) throw new IllegalArgumentException("size must be positive");

        if (mSize != size) {
            mSize = size;
            // A new layout pass is only requested when the size really changes.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int childWidthSize = widthSize - horizontalPadding;
        int childHeightSize = heightSize - verticalPadding;

        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            // The square's side is taken from a constrained axis, so at least one must give a
            // size.
            throw new IllegalArgumentException("Layout must be constrained on at least one axis");
        }

        int dimensions;

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            dimensions = childHeightSize;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            dimensions = childWidthSize;
        } else {
            // Example: width exactly 300, height at most 500, no padding: the side is 300.
            dimensions = childWidthSize < childHeightSize ? childWidthSize : childHeightSize;
        }

        int childDimensions = Math.max(dimensions, 0);
        final int size = this.mSize;

        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                View child = getChildAt(row * size + col);

                if (child != null) {
                    // Adding the column before dividing spreads the remainder: side 100 with size
                    // 3 gives widths 33, 33 and 34, which add up to 100.
                    int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec((childDimensions + col) / size,
                            MeasureSpec.EXACTLY);
                    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec((childDimensions + row) / size,
                            MeasureSpec.EXACTLY);
                    // Passing minus the padding as used space cancels the padding that
                    // measureChildWithMargins adds, so only the child's own margins come off the
                    // cell.
                    measureChildWithMargins(child, childWidthMeasureSpec, -horizontalPadding,
                            childHeightMeasureSpec, -verticalPadding);
                }
            }
        }

        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = widthSize;
        } else {
            // Without an exact width the view wraps the square plus its padding.
            widthSize = dimensions + horizontalPadding;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = heightSize;
        } else {
            heightSize = dimensions + verticalPadding;
        }

        setMeasuredDimension(widthSize, heightSize);
        mSquareDimensions = dimensions;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Margin params are needed because onLayout casts every child's params to
        // MarginLayoutParams.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int dimensions = mSquareDimensions;
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        final int space = r - paddingRight - l - paddingLeft - dimensions;
        // Spare width is split evenly: 400 wide with a side of 300 and no padding leaves 50 on
        // each side.
        final int hSpace = space / 2;
        final int vSpace = (b - paddingBottom) - t - paddingTop - dimensions;
        final int vPadding = paddingTop + vSpace / 2;
        int hPadding = paddingLeft + hSpace;

        final int size = mSize;

        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                View child = getChildAt(row * size + col);

                if (child == null) {
                    // The first missing child ends layout, so with fewer children the remaining
                    // cells stay empty.
                    return;
                }

                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // Cell edges come from side times index over size; side 100 with size 3 gives
                // edges 0, 33, 66 and 100, matching the widths measured in onMeasure.
                int cl = hPadding + (dimensions * col) / size + lp.leftMargin;
                int ct = vPadding + (dimensions * row) / size + lp.topMargin;
                int cr = hPadding + (dimensions * (col + 1)) / size - lp.rightMargin;
                int cb = vPadding + (dimensions * (row + 1)) / size - lp.bottomMargin;
                child.layout(cl, ct, cr, cb);
            }
        }
    }
}
