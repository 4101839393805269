/*
 * Shows a list of YouTube videos that the caller passes in the launch intent. A tapped video opens
 * YoutubeVideoPlayerActivity. No network call is made here, so the list shows exactly the videos
 * in the intent.
 */
package com.zenlemex.jellaandroid.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.YoutubeVideo
import com.zenlemex.jellaandroid.view.adapter.JellaDividerItemDecoration
import com.zenlemex.jellaandroid.view.adapter.YoutubeVideoRecyclerViewAdapter

class YoutubeVideoListActivity : BaseActivity() {

    companion object {
        private const val EXTRA_YOUTUBE_VIDEOS = "EXTRA_YOUTUBE_VIDEOS"

        /**
         * putParcelableArrayListExtra needs YoutubeVideo to be Parcelable; onCreate reads the list
         * back under the same key.
         */
        fun createIntent(context: Context, youtubeVideos: ArrayList<YoutubeVideo>): Intent {
            return Intent(context, YoutubeVideoListActivity::class.java).apply {
                putParcelableArrayListExtra(EXTRA_YOUTUBE_VIDEOS, youtubeVideos)
            }
        }
    }

    /**
     * Assigned from the intent in onCreate before the adapter is built; it stays unset if onCreate
     * has not run.
     */
    lateinit var youtubeVideoList: ArrayList<YoutubeVideo>
    lateinit var adapter: YoutubeVideoRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize variables
        youtubeVideoList = intent.getParcelableArrayListExtra(EXTRA_YOUTUBE_VIDEOS)

        // Set layout
        setContentView(R.layout.activity_youtube_video_list)

        // Set app bar
        findViewById<ImageView>(R.id.appBarBackImageView).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.appBarTitleTextView).setText(R.string.youtube_video_list_title)

        // Set recycler view
        val context: Context = this
        val holderClickListener = object : YoutubeVideoRecyclerViewAdapter.HolderClickListener {

            override fun onClick(view: View, position: Int, youtubeVideo: YoutubeVideo) {
                // Only embeddedYoutubeId comes from the tapped video; the orientation constant and
                // the other arguments are the same for every row.
                val intent = YoutubeVideoPlayerActivity.createIntent(context,
                        YoutubeVideoPlayerActivity.REQUEST_ORIENTATION_AUTO,
                        true,
                        youtubeVideo.embeddedYoutubeId,
                        0f,
                        0f,
                        Float.MAX_VALUE,
                        true)
                startActivity(intent)
            }
        }
        // The adapter gets the list read from the intent directly, so the rows are ready at once
        // and no later reset is needed.
        this.adapter = YoutubeVideoRecyclerViewAdapter(context, youtubeVideoList, holderClickListener)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(JellaDividerItemDecoration(context))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
