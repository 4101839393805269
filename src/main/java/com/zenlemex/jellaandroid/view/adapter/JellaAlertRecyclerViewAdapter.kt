/*
 * Lists choices inside a DialogJellaAlert, where each AlertItem supplies the row text and the
 * listener to run when that row is tapped. A tap calls the item's listener with the view and
 * position, then cancels the dialog, so one choice both acts and closes it.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert

class JellaAlertRecyclerViewAdapter (val context: Context, val items: ArrayList<AlertItem>, val dialog: DialogJellaAlert) : RecyclerView.Adapter<JellaAlertRecyclerViewAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemTextView.text = items[position].text
        holder.itemView.setOnClickListener {
            // The listener runs before cancel, so it still sees the dialog open; the position is
            // the one captured when this row was bound.
            items[position].holderClickListener.onClick(it, position)
            dialog.cancel()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_jella_alert, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemTextView = view.findViewById<TextView>(R.id.itemTextView)
    }

    data class AlertItem(
            var text: String,
            var holderClickListener: HolderClickListener
    )

    interface HolderClickListener {
        fun onClick(view: View, position: Int)
    }

    fun resetItem(newItems: List<AlertItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
