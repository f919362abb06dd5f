package io.gallero.sdk.ui.di.components

import io.gallero.sdk.ui.di.PerActivity
import io.gallero.sdk.ui.view.mc.MedicalCertificateRecognizerActivity

/**
 * The medical certificate screen's graph, over [SDKUIComponent] (see DaggerMedicalCertificateRecognizerComponent).
 */
@PerActivity
interface MedicalCertificateRecognizerComponent {
    fun inject(activity: MedicalCertificateRecognizerActivity)
}
