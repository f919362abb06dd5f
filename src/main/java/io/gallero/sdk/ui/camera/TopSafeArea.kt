package io.gallero.sdk.ui.camera

import android.view.View
import io.gallero.sdk.docdetection.ui.DocumentScannerView

/**
 * Keeps the finder of [finderController] clear of [toolbar]: the finder's top safe area follows the
 * toolbar's bottom edge whenever the toolbar is laid out.
 */
fun setViewAsTopSafeArea(finderController: DocumentScannerView.FinderViewController, toolbar: View) {
    // Runs only when the toolbar is laid out. Bottom is in the parent's coordinates, and a toolbar
    // that is not visible frees the whole top.
    toolbar.addOnLayoutChangeListener { view, _, _, _, bottom, _, _, _, _ ->
        finderController.topSafeArea = if (view.visibility == View.VISIBLE) bottom else 0
    }
}

/**
 * Keeps the finder of this overlay clear of [toolbar]: the overlay's top safe area follows the
 * toolbar's bottom edge whenever the toolbar is laid out.
 */
fun FinderOverlayView.setViewAsTopSafeArea(toolbar: View) {
    // Same rule as the controller form: the toolbar's bottom while visible, 0 otherwise.
    toolbar.addOnLayoutChangeListener { view, _, _, _, bottom, _, _, _, _ ->
        topSafeArea = if (view.visibility == View.VISIBLE) bottom else 0
    }
}

/** [FinderOverlayView.setViewAsTopSafeArea] in the form the other finder controllers take. */
@JvmName("setOverlayViewAsTopSafeArea")
fun setViewAsTopSafeArea(finderOverlay: FinderOverlayView, toolbar: View) = finderOverlay.setViewAsTopSafeArea(toolbar)
