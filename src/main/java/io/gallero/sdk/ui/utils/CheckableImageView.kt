/*
 * Gives AppCompatImageView a checked flag that feeds its drawable state, so a selector with
 * state_checked switches images when setChecked or toggle runs. Unlike the frame layout it leaves
 * children alone, and unlike the image button it saves nothing, so the flag starts false whenever
 * the view is built again.
 */
package io.gallero.sdk.ui.utils

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

class CheckableImageView : AppCompatImageView, Checkable {

    private var checked = false

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    @TargetApi(11)
    constructor(
        context: Context, attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    constructor(context: Context) : super(context)

    override fun isChecked(): Boolean {
        return checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState: IntArray
        if (checked) {
            // The extra slot reserved here holds the state_checked value merged in on the next
            // line.
            drawableState = super.onCreateDrawableState(extraSpace + 1)
            View.mergeDrawableStates(drawableState, STATE_CHECKED)
        } else {
            drawableState = super.onCreateDrawableState(extraSpace)
        }

        return drawableState
    }

    override fun setChecked(_checked: Boolean) {
        this.checked = _checked

        this.destroyDrawingCache()
        this.refreshDrawableState()
        this.invalidate()
    }

    override fun toggle() {
        this.isChecked = !checked
    }

    companion object {
        private val STATE_CHECKED = intArrayOf(android.R.attr.state_checked)
    }
}
