/*
 * Fetches the language list from the API on an IO thread and shows it in a RecyclerView on the
 * main thread. Tapping a language stores it through appComponent().jellaSp(), opens MainActivity
 * and closes this screen. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy. While registered, a SighOutSucceeded event also closes it.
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
import com.zenlemex.jellaandroid.model.backend.LanguageModel
import com.zenlemex.jellaandroid.model.event.SighOutSucceeded
import com.zenlemex.jellaandroid.view.adapter.LanguageRecyclerViewAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * ChooseLanguageActivity shows all available languages and lets the user choose one.
 */
class ChooseLanguageActivity : BaseActivity() {

    // Properties
    lateinit var adapter: LanguageRecyclerViewAdapter

    // Overridden methods in BaseActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_language)

        // App bar
        val appBarBackImageView = findViewById<ImageView>(R.id.appBarBackImageView)
        // The back arrow is hidden, so the app bar offers no way back from this screen.
        appBarBackImageView.visibility = View.INVISIBLE
        val appBarTitleTextView = findViewById<TextView>(R.id.appBarTitleTextView)
        appBarTitleTextView.setText(R.string.choose_language_title)

        // RecyclerView
        adapter = LanguageRecyclerViewAdapter(this, ArrayList(), object : LanguageRecyclerViewAdapter.HolderClickListener {
            override fun onClick(view: View, position: Int, languageModel: LanguageModel) {
                // The choice is stored before MainActivity starts. finish() then takes this screen
                // off the back stack, so Back from MainActivity does not return here.
                appComponent().jellaSp().common.setSelectedLanguage(languageModel)
                startActivity(MainActivity.createIntent(this@ChooseLanguageActivity))
                finish()
            }
        })

        // recyclerView
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Load data
        fetchLanguages()

        // EventBus
        EventBus.getDefault().register(this)
    }

    // Private methods
    private fun fetchLanguages() {
        // This is declared before it is assigned so that the onComplete Action can capture it and
        // dispose the subscription when the stream completes.
        var disposable: Disposable? = null
        disposable = appComponent().apiService().getLanguages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Each emitted list goes to the adapter, which started with an empty
                    // ArrayList.
                    adapter.resetItem(it)
                }, Consumer { throwable ->
                    logE(throwable)
                    // On failure the error is logged and shown as a short toast, and the adapter
                    // keeps its current items.
                    toastShort(throwable)
                }, Action {
                    disposable?.dispose()
                })
    }

    // EventBus
    @Subscribe
    fun onEvent(event: SighOutSucceeded) {
        // Any successful sign-out closes this screen while it is registered.
        finish()
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy() stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {

        fun createIntent(context: Context): Intent {
            // This is an explicit intent with no extras, because the screen loads its own data.
            return Intent(context, ChooseLanguageActivity::class.java)
        }
    }
}
