/*
 * Lists review scripts as a role label above the script content, using the list passed to the
 * constructor directly as backing storage. resetItem refills that same list in place and rebinds
 * everything, so the caller's list object changes as well.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LocalReviewScript

class ReviewChooseRoleScriptRecyclerViewAdapter(val context: Context, val items: ArrayList<LocalReviewScript>): RecyclerView.Adapter<ReviewChooseRoleScriptRecyclerViewAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The role is passed as the format argument to the review_role_placeholder string
        // resource.
        holder.roleTextView.text = context.getString(com.zenlemex.jellaandroid.R.string.review_role_placeholder, item.reviewScript.role)
        holder.contentTextView.text = item.reviewScript.content
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(com.zenlemex.jellaandroid.R.layout.item_review_start, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun resetItem(newItems: List<LocalReviewScript>) {
        // Clears and refills the constructor's list in place rather than swapping it, keeping the
        // order of newItems.
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val roleTextView: TextView = view.findViewById(R.id.roleTextView)
        val contentTextView: TextView = view.findViewById(R.id.contentTextView)
    }
}
