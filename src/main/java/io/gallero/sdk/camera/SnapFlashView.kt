package io.gallero.sdk.camera

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The white flash laid over the preview when a picture is taken: [showFlash] shows it and fades
 * it out, [cancelFlash] hides it at once.
 */
class SnapFlashView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun showFlash() {
        // Stops a running fade, so its end action can't hide this new flash.
        animate().cancel()
        alpha = 1f
        visibility = VISIBLE
        animate()
            .alpha(0f)
            .setDuration(FLASH_DURATION_MS)
            .withEndAction { visibility = GONE }
            .start()
    }

    fun cancelFlash() {
        animate().cancel()
        visibility = GONE
        // Reset so the next flash starts fully opaque.
        alpha = 1f
    }

    private companion object {
        const val FLASH_DURATION_MS = 200L
    }
}
