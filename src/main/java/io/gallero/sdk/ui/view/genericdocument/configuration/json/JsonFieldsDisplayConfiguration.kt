package io.gallero.sdk.ui.view.genericdocument.configuration.json

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Configuration for mapping JSON fields to display with default titles and states.
 */
@Parcelize
data class JsonFieldsDisplayConfiguration(

        /**
         * A normalized JSON field name.
         */
        var normalizedFieldName: String,

        /**
         * A default title/display text for this particular json field.
         */
        var defaultDisplayText: String,

        var defaultDisplayState: JsonFieldDisplayState

) : Parcelable
