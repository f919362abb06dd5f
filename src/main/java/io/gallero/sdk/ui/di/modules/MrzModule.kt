/*
 * Holds one MrzScanningSession given at construction and hands out that same instance each time.
 * It also builds MrzCameraViewModel from a scanner and a session, so the view model can share the
 * session with anything else that asks for one in this scope.
 */
package io.gallero.sdk.ui.di.modules

import androidx.lifecycle.ViewModel
import io.gallero.sdk.mrzscanner.MRZScanner
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.view.mrz.MrzCameraViewModel
import io.gallero.sdk.ui.view.mrz.MrzScanningSession

class MrzModule(
    private val mrzScanningSession: MrzScanningSession
) {

    @PerActivity
    internal fun provideMrzScanningSession() = mrzScanningSession

    @PerActivity
    @ViewModelKey(MrzCameraViewModel::class)
    fun provideMrzCameraViewModel(
        mrzScanner: MRZScanner,
        mrzScanningSession: MrzScanningSession
    ): ViewModel {
        return MrzCameraViewModel(
            mrzScanner = mrzScanner,
            mrzScanningSession = mrzScanningSession,
        )
    }
}
