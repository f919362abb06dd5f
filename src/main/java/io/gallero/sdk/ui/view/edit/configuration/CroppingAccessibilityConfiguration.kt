/*
 * Holds an accessibility label and hint for each of the five cropping-screen buttons.
 * CroppingConfiguration.setAccessibilityConfiguration converts it with toJson before storing it in
 * the screen's parameters.
 */
package io.gallero.sdk.ui.view.edit.configuration

import java.io.Serializable

data class CroppingAccessibilityConfiguration(
        val cancelButtonAccessibilityLabel: String,
        val cancelButtonAccessibilityHint: String,
        val doneButtonAccessibilityLabel: String,
        val doneButtonAccessibilityHint: String,
        val detectButtonAccessibilityLabel: String,
        val detectButtonAccessibilityHint: String,
        val resetButtonAccessibilityLabel: String,
        val resetButtonAccessibilityHint: String,
        val rotateButtonAccessibilityLabel: String,
        val rotateButtonAccessibilityHint: String
) : Serializable
