/*
 * Gives activities that extend it a set of shared helpers. These are a CompositeDisposable emptied
 * on destroy, a switch that blocks touch on the whole window, logging that forwards to Tools,
 * toasts that swallow their own failures, and access to the dependency component held by the
 * application.
 */
package com.zenlemex.jellaandroid.view.activity

import android.annotation.SuppressLint
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.Toast

import com.zenlemex.jellaandroid.JellaApp
import com.zenlemex.jellaandroid.dagger.AppComponent
import com.zenlemex.jellaandroid.utils.Tools
import io.reactivex.disposables.CompositeDisposable

@SuppressLint("MissingPermission", "HardwareIds")
open class BaseActivity : AppCompatActivity() {

    /** Requests whose answers touch this screen: they are dropped when the screen is destroyed. */
    val disposables = CompositeDisposable()

    override fun onDestroy() {
        // clear disposes each added subscription but keeps the container reusable. It runs before
        // super so that pending results are cut off before the activity tears down.
        disposables.clear()
        super.onDestroy()
    }

    fun enableTouch(status: Boolean) {
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches, so every enableTouch(false)
        // needs a later enableTouch(true) or the screen stays frozen.
        if (status) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            // setFlags takes a value and a mask, so only this one flag changes and the other
            // window flags keep their state.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    fun logD(message: String) {
        Tools.logD(message)
    }

    fun logE(message: String) {
        Tools.logE(message)
    }

    fun logE(exception: Exception) {
        Tools.logE(exception)
    }

    fun logE(throwable: Throwable) {
        Tools.logE(throwable)
    }

    fun toastLong(message: String) {
        // Any exception from building or showing the toast is logged instead of thrown, so a
        // failed toast never breaks the caller; the toast variants below follow the same pattern.
        try {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            logE(e)
        }
    }

    fun toastLong(resId: Int) {
        try {
            Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            logE(e)
        }
    }

    fun toastShort(resId: Int) {
        try {
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            logE(e)
        }
    }

    fun toastShort(message: String) {
        try {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            logE(e)
        }
    }

    fun toastShort(exception: Exception) {
        try {
            Toast.makeText(this, exception.toString(), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            logE(e)
        }
    }

    fun toastShort(throwable: Throwable) {
        // The message is preferred when present. Without one, toString still gives at least the
        // class name.
        if (throwable.message != null) {
            try {
                Toast.makeText(this, throwable.message!!, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                logE(e)
            }
        } else {
            try {
                Toast.makeText(this, throwable.toString(), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                logE(e)
            }
        }
    }

    fun appComponent(): AppComponent {
        // The cast throws ClassCastException if the running application class is not JellaApp.
        return (application as JellaApp).component
    }
}
