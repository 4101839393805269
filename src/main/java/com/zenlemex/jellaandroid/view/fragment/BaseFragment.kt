/*
 * Common base for the app's fragments. It gives them the hosting BaseActivity, the app's
 * dependency component, and a container for requests tied to the view's lifetime. It also provides
 * short wrappers for logging, for toasts and for toggling touch on the activity. The toast helpers
 * catch any exception raised while showing a toast and log it instead of letting it propagate.
 */
package com.zenlemex.jellaandroid.view.fragment

import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast
import com.zenlemex.jellaandroid.JellaApp
import com.zenlemex.jellaandroid.dagger.AppComponent
import com.zenlemex.jellaandroid.utils.Tools
import com.zenlemex.jellaandroid.view.activity.BaseActivity
import io.reactivex.disposables.CompositeDisposable

open class BaseFragment : Fragment() {

    /** Requests whose answers touch this fragment's view: they are dropped when the view is destroyed. */
    val disposables = CompositeDisposable()

    /**
     * clear, unlike dispose, leaves the container usable, so requests added after the view is
     * recreated are still tracked.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Throws if the fragment is detached or is hosted by an activity that is not a BaseActivity.
     */
    fun baseActivity(): BaseActivity =
            activity as BaseActivity

    /**
     * Relies on the application being a JellaApp; any other application class makes the cast
     * throw.
     */
    fun appComponent(): AppComponent =
            (baseActivity().application as JellaApp).component

    /**
     * The fragment's view, which support-fragment 28 has no requireView() for: throws when there is none yet.
     */
    fun requireView(): View =
            view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    fun enableTouch(status: Boolean) =
            baseActivity().enableTouch(status)

    fun logD(message: String) =
            Tools.logD(message)

    fun logE(message: String) =
            Tools.logE(message)

    fun logE(exception: Exception) =
            Tools.logE(exception)

    fun logE(throwable: Throwable) =
            Tools.logE(throwable)

    fun toastShort(message: String) =
       try {
           Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
       } catch (e: Exception) {
           logE(e)
       }

    fun toastLong(message: String) =
            try {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                logE(e)
            }

    fun toastShort(resId: Int) =
            try {
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                logE(e)
            }

    fun toastShort(exception: Exception) =
            try {
                Toast.makeText(activity, exception.toString(), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                logE(e)
            }

    /**
     * Shows the throwable's message when it has one; otherwise it shows its toString, which
     * includes the class name.
     */
    fun toastShort(throwable: Throwable) {
        if (throwable.message != null) {
            try {
                Toast.makeText(activity, throwable.message, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                logE(e)
            }
        } else {
            try {
                Toast.makeText(activity, throwable.toString(), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                logE(e)
            }
        }
    }

}
