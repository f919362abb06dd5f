/*
 * Converts between dp and pixels using the display density, and resolves theme attributes to a
 * resource id or a color.
 */
package io.gallero.sdk.ui.utils

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

/**
 * applyDimension multiplies by the density and roundToInt then rounds: 10 dp at density 2.625
 * gives 26.25, so 26 px.
 */
fun Context.dpToPx(dp: Int) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).roundToInt()

/**
 * Divides by the density, the inverse of dpToPx; 480 px at density 2.0 gives 240.
 */
fun Context.pxToDp(px: Int) =
    (px / resources.displayMetrics.density).roundToInt()

fun Context.getResourceId(resId: Int): Int {
    val a = this.obtainStyledAttributes(intArrayOf(resId))
    try {
        // Returns 0 when the attribute is missing from the theme or holds no reference; finally
        // recycles the TypedArray even if reading throws.
        return a.getResourceId(0 /* index */, 0 /* default value */)
    } finally {
        a.recycle()
    }
}

fun Context.getCompatColor(colorAttr: Int): Int {
    val a = this.obtainStyledAttributes(intArrayOf(colorAttr))
    val resourceId = try {
        a.getResourceId(0, 0 /* default value */)
    } finally {
        a.recycle()
    }
    // A resource id of 0, from an absent or non-reference attribute, makes getColor throw
    // Resources.NotFoundException.
    return ContextCompat.getColor(this, resourceId)
}
