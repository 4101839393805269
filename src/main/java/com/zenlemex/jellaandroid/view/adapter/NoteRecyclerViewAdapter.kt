/*
 * Shows notes as rows with a formatted video time and the content text, sending a tap on the row
 * body and a tap on the edit icon to two separate listeners. The constructor's list is edited in
 * place by resetItems, addItem, removeItem and updateItem. Each of these sorts the list with
 * NoteComparator and then calls notifyDataSetChanged, so after any of them the rows follow the
 * comparator's order.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.backend.Note
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.utils.comparator.NoteComparator

import java.util.Collections

class NoteRecyclerViewAdapter(val context: Context, val items: ArrayList<Note>, val itemClickListener: HolderClickListener, val editClickListener: HolderClickListener): RecyclerView.Adapter<NoteRecyclerViewAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val note = items[position]

        holder.noteTimeTextView.text = Tools.timeSecondsToDisplay(note.videoTime)
        holder.noteContentTextView.text = note.content

        // Both listeners get the position and note captured at bind time; every list change in
        // this adapter rebinds all rows, which refreshes those values.
        holder.noteEditImageView.setOnClickListener {
            editClickListener.onClick(it, position, note)
        }

        holder.noteLayout.setOnClickListener {
            itemClickListener.onClick(it, position, note)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_note, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val noteLayout = view.findViewById<LinearLayout>(R.id.noteLayout)
        val noteTimeTextView = view.findViewById<TextView>(R.id.noteTimeTextView)
        val noteEditImageView = view.findViewById<ImageView>(R.id.noteEditImageView)
        val noteContentTextView = view.findViewById<TextView>(R.id.noteContentTextView)
    }

    fun resetItems(newItems: List<Note>) {
        items.clear()
        items.addAll(newItems)
        Collections.sort(items, NoteComparator())
        notifyDataSetChanged()
    }

    interface HolderClickListener {
        fun onClick(view: View, position: Int, note: Note)
    }

    fun addItem(note: Note) {
        items.add(note)
        Collections.sort(items, NoteComparator())
        notifyDataSetChanged()
    }

    fun removeItem(noteId: Int) {
        // Only the last note with a matching id is removed; an unknown id leaves the list as is,
        // yet it is still sorted and redrawn.
        val i = items.indexOfLast { it.id == noteId }
        if (i != -1) {
            items.removeAt(i)
        }
        Collections.sort(items, NoteComparator())
        notifyDataSetChanged()
    }

    fun updateItem(newNote: Note) {
        // Index-based loop: the list is modified while it is walked
        for (i in 0 until items.size) {
            val note = items[i]
            if (note.id == newNote.id) {
                // A remove followed by an add keeps the size unchanged, so the range fixed at loop
                // start stays valid; the new note goes to the end and the sort below moves it into
                // place.
                items.remove(note)
                items.add(newNote)
            }
        }
        Collections.sort(items, NoteComparator())
        notifyDataSetChanged()
    }
}
