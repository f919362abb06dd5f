/*
 * Base activity for barcode scanning screens. It sets the layout the subclass provides, ties the
 * sound controller to the lifecycle, and on each resume connects the permission and camera view
 * models to barcodeCameraView. Camera permission values are copied into cameraOpened before the
 * permission check is requested. A subclass must assign factory and barcodeCameraView before
 * onResume; until factory is set, onResume and onPause skip all view model work. Three methods end
 * the activity, each with a different result.
 */
package io.gallero.sdk.ui.view.barcode

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.util.snap.SoundController
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class BaseBarcodeScannerActivity : NFBaseActivity() {

    protected val beeper = SoundController(this)
    /**
     * Both view models are created lazily by viewModels, so factory is read only on first access;
     * touching either before factory is assigned throws UninitializedPropertyAccessException.
     */
    protected val permissionViewModel: PermissionViewModel by viewModels { factory }
    protected val cameraViewModel: BarcodeCameraViewModel by viewModels { factory }

    lateinit var factory: ViewModelProvider.Factory

    lateinit var barcodeCameraView: BarcodeCameraView

    abstract fun provideLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(provideLayoutId())
        lifecycle.addObserver(beeper)
    }

    override fun onPause() {
        // The guard keeps pause from creating the lazy view model when factory was never assigned.
        if (::factory.isInitialized) cameraViewModel.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Past this point barcodeCameraView must also be initialized, since it is lateinit.
        if (!::factory.isInitialized) return
        barcodeCameraView.attachPermissionViewModel(permissionViewModel)
        barcodeCameraView.attachViewModel(cameraViewModel)

        // cameraOpened follows every value the permission flow emits, so the camera state always
        // matches the latest permission result.
        permissionViewModel.cameraPermissionGranted
            .onEach { cameraViewModel.cameraOpened.value = it }
            .launchIn(lifecycleScope)

        // The check runs only after the collector is launched, so its outcome goes through the
        // flow above.
        permissionViewModel.checkPermission()
    }

    fun onCancelScanning() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Finishes as a cancellation, and the extra lets the caller tell a timeout apart from a plain
     * cancel.
     */
    fun onSnappingTimeout() {
        val data = Intent().apply {
            // Marks the cancellation as caused by the timeout.
            putExtra("CANCELLATION_REASON_TIMEOUT", true)
        }

        setResult(RESULT_CANCELED, data)
        finish()
    }

    fun onCancelScanningLicenseInvalid() {
        // Uses the custom result code 501 instead of RESULT_CANCELED, so callers can tell this
        // case apart from the other two exits.
        setResult(501)
        finish()
    }

    interface AutoCancellableResult {
        val isAutoCancelledByTimeout: Boolean
    }
}
