/*
 * Makes course screens ask before leaving: the back button opens an alert with an exit item and a
 * cancel item instead of closing the screen. The exit item finishes whatever activity the subclass
 * returns from entity(), and the cancel item's handler is empty.
 */
package com.zenlemex.jellaandroid.view.activity

import android.view.View
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.view.adapter.JellaAlertRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.dialog.DialogJellaAlert

abstract class BaseCourseActivity : BaseActivity() {

    /**
     * super.onBackPressed is never called, so the back key alone never closes the screen.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    private fun showExitDialog() {
        val list = ArrayList<JellaAlertRecyclerViewAdapter.AlertItem>()
        list.add(JellaAlertRecyclerViewAdapter.AlertItem(
            getString(R.string.base_course_exit_dialog_action_exit),
            object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                override fun onClick(view: View, position: Int) {
                    // Closes the activity from entity(), which need not be this one.
                    entity().finish()
                }
            }
        ))
        list.add(JellaAlertRecyclerViewAdapter.AlertItem(
            getString(R.string.base_course_exit_dialog_action_cancel),
            object : JellaAlertRecyclerViewAdapter.HolderClickListener {
                override fun onClick(view: View, position: Int) {
                }
            }
        ))
        DialogJellaAlert(
            this,
            getString(R.string.base_course_exit_dialog_title),
            getString(R.string.base_course_exit_dialog_message),
            list
        ).show()
    }

    abstract fun entity(): BaseActivity
}
