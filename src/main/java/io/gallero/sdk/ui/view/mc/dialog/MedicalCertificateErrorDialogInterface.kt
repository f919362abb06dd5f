package io.gallero.sdk.ui.view.mc.dialog

/**
 * Implemented by the activity that shows [MedicalCertificateErrorDialog]: its button and its
 * cancelling call [onRetry].
 */
interface MedicalCertificateErrorDialogInterface {
    /**
     * Both the button and cancelling the dialog lead here, so this must handle either way out.
     */
    fun onRetry()
}
