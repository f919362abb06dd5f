package io.gallero.sdk.ui.camera

import android.view.View
import io.gallero.sdk.docdetection.ui.DocumentScannerView

/**
 * Keeps the finder of [finderController] clear of [toolbar]: the finder's top safe area follows the
 * toolbar's bottom edge whenever the toolbar is laid out.
 */
fun setViewAsTopSafeArea(finderController: DocumentScannerView.FinderViewController, toolbar: View) {
    toolbar.addOnLayoutChangeListener { view, _, _, _, bottom, _, _, _, _ ->
        finderController.topSafeArea = if (view.visibility == View.VISIBLE) bottom else 0
    }
}

/**
 * Keeps the finder drawn by this overlay clear of [toolbar]: the overlay's top padding follows the
 * part of this overlay that the toolbar covers whenever the toolbar is laid out.
 */
fun FinderOverlayView.setViewAsTopSafeArea(toolbar: View) {
    toolbar.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
        val location = IntArray(2).also { view.getLocationInWindow(it) }
        val own = IntArray(2).also { getLocationInWindow(it) }
        val covered = if (view.visibility == View.VISIBLE) (location[1] + view.height - own[1]).coerceIn(0, height) else 0
        if (covered != paddingTop) setPadding(paddingLeft, covered, paddingRight, paddingBottom)
    }
}
