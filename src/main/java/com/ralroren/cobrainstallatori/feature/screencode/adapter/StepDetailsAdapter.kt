/*
 * RecyclerView adapter that shows each StepDetailObj as a description and value row inflated from
 * cell_step_detail. The row count follows dataList, so whoever changes that list must notify the
 * adapter afterwards.
 */
package com.ralroren.cobrainstallatori.feature.screencode.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralroren.cobrainstallatori.R
import com.ralroren.cobrainstallatori.feature.screencode.model.StepDetailObj

class StepDetailsAdapter(var context: Context, var dataList: MutableList<StepDetailObj>) : RecyclerView.Adapter<StepDetailsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepDetailsViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.cell_step_detail, parent, false)
        return StepDetailsViewHolder(v)
    }

    override fun onBindViewHolder(holder: StepDetailsViewHolder, position: Int) {
        val obj: StepDetailObj = dataList[position]
        holder.tvDesc.text = obj.description
        holder.tvValue.text = obj.value
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
