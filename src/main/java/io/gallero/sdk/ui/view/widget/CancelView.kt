/*
 * Wraps a cancel control made of a text button and an icon button, inflated from a binding and
 * attached to this layout. setText shows the text button and hides the icon, and
 * setImageDrawableResource does the reverse, so the last of these calls decides which form is
 * visible. Click listeners and colors go to both children, so callers can treat the pair as one
 * control.
 */
package io.gallero.sdk.ui.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import io.gallero.sdk.ui.base.databinding.GalleroCancelButtonBinding

internal class CancelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs) {

    val binding = GalleroCancelButtonBinding.inflate(LayoutInflater.from(context), this, true)

    override fun hasOnClickListeners(): Boolean {
        // True only when both children carry listeners, which setOnClickListener installs
        // together.
        return binding.cancelBtn.hasOnClickListeners() && binding.cancelIconBtn.hasOnClickListeners()
    }

    var isAllCaps: Boolean
        get() = binding.cancelBtn.isAllCaps
        set(value) {
            binding.cancelBtn.isAllCaps = value
        }

    /**
     * The text of the text button; setting it works as [setText].
     */
    var text: String
        get() = binding.cancelBtn.text.toString()
        /**
         * Renamed for the JVM so the generated setter does not clash with setText(String).
         */
        @JvmName("assignText") set(value) = setText(value)

    fun setColorFilter(iconColor: Int, textColor: Int) {
        binding.cancelBtn.setTextColor(textColor)
        binding.cancelIconBtn.setColorFilter(iconColor)
    }

    fun setColorFilter(iconButtonState: ColorStateList, textColor: Int) {
        binding.cancelBtn.setTextColor(textColor)
        binding.cancelIconBtn.setColorFilter(iconButtonState)
    }

    fun setImageDrawableResource(@DrawableRes resId: Int) {
        binding.cancelIconBtn.setImageDrawable(ContextCompat.getDrawable(binding.cancelBtn.context, resId))
        binding.cancelIconBtn.visibility = VISIBLE
        binding.cancelBtn.visibility = GONE
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // The listener gets the clicked child, not this layout, as its view argument.
        binding.cancelBtn.setOnClickListener { l?.onClick(it) }
        binding.cancelIconBtn.setOnClickListener { l?.onClick(it) }
    }

    fun setText(text: String) {
        binding.cancelBtn.text = text
        binding.cancelBtn.visibility = if (text != "") VISIBLE else GONE
        binding.cancelIconBtn.visibility = GONE
    }
}
