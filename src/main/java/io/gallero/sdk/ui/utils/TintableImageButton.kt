/*
 * Turns a color state list into an ImageView color filter picked for the current drawable state.
 * The list comes from the src_tint attribute or from setColorFilter. A list without states is
 * applied once during setup. A stateful list is reapplied each time drawableStateChanged runs, so
 * pressed or checked colors follow the view.
 */
package io.gallero.sdk.ui.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import io.gallero.sdk.ui.base.R

/**
 * This class tints ImageButton with the color defined by the src_tint attribute or set in code.
 */
open class TintableImageButton : AppCompatImageButton {

    /**
     * While this is null, the class applies no filter of its own.
     */
    private var tint: ColorStateList? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    constructor(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // With null attributes nothing is read, and tint stays null.
        if (attrs != null) init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, set: AttributeSet, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(set, R.styleable.TintableImageButton, defStyleAttr, 0)
        try {
            tint = a.getColorStateList(R.styleable.TintableImageButton_src_tint)
            // Stateful lists are left to drawableStateChanged, which applies them as the drawable
            // state changes.
            if (tint != null && !tint!!.isStateful) {
                updateTintColor()
            }
        } finally {
            a.recycle()
        }
    }

    private fun updateTintColor() {
        tint?.let {
            // getColorForState falls back to 0 when no entry matches the current state.
            setColorFilter(it.getColorForState(drawableState, 0))
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        tint?.let {
            if (it.isStateful) updateTintColor()
        }
    }

    fun setColorFilter(tint: ColorStateList?) {
        this.tint = tint
        // The tint is applied at once for the current state; stateful lists then keep updating
        // through drawableStateChanged.
        updateTintColor()
    }
}
