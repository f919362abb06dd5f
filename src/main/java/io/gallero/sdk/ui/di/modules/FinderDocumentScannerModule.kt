/*
 * Builds the document scanner camera ViewModel exactly as DocumentScannerModule does, with the
 * same parameters, the same constructor arguments and the same ViewModelKey class. The contour
 * detector is passed as the scanner, and the four page use cases and the dispatchers are forwarded
 * unchanged.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.view.camera.DocumentScannerCameraViewModel
import io.gallero.sdk.ui.view.interactor.FilterDraftDocumentPageUseCase
import io.gallero.sdk.ui.view.interactor.FinalizePagesUseCase
import io.gallero.sdk.ui.view.interactor.RemoveDraftPageUseCase
import io.gallero.sdk.ui.view.interactor.SaveTakenPictureUseCase

/**
 * Dependency Injection module that adds provisions for
 * document scanning.
 */
class FinderDocumentScannerModule {

    @PerActivity
    @ViewModelKey(DocumentScannerCameraViewModel::class)
    fun provideDocumentScannerCameraViewModel(
        contourDetector: ContourDetector,
        saveTakenPictureUseCase: SaveTakenPictureUseCase,
        filterDraftDocumentPageUseCase: FilterDraftDocumentPageUseCase,
        removeDraftPageUseCase: RemoveDraftPageUseCase,
        finalizePagesUseCase: FinalizePagesUseCase,
        dispatchersProvider: IDispatchersProvider
    ): ViewModel {
        // Arguments are passed by name and match DocumentScannerModule's call one for one, so a
        // constructor change to DocumentScannerCameraViewModel affects both modules alike.
        return DocumentScannerCameraViewModel(
            scanner = contourDetector,
            saveTakenPictureUseCase = saveTakenPictureUseCase,
            filterDraftDocumentPageUseCase = filterDraftDocumentPageUseCase,
            removeDraftPageUseCase = removeDraftPageUseCase,
            finalizePagesUseCase = finalizePagesUseCase,
            dispatchersProvider = dispatchersProvider
        )
    }
}
