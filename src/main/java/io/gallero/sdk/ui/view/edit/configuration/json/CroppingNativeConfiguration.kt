package io.gallero.sdk.ui.view.edit.configuration.json

import android.os.Parcelable
import io.gallero.sdk.persistence.Page
import kotlinx.parcelize.Parcelize

/**
 * This configuration configures the cropping screen using Page object.
 */
@Parcelize
class CroppingNativeConfiguration(var page: Page? = null) : Parcelable
