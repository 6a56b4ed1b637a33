/*
 * Counts down for a ScreenCodeActivity, writing the remaining whole seconds into its countdown
 * label on each tick. On finish it clears the stored countdown prefs, then either re-enables the
 * buttons, hides the countdown layout and reloads the screen codes, or, if the activity is not
 * visible, sets a static flag so that the finish step can run later.
 */
package com.ralroren.cobrainstallatori.feature.screencode

import android.os.CountDownTimer
import android.util.Log
import android.view.View
import com.ralroren.cobrainstallatori.R

class StartProgressCountdownTimer(millisInFuture: Long, private val activity: ScreenCodeActivity) :
    CountDownTimer(millisInFuture, 100 * 10.toLong()) {
    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 2500 ms left shows as 2.
        val secondIfUntilFinished = millisUntilFinished / 1000
        Log.e(activity.TAG, "countDownTimer onTick: $secondIfUntilFinished")
        if (activity.textProgressCountdown != null) {
            activity.textProgressCountdown!!.text = activity.getString(
                R.string.CHECKS_WAITING_DELAY_delayBefore, secondIfUntilFinished
                    .toString()
            )
        }
    }

    override fun onFinish() {
        Log.d(activity.TAG, "countDownTimer onFinish()")
        activity.clearCountDownPrefs()
        if (ScreenCodeActivity.isActivityVisible) {
            activity.setEnabledView(activity.btnContainer!!, true)
            if (activity.layoutProgressCountdown != null) {
                activity.layoutProgressCountdown!!.visibility = View.INVISIBLE
            }
            activity.doScreenCodeLoader()
        } else {
            ScreenCodeActivity.needsToPerformOnCountDownFinishAction = true
        }
    }
}
