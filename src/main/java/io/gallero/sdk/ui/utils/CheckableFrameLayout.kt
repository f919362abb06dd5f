/*
 * Provides a FrameLayout that keeps its own checked flag and pushes it down to every Checkable
 * descendant, so a whole item and its nested widgets switch together. setChecked stores the flag,
 * walks the child tree, then refreshes the drawable state. During that refresh,
 * onCreateDrawableState adds state_checked so that selectors react. toggle goes through the same
 * setter, so it updates children and drawables the same way.
 */
package io.gallero.sdk.ui.utils

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.FrameLayout

class CheckableFrameLayout : FrameLayout, Checkable {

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

    /**
     * Iterates recursively over all children of the passed view and
     * sets Checkable children's checked state to the passed value
     *
     * @param view	any view
     * @param _checked state
     */
    private fun setAllChildViewsChecked(view: ViewGroup, _checked: Boolean) {
        for (i in 0 until view.childCount) {

            val child = view.getChildAt(i)
            if (child is Checkable) {
                child.isChecked = _checked
            }
            // A child that is both Checkable and a ViewGroup gets its own flag set and then has
            // its descendants visited as well.
            if (child is ViewGroup) {
                setAllChildViewsChecked(child, _checked)
            }
        }
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState: IntArray
        if (checked) {
            // One extra slot is reserved so that mergeDrawableStates can write state_checked into
            // the array without overflowing it.
            drawableState = super.onCreateDrawableState(extraSpace + 1)
            View.mergeDrawableStates(drawableState, STATE_CHECKED)
        } else {
            drawableState = super.onCreateDrawableState(extraSpace)
        }

        return drawableState
    }

    override fun setChecked(_checked: Boolean) {
        // The field must be set before refreshDrawableState, which calls onCreateDrawableState and
        // reads it; the reverse order would draw the old state.
        this.checked = _checked

        setAllChildViewsChecked(this, checked)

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
