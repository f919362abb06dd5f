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
 * Keeps the finder of [finderOverlay] clear of [toolbar]: its top safe area follows the toolbar's
 * bottom edge whenever the toolbar is laid out.
 */
fun setViewAsTopSafeArea(finderOverlay: FinderOverlayView, toolbar: View) {
    toolbar.addOnLayoutChangeListener { view, _, _, _, bottom, _, _, _, _ ->
        finderOverlay.topSafeArea = if (view.visibility == View.VISIBLE) bottom else 0
    }
}
