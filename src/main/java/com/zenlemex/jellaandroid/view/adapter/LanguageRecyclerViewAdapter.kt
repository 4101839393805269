/*
 * Shows languages as rows with a name and a flag image loaded by Glide, and reports each tap to
 * the listener given at construction, together with the row's position and LanguageModel. One
 * RequestOptions object is built per adapter and applied to every flag load. resetItem swaps the
 * content of the constructor's list and rebinds all rows.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class LanguageRecyclerViewAdapter(val context: Context, val items: ArrayList<LanguageModel>, val holderClickListener: HolderClickListener) : RecyclerView.Adapter<LanguageRecyclerViewAdapter.ViewHolder>() {
    /**
     * Shared by every bind: shows ic_error if a flag fails to load, asks Glide for high priority
     * and lets it choose what to cache on disk.
     */
    val options = RequestOptions()
            .error(R.drawable.ic_error)
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val languageModel = items[position]
        holder.languageNameTextView?.text = languageModel.name
        // Glide drops any earlier request on a recycled image view before starting this one, so a
        // reused row does not show an old flag.
        Glide.with(context).load(languageModel.flagImage).apply(options).into(holder.languageFlagImageView)
        holder.itemView.setOnClickListener {
            holderClickListener.onClick(it, position, languageModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_language, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val languageFlagImageView = view.findViewById<ImageView>(R.id.languageFlagImageView)
        val languageNameTextView: TextView? = view.findViewById(R.id.languageNameTextView)
    }

    interface HolderClickListener {
        fun onClick(view: View, position: Int, languageModel: LanguageModel)
    }

    fun resetItem(newItems: List<LanguageModel>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
