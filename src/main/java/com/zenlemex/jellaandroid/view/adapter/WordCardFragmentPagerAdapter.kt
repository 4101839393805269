/*
 * Pages through word cards, with one WordCardFragment per WordBase in a list that the adapter
 * shares with its creator and exposes through getItems. Every add, remove or reorder edits that
 * list and then calls notifyDataSetChanged.
 */
package com.zenlemex.jellaandroid.view.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.zenlemex.jellaandroid.model.backend.WordBase
import com.zenlemex.jellaandroid.view.fragment.WordCardFragment

class WordCardFragmentPagerAdapter(fm: FragmentManager?, private val wordArray: ArrayList<WordBase>): FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment? {
        return WordCardFragment.newInstance(wordArray[position])
    }

    override fun getCount(): Int {
        return wordArray.size
    }

    fun getWordBaseItem(position: Int): WordBase {
        return wordArray[position]
    }

    fun removeItem(wordBase: WordBase) {
        wordArray.remove(wordBase)
        notifyDataSetChanged()
    }

    fun addItem(wordBase: WordBase) {
        wordArray.add(wordBase)
        notifyDataSetChanged()
    }

    fun addItems(newItems: ArrayList<WordBase>) {
        wordArray.addAll(newItems)
        notifyDataSetChanged()
    }

    fun getItems(): ArrayList<WordBase> {
        return wordArray
    }

    /**
     * reSortItems sets this flag and nothing clears it. From then on getItemPosition reports every
     * page as gone, so each notify rebuilds all fragments.
     */
    private var reSortState = false

    /**
     * Moves the given not-learned words to the end of the list.
     * @return the number of words placed before them
     */
    fun reSortItems(notLearnWordsArray: ArrayList<WordBase>): Int {
        reSortState = true
        // For example, words [a, b, c, d] with not-learned [b, d] become [a, c, b, d], and the
        // method returns 2, the index of the first not-learned word.
        val learnedList = ArrayList(wordArray.filterNot { it in notLearnWordsArray })
        wordArray.clear()
        wordArray.addAll(learnedList)
        wordArray.addAll(notLearnWordsArray)

        notifyDataSetChanged()
        return learnedList.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return if (reSortState) POSITION_NONE else super.getItemPosition(`object`)
    }
}
