/*
 * Holds the text data scanner's native settings: a cancel icon resource id and two callback
 * classes, each null until set. The class travels between components as a Parcelable that it
 * writes and reads by hand. Each callback class is stored by its name and loaded again by that
 * name. getIterator wraps each setting that is set in a TextDataScannerNativeParam.
 */
package io.gallero.sdk.ui.view.generictext.configuration.json

import android.os.Parcel
import android.os.Parcelable
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep

/**
 * The text data scanner's settings that JSON can't carry: the cancel button's icon (a drawable
 * resource id) and the step's callbacks as classes, which the screen makes through their
 * no-argument constructors. Null keeps the default.
 */
class TextDataScannerNativeConfiguration(
    var cancelButtonIcon: Int? = null,
    private var validationCallbackClass: Class<out TextDataScannerStep.GenericTextValidationCallback>? = null,
    private var cleanCallbackClass: Class<out TextDataScannerStep.CleanRecognitionResultCallback>? = null,
) : Parcelable {

    /**
     * Both getters are read-only. The classes change only through the setters below or through
     * createFromParcel.
     */
    val validationCallback get() = validationCallbackClass
    val cleanRecognitionResultCallback get() = cleanCallbackClass

    fun setValidationCallback(callback: Class<out TextDataScannerStep.GenericTextValidationCallback>) {
        validationCallbackClass = callback
    }

    fun setCleanRecognitionResultCallback(callback: Class<out TextDataScannerStep.CleanRecognitionResultCallback>) {
        cleanCallbackClass = callback
    }

    override fun describeContents(): Int = 0

    /**
     * The write order is icon, validation class name, clean class name. createFromParcel reads in
     * that same order, so both must change together. writeValue can carry a null icon, and
     * writeString writes null for an unset class.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(cancelButtonIcon)
        parcel.writeString(validationCallbackClass?.name)
        parcel.writeString(cleanCallbackClass?.name)
    }

    /**
     * Class.forName loads each stored name again. The cast to the callback type is unchecked, so a
     * mismatched class would fail only later, where it is used.
     */
    companion object CREATOR : Parcelable.Creator<TextDataScannerNativeConfiguration> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel) = TextDataScannerNativeConfiguration(
            parcel.readValue(Int::class.java.classLoader) as Int?,
            parcel.readString()?.let { Class.forName(it) as Class<out TextDataScannerStep.GenericTextValidationCallback> },
            parcel.readString()?.let { Class.forName(it) as Class<out TextDataScannerStep.CleanRecognitionResultCallback> },
        )

        override fun newArray(size: Int): Array<TextDataScannerNativeConfiguration?> = arrayOfNulls(size)
    }
}

/** The native settings that are set. */
fun TextDataScannerNativeConfiguration.getIterator(): List<TextDataScannerNativeParam> = listOfNotNull(
    cancelButtonIcon?.let { TextDataScannerNativeParam.CancelButtonIcon(it) },
    validationCallback?.let { TextDataScannerNativeParam.TextValidationCallbackParam(it) },
    cleanRecognitionResultCallback?.let { TextDataScannerNativeParam.CleanResultCallback(it) },
)
