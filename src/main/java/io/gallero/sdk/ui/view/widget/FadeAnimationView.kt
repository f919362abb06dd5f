/*
 * Shows a half-transparent black view whose alpha swings between 1 and 0.3 while started. Stopping
 * hides it and puts alpha back to 1. Start and stop can be called in any order or repeatedly,
 * since each first cancels the running animator.
 */
package io.gallero.sdk.ui.view.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

/**
 * A dark veil over the camera that pulses while a snapped picture is processed.
 */
class FadeAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var animator: ObjectAnimator? = null

    init {
        // Alpha 0x80 of 255 makes the veil about half opaque.
        setBackgroundColor(Color.argb(0x80, 0, 0, 0))
    }

    fun startProgressAnimation() {
        visibility = VISIBLE
        animator?.cancel()
        animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f).apply {
            duration = 600
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun stopProgressAnimation() {
        animator?.cancel()
        animator = null
        alpha = 1f
        visibility = GONE
    }
}
