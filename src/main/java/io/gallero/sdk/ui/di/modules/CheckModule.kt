/*
 * Builds the check camera ViewModel and selects the check result repository from the shared set of
 * result repositories.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.view.check.CheckCameraViewModel
import check.CheckRecognizer
import check.CheckResult

/**
 * Dependency Injection module that adds provisions for
 * check recognition.
 */
class CheckModule {

    /**
     * Wires the recognizer, contour detector, image processor and dispatchers into
     * CheckCameraViewModel. The repository parameter is typed ResultRepository<Any>, and nothing
     * in that type separates it from the repository GenericDocumentModule offers.
     */
    @PerActivity
    @ViewModelKey(CheckCameraViewModel::class)
    fun provideCheckCameraViewModel(
        checkRecognizer: CheckRecognizer,
        contourDetector: ContourDetector,
        imageProcessor: ImageProcessor,
        dispatchersProvider: IDispatchersProvider,
        checkRecognizerResultRepository: ResultRepository<Any>
    ): ViewModel {
        // The cast is unchecked; it holds only because the repository provided below is the one
        // whose acceptedType is CheckResult.
        return CheckCameraViewModel(
            checkRecognizer = checkRecognizer,
            contourDetector = contourDetector,
            imageProcessor = imageProcessor,
            dispatchersProvider = dispatchersProvider,
            checkRecognizerResultRepository = checkRecognizerResultRepository as ResultRepository<CheckResult>
        )
    }

    @PerActivity
    internal fun provideCheckRecognizerResultRepository(repositories: Set<@JvmSuppressWildcards ResultRepository<Any>>): ResultRepository<Any> {
        // Matches by exact class equality, not by subtype. first throws NoSuchElementException
        // when no repository accepts CheckResult, and with several matches the set's iteration
        // order decides.
        return repositories.first { it.acceptedType == CheckResult::class.java }
    }
}
