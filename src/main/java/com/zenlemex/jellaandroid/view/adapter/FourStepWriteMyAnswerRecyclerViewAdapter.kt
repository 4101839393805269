/*
 * Shows a list of bitmaps as image rows, inflating the my-answer item layout for each and setting
 * the bitmap at that position. The constructor's list is the backing store, and resetItem replaces
 * its content in place.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.zenlemex.jellaandroid.R

class FourStepWriteMyAnswerRecyclerViewAdapter (val context: Context, val items: ArrayList<Bitmap>) : RecyclerView.Adapter<FourStepWriteMyAnswerRecyclerViewAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bitmap = items[position]
        holder.imageView?.setImageBitmap(bitmap)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_four_step_write_my_answer, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView? = view.findViewById(R.id.imageView)
    }

    /**
     * The list is cleared before copying, so newItems must not be the same list as items or the
     * result is empty; notifyDataSetChanged then redraws all rows.
     */
    fun resetItem(newItems: List<Bitmap>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }
}
