/*
 * Shows a modal error dialog whose title, message and single button are built from a parcelled
 * config that newInstance stores in the fragment arguments. Pressing the button and cancelling the
 * dialog both end in a call to onRetry on the hosting activity, which must implement
 * MedicalCertificateErrorDialogInterface or the cast throws. The confirmed flag keeps the two
 * paths from both firing.
 */
package io.gallero.sdk.ui.view.mc.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import io.gallero.sdk.ui.mc.R

class MedicalCertificateErrorDialog : DialogFragment() {

    /**
     * Resolves the theme's selectableItemBackground attribute to a drawable resource and sets it
     * as the background, which gives an unfilled button a touch ripple.
     */
    private fun addRipple(v: View) {
        val outValue = TypedValue()
        v.context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            outValue,
            true
        )
        v.setBackgroundResource(outValue.resourceId)
    }

    /**
     * Set by the button click before dismissal, so onCancel skips its own onRetry call.
     */
    private var confirmed = false

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (!confirmed) {
            (activity as MedicalCertificateErrorDialogInterface).onRetry()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val dialogView =
            inflater.inflate(R.layout.gallero_sdk_dialog_mc, null, false)
        val dialogConfig: MedicalCertificateErrorDialogConfig? =
            arguments?.getParcelable(CONFIGURATION)
        val button: Button =
            dialogView.findViewById<Button>(R.id.gallero_sdk_view_mc_confirm_button)!!
        // Throws if the fragment was created without a config in its arguments, so instances
        // should come from newInstance.
        button.text = dialogConfig!!.okButtonText
        button.setOnClickListener {
            confirmed = true
            (activity as MedicalCertificateErrorDialogInterface).onRetry()
            dismissAllowingStateLoss()
        }
        // A filled button takes the accent colour as its background tint and filledButtonTextColor
        // as its text colour. Otherwise the accent colour becomes the text colour over a ripple
        // background.
        var textColor = dialogConfig.accentColor
        if (dialogConfig.isButtonFilled) {
            button.backgroundTintList = ColorStateList.valueOf(dialogConfig.accentColor)
            textColor = dialogConfig.filledButtonTextColor
        } else {
            addRipple(button)
        }
        button.setTextColor(textColor)
        return AlertDialog.Builder(dialogView.context)
            .setTitle(dialogConfig.dialogTitle)
            .setMessage(dialogConfig.dialogMessage)
            .setView(dialogView)
            .create()
    }

    companion object {
        private const val LICENSE_PLATE_RESULT = "LICENSE_PLATE_RESULT"
        private const val CONFIGURATION = "CONFIGURATION"

        /**
         * Creates a medical certificate error dialog.
         *
         * @param configuration Config of the dialog.
         */
        internal fun newInstance(
            configuration: MedicalCertificateErrorDialogConfig
        ): MedicalCertificateErrorDialog {
            val args = Bundle()
            args.putParcelable(CONFIGURATION, configuration)

            val fragment = MedicalCertificateErrorDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
