/*
 * Shows one welcome page. The Welcome passed to newInstance travels in the fragment arguments as a
 * Parcelable, is read back in onCreateView, and fills the image and text views in onViewCreated.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.model.app.Welcome
import kotlinx.android.synthetic.main.fragment_welcome.view.*

class WelcomeFragment : BaseFragment() {

    companion object {
        private const val EXTRA_WELCOME = "EXTRA_WELCOME"

        /**
         * Storing the Welcome in arguments lets it survive the framework recreating the fragment.
         */
        fun newInstance(welcome: Welcome): WelcomeFragment {
            val fragment = WelcomeFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_WELCOME, welcome)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var welcome: Welcome

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if the fragment was created without newInstance and so has no Welcome argument.
        welcome = arguments?.getParcelable(EXTRA_WELCOME) ?: throw NullPointerException()
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Relies on welcome having been set in onCreateView, which runs before this method.
        view.coverImageView.setImageResource(welcome.imageRes)
        view.titleTextView.text = welcome.title
        view.contentTextView.text = welcome.content
    }
}
