/*
 * Builds the polygon editing ViewModel for one Page fixed at construction, along with the
 * crop-and-rotate and polygon detection use cases. The use cases are created from core objects and
 * then handed to the ViewModel together with the page and the dispatchers.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.view.edit.EditPolygonViewModel
import io.gallero.sdk.ui.view.interactor.CropAndRotateUseCase
import io.gallero.sdk.ui.view.interactor.DetectPolygonOnPageUseCase

/**
 * Dependency Injection module that adds provisions for
 * editing the polygon of a [Page].
 */
class EditPolygonModule(val page: Page) {

    /**
     * Unlike the ViewModel provider, this one carries no PerActivity annotation; it returns a new
     * use case wrapping the page processor on each call.
     */
    fun provideCropAndRotateUseCase(pageProcessor: PageProcessor): CropAndRotateUseCase {
        return CropAndRotateUseCase(pageProcessor)
    }

    fun provideDetectPolygonOnPageUseCase(contourDetector: ContourDetector,
                                          pageFileStorage: PageFileStorage): DetectPolygonOnPageUseCase {
        return DetectPolygonOnPageUseCase(contourDetector, pageFileStorage)
    }

    @PerActivity
    @ViewModelKey(EditPolygonViewModel::class)
    fun provideEditPolygonViewModel(
        cropAndRotateUseCase: CropAndRotateUseCase,
        detectPolygonOnPageUseCase: DetectPolygonOnPageUseCase,
        dispatchersProvider: IDispatchersProvider
    ): ViewModel {
        // Every ViewModel from this module edits the same page instance the module was built with.
        return EditPolygonViewModel(page, cropAndRotateUseCase, detectPolygonOnPageUseCase, dispatchersProvider)
    }
}
