package camera

import android.graphics.Rect
import android.graphics.RectF

/**
 * Handles the preview frames of the camera view. The camera view offers each frame through
 * [processFrame]; a handler that is not enabled lets it pass.
 */
abstract class FrameHandler {

    /**
     * Volatile, so a change made on one thread is seen by the next frame on another.
     */
    @Volatile
    private var enabled = true

    /**
     * Open so subclasses can add conditions. Both processFrame and processResult ask it, so an
     * override changes both gates.
     */
    open fun isEnabled(): Boolean = enabled

    /**
     * Takes effect from the next frame; a result still in work is dropped by processResult.
     */
    open fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** Works on the frame; returns true when the frame is taken and later handlers may skip it. */
    abstract fun handleFrame(previewFrame: PreviewFrame): Boolean

    /** The camera view's entry: hands the frame to [handleFrame] only while enabled. */
    fun processFrame(previewFrame: PreviewFrame): Boolean =
        if (isEnabled()) handleFrame(previewFrame) else false

    /**
     * Delivers a frame's result through [block] only while the handler is still enabled, so a
     * frame that was in work when the handler was disabled hands on nothing; returns what
     * [block] returns, else false.
     */
    protected fun processResult(block: () -> Boolean): Boolean =
        if (isEnabled()) block() else false

    /**
     * One preview frame: NV21 bytes of [width] x [height] as the sensor gives them, the clockwise
     * [orientation] in degrees that turns it upright, the finder rectangle in pixels of the
     * upright frame (null without a finder), the visible part of the frame as fractions, and the
     * finder paddings in pixels.
     */
    class PreviewFrame(
        val nv21: ByteArray,
        val width: Int,
        val height: Int,
        val orientation: Int,
        val finderRect: Rect?,
        val previewLayout: RectF?,
        val finderPaddingHorizontal: Int,
        val finderPaddingVertical: Int,
    )
}
