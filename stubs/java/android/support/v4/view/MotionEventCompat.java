/*
 * Stand-in for the old support library's MotionEventCompat, for com.sothree.slidinguppanel 1.0.1 (Home's
 * installers panel): the support library's AARs clash with androidx's resources under aapt v1. Only the member
 * that the panel calls, handed on to the platform's MotionEvent.
 */
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat {

    public static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
