package io.gallero.sdk.flutter.utils

import android.content.Context

/** Dart gives sizes in logical pixels (dp); views take device pixels. */
fun convertDpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

/** Device pixels as the logical pixels (dp) that Dart lays out in. */
fun convertPxToDp(context: Context, px: Int): Float = px / context.resources.displayMetrics.density
