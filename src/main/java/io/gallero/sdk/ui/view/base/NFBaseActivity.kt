/*
 * Base screen with the same cancel codes, force-close broadcast and permission delegation as
 * BaseActivity. Here performOnCreate calls initDependencies before create on the normal path.
 * onCreate, or the terminate path, registers a receiver keyed to the runtime class's simple name,
 * and onDestroy removes it. forceCloseInternal sends the broadcast, and the screen either cancels
 * or calls finishCurrentState when the sender asked to keep the result.
 */
package io.gallero.sdk.ui.view.base

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.gallero.sdk.ui.GalleroActivityResult
import io.gallero.sdk.ui.camera.CameraUiSettings

/**
 * Base activity in the SDK - common for all screens that use Cancelable & Licensable, Initializable and Permission aware
 * and initialize their dependencies before creation
 */
abstract class NFBaseActivity :
    AppCompatActivity(),
    Cancelable,
    Licensable,
    Initializable,
    PermissionAware {

    /**
     * Its activity stays unset until init runs from initBaseComponents, so permission calls before
     * that throw.
     */
    private val permissionDelegate = PermissionAwareDelegate()

    /**
     * Assigned only in initBaseComponents; onDestroy needs it set, or the lateinit access throws.
     */
    private lateinit var forceCloseBroadcastReceiver: BroadcastReceiver

    /**
     * Public lateinit, so it must be assigned before its first read.
     */
    lateinit var cameraUiSettings: CameraUiSettings

    protected abstract val terminateCondition: TerminateCondition

    /**
     * For a runtime class FooActivity this is the constant followed by "FooActivity", so each
     * concrete class gets its own close channel.
     */
    private val forceCloseActionName
        get() = RTU_UI_ACTION_FORCE_CLOSE + javaClass.simpleName


    override fun cancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun cancelWithInvalidLicense() {
        setResult(501)
        finish()
    }

    /**
     * Finishes with custom code 502, separate from 501 for a license failure and RESULT_CANCELED
     * for a cancel.
     */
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
     * Called just before create, and only when the terminate condition does not fire.
     */
    protected abstract fun initDependencies()

    /**
     * Default is a no-op, so a force close that keeps the result leaves the screen open unless
     * this is overridden.
     */
    open fun finishCurrentState() {}

    override fun init(activity: Activity) {
        permissionDelegate.init(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBaseComponents()
    }

    /**
     * Unregistering before super.onDestroy stops the manager from delivering to a finished screen.
     */
    override fun onDestroy() {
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
        // the saved state. It registers the receiver so onDestroy has one to remove, then finishes
        // with 502.
        if (terminateCondition.terminateOnCreate()) {
            super.onCreate(null)
            initBaseComponents()
            cancelWithNotInitialized()
        } else {
            // Dependencies are ready before create uses them; initBaseComponents is not called
            // here.
            initDependencies()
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
                // Drops null intents and any action not built for this class.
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
        // An absent extra counts as false and takes the cancel branch.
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

    /**
     * Turns a resultCode and data pair into a typed result, or null.
     */
    interface RtuCompanion<R : GalleroActivityResult<*>> {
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
            // Matches forceCloseActionName only when clazz is the receiver's exact runtime class.
            val intent = Intent(RTU_UI_ACTION_FORCE_CLOSE + clazz.simpleName)
            intent.putExtra(RTU_UI_FORCE_CLOSE_KEEP_RESULT_ARG, keepResultIfPossible)
            intent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
            // Sent within the process to LocalBroadcastManager receivers only.
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent)
        }
    }
}
