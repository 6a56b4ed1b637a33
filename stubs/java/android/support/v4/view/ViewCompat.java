/*
 * Stand-in for the old support library's ViewCompat, for com.sothree.slidinguppanel 1.0.1 (Home's installers
 * panel): the support library's AARs clash with androidx's resources under aapt v1. Only the members that the
 * panel calls, handed on to the platform's View.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static boolean canScrollHorizontally(View view, int direction) {
        return view.canScrollHorizontally(direction);
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
