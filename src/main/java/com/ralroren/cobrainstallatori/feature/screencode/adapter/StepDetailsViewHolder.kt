/*
 * Holds the container and the description and value views of one step detail row, looked up once
 * when the holder is created.
 */
package com.ralroren.cobrainstallatori.feature.screencode.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralroren.cobrainstallatori.R

class StepDetailsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val viewContainer: View = view.findViewById(R.id.view_cell_container)
    val tvDesc: TextView = view.findViewById(R.id.text_desc)
    val tvValue: TextView = view.findViewById(R.id.text_value)
}
