/*
 * Picks the result repository whose accepted type is MedicalCertificateResult out of the whole
 * registered set, and builds MedicalCertificateCameraViewModel from the scanner, a dispatchers
 * provider and an Any-typed repository narrowed to that result type.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import medicalcertificate.MedicalCertificateScanner
import model.MedicalCertificateResult
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.result.ResultRepository
import io.gallero.sdk.ui.view.mc.MedicalCertificateCameraViewModel

class MedicalCertificateCameraViewModule {

    @PerActivity
    internal fun provideMedicalCertificateRecognizerResultRepository(
        repositories: Set<@JvmSuppressWildcards ResultRepository<Any>>
    ): ResultRepository<Any> {
        // first throws NoSuchElementException when no repository in the set accepts
        // MedicalCertificateResult; if several do, the set's iteration order decides which one is
        // returned.
        return repositories.first {
            it.acceptedType == MedicalCertificateResult::class.java
        }
    }

    @PerActivity
    @ViewModelKey(MedicalCertificateCameraViewModel::class)
    fun provideMedicalCertificateRecognizerViewModel(
        medicalCertificateRecognizer: MedicalCertificateScanner,
        dispatchersProvider: IDispatchersProvider,
        mcScannerResultRepository: ResultRepository<Any>
    ): ViewModel {
        return MedicalCertificateCameraViewModel(
            medicalCertificateRecognizer,
            dispatchersProvider,
            mcScannerResultRepository as ResultRepository<MedicalCertificateResult>
        )
    }
}
