package io.gallero.sdk.ui.view.edit.configuration.json

import android.os.Parcelable
import io.gallero.sdk.ui.configuration.json.JsonColor
import io.gallero.sdk.ui.configuration.json.JsonOrientationLockMode
import kotlinx.parcelize.Parcelize

/**
 * The cropping screen's configuration as its JSON holds it (the asset CroppingScreen.json merged
 * with the caller's values); an unset (null) field keeps the layout's own default.
 */
@Parcelize
class CroppingJsonConfiguration(
    var version: String? = null,
    var screen: String? = null,
    var cancelButtonTitle: String? = null,
    var hintTitle: String? = null,
    var hintTitleColor: JsonColor? = null,
    var backgroundColor: JsonColor? = null,
    var rotateButtonTitle: String? = null,
    var resetButtonTitle: String? = null,
    var detectButtonTitle: String? = null,
    var doneButtonTitle: String? = null,
    var rotateButtonHidden: Boolean? = null,
    var detectResetButtonHidden: Boolean? = null,
    var orientationLockMode: JsonOrientationLockMode? = null,
    var polygonColor: JsonColor? = null,
    var anchorPointsColor: JsonColor? = null,
    var polygonColorMagnetic: JsonColor? = null,
    /** In dp. */
    var polygonLineWidth: Double? = null,
    var topBarBackgroundColor: JsonColor? = null,
    var topBarButtonsActiveColor: JsonColor? = null,
    var bottomBarBackgroundColor: JsonColor? = null,
    var bottomBarButtonsColor: JsonColor? = null,
    var useButtonsAllCaps: Boolean? = null,
    var swapTopBottomButtons: Boolean? = null,
    var accessibilityConfiguration: JsonCroppingAccessibilityConfiguration? = null,
) : Parcelable
