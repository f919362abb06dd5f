/*
 * Base screen that finishes itself with a result code on cancel, invalid license or missing SDK
 * initialization, hands camera permission work to a PermissionAwareDelegate, and can be closed
 * from outside. onCreate, or performOnCreate on its terminate path, calls initBaseComponents,
 * which binds the delegate to this activity and registers a local broadcast receiver keyed to the
 * runtime class's simple name. onDestroy unregisters that receiver. forceCloseInternal sends the
 * matching broadcast, and the receiver either cancels the screen or calls finishCurrentState when
 * the sender asked to keep the result.
 */
package io.gallero.sdk.ui.view.base

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.gallero.sdk.ui.GalleroActivityResult

/**
 * Base activity in the SDK - common for all screens that use Cancelable & Licensable, Initializable and Permission aware
 */
abstract class BaseActivity :
    androidx.appcompat.app.AppCompatActivity(),
    Cancelable,
    Licensable,
    Initializable,
    PermissionAware {

    /**
     * Assigned only in initBaseComponents; onDestroy reads it, so one of the two create paths must
     * have run first or the lateinit access throws.
     */
    private lateinit var forceCloseBroadcastReceiver: BroadcastReceiver
    private val permissionDelegate = PermissionAwareDelegate()

    /**
     * Checked first in performOnCreate; when it says terminate, create is never called and the
     * screen finishes with code 502.
     */
    protected abstract val terminateCondition: TerminateCondition

    /**
     * Uses the runtime class, so for a subclass FooActivity the action is the constant followed by
     * "FooActivity"; only broadcasts built from that exact class reach this instance.
     */
    private val forceCloseActionName: String
        get() = RTU_UI_ACTION_FORCE_CLOSE + javaClass.simpleName


    override fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun cancelWithInvalidLicense() {
        // Custom result code 501, distinct from RESULT_CANCELED, so the caller can tell a license
        // failure from a plain cancel.
        setResult(501)
        finish()
    }

    override fun cancelWithNotInitialized() {
        Log.e(
            "GalleroSDK",
            "RTU UI screen is terminated because Gallero SDK is not initialized. Please use GalleroSDKInitializer or BarcodeGalleroSDKInitializer for the first SDK initialization."
        )
        setResult(502)
        finish()
    }

    protected abstract fun create(savedInstanceState: Bundle?)

    /**
     * Runs when a force close asks to keep the result; the default does nothing, so the screen
     * stays open unless a subclass overrides it.
     */
    open fun finishCurrentState() {}

    /**
     * Must run before any permission call, because the delegate's activity field is lateinit.
     */
    override fun init(activity: Activity) {
        permissionDelegate.init(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBaseComponents()
    }

    override fun onDestroy() {
        // Unregistering here keeps the local broadcast manager from holding the destroyed activity
        // through the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(forceCloseBroadcastReceiver)
        super.onDestroy()
    }

    override fun openPermissionSettings() {
        permissionDelegate.openPermissionSettings()
    }

    /**
     * should be called in the activities method onCreate
     */
    protected open fun performOnCreate(savedInstanceState: Bundle?) {
        // super refers to AppCompatActivity, so this path skips this class's onCreate and drops
        // the saved state. It then registers the receiver itself, so onDestroy finds the field
        // set, and finishes with 502.
        if (terminateCondition.terminateOnCreate()) {
            super.onCreate(null)
            initBaseComponents()
            cancelWithNotInitialized()
        } else {
            // initBaseComponents is not called on this path, so the receiver and delegate depend
            // on this class's onCreate having run.
            create(savedInstanceState)
        }
    }

    override fun tryAskCameraPermission() {
        permissionDelegate.tryAskCameraPermission()
    }

    private fun initBaseComponents() {
        init(this)
        forceCloseBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Ignores null intents and any other action, so only a close aimed at this class
                // acts.
                if (intent == null || intent.action != forceCloseActionName) {
                    return
                }

                processForceCloseIntent(intent)
            }
        }

        val intentFilter = IntentFilter(forceCloseActionName)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(forceCloseBroadcastReceiver, intentFilter)
    }

    private fun processForceCloseIntent(intent: Intent) {
        // A missing extra reads as false, which leads to a plain cancel.
        val keepResult =
            intent.getBooleanExtra(RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG, false)
        if (keepResult) {
            finishCurrentState()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }


    override fun activateCameraPermission() {
        permissionDelegate.activateCameraPermission()
    }

    protected fun addFragment(
        @IdRes containerViewId: Int,
        fragment: Fragment,
        fragmentTag: String = ""
    ) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // With the default empty tag the fragment is added untagged. Any other tag is attached so
        // findFragmentByTag can look it up later.
        when (fragmentTag.isEmpty()) {
            true -> transaction.add(containerViewId, fragment)
            false -> transaction.add(containerViewId, fragment, fragmentTag)
        }
        transaction.commit()
    }

    /**
     * Maps an activity's resultCode and data to a typed result, or to null.
     */
    protected interface RtuCompanion<R : GalleroActivityResult<*>> {
        fun extractResult(resultCode: Int, data: Intent?): R?
    }

    companion object {
        private const val RTU_UI_ACTION_FORCE_CLOSE = "GALLERO_RTU_UI_ACTION_FORCE_CLOSE"
        private const val RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG = "GALLERO_RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG"

        fun <T> forceCloseInternal(
            context: Context,
            clazz: Class<T>,
            keepResultIfPossible: Boolean = false
        ) {
            // Builds the same action as forceCloseActionName, so clazz must be the target's exact
            // runtime class; passing a parent class will not reach a subclass instance.
            val intent = Intent(RTU_UI_ACTION_FORCE_CLOSE + clazz.simpleName)
            intent.putExtra(RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG, keepResultIfPossible)

            intent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION

            // Delivery stays inside this app process and reaches only receivers registered through
            // LocalBroadcastManager.
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent)
        }
    }
}
