package io.gallero.sdk.ui.camera.util

import android.content.Context
import android.util.AttributeSet

import res.R

/** Tells the camera view the id of the finder view it looks for beside it. */
interface FinderViewAttributeHandler {
    fun getFinderViewId(): Int
}

/**
 * Reads the finder view id from the `finder_view_id` attribute of the camera view's layout tag;
 * without it the id is `finder_overlay`, the id the SDK's layouts give their finder overlay.
 */
class FinderViewAttributeHandlerImpl(context: Context, attrs: AttributeSet?) : FinderViewAttributeHandler {

    private val finderViewId: Int

    init {
        // The typed array is recycled in finally, even if reading throws, so it is returned
        // exactly once.
        val values = context.obtainStyledAttributes(attrs, R.styleable.GalleroCameraView)
        try {
            // Without the attribute the id falls back to finder_overlay.
            finderViewId = values.getResourceId(R.styleable.GalleroCameraView_finder_view_id, R.id.finder_overlay)
        } finally {
            values.recycle()
        }
    }

    override fun getFinderViewId(): Int = finderViewId
}
