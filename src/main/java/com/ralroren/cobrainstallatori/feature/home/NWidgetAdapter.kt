/*
 * Shows a mixed list of command rows and dashboard news rows in a RecyclerView. Each row is an
 * Item that reports its own view type and binds its own holder, so the adapter only picks a layout
 * per type and hands binding back to the item. Rows are kept in two structures: an ordered list
 * that drives positions and counts, and a keyed map for lookups by operation code or notification
 * id. The add methods append to both and then refresh the whole list, and resetAdapter empties
 * both.
 */
package com.ralroren.cobrainstallatori.feature.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralroren.cobrainstallatori.CobraApplication
import com.ralroren.cobrainstallatori.R
import com.ralroren.cobrainstallatori.model.DashboardNews
import com.ralroren.cobrainstallatori.model.Operation
import com.ralroren.cobrainstallatori.model.phases.Command

class NWidgetAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Insertion-ordered rows; positions and getItemCount come from this list alone.
     */
    private var itemsList: ArrayList<Item> = ArrayList()
    /**
     * Keyed index over the same rows. A repeated key replaces the map entry while the list keeps
     * both rows, so getCount can be smaller than getItemCount.
     */
    private var itemsMap: LinkedHashMap<Any, Item> = LinkedHashMap()
    private var mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Prefixed to notification ids so dashboard keys stay apart from operation-code keys in the
     * shared map.
     */
    private val DASHBOARD_NOTIFICATION_KEY_PREFIX = "dashboard_news_"
    var defaultClick: ClickServiceReceiver? = null

    /**
     * Each row type supplies its view type and fills a holder created for that type in
     * onCreateViewHolder.
     */
    interface Item {
        val rowType: RowType
        fun getViewType(): Int
        fun bindView(position: Int, item: Item, holder: RecyclerView.ViewHolder)
    }

    enum class RowType {
        COMMAND,
        DASHBOARD_NEWS
    }

    interface ClickServiceReceiver {
        fun onViewClicked(recyclerView: RecyclerView, view: View, position: Int, item: Item)
    }

    /**
     * Command Row Elements.
     */
    open class CommandNotification(val operation: Operation) : Item {
        override val rowType: RowType = RowType.COMMAND

        /**
         * The enum ordinal is the view type: COMMAND is 0 and DASHBOARD_NEWS is 1.
         */
        override fun getViewType(): Int = rowType.ordinal

        /**
         * Fills plate and model always; the phase label is written only when the operation has a
         * last worked phase, otherwise it is left as it was.
         */
        override fun bindView(position: Int, item: Item, holder: RecyclerView.ViewHolder) {
            val commandNotificationHolder = holder as CommandNotificationHolder
            val plate: TextView = commandNotificationHolder.plateNumber!!
            plate.text = operation.getPlateNumber()
            val model: TextView = commandNotificationHolder.model!!
            model.text = operation.getModel()
            val lastWorkedPhase = operation.getLastWorkedPhase()
            val context = CobraApplication.context()
            val phaseText: String = context.getResources().getString(R.string.tests_list_phase_text_android)
            var phaseNumberText = ""
            var phaseNumberStatusText = ""
            if (lastWorkedPhase != null) {
                val phaseCheckModel = lastWorkedPhase.getCheckModel()
                // With phase number 3 the text becomes "<phase text> 3"; with no check model it
                // stays empty.
                phaseNumberText = if (phaseCheckModel != null)
                    "$phaseText ${lastWorkedPhase.getCheckModel().getNumber()}"
                else
                    ""
                val phaseStatus = lastWorkedPhase.getCommand().getStatus()
                if (phaseStatus != null) {
                    CobraApplication.context().getResources()
                            .getIdentifier(
                                    "stat_notifica_" + phaseStatus.ordinal,
                                    "drawable",
                                    CobraApplication.context().getPackageName()
                            )
                    // Only OK and KO map to a result string; any other non-null status throws
                    // IllegalArgumentException during binding.
                    phaseNumberStatusText = when (phaseStatus) {
                        Command.Status.OK -> CobraApplication.context().getResources().getString(R.string.notifications_widget_result_ok)
                        Command.Status.KO -> CobraApplication.context().getResources().getString(R.string.notifications_widget_result_ko)
                        else -> throw IllegalArgumentException("Status " + lastWorkedPhase.getCommand().getStatus() + " invalid")
                    }
                }
                val lastPhaseNumberAndResultTxt: TextView = commandNotificationHolder.phaseNumberStatusLbll!!
                // Joined with a space, so an empty phase number or status still leaves a
                // separating space.
                lastPhaseNumberAndResultTxt.text = "$phaseNumberText $phaseNumberStatusText"
            }
        }

        class CommandNotificationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var plateNumber: TextView? = itemView.findViewById<View>(R.id.plate) as TextView
            var model: TextView? = itemView.findViewById<View>(R.id.model) as TextView
            var phaseNumberStatusLbll: TextView? = itemView.findViewById<View>(R.id.phase_number_status_lbl) as TextView
        }
    }

    /**
     * Dashboard News Row Elements.
     */
    open class DashboardNotification(val dashboardNews: DashboardNews) : Item {

        override val rowType: RowType = RowType.DASHBOARD_NEWS

        override fun getViewType(): Int = rowType.ordinal

        override fun bindView(position: Int, item: Item, holder: RecyclerView.ViewHolder) {
            (holder as DashboardNotificationHolder).alertBody.text = dashboardNews.alertBody
        }

        class DashboardNotificationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var alertBody: TextView = itemView.findViewById<View>(R.id.alert_body) as TextView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {

            // View type 0 inflates the command row layout; every other value inflates the
            // dashboard row layout.
            RowType.COMMAND.ordinal -> CommandNotification.CommandNotificationHolder(mInflater.inflate(R.layout.notifications_widget_command_row, parent, false))
            else -> DashboardNotification.DashboardNotificationHolder(mInflater.inflate(R.layout.notifications_widget_dashboard_row, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The position and item are captured at bind time and passed to the receiver when the row
        // is clicked.
        holder.itemView.setOnClickListener { view ->
            if (defaultClick != null) {
                // Parent is read at click time, when the row is attached to its RecyclerView.
                val recyclerView = holder.itemView.parent as RecyclerView
                defaultClick!!.onViewClicked(recyclerView, view, position, item)
            }
        }
        // Binding is delegated to the item, which casts the holder to its own holder class.
        item.bindView(position, item, holder)
    }

    override fun getItemCount() = itemsList.size

    fun getCount() = itemsMap.size

    /**
     * Return the number of types of view that will be created by this adapter.
     *
     * @return The number of types of views that will be created by this adapter
     */
    fun getViewTypeCount(): Int {
        // Matches the two values that getViewType can return.
        return RowType.values().size
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).getViewType()
    }

    fun getItem(position: Int): Item {
        return itemsList[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so they follow a row's place in the list, not its identity.
        return position.toLong()
    }

    /**
     * Populate the list with already fetched operations.
     *
     * @param operations The operations fetched
     */
    fun addCommandNotifications(operations: List<Operation>) {
        if (itemsList == null) {
            itemsList = ArrayList()
            itemsMap = LinkedHashMap()
        }
        for (operation in operations) {
            addCommandNotification(operation)
        }
        // Refreshes the whole list once after the batch, not per row.
        notifyDataSetChanged()
    }

    private fun addCommandNotification(operation: Operation) {
        val dn = CommandNotification(operation)
        // Keyed by operation code so getDashboardNotification(Long) can find the row later.
        itemsMap[operation.getOperationCode()] = dn
        itemsList.add(dn)
    }

    /**
     * Populate the list with already fetched dashboardNewsList.
     *
     * @param dashboardNewsList The dashboardNewsList fetched
     */
    fun addDashboardNotifications(dashboardNewsList: List<DashboardNews>) {
        if (itemsList == null) {
            itemsList = ArrayList()
            itemsMap = LinkedHashMap()
        }
        for (dnews in dashboardNewsList) {
            addDashboardNotification(dnews)
        }
        notifyDataSetChanged()
    }

    fun addDashboardNotification(dashboardNews: DashboardNews) {
        val dn = DashboardNotification(dashboardNews)
        // For example id 7 is stored under "dashboard_news_7".
        itemsMap[DASHBOARD_NOTIFICATION_KEY_PREFIX + dashboardNews.notificationId] = dn
        itemsList.add(dn)
    }

    /**
     * Looks up by operation code; a key found here is returned as a command row, and an absent key
     * gives null.
     */
    fun getDashboardNotification(operationCode: Long): CommandNotification? {
        return itemsMap[operationCode] as CommandNotification?
    }

    /**
     * Builds the same prefixed key as addDashboardNotification; an absent id gives null.
     */
    fun getDashboardNotification(notificationId: Int): DashboardNotification? {
        return itemsMap[DASHBOARD_NOTIFICATION_KEY_PREFIX + notificationId] as DashboardNotification?
    }

    /**
     * Clears both structures together so the list and the map stay in step.
     */
    fun resetAdapter() {
        itemsMap.clear()
        itemsList.clear()
        notifyDataSetChanged()
    }
}
