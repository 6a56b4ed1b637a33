/*
 * RecyclerView adapter for verification results. Each row shows the description in the code field,
 * the outcome text, and optional message and failure lines, and its background is coloured by
 * outcome. The message and failure views are hidden when their text is null or empty and shown
 * otherwise; both branches are needed because a recycled holder keeps the previous row's
 * visibility.
 */
package com.ralroren.cobrainstallatori.feature.screencode.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralroren.cobrainstallatori.R
import com.ralroren.cobrainstallatori.feature.screencode.model.VerificationEvaluationObj
import java.util.Locale

class VerificationEvaluationAdapter(
    var context: Context,
    var dataList: MutableList<VerificationEvaluationObj>
) : RecyclerView.Adapter<VerificationEvaluationViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VerificationEvaluationViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_verification_evaluation, parent, false)
        return VerificationEvaluationViewHolder(v)
    }

    override fun onBindViewHolder(holder: VerificationEvaluationViewHolder, position: Int) {
        val obj: VerificationEvaluationObj = dataList[position]
        holder.tvCode.text = obj.description
        if (obj.message.isNullOrEmpty()) {
            holder.tvMessage.visibility = View.GONE
        } else {
            holder.tvMessage.visibility = View.VISIBLE
            holder.tvMessage.text = obj.message
        }
        if (obj.failureDetail.isNullOrEmpty()) {
            holder.tvFailure.visibility = View.GONE
        } else {
            holder.tvFailure.visibility = View.VISIBLE
            holder.tvFailure.text = obj.failureDetail
        }
        holder.tvOutcome.text = obj.outcomeText
        // The match ignores case: "success" becomes "SUCCESS" and picks green, while an unknown
        // value such as "ERROR" falls back to the same light grey used for a missing outcome.
        val bgcolor: Int = if (!obj.outcome.isNullOrEmpty()) {
            when (obj.outcome!!.uppercase(Locale.getDefault())) {
                "SKIPPED" -> ContextCompat.getColor(context, R.color.VF_light_grey)
                "NONE" -> ContextCompat.getColor(context, android.R.color.white)
                "SUCCESS" -> ContextCompat.getColor(context, R.color.green)
                "FAILURE" -> ContextCompat.getColor(context, R.color.bg_red)
                "WARNING" -> ContextCompat.getColor(context, R.color.bg_yellow)
                else -> ContextCompat.getColor(context, R.color.VF_light_grey)
            }
        } else {
            ContextCompat.getColor(context, R.color.VF_light_grey)
        }
        // The colour is set on every bind, so a recycled row never keeps its old background.
        holder.viewContainer.setBackgroundColor(bgcolor)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
