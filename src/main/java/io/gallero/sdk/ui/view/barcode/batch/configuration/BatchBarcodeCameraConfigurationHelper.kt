/*
 * Applies a batch barcode screen's JSON and native settings to its camera view, camera view model
 * and list. setConfiguration has to run first: it keeps both configurations and hands copies
 * converted to the single screen's types to an inner BarcodeCameraConfigurationHelper.
 * applyConfigurationValue then lets that helper set up the scanner, and afterwards sets the list's
 * texts, colours, selection layer, filter and detection interval. In this class's own steps, a
 * null configuration or a null field leaves the matching view untouched.
 */
package io.gallero.sdk.ui.view.barcode.batch.configuration

import android.app.Activity
import android.content.res.ColorStateList
import io.gallero.sdk.ui.configuration.json.toSdk
import io.gallero.sdk.ui.view.barcode.BarcodeCameraView
import io.gallero.sdk.ui.view.barcode.BarcodeCameraViewModel
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListView
import io.gallero.sdk.ui.view.barcode.batch.BatchBarcodeListViewModel
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerJsonConfiguration
import io.gallero.sdk.ui.view.barcode.batch.configuration.json.BatchBarcodeScannerNativeConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.BarcodeCameraConfigurationHelper
import io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerJsonConfiguration
import io.gallero.sdk.ui.view.barcode.configuration.json.BarcodeScannerNativeConfiguration
import io.gallero.sdk.ui.view.barcode.dialog.BarcodeConfirmationDialogConfiguration

/**
 * Applies a batch barcode configuration: the scanner's settings go through the single screen's
 * [BarcodeCameraConfigurationHelper] (the batch names mapped onto its JSON names), then the
 * list's texts and colours, the selection layer, the filter and the detection interval.
 */
internal class BatchBarcodeCameraConfigurationHelper {

    /**
     * Stored by setConfiguration and read by applyConfigurationValue; while null, the list's JSON
     * settings are skipped.
     */
    private var config: BatchBarcodeScannerJsonConfiguration? = null
    private var nativeConfig: BatchBarcodeScannerNativeConfiguration? = null
    /**
     * Handles the scanner part of both setConfiguration and applyConfigurationValue, using the
     * batch configurations converted by the two toScannerConfiguration functions below.
     */
    private val scannerHelper = BarcodeCameraConfigurationHelper()

    /**
     * Nothing of its own: this is whatever the inner helper derives from the converted
     * successBeepEnabled.
     */
    val isPlaySuccessBeep: Boolean
        get() = scannerHelper.isPlaySuccessBeep

    /**
     * Both the original pair and the converted pair are kept, so a later apply works from the same
     * values; a null argument reaches the inner helper as null too.
     */
    fun setConfiguration(config: BatchBarcodeScannerJsonConfiguration?, nativeConfig: BatchBarcodeScannerNativeConfiguration?) {
        this.config = config
        this.nativeConfig = nativeConfig
        scannerHelper.setConfiguration(config?.toScannerConfiguration(), nativeConfig?.toScannerConfiguration())
    }

    /**
     * Call this after setConfiguration; before that call both fields are null and only the inner
     * helper's step runs. The scanner is set up first, and the list's values are applied after it.
     */
    fun applyConfigurationValue(
        barcodeCameraView: BarcodeCameraView,
        barcodeCameraViewModel: BarcodeCameraViewModel,
        listViewModel: BatchBarcodeListViewModel,
        listView: BatchBarcodeListView,
        activity: Activity,
    ) {
        // the batch screen has no confirmation dialog: its configuration is a throwaway
        scannerHelper.applyConfigurationValue(barcodeCameraViewModel, barcodeCameraView, BarcodeConfirmationDialogConfiguration(false))
        // The buttons and the empty view are set through the binding, while the count text,
        // loading text and bottom sheet go through the list view's own setters.
        val binding = listView.listBinding
        config?.run {
            barcodesCountText?.let { listView.setItemsCountTextPlaceholder(it) }
            // JsonColor values become colour ints through toSdk before they reach a view.
            barcodesCountTextColor?.let { listView.setItemsCountTextColor(it.toSdk()) }
            clearButtonTitle?.let { binding.batchBarcodeClearButton.text = it }
            submitButtonTitle?.let { binding.batchBarcodeSubmitButton.text = it }
            noBarcodesTitle?.let { binding.batchBarcodeVerticalEmptyView.text = it }
            fetchingStateText?.let { listView.setItemsLoadingText(it) }
            detailsBackgroundColor?.let { listView.setBottomSheetBackgroundColor(it.toSdk()) }
            detailsPrimaryColor?.let { listView.setBottomSheetPrimaryColor(it.toSdk()) }
            // Tints only the submit button, with a single-colour ColorStateList, so the button has
            // that colour in every state.
            detailsActionColor?.let { binding.batchBarcodeSubmitButton.backgroundTintList = ColorStateList.valueOf(it.toSdk()) }
            // One flag covers both buttons; the same value also reaches the scanner through
            // toScannerConfiguration.
            useButtonsAllCaps?.let {
                binding.batchBarcodeClearButton.isAllCaps = it
                binding.batchBarcodeSubmitButton.isAllCaps = it
            }
            // Only overlayEnabled is read here; the rest of the overlay configuration reaches the
            // scanner through the converted JSON configuration.
            overlayConfiguration?.let { listViewModel.setSelectionLayerEnabled(it.overlayEnabled) }
        }
        nativeConfig?.run {
            // A new filter is made by reflection on each apply call, through the class's
            // no-argument constructor; a class without one makes getDeclaredConstructor throw
            // NoSuchMethodException.
            barcodeFilter?.let { listViewModel.setBarcodeFilter(it.getDeclaredConstructor().newInstance()) }
            // This interval exists only in the batch native configuration, so it goes straight to
            // the camera view.
            successfulDetectionInterval?.let { barcodeCameraView.setSuccessfulDetectionInterval(it) }
        }
    }

    /**
     * Copies the fields field by field into the single screen's JSON type.
     * topBarButtonsInactiveColor becomes flashButtonInactiveColor, and finderLineWidth is widened
     * from Int to Double, so 2 becomes 2.0. The list-only fields (count text, button titles,
     * details colours, fetching and empty texts) are not carried over.
     */
    private fun BatchBarcodeScannerJsonConfiguration.toScannerConfiguration() = BarcodeScannerJsonConfiguration(
        version = version, screen = screen, barcodeFormats = barcodeFormats, acceptedDocumentFormats = acceptedDocumentFormats,
        barcodesExtensionFilter = barcodesExtensionFilter, cameraOverlayColor = cameraOverlayColor,
        cameraModule = cameraModule, cameraZoomFactor = cameraZoomFactor, cameraZoomRange = cameraZoomRange,
        cancelButtonTitle = cancelButtonTitle, engineMode = engineMode, enableCameraButtonTitle = enableCameraButtonTitle,
        enableCameraExplanationText = enableCameraExplanationText, finderLineColor = finderLineColor,
        finderLineWidth = finderLineWidth?.toDouble(), finderTextHint = finderTextHint,
        finderTextHintColor = finderTextHintColor, topBarButtonsColor = topBarButtonsColor,
        flashButtonInactiveColor = topBarButtonsInactiveColor, flashEnabled = flashEnabled,
        touchToFocusEnabled = touchToFocusEnabled, orientationLockMode = orientationLockMode,
        minimumTextLength = minimumTextLength, maximumTextLength = maximumTextLength,
        minimum1DBarcodesQuietZone = minimum1DBarcodesQuietZone, minFocusDistanceLock = minFocusDistanceLock,
        stripCheckDigits = stripCheckDigits, successBeepEnabled = successBeepEnabled,
        topBarBackgroundColor = topBarBackgroundColor, finderAspectRatio = finderAspectRatio,
        useButtonsAllCaps = useButtonsAllCaps, replaceCancelButtonWithIcon = replaceCancelButtonWithIcon,
        cameraPreviewMode = cameraPreviewMode, overlayConfiguration = overlayConfiguration,
        autoCancelTimeout = autoCancelTimeout, gs1HandlingMode = gs1HandlingMode,
        msiPlesseyChecksumAlgorithm = msiPlesseyChecksumAlgorithm, lowPowerMode = lowPowerMode,
        codeDensity = codeDensity, initialScanDelay = initialScanDelay, viewFinderEnabled = viewFinderEnabled,
    )

    /**
     * Carries five native fields. formattedDataMapper and successfulDetectionInterval stay behind,
     * and the algorithm list is copied into a new MutableList because the target type asks for
     * one.
     */
    private fun BatchBarcodeScannerNativeConfiguration.toScannerConfiguration() = BarcodeScannerNativeConfiguration(
        cancelButtonIcon = cancelButtonIcon, cameraZoomRatio = cameraZoomRatio,
        msiPlesseyChecksumAlgorithms = msiPlesseyChecksumAlgorithms?.toMutableList(),
        delayAfterFocusCompleteMs = delayAfterFocusCompleteMs, barcodeFilter = barcodeFilter,
    )
}
