package io.gallero.sdk.ui.view.barcode.dialog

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
import io.gallero.sdk.barcode.entity.BarcodeScanningResult
import io.gallero.sdk.ui.barcode.R

/**
 * The hosting activity must implement BarcodeConfirmationDialogInterface; every callback casts
 * activity to it, so any other host fails with a ClassCastException.
 */
internal class BarcodeConfirmationDialog : DialogFragment() {

    /**
     * Set only by the confirm button, so that onCancel does not report a rejection after a
     * confirmation was already sent.
     */
    private var confirmed = false

    //region View methods
    private fun addRipple(view: View) {
        val outValue = TypedValue()
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        view.setBackgroundResource(outValue.resourceId)
    }
    //endregion

    //region Methods to overwrite

    /**
     * Space for the action that is triggered on cancel of the dialog.
     * In this case set as cancelled if the confirm don't happen.
     *
     * @param dialog the target dialog.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A cancel (back press or outside touch) counts as a rejection unless confirm was pressed
        // first.
        if (!confirmed) {
            (activity as BarcodeConfirmationDialogInterface).onBarcodeRejected()
        }
    }

    /**
     * Inflate and setup the Configuration of the dialog.
     * The configuration will define the main colors.
     *
     * @param savedInstanceState The saved instance bundle.
     *
     * @return the Dialog with defined configuration.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.gallero_sdk_dialog_barcode_normal, null, false)
        // Both arguments are required; a dialog built without newInstance fails here with a
        // NullPointerException.
        val barcodeResult =
            arguments?.getParcelable<BarcodeScanningResult>(BARCODE_RESULT)!!
        val configuration =
            arguments?.getParcelable<BarcodeConfirmationDialogConfiguration>(
                CONFIGURATION
            )!!

        view.findViewById<TextView>(R.id.gallero_sdk_view_barcode_text)!!.text =
            when (configuration.dialogTextFormat) {
                // Several items are joined with a blank line between them, e.g. "QR_CODE:
                // abc\n\nEAN_13: 123".
                BarcodeDialogFormat.TYPE_AND_CODE -> barcodeResult.barcodeItems.joinToString(
                    "\n\n",
                    transform = BarcodeItemFormatTextMapper
                )
                BarcodeDialogFormat.CODE -> barcodeResult.barcodeItems.joinToString(
                    "\n\n",
                    transform = BarcodeItemTextMapper
                )
            }

        val retry =
            view.findViewById<Button>(R.id.gallero_sdk_view_barcode_retry_button)!!.apply {
                text = configuration.retryButtonTitle
                setOnClickListener {
                    (activity as BarcodeConfirmationDialogInterface).onBarcodeRejected()
                    // Allowing state loss lets the click dismiss the dialog even after the
                    // activity has saved its state.
                    dismissAllowingStateLoss()
                }
            }

        val confirm =
            view.findViewById<Button>(R.id.gallero_sdk_view_barcode_confirm_button)!!.apply {
                text = configuration.confirmButtonTitle
                setOnClickListener {
                    // Set before the callback and dismissal so that any cancel triggered meanwhile
                    // does not also report a rejection.
                    confirmed = true
                    (activity as BarcodeConfirmationDialogInterface)
                        .onBarcodeConfirmed(barcodeResult)
                    dismissAllowingStateLoss()
                }
            }

        configuration.buttonsAccentColor?.let {
            // A filled confirm button is tinted with the accent color and keeps its own text color
            // unless one is configured. An unfilled one gets a ripple and the accent color as its
            // text color.
            if (configuration.isConfirmButtonFilled) {
                confirm.backgroundTintList = ColorStateList.valueOf(it)
                configuration.filledConfirmButtonTextColor?.let {
                    confirm.setTextColor(it)
                }
            } else {
                addRipple(confirm)
                confirm.setTextColor(it)
            }
            // The retry button always takes the accent color as text, whichever confirm style is
            // used.
            retry.setTextColor(it)
        }

        val dialogBuilder = AlertDialog.Builder(view.context).apply {
            configuration.title?.let { title ->
                setTitle(String.format(title, barcodeResult.barcodeItems.size))
            }
            configuration.message?.let { message ->
                setMessage(message)
            }
            setView(view)
        }
        return dialogBuilder.create()
    }
    //endregion

    companion object {

        private const val CONFIGURATION = "CONFIGURATION"
        private const val BARCODE_RESULT = "BARCODE_RESULT"

        /**
         * Static function for the creation of the dialog.
         *
         * This will add to the Dialog the Configuration and the Result.
         *
         * @param configuration the configuration of the dialog.
         * @param result the barcode result to show.
         *
         * @return the Barcode Confirmation Dialog with the given Configuration and Barcode Result.
         */
        internal fun newInstance(
            configuration: BarcodeConfirmationDialogConfiguration,
            result: BarcodeScanningResult
        ) = BarcodeConfirmationDialog().apply {
            arguments = Bundle().apply {
                putParcelable(CONFIGURATION, configuration)
                putParcelable(BARCODE_RESULT, result)
            }
        }
    }
}
