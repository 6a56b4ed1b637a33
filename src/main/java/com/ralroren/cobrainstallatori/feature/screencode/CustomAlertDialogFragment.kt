/*
 * Shows a modal alert with a title, a message and a single confirm button, built from the
 * fragment_custom_alertdialog layout with no system title bar. onCreateDialog removes the title
 * feature before any content exists, then onCreateView inflates the layout, fills the texts from
 * the "title" and "msg" arguments and wires the button. The caller sets the listener, directly or
 * through setOnConfirmListener, before the button is pressed; since the dialog is not cancelable,
 * that button is the only way to close it.
 */
package com.ralroren.cobrainstallatori.feature.screencode

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ralroren.cobrainstallatori.R

class CustomAlertDialogFragment() : DialogFragment() {
    private var title: String? = null
    private var msg: String? = null
    var confirmButton: Button? = null
    var onAlertConfirmListener: OnAlertConfirmListener? = null
    var msgTexView: TextView? = null

    interface OnAlertConfirmListener {
        fun onConfirm()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window accepts feature requests only before its content is set, so this has to
        // happen here and not in onCreateView.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(
            R.layout.fragment_custom_alertdialog, container
        )
        val dialog = dialog
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_alert_dialog)
        // buttons
        confirmButton = view.findViewById<View>(R.id.confirm_button) as Button
        // The listener is optional; the dialog dismisses itself after every click either way.
        confirmButton!!.setOnClickListener {
            if (onAlertConfirmListener != null) {
                onAlertConfirmListener!!.onConfirm()
            }
            dismiss()
        }

        // textviews
        if (arguments != null) {
            // Without arguments the texts keep their layout values and both TextView fields stay
            // null.
            title = requireArguments().getString("title")
            msg = requireArguments().getString("msg")
            titleTexView = view.findViewById<View>(R.id.lbl_text_title) as TextView
            titleTexView!!.text = title
            msgTexView = view.findViewById<View>(R.id.lbl_text_mess) as TextView
            msgTexView!!.text = msg
        }
        isCancelable = false
        return view
    }

    fun setOnConfirmListener(onAlertConfirmListener: OnAlertConfirmListener?) {
        this.onAlertConfirmListener = onAlertConfirmListener
    }

    var titleTexView: TextView? = null
}
