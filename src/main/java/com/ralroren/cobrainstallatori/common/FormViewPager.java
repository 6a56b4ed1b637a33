package com.ralroren.cobrainstallatori.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of a form's pages. With paging disabled the user cannot swipe: the pages change only
 * through moveToNext/moveToPrev, after the form has validated.
 */
public class FormViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public FormViewPager(Context context) {
        super(context);
    }

    public FormViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    /**
     * Shows the next page; on the last page nothing changes.
     */
    public void moveToNext() {
        if (getAdapter() != null && getCurrentItem() < getAdapter().getCount() - 1) {
            setCurrentItem(getCurrentItem() + 1, true);
        }
    }

    /**
     * Shows the previous page; on the first page nothing changes.
     */
    public void moveToPrev() {
        if (getCurrentItem() > 0) {
            setCurrentItem(getCurrentItem() - 1, true);
        }
    }
}
