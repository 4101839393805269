/*
 * Shows one word as a card: the fragment gets a WordBase through its arguments, fills the name,
 * meaning and description at once, then asks the API for the full word to refresh those fields and
 * the tag chips. If the response has an audio URL, the file is downloaded to a temp file, the tips
 * text is revealed, and the card button posts a PlayWordAudio event with the file path. Both
 * requests run on the io scheduler, deliver results on the main thread and are added to the
 * disposables collection.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Tag
import com.zenlemex.jellaandroid.model.backend.WordBase
import com.zenlemex.jellaandroid.model.event.PlayWordAudio
import com.zenlemex.jellaandroid.view.adapter.WordCardTagRecyclerViewAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_word_card.view.*
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus

@SuppressLint("CheckResult")
class WordCardFragment : BaseFragment() {

    companion object {
        private const val EXTRA_WORD_BASE = "EXTRA_WORD_BASE"

        /**
         * Stores the word as a Parcelable argument so that onCreateView can read it back.
         */
        fun newInstance(wordBase: WordBase): WordCardFragment {
            val wordCardFragment = WordCardFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_WORD_BASE, wordBase)
            wordCardFragment.arguments = bundle
            return wordCardFragment
        }
    }

    /**
     * Set in onCreateView, which runs before onViewCreated reads it.
     */
    private lateinit var wordBase: WordBase
    private lateinit var adapter: WordCardTagRecyclerViewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if the fragment was built without an EXTRA_WORD_BASE argument.
        wordBase = arguments?.getParcelable(EXTRA_WORD_BASE) ?: throw NullPointerException()
        return inflater.inflate(R.layout.fragment_word_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.wordNameTextView.text = wordBase.name
        view.wordMeaningTextView.text = wordBase.meaning
        // When the description is null, the layout's own text stays.
        wordBase.description?.let {
            view.wordDescriptionTextView.text = it
        }

        // Stays hidden until an audio file has been downloaded.
        view.tipsTextView.visibility = View.INVISIBLE

        // Lays the tags out as wrapping chips with each row centred.
        val chipsLayoutManager: ChipsLayoutManager = ChipsLayoutManager.newBuilder(context!!)
                .setChildGravity(Gravity.TOP)
                .setScrollingEnabled(true)
                .setGravityResolver { Gravity.CENTER }
                .build()

        view.recyclerView.layoutManager = chipsLayoutManager

        // Starts empty; fetchWord later swaps in the server's tags through resetItem.
        val tags = arrayListOf<Tag>()
        adapter = WordCardTagRecyclerViewAdapter(context!!, tags)
        view.recyclerView.adapter = adapter

        fetchWord(wordBase)
    }

    private fun fetchWord(wordBase: WordBase) {
        var disposable: Disposable? = null

        // The local variable is assigned when subscribe returns, and the completion callback runs
        // later on the main thread, so it is set by the time dispose is called.
        disposable = appComponent()
                .apiService()
                .getWord(wordBase.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ wordResponse ->
                    view!!.wordNameTextView.text = wordResponse.name
                    view!!.wordMeaningTextView.text = wordResponse.meaning
                    wordResponse.description?.let {
                        view!!.wordDescriptionTextView.text = it
                    }
                    // Without audio, the tips text stays hidden and the card button gets no
                    // listener.
                    wordResponse.audio?.let {
                        fetchAudioFile(it)
                    }
                    adapter.resetItem(wordResponse.tags)
                }, { e ->
                    logE(e)
                    toastShort(e)
                }, {
                    // Release the subscription once the request completes
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

    private fun fetchAudioFile(audioUrl: String) {
        var disposable: Disposable? = null

        // Runs on the io thread: it makes a blocking OkHttp call, streams the body into a new temp
        // file and emits that file.
        disposable = Observable.fromCallable {
            val client = OkHttpClient()
            val request = Request.Builder().url(audioUrl).build()
            val response = client.newCall(request).execute()
            // A null body throws here, and fromCallable routes the error to the error callback
            // below.
            val inputStream = response.body()!!.byteStream()

            val file = appComponent().fileManager().createWordCardTempFile()
            appComponent().fileManager().writeStreamToFile(inputStream, file)

            file
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file ->
                    view!!.tipsTextView.visibility = View.VISIBLE
                    // Every click posts the same path, so the file is played again without
                    // downloading it again.
                    view!!.cardButton.setOnClickListener {
                        EventBus.getDefault().post(PlayWordAudio(file.absolutePath))
                    }
                }, { e ->
                    logE(e)
                }, {
                    disposable?.dispose()
                }).also { disposables.add(it) }
    }

}
