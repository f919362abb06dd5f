package io.gallero.sdk.ui.camera

import android.view.View

/**
 * Keeps the finder of [finderOverlay] above [bottomView]: the overlay's bottom padding follows the
 * part of the overlay that the view covers after each layout of the view.
 */
fun setViewAsBottomSafeArea(finderOverlay: FinderOverlayView, bottomView: View) {
    // Read after the layout pass, once a bottom sheet's behaviour has moved the view to its state.
    bottomView.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ -> view.post {
        val location = IntArray(2).also { view.getLocationInWindow(it) }
        val own = IntArray(2).also { finderOverlay.getLocationInWindow(it) }
        // A hidden view frees the finder (0). With the overlay's top at 100, height 1800, and the
        // view's top at 1500, covered is 100 + 1800 - 1500 = 400.
        val covered = if (view.visibility == View.VISIBLE) (own[1] + finderOverlay.height - location[1]).coerceIn(0, finderOverlay.height) else 0
        // Set only on change, as setPadding requests another layout.
        if (covered != finderOverlay.paddingBottom) finderOverlay.setPadding(finderOverlay.paddingLeft, finderOverlay.paddingTop, finderOverlay.paddingRight, covered)
    } }
}
