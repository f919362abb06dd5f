/*
 * Builds TextDataScannerCameraViewModel around a GenericTextRecognizer and returns it as plain
 * ViewModel, the value type of the provider map that ViewModelFactory looks up by class.
 */
package io.gallero.sdk.ui.di.modules

import textrecognition.GenericTextRecognizer
import androidx.lifecycle.ViewModel
import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.di.ViewModelKey
import io.gallero.sdk.ui.view.generictext.TextDataScannerCameraViewModel

class TextDataScannerCameraViewModule {

    @PerActivity
    @ViewModelKey(TextDataScannerCameraViewModel::class)
    fun provideTextDataScannerViewModel(
        genericTextRecognizer: GenericTextRecognizer
    ): ViewModel {
        return TextDataScannerCameraViewModel(genericTextRecognizer)
    }
}
