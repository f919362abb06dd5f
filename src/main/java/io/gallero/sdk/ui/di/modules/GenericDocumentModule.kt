/*
 * Builds the camera and field-list ViewModels for generic document scanning, which share their
 * inputs through a scanning session wrapping the recognizer. The result repository for
 * GenericDocument is picked out of the shared repository set and given to the field-list
 * ViewModel.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentCameraViewModel
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListViewModel
import recognizer.GenericDocumentRecognizer

/**
 * Dependency Injection module that adds provisions for
 * scanning with [GenericDocumentRecognizer].
 */
class GenericDocumentModule {

    /**
     * Returns the recognizer it receives, unchanged.
     */
    @PerActivity
    internal fun provideGenericDocumentRecognizer(genericDocumentRecognizer: GenericDocumentRecognizer): GenericDocumentRecognizer {
        return genericDocumentRecognizer
    }

    /**
     * Creates a new session around the recognizer on each call. The camera and field-list
     * ViewModels each take a session parameter, so they work on one session only when the same
     * instance reaches both.
     */
    @PerActivity
    internal fun provideGenericDocumentSession(genericDocumentRecognizer: GenericDocumentRecognizer): GenericDocumentScanningSession {
        return GenericDocumentScanningSession(
            genericDocumentRecognizer = genericDocumentRecognizer
        )
    }

    @PerActivity
    internal fun provideGenericDocumentResultRepository(repositories: Set<@JvmSuppressWildcards ResultRepository<Any>>): ResultRepository<Any> {
        // Matches by exact class equality. first throws NoSuchElementException if no repository
        // accepts GenericDocument, and the set's iteration order decides among several matches.
        return repositories.first { it.acceptedType == GenericDocument::class.java }
    }

    @PerActivity
    @ViewModelKey(GenericDocumentCameraViewModel::class)
    fun provideGenericDocumentCameraViewModel(
        scanningSession: GenericDocumentScanningSession,
        genericDocumentRecognizer: GenericDocumentRecognizer
    ): ViewModel {
        return GenericDocumentCameraViewModel(
            scanningSession = scanningSession,
            genericDocumentRecognizer = genericDocumentRecognizer
        )
    }

    @PerActivity
    @ViewModelKey(GenericDocumentFieldListViewModel::class)
    fun provideGenericDocumentFieldListViewModel(
        scanningSession: GenericDocumentScanningSession,
        resultRepository: ResultRepository<Any>
    ): ViewModel {
        return GenericDocumentFieldListViewModel(
            scanningSession = scanningSession,
            resultRepository = resultRepository
        )
    }
}
