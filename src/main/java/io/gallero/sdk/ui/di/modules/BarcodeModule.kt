/*
 * Builds the barcode camera ViewModel and exposes the BarcodeScanningSession handed in at
 * construction. The session is held for the module's lifetime, and the provider returns that same
 * object on every call, so whatever receives a session through it shares one instance.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import io.gallero.sdk.barcode.GalleroBarcodeDetector
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.view.barcode.BarcodeCameraViewModel
import io.gallero.sdk.ui.view.barcode.BarcodeScanningSession
import io.gallero.sdk.ui.view.interactor.SaveBarcodePreviewFrameUseCase
import io.gallero.sdk.ui.view.interactor.SaveBarcodeTakenPictureUseCase

/**
 * Dependency Injection module that adds provisions for
 * barcode scanning.
 */
class BarcodeModule(
    private val barcodeScanningSession: BarcodeScanningSession
) {

    /**
     * Assembles BarcodeCameraViewModel from the detector, the two save use cases and the
     * dispatchers, keyed by its class through ViewModelKey; the detector is passed as the
     * ViewModel's scanner.
     */
    @PerActivity
    @ViewModelKey(BarcodeCameraViewModel::class)
    fun provideBarcodeCameraViewModel(
        detector: GalleroBarcodeDetector,
        saveBarcodeTakenPictureUseCase: SaveBarcodeTakenPictureUseCase,
        saveBarcodePreviewFrameUseCase: SaveBarcodePreviewFrameUseCase,
        barcodeScanningSession: BarcodeScanningSession,
        dispatchersProvider: IDispatchersProvider
    ): ViewModel {
        return BarcodeCameraViewModel(
            scanner = detector,
            saveBarcodeTakenPictureUseCase = saveBarcodeTakenPictureUseCase,
            saveBarcodePreviewFrameUseCase = saveBarcodePreviewFrameUseCase,
            barcodeScanningSession = barcodeScanningSession,
            dispatchersProvider = dispatchersProvider
        )
    }

    @PerActivity
    internal fun provideBarcodeScanningSession(): BarcodeScanningSession {
        return barcodeScanningSession
    }
}
