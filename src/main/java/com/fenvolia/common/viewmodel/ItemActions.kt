package com.fenvolia.common.viewmodel

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Something the user can do with an item, offered only for items that meet the condition.
 */
class ItemAction(val iconRes: Int, val titleRes: Int, val action: (Any?) -> Unit, val condition: (Any?) -> Boolean)

class ItemActions(actions: List<ItemAction>) : ArrayList<ItemAction>(actions)

/**
 * The item actions a view model offers.
 */
class MenuOptions : ArrayList<ItemAction>()

/**
 * The base of a list screen's item adapter.
 */
abstract class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()

/**
 * Lists item actions, each with its icon and title; tapping one hands it to onClick.
 */
class ActionsAdapter(
    private val activity: Activity,
    private val actions: ItemActions,
    recyclerView: RecyclerView,
    private val onClick: (ItemAction) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val padding = (16 * recyclerView.resources.displayMetrics.density).toInt()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(activity).apply {
            setPadding(padding, padding, padding, padding)
            compoundDrawablePadding = padding
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val action = actions[position]
        (holder.itemView as TextView).apply {
            setText(action.titleRes)
            setCompoundDrawablesWithIntrinsicBounds(action.iconRes, 0, 0, 0)
            setOnClickListener { onClick(action) }
        }
    }

    override fun getItemCount() = actions.size
}
