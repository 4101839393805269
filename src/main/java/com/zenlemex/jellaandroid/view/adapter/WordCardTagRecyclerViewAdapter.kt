/*
 * Lists the tags of a word card. Each row shows the word_card_tag string resource with the tag's
 * name filled in. resetItem empties and refills the list the adapter was built with, in place, and
 * then redraws every row.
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

class WordCardTagRecyclerViewAdapter(val context: Context,
                                     val items: ArrayList<Tag>) : RecyclerView.Adapter<WordCardTagRecyclerViewAdapter.ViewHolder>() {

    interface HolderClickListener {
        fun onClick(view: View, position: Int, tag: Tag)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tagNameTextView: TextView? = view.findViewById(R.id.tagNameTextView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tag = items[position]
        // getString formats the resource with tag.name as its argument, so a row shows the
        // filled-in template and not the bare name.
        holder.tagNameTextView?.text = context.getString(R.string.word_card_tag, tag.name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_word_card_tag, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    @Suppress("UNCHECKED_CAST")
    fun resetItem(newItems: List<Tag>) {
        items.clear()
        items.addAll(newItems)

        notifyDataSetChanged()
    }
}
