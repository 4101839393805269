/*
 * Lists word tags by their plain name and passes a tap on any row to holderClickListener with that
 * row's position and Tag. resetItem clears and refills the list the adapter was built with, so the
 * caller's list changes too, and then redraws all rows.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Tag

class WordTagRecyclerViewAdapter(val context: Context,
                                 val items: ArrayList<Tag>,
                                 val holderClickListener: HolderClickListener) : RecyclerView.Adapter<WordTagRecyclerViewAdapter.ViewHolder>() {

    interface HolderClickListener {
        fun onClick(view: View, position: Int, tag: Tag)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tagNameTextView: TextView? = view.findViewById(R.id.tagNameTextView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tag = items[position]
        holder.tagNameTextView?.text = tag.name

        // The listener is set on every bind, so a recycled row reports the tag and position it now
        // shows rather than an earlier one.
        holder.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                holderClickListener.onClick(view, position, tag)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_word_tag, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @Suppress("UNCHECKED_CAST")
    fun resetItem(newItems: List<Tag>) {
        // Clearing before adding means newItems replaces the old tags entirely; duplicates in
        // newItems stay as separate rows.
        items.clear()
        items.addAll(newItems)

        notifyDataSetChanged()
    }
}
