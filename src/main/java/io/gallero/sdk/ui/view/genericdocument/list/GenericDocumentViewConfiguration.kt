package io.gallero.sdk.ui.view.genericdocument.list

import android.content.Context
import androidx.core.content.ContextCompat
import io.gallero.genericdocument.entity.DocumentProperties
import io.gallero.genericdocument.entity.FieldProperties
import io.gallero.sdk.ui.genericdocument.R

/**
 * The look and texts of the generic document screen that its views read while they run: colours of
 * the list and of the confidence badges, the step tips, the titles, the excluded field types and
 * the display names and states of fields and documents (keyed by normalized name). The
 * configuration helper overwrites the defaults of [prepareDefault] with the screen's JSON values.
 */
class GenericDocumentViewConfiguration internal constructor(
    var primaryColor: Int,
    var fieldConfidenceHighColor: Int,
    var fieldConfidenceModerateColor: Int,
    var fieldConfidenceLowColor: Int,
    var fieldConfidenceTextColor: Int,
    var fieldsCountText: String,
    var fieldsCountTextColor: Int,
    var confidenceValue: String,
    var scanBackSideTitle: String,
    var scanFrontSideTitle: String,
    var startScanningTitle: String,
    var scannedEverythingTitle: String,
    var noDataTitle: String,
    var imageTitle: String,
    var tipBackgroundColor: Int,
    var tipTextColor: Int,
    var excludedFields: Set<String> = emptySet(),
    val fieldsDisplayMap: MutableMap<String, FieldProperties> = mutableMapOf(),
    val documentDisplayMap: MutableMap<String, DocumentProperties> = mutableMapOf(),
) {
    companion object {
        /** The defaults, from the screen's resources. */
        fun prepareDefault(context: Context): GenericDocumentViewConfiguration {
            // Colours and texts are read once from this context's resources, so they follow its
            // configuration at that moment; later changes need a new instance.
            fun color(id: Int) = ContextCompat.getColor(context, id)
            fun text(id: Int) = context.getString(id)
            // The field counter's colour starts as the primary colour. The excluded fields and
            // both display maps start empty, and the maps are mutable so they can be filled after
            // construction.
            return GenericDocumentViewConfiguration(
                primaryColor = color(R.color.generic_document_primary),
                fieldConfidenceHighColor = color(R.color.generic_document_confidence_high),
                fieldConfidenceModerateColor = color(R.color.generic_document_confidence_moderate),
                fieldConfidenceLowColor = color(R.color.generic_document_confidence_low),
                fieldConfidenceTextColor = color(R.color.generic_document_confidence_text),
                fieldsCountText = text(R.string.generic_document_fields_count),
                fieldsCountTextColor = color(R.color.generic_document_primary),
                confidenceValue = text(R.string.generic_document_confidence_value),
                scanBackSideTitle = text(R.string.generic_document_scan_back_side),
                scanFrontSideTitle = text(R.string.generic_document_scan_front_side),
                startScanningTitle = text(R.string.generic_document_start_scanning),
                scannedEverythingTitle = text(R.string.generic_document_scanned_everything),
                noDataTitle = text(R.string.generic_document_no_data),
                imageTitle = text(R.string.generic_document_image),
                tipBackgroundColor = color(R.color.generic_document_tip_background),
                tipTextColor = color(R.color.generic_document_tip_text),
            )
        }
    }
}
