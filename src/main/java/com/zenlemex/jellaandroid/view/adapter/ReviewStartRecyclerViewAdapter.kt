/*
 * Shows a list of LocalReviewScript lines, each wrapped with its own highlight flag that this
 * class owns. resetItem replaces the whole list and clears every highlight. onBindViewHolder fills
 * the role and content text, sets the background from the flag, and forwards clicks with the
 * unwrapped script. setItemHighlight, cleanHighlight and getItemPosition all find rows by script
 * id.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LocalReviewScript

import java.util.ArrayList

class ReviewStartRecyclerViewAdapter(val context: Context,
                                     val holderClickListener: HolderClickListener): RecyclerView.Adapter<ReviewStartRecyclerViewAdapter.ViewHolder>() {

    /**
     * This is private and stays empty until resetItem fills it. The caller's list is copied, never
     * kept.
     */
    private val items = ArrayList<LocalReviewScriptContainer>()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val localReviewScript = items[position].localReviewScript
        holder.roleTextView.text = context.getString(R.string.review_role_placeholder, localReviewScript.reviewScript.role)
        holder.contentTextView.text = localReviewScript.reviewScript.content
        // The click passes the plain LocalReviewScript, not its wrapper, together with the
        // position from this bind.
        holder.itemView?.setOnClickListener(View.OnClickListener {
            holderClickListener.onClick(it, position, localReviewScript)
        })

        // Both branches set a background, so recycled views do not carry over a highlight.
        if (items[position].highlight) {
            holder.itemView?.setBackgroundColor(ContextCompat.getColor(context, R.color.darkTranslucent))
        } else {
            holder.itemView?.setBackgroundResource(R.drawable.bg_dark_transparent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_review_start, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each incoming script gets a new wrapper with highlight false, so any earlier highlight is
     * dropped on reset.
     */
    fun resetItem(newItems: List<LocalReviewScript>) {
        items.clear()
        newItems.forEach { items.add(LocalReviewScriptContainer(false, it)) }
        notifyDataSetChanged()
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val roleTextView = view.findViewById<TextView>(R.id.roleTextView)
        val contentTextView = view.findViewById<TextView>(R.id.contentTextView)
    }

    interface HolderClickListener {
        fun onClick(view: View, position: Int, localReviewScript: LocalReviewScript)
    }

    /**
     * Set highlight state for the equivalent item.
     * */
    fun setItemHighlight(localReviewScript: LocalReviewScript) {
        items?.let {
            val length = it.size
            // Each row with a matching id is highlighted. A row highlighted under a different id
            // is cleared. Only those rows are notified.
            for (i: Int in 0 until length) {
                val item = it[i]
                if (item.localReviewScript.reviewScript.id == localReviewScript.reviewScript.id) {
                    item.highlight = true
                    notifyItemChanged(i)
                } else {
                    if (item.highlight && item.localReviewScript.reviewScript.id != localReviewScript.reviewScript.id) {
                        item.highlight = false
                        notifyItemChanged(i)
                    }
                }
            }
        }

    }

    /**
     * Clean the highlight state of all items.
     * */
    fun cleanHighlight() {
        items.forEach { it.highlight = false }
        // All flags were reset, so every row is rebound.
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the first row with a matching script id.
     */
    fun getItemPosition(localReviewScript: LocalReviewScript): Int {
        items?.let {
            val length = it.size
            for (i: Int in 0 until length) {
                if (it[i].localReviewScript.reviewScript.id == localReviewScript.reviewScript.id) return i
            }
        }
        // Returns 0 when nothing matches, including when the list is empty.
        return 0
    }

    /**
     * Holding the highlight in this wrapper keeps UI state off the LocalReviewScript objects
     * themselves.
     */
    private class LocalReviewScriptContainer(var highlight: Boolean, var localReviewScript: LocalReviewScript)
}
