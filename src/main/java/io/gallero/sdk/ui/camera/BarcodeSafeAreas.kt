package io.gallero.sdk.ui.camera

import android.view.View
import io.gallero.sdk.barcode.ui.BarcodeScannerView

/**
 * Keeps the barcode finder of [finderController] clear of [toolbar]: the finder's top safe area
 * follows the toolbar's bottom edge whenever the toolbar is laid out.
 */
fun setViewAsTopSafeArea(finderController: BarcodeScannerView.FinderViewController, toolbar: View) {
    // bottom is in the coordinates of the toolbar's parent. An INVISIBLE or GONE toolbar frees the
    // area (0).
    toolbar.addOnLayoutChangeListener { view, _, _, _, bottom, _, _, _, _ ->
        finderController.topSafeArea = if (view.visibility == View.VISIBLE) bottom else 0
    }
}

/**
 * Keeps the finder drawn by this overlay clear of [view] (a bottom sheet): the finder's bottom
 * padding follows the part of this overlay that the view covers whenever the view is laid out.
 */
fun FinderOverlayView.setViewAsBottomSafeArea(view: View) {
    view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
        val location = IntArray(2).also { v.getLocationInWindow(it) }
        val own = IntArray(2).also { getLocationInWindow(it) }
        // Covered height, clamped to the overlay. With the overlay's top at 100, height 1800, and
        // the view's top at 1500, covered is 400. A view wholly below the overlay gives 0.
        val covered = (own[1] + height - location[1]).coerceIn(0, height)
        // setPadding requests a new layout, so padding is set only when it changes.
        if (covered != paddingBottom) setPadding(paddingLeft, paddingTop, paddingRight, covered)
    }
}
