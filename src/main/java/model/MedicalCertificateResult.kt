package model

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What [medicalcertificate.MedicalCertificateScanner] read from a medical certificate (the German
 * sick note form): [success] when the form was found and what was asked of it was read (see
 * `MedicalCertificateScanner.scan`), the form's corners in the picture ([polygon], fractions of
 * the picture, clockwise from the top left), the straightened form ([croppedImage]) when asked for,
 * the patient information of the form's top left box, the three dates of its lower part as
 * `dd.MM.yyyy`, and the text of its barcode. A field that was not asked for or not read is null.
 */
@Parcelize
data class MedicalCertificateResult(
    val success: Boolean,
    val croppedImage: Bitmap? = null,
    val polygon: List<PointF> = emptyList(),
    val insuranceProvider: String? = null,
    val lastName: String? = null,
    val firstName: String? = null,
    val birthDate: String? = null,
    val insuranceNumber: String? = null,
    val incapableOfWorkSince: String? = null,
    val incapableOfWorkUntil: String? = null,
    val diagnosedOn: String? = null,
    val barcode: String? = null,
) : Parcelable
