/*
 * Shows a scanned license plate and its country code so the user can accept it or retry.
 * newInstance packs the dialog config and scan result into the fragment arguments, and
 * onCreateDialog reads them back, fills the inflated layout and styles the buttons. The confirm
 * button, the retry button and cancelling all report to the hosting activity through
 * LicensePlateConfirmationDialogInterface. The confirmed flag links the confirm click to onCancel.
 */
package io.gallero.sdk.ui.view.licenseplate.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import io.gallero.sdk.ui.licenseplate.R
import io.gallero.sdk.ui.view.licenseplate.entity.LicensePlateScannerResult

class LicensePlateConfirmationDialog : DialogFragment() {

    // Set once the user confirms, so that the following cancel is not reported as a rejection
    private var confirmed = false

    /**
     * Resolves the theme's selectableItemBackground attribute to a drawable resource and sets it
     * as the background. This gives the unfilled confirm button touch feedback.
     */
    private fun addRipple(view: View) {
        val outValue = TypedValue()
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        view.setBackgroundResource(outValue.resourceId)
    }

    /**
     * The host activity must implement LicensePlateConfirmationDialogInterface. Otherwise this
     * cast throws ClassCastException, as do the casts in both click listeners.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (!confirmed) {
            (activity as LicensePlateConfirmationDialogInterface).onLicensePlateRejected()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutRes = R.layout.gallero_sdk_dialog_license_plate_normal
        val view =
            LayoutInflater.from(context)
                .inflate(layoutRes, null, false)

        // Both arguments are required. The !! throws if the fragment was created without
        // newInstance.
        val licensePlateResult =
            arguments?.getParcelable<LicensePlateScannerResult>(LICENSE_PLATE_RESULT)!!
        val config =
            arguments?.getParcelable<LicensePlateDialogConfig>(CONFIGURATION)!!

        view.findViewById<TextView>(R.id.gallero_sdk_view_license_plate_country)!!.text =
            licensePlateResult.countryCode

        view.findViewById<TextView>(R.id.gallero_sdk_view_license_plate_text)!!.text =
            licensePlateResult.licensePlate

        val btRetry = view.findViewById<Button>(R.id.gallero_sdk_view_license_plate_retry_button)!!

        btRetry.text = config.retryButtonText

        // Retry reports a rejection directly instead of going through onCancel.
        // dismissAllowingStateLoss avoids an IllegalStateException if the activity's state has
        // already been saved.
        btRetry.setOnClickListener {
            (activity as LicensePlateConfirmationDialogInterface).onLicensePlateRejected()
            dismissAllowingStateLoss()
        }

        val confirmButton = view.findViewById<Button>(R.id.gallero_sdk_view_license_plate_confirm_button)!!

        confirmButton.text = config.confirmButtonText

        confirmButton.setOnClickListener {
            // Set before the callback and the dismiss, so any cancel that follows sees the plate
            // as accepted.
            confirmed = true
            (activity as LicensePlateConfirmationDialogInterface)
                .onLicensePlateConfirmed(licensePlateResult)
            dismissAllowingStateLoss()
        }

        // A filled button tints its background with the accent colour and uses the separate text
        // colour. An unfilled button keeps a ripple background and takes the accent colour as its
        // text colour.
        when (config.isButtonFilled) {
            true -> {
                confirmButton.backgroundTintList = ColorStateList.valueOf(config.accentColor)
                confirmButton.setTextColor(config.filledButtonTextColor)
            }
            else -> {
                addRipple(confirmButton)
                confirmButton.setTextColor(config.accentColor)
            }
        }

        btRetry.setTextColor(config.accentColor)

        // The inflated view is placed below the AlertDialog's own title and message.
        return AlertDialog.Builder(view.context)
            .setTitle(config.dialogTitle)
            .setMessage(config.dialogMessage)
            .setView(view)
            .create()
    }

    companion object {

        private const val LICENSE_PLATE_RESULT = "LICENSE_PLATE_RESULT"

        private const val CONFIGURATION = "CONFIGURATION"

        /**
         * Storing both objects in the arguments bundle lets the FragmentManager restore them when
         * it recreates the dialog.
         */
        internal fun newInstance(
            configuration: LicensePlateDialogConfig,
            result: LicensePlateScannerResult
        ): LicensePlateConfirmationDialog {
            val bundle = Bundle().apply {
                putParcelable(CONFIGURATION, configuration)
                putParcelable(LICENSE_PLATE_RESULT, result)
            }

            return LicensePlateConfirmationDialog().apply {
                arguments = bundle
            }
        }
    }
}
