/*
 * Builds an alert dialog from a custom layout showing a title, an optional message and a list of
 * items drawn by a RecyclerView with dividers between rows. Everything is set up in the
 * constructor, so the dialog is ready to show once built. The item list and the dialog itself are
 * handed to the list's adapter.
 */
package com.zenlemex.jellaandroid.view.dialog

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.adapter.JellaDividerItemDecoration

class DialogJellaAlert(context: Context, title: String, message: String?, items: ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>) : AlertDialog(context) {

    init {
        val view = layoutInflater.inflate(R.layout.dialog_jella_alert, null)
        setView(view)

        val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
        val recyclerView = view.findViewById<RecyclerView>(R.id.alertRecyclerView)

        titleTextView.text = title
        // A null message hides the view with GONE, so it leaves no blank gap under the title.
        if (message != null) {
            messageTextView.visibility = View.VISIBLE
            messageTextView.text = message
        } else {
            messageTextView.visibility = View.GONE
        }
        val adapter = JellaAlertRecyclerViewAdapter(context, items, this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(JellaDividerItemDecoration(context))
        recyclerView.adapter = adapter
    }


}
