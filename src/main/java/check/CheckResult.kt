package check

import android.graphics.Bitmap
import android.graphics.PointF
import checkstandard.CheckStandard

/**
 * What [CheckRecognizer] read from a picture of a check. [success] is true when the code line was
 * read and split into the fields of an accepted [checkStandard]; [codeLine] is the line as read
 * (digits and the E-13B symbols ⑆ transit, ⑈ on-us, ⑇ amount, ⑉ dash), [amount] the digits
 * between the amount symbols (cents, as printed) where present. [polygon] holds the check's corners
 * in the picture (fractions 0..1, empty when none was found), [croppedImage] the straightened check.
 */
class CheckResult(
    val success: Boolean,
    val checkStandard: CheckStandard? = null,
    val codeLine: String = "",
    val routingNumber: String? = null,
    val accountNumber: String? = null,
    val checkNumber: String? = null,
    val amount: String? = null,
    val polygon: List<PointF> = emptyList(),
    val croppedImage: Bitmap? = null,
)
