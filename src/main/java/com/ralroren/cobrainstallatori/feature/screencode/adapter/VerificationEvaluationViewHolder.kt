/*
 * Holds the views of one verification row: the container that carries the outcome colour, plus the
 * code, message, failure and outcome text views, all found once at creation.
 */
package com.ralroren.cobrainstallatori.feature.screencode.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralroren.cobrainstallatori.R

class VerificationEvaluationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val viewContainer: View = view.findViewById(R.id.view_cell_container)
    val tvCode: TextView = view.findViewById(R.id.text_code)
    val tvMessage: TextView = view.findViewById(R.id.text_message)
    val tvFailure: TextView = view.findViewById(R.id.text_failure)
    val tvOutcome: TextView = view.findViewById(R.id.text_outcome_text)
}
