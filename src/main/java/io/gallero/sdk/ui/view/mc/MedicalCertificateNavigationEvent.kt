/*
 * Navigation events of the medical certificate screen; a successful scan carries the
 * repository-wrapped result.
 */
package io.gallero.sdk.ui.view.mc

import model.MedicalCertificateResult
import io.gallero.sdk.ui.result.ResultWrapper
import io.gallero.sdk.ui.utils.Event

sealed class MedicalCertificateNavigationEvent : Event {

    data class MedicalCertificateScanned(val rtuResult: ResultWrapper<MedicalCertificateResult>) :
        MedicalCertificateNavigationEvent()

}
