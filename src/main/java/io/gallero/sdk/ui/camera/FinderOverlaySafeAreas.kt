package io.gallero.sdk.ui.camera

import android.view.View

/** Keeps the finder of [finderOverlay] below [toolbar] whenever the toolbar is laid out. */
fun setViewAsTopSafeArea(finderOverlay: FinderOverlayView, toolbar: View) {
    toolbar.addOnLayoutChangeListener { view, _, _, _, bottom, _, _, _, _ ->
        finderOverlay.topSafeArea = if (view.visibility == View.VISIBLE) bottom else 0
    }
}

/** Keeps the finder of [finderOverlay] above the top edge of [bottomView] whenever it is laid out. */
fun setViewAsBottomSafeArea(finderOverlay: FinderOverlayView, bottomView: View) {
    bottomView.addOnLayoutChangeListener { view, _, top, _, _, _, _, _, _ ->
        val bottom = (view.parent as? View)?.height ?: return@addOnLayoutChangeListener
        finderOverlay.bottomSafeArea = if (view.visibility == View.VISIBLE) maxOf(0, bottom - top) else 0
    }
}
