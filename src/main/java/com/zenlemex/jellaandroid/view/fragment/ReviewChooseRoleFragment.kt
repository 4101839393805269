/*
 * Lists the review's local scripts in one RecyclerView and the selectable roles in a second. Both
 * lists are fed from the list held by the hosting ReviewActivity. Tapping a role posts a
 * NextReviewStepRecord with that role on the default EventBus. The fragment does not register on
 * the bus itself, and it keeps no state beyond the two adapters.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.LocalReviewScript
import com.zenlemex.jellaandroid.model.event.NextReviewStepRecord
import com.zenlemex.jellaandroid.view.activity.ReviewActivity
import com.zenlemex.jellaandroid.view.adapter.ReviewChooseRoleOptionRecyclerViewAdapter
import com.zenlemex.jellaandroid.view.adapter.ReviewChooseRoleScriptRecyclerViewAdapter

import org.greenrobot.eventbus.EventBus

class ReviewChooseRoleFragment : BaseFragment() {

    private lateinit var scriptAdapter: ReviewChooseRoleScriptRecyclerViewAdapter
    private lateinit var optionAdapter: ReviewChooseRoleOptionRecyclerViewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_review_choose_role, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Script list
        scriptAdapter =
                ReviewChooseRoleScriptRecyclerViewAdapter(
                        context!!, getLocalReviewScriptList()
                )
        // view!! holds here because onViewCreated runs only after onCreateView has returned the
        // inflated layout.
        this.view!!.findViewById<RecyclerView>(R.id.scriptRecyclerView).layoutManager = LinearLayoutManager(context!!)
        this.view!!.findViewById<RecyclerView>(R.id.scriptRecyclerView).adapter = scriptAdapter

        // Role options; a click posts the chosen role
        optionAdapter =
                ReviewChooseRoleOptionRecyclerViewAdapter(
                        context!!,
                        object : ReviewChooseRoleOptionRecyclerViewAdapter.HolderClickListener {
                            override fun onClick(view: View, position: Int, role: String) {
                                // Only the role string is forwarded; the clicked view and its
                                // position are ignored.
                                EventBus.getDefault().post(NextReviewStepRecord(role))
                            }
                        }
                )
        // The option adapter gets the same script list as the script adapter, passed through
        // resetItem rather than its constructor.
        optionAdapter.resetItem(getLocalReviewScriptList())
        this.view!!.findViewById<RecyclerView>(R.id.roleRecyclerView).layoutManager = LinearLayoutManager(context!!)
        this.view!!.findViewById<RecyclerView>(R.id.roleRecyclerView).adapter = optionAdapter
    }

    private fun getLocalReviewScriptList(): ArrayList<LocalReviewScript> {
        // This cast throws ClassCastException if the fragment is hosted by any activity other than
        // ReviewActivity.
        return (activity as ReviewActivity).localReviewScriptList
    }

    companion object {
        fun newInstance(): ReviewChooseRoleFragment {
            return ReviewChooseRoleFragment()
        }
    }
}
