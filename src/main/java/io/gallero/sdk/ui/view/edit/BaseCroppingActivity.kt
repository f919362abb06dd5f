/*
 * Runs the document cropping screen. It reads the cropping configuration from the launch intent,
 * then checks injection and the license, and then connects the polygon view to
 * EditPolygonViewModel. Events from the view model pass through handleNavigation, which ends the
 * activity in one of three ways: it cancels, it sets result code 501, or it returns RESULT_OK with
 * the edited page. The view model is built lazily from the injected factory, so create must pass
 * the factory check before anything touches viewModel.
 */
package io.gallero.sdk.ui.view.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import io.gallero.sap.SapManager
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.docdetector.databinding.GalleroSdkActivityCroppingBinding
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.view.base.NFBaseActivity
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfigurationHelper
import io.gallero.sdk.ui.view.edit.configuration.json.CroppingJsonConfiguration
import io.gallero.sdk.ui.view.edit.configuration.json.CroppingNativeConfiguration
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

abstract class BaseCroppingActivity : NFBaseActivity() {

    @Inject
    lateinit var factory: ViewModelProvider.Factory

    private val viewModel: EditPolygonViewModel by viewModels { factory }

    private val configurationHelper = CroppingConfigurationHelper()

    private lateinit var binding: GalleroSdkActivityCroppingBinding

    @Inject lateinit var sapManager: SapManager

    private fun closeEdit(page: Page) {
        val result = Intent().apply {
            // This key must match the one ResultContract.parseResult reads back, or a successful
            // crop would arrive without its page.
            putExtra("rtuResult", page)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun closeEditLicenseInvalid() {
        // ResultContract.parseResult maps code 501 to isLicenseInvalid = true.
        setResult(501)
        finish()
    }

    private fun handleNavigation(event: Event) {
        when (event) {
            is CommonNavigationEvent.Cancel -> cancel()
            is CommonNavigationEvent.InvalidLicense -> cancelWithInvalidLicense()
            is EditPolygonNavigationEvent.Save -> closeEdit(event.page)
        }
    }

    override fun create(savedInstanceState: Bundle?) {
        // The configuration is set only when the JSON params are present; the native params may
        // still be null and are passed on as they are.
        intent.getBundleExtra("CUSTOM_CONFIGURATION")?.let { bundle ->
            bundle.getParcelable<CroppingJsonConfiguration>("CUSTOM_CONFIGURATION")?.let { params ->
                val nativeParams = bundle.getParcelable<CroppingNativeConfiguration>("NATIVE_CUSTOM_CONFIGURATION")
                configurationHelper.setConfiguration(params, nativeParams)
            }
        }
        super.onCreate(savedInstanceState)
        // Nothing was injected when the configuration carried no page: there is nothing to crop.
        if (!::factory.isInitialized) {
            cancel()
            return
        }
        binding = GalleroSdkActivityCroppingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // An invalid license sets result code 501 and finishes; nothing more is wired (the view
        // model, which would load and detect the page, is not made).
        if (!sapManager.getLicenseStatus().isValid()) {
            closeEditLicenseInvalid()
            return
        }

        // Collection runs in lifecycleScope, so it stops once the activity is destroyed.
        viewModel.navEvents.onEach {
            handleNavigation(it)
        }.launchIn(lifecycleScope)

        // This runs after inflation because it writes into the views held by binding.
        configurationHelper.applyConfiguration(binding, this)
        binding.polygonView.attachViewModel(viewModel)
    }
}
