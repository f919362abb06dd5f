package io.gallero.genericdocument.entity

/**
 * How a screen shows the fields of one normalized field type: the title to show
 * ([defaultDisplayText]) and when to show them ([defaultDisplayState]).
 */
data class FieldProperties(val defaultDisplayText: String, val defaultDisplayState: DisplayState) {

    /**
     * When a field is shown: always, only with text, or never.
     */
    enum class DisplayState {
        AlwaysVisible,
        /**
         * A field in this state is shown only once it holds text.
         */
        VisibleIfNotEmpty,
        AlwaysHidden
    }
}
