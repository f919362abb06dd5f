/*
 * Converts cropping settings between the SDK types and their JSON counterparts in both directions.
 * The accessibility conversion copies the ten label and hint fields one to one by name, so a round
 * trip through toJson and toSdk keeps every value, nulls included. The orientation conversion is
 * not symmetric: JSON has a NONE mode with no SDK counterpart, which becomes a null
 * OrientationMode, and only the two concrete modes map across.
 */
package io.gallero.sdk.ui.view.edit.configuration.json

import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import io.gallero.sdk.ui.view.base.configuration.OrientationMode
import io.gallero.sdk.ui.view.edit.configuration.CroppingAccessibilityConfiguration

/**
 * Copies field by field into the JSON type; a field added to either class has to be added here and
 * in toSdk below, or its value is not carried across.
 */
fun CroppingAccessibilityConfiguration.toJson(): JsonCroppingAccessibilityConfiguration {
    return JsonCroppingAccessibilityConfiguration(
        cancelButtonAccessibilityLabel = cancelButtonAccessibilityLabel,
        cancelButtonAccessibilityHint = cancelButtonAccessibilityHint,
        doneButtonAccessibilityLabel = doneButtonAccessibilityLabel,
        doneButtonAccessibilityHint = doneButtonAccessibilityHint,
        detectButtonAccessibilityLabel = detectButtonAccessibilityLabel,
        detectButtonAccessibilityHint = detectButtonAccessibilityHint,
        resetButtonAccessibilityLabel = resetButtonAccessibilityLabel,
        resetButtonAccessibilityHint = resetButtonAccessibilityHint,
        rotateButtonAccessibilityLabel = rotateButtonAccessibilityLabel,
        rotateButtonAccessibilityHint = rotateButtonAccessibilityHint,
    )
}

fun JsonCroppingAccessibilityConfiguration.toSdk(): CroppingAccessibilityConfiguration {
    return CroppingAccessibilityConfiguration(
        cancelButtonAccessibilityLabel = cancelButtonAccessibilityLabel,
        cancelButtonAccessibilityHint = cancelButtonAccessibilityHint,
        doneButtonAccessibilityLabel = doneButtonAccessibilityLabel,
        doneButtonAccessibilityHint = doneButtonAccessibilityHint,
        detectButtonAccessibilityLabel = detectButtonAccessibilityLabel,
        detectButtonAccessibilityHint = detectButtonAccessibilityHint,
        resetButtonAccessibilityLabel = resetButtonAccessibilityLabel,
        resetButtonAccessibilityHint = resetButtonAccessibilityHint,
        rotateButtonAccessibilityLabel = rotateButtonAccessibilityLabel,
        rotateButtonAccessibilityHint = rotateButtonAccessibilityHint,
    )
}

/**
 * The when has no else branch, so it must stay exhaustive over OrientationMode, and a new constant
 * will not compile until it is mapped; NONE is never produced here.
 */
fun OrientationMode.toJson(): JsonOrientationLockMode {
    return when (this) {
        OrientationMode.PORTRAIT -> JsonOrientationLockMode.PORTRAIT
        OrientationMode.LANDSCAPE -> JsonOrientationLockMode.LANDSCAPE
    }
}

/**
 * A null result stands for NONE, that is no orientation lock, so callers must handle null rather
 * than assume one of the two modes.
 */
fun JsonOrientationLockMode.toSdk(): OrientationMode? {
    return when (this) {
        JsonOrientationLockMode.PORTRAIT -> OrientationMode.PORTRAIT
        JsonOrientationLockMode.LANDSCAPE -> OrientationMode.LANDSCAPE
        JsonOrientationLockMode.NONE -> null
    }
}
