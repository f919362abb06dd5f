/*
 * Holds the settings for the cropping screen: the page to crop, a parameter object built from the
 * bundled CroppingScreen.json asset, and a native-parameter object that carries the same page.
 * Every setter converts its platform value (color int, orientation enum, accessibility data) into
 * the JSON form and writes it straight into params, so all changes land on that one mutable
 * object. fromJson builds a configuration by parsing both the caller's JSON and the asset into
 * maps, merging them, and converting the result into the typed parameter class. Both the public
 * constructor and fromJson read the asset through SdkContext's context.
 */
package io.gallero.sdk.ui.view.edit.configuration

import assets.AssetReader
import com.google.gson.reflect.TypeToken
import pd.DimensionRounder
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.configuration.json.GsonHelper
import io.gallero.sdk.ui.configuration.json.toJsonColor
import io.gallero.sdk.ui.view.base.configuration.OrientationMode
import io.gallero.sdk.ui.view.edit.configuration.json.CroppingJsonConfiguration
import io.gallero.sdk.ui.view.edit.configuration.json.CroppingNativeConfiguration
import io.gallero.sdk.ui.view.edit.configuration.json.toJson
import sdkcontext.SdkContext

/**
 * Class which contains all the parameters for the cropping screen:
 * - user interface configuration
 * - configuration of the cropping screen use case
 *
 * @param page - page to crop
 *
 */
class CroppingConfiguration private constructor(
        val page: Page,
        val params: CroppingJsonConfiguration,
        val nativeParams: CroppingNativeConfiguration = CroppingNativeConfiguration().apply {
            /**
             * The default native parameters receive the same page as the configuration, so both
             * objects point at one page.
             */
            this.page = page
        }
) {

    // Each construction reads and parses the asset anew, so configurations never share a params
    // object.
    constructor(page: Page) : this(page, loadParams())

    fun setAccessibilityConfiguration(accessibilityConfiguration: CroppingAccessibilityConfiguration) {
        params.accessibilityConfiguration = accessibilityConfiguration.toJson()
    }

    // Like the other color setters, this stores the JSON color form of the given int rather than
    // the int itself.
    fun setAnchorPointColor(color: Int) {
        params.anchorPointsColor = color.toJsonColor()
    }

    fun setBackgroundColor(color: Int) {
        params.backgroundColor = color.toJsonColor()
    }

    fun setBottomBarBackgroundColor(color: Int) {
        params.bottomBarBackgroundColor = color.toJsonColor()
    }

    fun setBottomBarButtonsColor(color: Int) {
        params.bottomBarButtonsColor = color.toJsonColor()
    }

    fun setCancelButtonTitle(text: String) {
        params.cancelButtonTitle = text
    }

    fun setDetectButtonTitle(text: String) {
        params.detectButtonTitle = text
    }

    fun setDetectResetButtonHidden(detectResetButtonHidden: Boolean) {
        params.detectResetButtonHidden = detectResetButtonHidden
    }

    fun setDoneButtonTitle(text: String) {
        params.doneButtonTitle = text
    }

    fun setHintTitle(text: String) {
        params.hintTitle = text
    }

    fun setHintTitleColor(color: Int) {
        params.hintTitleColor = color.toJsonColor()
    }

    fun setOrientationLockMode(orientationMode: OrientationMode) {
        params.orientationLockMode = orientationMode.toJson()
    }

    fun setPolygonColor(color: Int) {
        params.polygonColor = color.toJsonColor()
    }

    fun setPolygonColorMagnetic(color: Int) {
        params.polygonColorMagnetic = color.toJsonColor()
    }

    // The width is given in pixels.
    fun setPolygonLineWidth(lineWidth: Int) {
        val context = SdkContext.instance.context
        params.polygonLineWidth = if (context != null) {
            // Converts the given width in px to dp by the display density (the helper turns it back
            // to px by the same density), then rounds it. At density 2 a width of 8 gives 4.
            DimensionRounder.round(lineWidth / context.resources.displayMetrics.density).toDouble()
        } else {
            // Without a context there is no display density, so the width is cleared to null
            // instead of being stored unconverted.
            null
        }
    }

    fun setResetButtonTitle(text: String) {
        params.resetButtonTitle = text
    }

    fun setRotateButtonHidden(rotateButtonHidden: Boolean) {
        params.rotateButtonHidden = rotateButtonHidden
    }

    fun setRotateButtonTitle(text: String) {
        params.rotateButtonTitle = text
    }

    fun setSwapTopBottomButtons(swapTopBottomButtons: Boolean) {
        params.swapTopBottomButtons = swapTopBottomButtons
    }

    fun setTopBarBackgroundColor(color: Int) {
        params.topBarBackgroundColor = color.toJsonColor()
    }

    // Only the active color of the top bar buttons is written; no other top bar button color is
    // touched here.
    fun setTopBarButtonsColor(topBarButtonsColor: Int) {
        this.params.topBarButtonsActiveColor = topBarButtonsColor.toJsonColor()
    }

    fun setUseButtonsAllCaps(useButtonsAllCaps: Boolean) {
        params.useButtonsAllCaps = useButtonsAllCaps
    }

    companion object {
        private const val assetFileJson = "CroppingScreen.json"

        /**
         * The `use` block closes the asset reader even if parsing throws.
         */
        private fun loadParams(): CroppingJsonConfiguration {
            val gson = GsonHelper.prepareGson()
            val assets = AssetReader.open(SdkContext.instance.context, assetFileJson)
            return assets.use { reader ->
                val configAsTree: Map<String, Any?> = gson.fromJson(reader.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                // The map is turned back into a JSON tree and then parsed into the typed class,
                // the same two steps fromJson takes after merging.
                gson.fromJson(gson.toJsonTree(configAsTree), CroppingJsonConfiguration::class.java)
            }
        }

        /**
         * JvmStatic lets Java callers invoke this as a static method on CroppingConfiguration.
         */
        @JvmStatic
        fun fromJson(page: Page, input: String): CroppingConfiguration {
            val gson = GsonHelper.prepareGson()

            val assets = AssetReader.open(SdkContext.instance.context, assetFileJson)
            val configuration = assets.use { reader ->
                val configAsTree: Map<String, Any?> = gson.fromJson(reader.readText(), object : TypeToken<Map<String, Any?>?>() {}.type)
                // The caller's JSON is read into a map of the same shape as the asset, so merging
                // matches its keys against the default keys by name.
                val editConfigAsTree: Map<String, Any> = gson.fromJson(input, object : TypeToken<Map<String, Any>?>() {}.type)
                // values from the given json override the defaults from the asset
                AssetReader.merge(editConfigAsTree, configAsTree)
                gson.fromJson(gson.toJsonTree(configAsTree), CroppingJsonConfiguration::class.java)
            }
            // Only page and params are passed, so nativeParams takes its default and gets the same
            // page.
            return CroppingConfiguration(
                    page = page,
                    params = configuration
            )
        }
    }
}
