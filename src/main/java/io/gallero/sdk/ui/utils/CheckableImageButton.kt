/*
 * Adds a checked flag to TintableImageButton that drives its drawable state and survives state
 * saving. setChecked updates the flag and refreshes the drawable state, where
 * onCreateDrawableState appends state_checked. onSaveInstanceState wraps the parent's state in
 * SavedState together with the flag, and onRestoreInstanceState unwraps it in the reverse order.
 * Unlike CheckableFrameLayout, it does not touch child views.
 */
package io.gallero.sdk.ui.utils

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

class CheckableImageButton : TintableImageButton, Checkable {

    private var checked = false

    /**
     * The only constructor needs a non-null AttributeSet, so instances come from layout inflation
     * or from an explicit attribute set.
     */
    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    )

    override fun isChecked(): Boolean {
        return checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState: IntArray
        if (checked) {
            drawableState = super.onCreateDrawableState(extraSpace + 1)
            View.mergeDrawableStates(drawableState, STATE_CHECKED)
        } else {
            drawableState = super.onCreateDrawableState(extraSpace)
        }

        return drawableState
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // States not produced by this class go to the parent unchanged.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)
        // The flag is restored through the setter so that the drawable state and any stateful tint
        // refresh as well.
        isChecked = state.checked
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()

        val savedState = SavedState(superState)
        savedState.checked = isChecked

        return savedState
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

    /**
     * Persist the state of the Checkable instance
     */
    internal class SavedState : View.BaseSavedState {

        var checked: Boolean = false

        constructor(superState: Parcelable?) : super(superState)

        /**
         * Reads the parent's fields first and then the single flag byte, mirroring the order used
         * in writeToParcel.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            checked = parcel.readByte().toInt() == 1
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeByte((if (checked) 1 else 0).toByte())
        }

        /**
         * Naming the companion CREATOR gives SavedState the static field that Android's Parcel
         * uses to rebuild it.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }

    }

    companion object {
        private val STATE_CHECKED = intArrayOf(android.R.attr.state_checked)
    }
}
