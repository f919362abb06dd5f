/*
 * Hosts a camera view and a recognized-field list view for scanning generic documents, and returns
 * the scan results to the caller. In create, an optional custom configuration is read from the
 * launching intent, the layout is inflated, and flows from the three view models are collected on
 * the lifecycle scope. The configuration is then applied before each view is attached to its view
 * model. Navigation events from all three view models go through one handler, which finishes with
 * results, cancels, or drives the camera permission flow.
 */
package io.gallero.sdk.ui.view.genericdocument

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.ui.camera.setViewAsBottomSafeArea
import io.gallero.sdk.ui.genericdocument.databinding.GalleroSdkActivityGenericDocumentCameraBinding
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.base.PermissionEvents
import io.gallero.sdk.ui.view.base.PermissionViewModel
import io.gallero.sdk.ui.view.genericdocument.configuration.GenericDocumentConfigurationHelper
import io.gallero.sdk.ui.view.genericdocument.configuration.json.GenericDocumentRecognizerJsonConfiguration
import io.gallero.sdk.ui.view.genericdocument.configuration.json.GenericDocumentRecognizerNativeConfiguration
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListView
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListViewModel
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentViewConfiguration
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Base activity with embedded UI to scan and recognize any documents - id, passport, visa etc
 */
abstract class BaseGenericDocumentRecognizerActivity : NFBaseActivity() {

    /**
     * Builds all three view models and must be assigned before any of them is first read, because
     * each delegate asks for it lazily; onStart and onStop skip their view-model work while it is
     * unset.
     */
    lateinit var factory: ViewModelProvider.Factory

    /**
     * Assigned in create from the inflated binding, so any use before setContentView throws.
     */
    lateinit var cameraView: GenericDocumentCameraView
    lateinit var fieldListView: GenericDocumentFieldListView

    val cameraViewModel: GenericDocumentCameraViewModel by viewModels { factory }
    val fieldListViewModel: GenericDocumentFieldListViewModel by viewModels { factory }
    val permissionViewModel: PermissionViewModel by viewModels { factory }

    private val configurationHelper = GenericDocumentConfigurationHelper()

    /**
     * Starts from the default view configuration and passes it to the helper with the camera view
     * model and both views. Any custom values set on the helper in create are applied here. Both
     * views then receive that same configuration object, so this must run after the binding is
     * inflated.
     */
    private fun applyConfiguration() {
        val configuration = GenericDocumentViewConfiguration.prepareDefault(this)

        configurationHelper.applyConfigurationValue(
            cameraViewModel, cameraView, fieldListView, configuration, this
        )

        with(fieldListView) {
            this.configuration = configuration
        }
        with(cameraView) {
            appearanceConfiguration = configuration
        }
    }

    /**
     * The list is copied into an ArrayList because ArrayList is Serializable and so matches an
     * Intent extra overload, while a plain List does not.
     */
    private fun buildResultIntent(resultDocumentIds:  List<ResultWrapper<GenericDocument>>) = Intent().apply {
        putExtra("rtuResult", ArrayList(resultDocumentIds))
    }

    fun finishWithResult(resultDocumentIds:  List<ResultWrapper<GenericDocument>>) {
        setResult(RESULT_OK, buildResultIntent(resultDocumentIds))
        finish()
    }

    /**
     * The when has no else branch, so any event type not listed here is ignored.
     */
    private fun proceedNavEvent(event: Event) {
        when (event) {
            is GenericDocumentNavigationEvent.DocumentScanningFinished -> {
                finishWithResult(event.resultDocumentIds)
            }
            CommonNavigationEvent.Cancel -> cancel()
            CommonNavigationEvent.InvalidLicense -> cancelWithInvalidLicense()

            // Proceed permission events here.
            PermissionEvents.RequestCameraPermission -> tryAskCameraPermission()
            PermissionEvents.ShowCameraPermissionSetting -> activateCameraPermission()
        }
    }

    override fun create(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A custom configuration is applied only when both the bundle and its JSON configuration
        // are present; the native configuration may still be null and is passed as is.
        intent.getBundleExtra("CUSTOM_CONFIGURATION")
            ?.let {
                it.getParcelable<GenericDocumentRecognizerJsonConfiguration>(
                    "CUSTOM_CONFIGURATION"
                )?.let { config ->
                    val nativeConfig =
                        it.getParcelable<GenericDocumentRecognizerNativeConfiguration>(
                            "NATIVE_CUSTOM_CONFIGURATION"
                        )
                    configurationHelper.setConfiguration(config, nativeConfig)
                }
            }

        GalleroSdkActivityGenericDocumentCameraBinding
            .inflate(layoutInflater)
            .let {
                setContentView(it.root)

                cameraView = it.genericDocumentCameraView
                fieldListView = it.genericDocumentListView
            }

        // The camera view is initialized before setViewAsBottomSafeArea reads its finder overlay.
        cameraView.initCameraView(cameraUiSettings)

        setViewAsBottomSafeArea(
            cameraView.binding.finderOverlay,
            fieldListView.binding.genericDocumentBottomSheet
        )

        with(permissionViewModel) {
            // Each permission result is written to both flags, so a denial also marks the camera
            // as closed.
            cameraPermissionGranted
                .onEach { granted ->
                    with(cameraViewModel) {
                        onPermissionGranted.value = granted
                        cameraOpened.value = granted
                    }
                }.launchIn(lifecycleScope)
            navEvents
                .onEach(::proceedNavEvent)
                .launchIn(lifecycleScope)
        }
        with(cameraViewModel) {
            navEvents
                .onEach(::proceedNavEvent)
                .launchIn(lifecycleScope)
        }
        with(fieldListViewModel) {
            navEvents
                .onEach(::proceedNavEvent)
                .launchIn(lifecycleScope)
        }

        // Runs after the views are bound and the custom configuration is stored, and before the
        // views attach, so they start with the configured appearance.
        applyConfiguration()

        cameraView.apply {
            attachPermissionViewModel(permissionViewModel)
            attachViewModel(cameraViewModel)
        }
        fieldListView.attachViewModel(fieldListViewModel)
    }

    override fun onBackPressed() {
        // The field list view gets the first chance to consume Back; the activity handles it only
        // when the list view returns false.
        if(!fieldListView.onBackPressed())
            super.onBackPressed()
    }

    // Notify the permission view model about the camera permission request result
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only this request code triggers a recheck of the permission state; every result still
        // reaches super.
        if (requestCode == 2726) {
            permissionViewModel.cameraPermissionChanged()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        // Rechecks the permission on each start, so a grant made in system settings is picked up
        // on return.
        if (::factory.isInitialized) permissionViewModel.checkPermission()
    }

    override fun onStop() {
        super.onStop()
        // Pauses the camera view model whenever the activity is no longer visible.
        if (::factory.isInitialized) cameraViewModel.pause()
    }

}
