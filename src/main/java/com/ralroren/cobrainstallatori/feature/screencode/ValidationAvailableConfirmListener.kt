/*
 * Confirm callback that sends the activity back to the operations list, passing true.
 */
package com.ralroren.cobrainstallatori.feature.screencode

class ValidationAvailableConfirmListener internal constructor(private val activity: ScreenCodeActivity) :
    CustomAlertDialogFragment.OnAlertConfirmListener {
    override fun onConfirm() {
        activity.returnToOperationsList(true)
    }
}
