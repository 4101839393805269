/*
 * Shows a list of videos as rows of thumbnail plus title, loading each thumbnail with Glide from a
 * URL built from the video's embedded id, and reports row taps to the listener with the row's
 * position and video. The adapter owns the items list: resetItem replaces its contents in place
 * and redraws every row, and getItemCount reads that same list.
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
import com.zenlemex.jellaandroid.model.backend.YoutubeVideo
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class YoutubeVideoRecyclerViewAdapter(val context: Context, val items: ArrayList<YoutubeVideo>, val holderClickListener: HolderClickListener) : RecyclerView.Adapter<YoutubeVideoRecyclerViewAdapter.ViewHolder>() {

    interface HolderClickListener {
        fun onClick(view: View, position: Int, youtubeVideo: YoutubeVideo)
    }

    // Glide options
    val options = RequestOptions()
            .placeholder(R.drawable.ic_placeholder_image)
            .error(R.drawable.ic_error)
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_youtube_video, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        // The thumbnail URL is the string resource formatted with the video's embedded id as its
        // argument.
        Glide.with(context)
                .load(context.getString(R.string.youtubeThumbnailUrl, item.embeddedYoutubeId))
                .apply(options)
                .into(holder.videoThumbnailImageView)

        holder.videoTitleTextView.text = item.videoTitle
        
        // The listener is set on every bind, so a recycled row drops its previous listener and
        // reports its current position and video.
        holder.itemView?.setOnClickListener {
            holderClickListener.onClick(it, position, item)
        }
    }

    override fun getItemCount(): Int =
            items.size

    /**
     * newItems must be a different list from items, since clearing first would empty both before
     * the copy.
     */
    fun resetItem(newItems: List<YoutubeVideo>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val videoThumbnailImageView = view.findViewById<ImageView>(R.id.videoThumbnailImageView)
        val videoTitleTextView = view.findViewById<TextView>(R.id.videoTitleTextView)
    }


}
