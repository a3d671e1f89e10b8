/*
 * Decides on launch whether to show the intro, wait for a sign-in or skip, or go straight on, and
 * drives sign-in through SignUpViewModel. onCreate connects the view model's signInResponse to
 * handleSignInResponse before signUpStart runs the routing checks, and both buttons first require
 * Google Play services. The sign-up button opens the FirebaseUI sign-in screen, whose result
 * reaches onActivityResult and is passed to signIn. Skip calls signInAnonymously instead. Both
 * paths show a blocking progress dialog that is closed by the response handler, by onStop or by a
 * timed runnable, and success opens WarningActivity and finishes this one.
 */
package com.dalsalin.voomvoom

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Utils.LocalHelper
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.SharedDataManager
import com.dalsalin.voomvoom.ViewModel.SignUpViewModel

import dmax.dialog.SpotsDialog

class SignUpActivity : AppCompatActivity() {

    /**
     * Snackbar anchor, assigned in initViews; showSnackbar reads it, so it depends on initViews
     * having reached that assignment.
     */
    private lateinit var mLayout: RelativeLayout
    /**
     * Holds only the most recently built dialog, because showDialogMessage overwrites it on every
     * call.
     */
    private var mProgressDialog: AlertDialog? = null
    /**
     * Main-looper handler, so the timeout runnable touches the dialog on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private lateinit var signInViewModel: SignUpViewModel

    /**
     * Resources used by this activity, including every getString here, resolve against the context
     * LocalHelper returns for "en".
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocalHelper.onAttach(newBase, "en"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // ViewModelProvider scopes the view model to this activity, so it survives configuration
        // changes while the observer below is registered again on each onCreate.
        signInViewModel = ViewModelProvider(this).get(SignUpViewModel::class.java)
        signInViewModel.signInResponse.observe(this, {
            handleSignInResponse(it)
        })

        initViews()
        signUpStart()
        Logger.logInfo(TAG, "$TAG created")
    }

    /**
     * Any lookup failure is only logged; the buttons then have no listeners.
     */
    private fun initViews() {
        try {
            mLayout = findViewById(R.id.layout)

            val mSignUpLayout = findViewById<AppCompatImageView>(R.id.signUp_btn)
            mSignUpLayout.setOnClickListener {
                // A tap does nothing when Play services are unavailable apart from the update
                // dialog that checkPlayServices may show.
                if (checkPlayServices()) {
                    Logger.logInfo(TAG, "pressed signUp flow")
                    signInUser()
                }
            }

            val skipLayout = findViewById<AppCompatImageView>(R.id.skip_btn)
            skipLayout.setOnClickListener {
                if (checkPlayServices()) {
                    Logger.logInfo(TAG, "pressed Skip flow")
                    addUserAnonymously()
                }
            }
        } catch (e: java.lang.Exception) {
            Logger.logError(TAG, "crash on initViews", e)
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; resolvable errors also show the library's
     * dialog under PLAY_SERVICES_UPDATE_CODE, and every other result just returns false.
     */
    private fun checkPlayServices(): Boolean {
        val gApi: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode: Int = gApi.isGooglePlayServicesAvailable(this)

        if (resultCode != ConnectionResult.SUCCESS) {
            if (gApi.isUserResolvableError(resultCode)) {
                gApi.getErrorDialog(this, resultCode, PLAY_SERVICES_UPDATE_CODE)!!.show()
                Logger.logInfo(TAG, "Google play services need to be updated - show pop up")
            }
            return false
        }

        Logger.logInfo(TAG, "Google play services ok")
        return true
    }

    /**
     * The missing first-start flag reads as true, giving four cases. First start with no Firebase
     * user opens the intro. A later start with no user stays here. A user who passes
     * checkForLocalStorage goes to jumpToMain. A user who fails that check stays here.
     */
    private fun signUpStart() {

        val isFirstStart =
            SharedDataManager.get().getBoolean(PREF_KEY_FIRST_START, true)
        val auth = FirebaseAuth.getInstance()

        // Without Play services no routing happens and the screen waits for a button.
        if (checkPlayServices()) {
            if (isFirstStart && auth.currentUser == null) {
                Logger.logInfo(TAG, "First Time open app, now tutorial ")
                signInViewModel.pushEvent("first_open_event")
                startMainIntroActivity()

            } else if (auth.currentUser == null) {
                Logger.logInfo(TAG, "User fire not exist - not first open, return to sign up/skip")

            } else if (signInViewModel.checkForLocalStorage()) {
                Logger.logInfo(TAG, "User exist, jump to main ")
                jumpToMain()

            } else {
                Logger.logWarn(TAG, "local User not exist, return to sign up/skip")
            }
        }
    }

    /**
     * Acts only when getContentIfNotHandled yields a value; either way the progress dialog is
     * closed before branching.
     */
    private fun handleSignInResponse(signInResponse: Event<Boolean>) {
        signInResponse.getContentIfNotHandled()?.let {
            dismissDialog()
            if (it) {
                jumpToMain()
                Logger.logInfo(TAG, " sign in was Ok , jump to Main..")
                // Runs after jumpToMain called finish(), which only schedules teardown, so the
                // flag is still written.
                SharedDataManager.get().putBoolean(PREF_KEY_NEW_REMOTE_USER, false)
            } else {
                Logger.logWarn(TAG, " sign in was failed..")
                showSnackbar(R.string.error_loading_message)
            }
        }
    }

    /**
     * The dialog goes up first; the outcome arrives later through signInResponse and
     * handleSignInResponse.
     */
    private fun addUserAnonymously() {
        showDialogMessage(R.string.loading_please_wait)
        Logger.logInfo(TAG, "Sign In User Anonymously")
        signInViewModel.signInAnonymously()
    }


    private fun signInUser() {
        Logger.logInfo(TAG, " starting sign in User")
        // Three identity providers offered on the FirebaseUI screen.
        val providers = listOf(
            AuthUI.IdpConfig.GoogleBuilder().build(),
            AuthUI.IdpConfig.FacebookBuilder().build(),
            AuthUI.IdpConfig.EmailBuilder().build()
        )

        startActivityForResult(
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(
                    providers
                )
                .setTheme(R.style.LoginTheme)
                .build(), REQUEST_CODE_SIGN_IN
        )

        // Starting the sign-in screen stops this activity, and onStop then calls dismissDialog on
        // this dialog.
        showDialogMessage(R.string.loading_please_wait)
    }

    /**
     * Closes the dialog before finish() so no window outlives the activity.
     */
    private fun jumpToMain() {
        Logger.logInfo(
            TAG,
            " start warning activity, finish with sign up anon/new remote/ "
        )
        dismissDialog()
        startWarningActivity()
        finish()
    }

    private fun startWarningActivity() {
        startActivity(Intent(this@SignUpActivity, WarningActivity::class.java))
    }

    private fun startMainIntroActivity() {
        startActivity(
            Intent(this@SignUpActivity, MainIntroActivity::class.java)
                .putExtra(REQUEST_INTRO, false)
        )
    }


    /**
     * Builds a non-cancelable dialog and posts progressRunnable for LOADING_TIMEOUT (25000 ms, 25
     * s); the dismiss listener removes that pending post once the dialog closes by any route.
     */
    private fun showDialogMessage(msg: Int) {
        mProgressDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(msg))
            .setCancelable(false).build()
        mProgressDialog?.show()
        // Let the progress dialog dismiss itself after a timeout.
        mHandler.postDelayed(progressRunnable, LOADING_TIMEOUT)
        mProgressDialog?.setOnDismissListener { mHandler.removeCallbacks(progressRunnable) }
    }

    /**
     * Cancels the timeout first, then dismisses only a dialog that exists and is showing, so
     * repeated calls do nothing.
     */
    private fun dismissDialog() {
        mHandler.removeCallbacks(progressRunnable)
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
            Logger.logDebug(TAG, "dismiss from runnable")
        }
    }

    /**
     * Timeout path with the same check as dismissDialog, without removeCallbacks because it is the
     * posted callback itself.
     */
    private val progressRunnable = Runnable {
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
            Logger.logDebug(TAG, "dismiss from runnable")
        }
    }

    private fun showError(errMessageOnUi: Int, errMessage: String, e: Throwable?) {
        showSnackbar(errMessageOnUi)

        dismissDialog()
        Logger.logError(TAG, errMessage, e)
    }

    private fun showSnackbar(msg: Int) {
        Snackbar.make(
            mLayout,
            getString(msg),
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * Only REQUEST_CODE_SIGN_IN results are handled. RESULT_OK shows a fresh dialog and calls
     * signIn, whose answer comes back via signInResponse. Otherwise a null IdpResponse means the
     * user backed out, NO_NETWORK and UNKNOWN_ERROR get their own messages, and any other code
     * gets a generic one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            val response = IdpResponse.fromResultIntent(data)

            if (resultCode == Activity.RESULT_OK) {
                dismissDialog()
                Logger.logInfo(TAG, "Login Succefully, create account and local data")
                val auth = FirebaseAuth.getInstance()
                showDialogMessage(R.string.loading_please_wait)
                signInViewModel.signIn(auth)
            } else {
                dismissDialog()
                Logger.logWarn(TAG, "Login FAILED")
                if (response == null) {
                    showSnackbar(R.string.sign_in_cancelled)
                    return
                }
                if (response.error!!.errorCode == ErrorCodes.NO_NETWORK) {
                    showSnackbar(R.string.no_internet_connection)
                    return
                }
                if (response.error!!.errorCode == ErrorCodes.UNKNOWN_ERROR) {
                    showSnackbar(R.string.unknown_error)
                    return
                }
                dismissDialog()
                showSnackbar(R.string.unknown_sign_in_response)
            }
        }
    }

    /**
     * Closes the dialog and its timeout whenever the activity leaves the screen.
     */
    override fun onStop() {
        dismissDialog()
        super.onStop()
    }

    /**
     * PREF_KEY_FIRST_START and REQUEST_INTRO are public so other classes can use the same keys.
     */
    companion object {
        private const val TAG = "SignUpActivity"
        private const val REQUEST_CODE_SIGN_IN = 5
        private const val PLAY_SERVICES_UPDATE_CODE = 9898
        private const val PREF_KEY_NEW_REMOTE_USER = "2.2.5.5"
        const val PREF_KEY_FIRST_START = "PREF_KEY_FIRST_START"
        const val REQUEST_INTRO = "2534"
        private const val LOADING_TIMEOUT: Long = 25000
    }
}
