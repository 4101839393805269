/*
 * Gives sign-up screens Facebook and Google login and hands each provider's token to subclass
 * hooks. onCreate registers a Facebook callback with a shared CallbackManager, and fbLogin and
 * googleLogin start the provider flows. Both results come back through onActivityResult, which
 * feeds every result to the CallbackManager and decodes the Google one itself. Success calls
 * signedInFacebook or signedInGoogle, while cancellation and errors are logged and shown as long
 * toasts.
 */
package com.zenlemex.jellaandroid.view.activity

import android.content.Intent
import android.os.Bundle
import com.zenlemex.jellaandroid.R
import com.zenlemex.jellaandroid.utils.Constant
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException

abstract class BaseSignUpActivity : BaseActivity() {

    /**
     * Both lateinit fields are set in onCreate, so fbLogin must not run before it.
     */
    private lateinit var callbackManager: CallbackManager
    private lateinit var loginManager: LoginManager

    /**
     * Request code that marks the Google sign-in result in onActivityResult.
     */
    private val GOOGLE_RC_SIGN_IN = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initiate facebook
        callbackManager = CallbackManager.Factory.create()
        loginManager = LoginManager.getInstance()
        loginManager.registerCallback(callbackManager, object :
            FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // Only the access token string reaches the subclass.
                signedInFacebook(loginResult.accessToken.token)
            }

            override fun onCancel() {
                logE(getString(R.string.sign_up_cancel_login))
                toastLong(getString(R.string.sign_up_cancel_login))
            }

            override fun onError(exception: FacebookException) {
                logE(getString(R.string.sign_up_error_login) + exception.message)
                toastLong(getString(R.string.sign_up_error_login) + exception.message)
            }
        })
    }

    abstract fun signedInFacebook(token: String)
    abstract fun signedInGoogle(token: String)

    fun fbLogin() {
        loginManager.logInWithReadPermissions(
            this,
            arrayListOf("email", "public_profile")
        )
    }

    fun googleLogin() {
        val googleSignInOption = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(Constant.googleSignInRequestIdToken)
            .requestEmail()
            .build()
        val client = GoogleSignIn.getClient(this, googleSignInOption)
        startActivityForResult(client.signInIntent, GOOGLE_RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passed first, for every request code, so the Facebook SDK can deliver its login result
        // to the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            GOOGLE_RC_SIGN_IN -> try {
                // getResult throws ApiException when sign-in failed, and the first catch handles
                // it.
                val signedAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(
                    ApiException::class.java
                )
                // A null account or id token throws NullPointerException, which the generic catch
                // below turns into a toast.
                val token = signedAccount!!.idToken
                signedInGoogle(token!!)
            } catch (e: ApiException) {
                // The message joins the failure text, the numeric status code and the SDK's name
                // for that code, separated by " | ".
                val errorString =
                    getString(R.string.sign_up_sign_in_failed) + " | " + e.statusCode + " | " + GoogleSignInStatusCodes.getStatusCodeString(
                        e.statusCode
                    )
                logE(errorString)
                toastLong(errorString)
            } catch (e: Exception) {
                logE(e)
                toastLong(e.toString())
            }
        }
    }
}
