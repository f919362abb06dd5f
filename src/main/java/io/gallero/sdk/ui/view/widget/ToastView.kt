/*
 * Shows a short-lived text hint and hides it again after a fixed delay. Construction inflates the
 * layout, takes the background and text colors from the ToastView XML attributes or from resource
 * defaults, and starts hidden. The setters can override those colors later. showToast makes the
 * view visible and schedules hideViewRunnable, and onDetachedFromWindow cancels any hide still
 * pending.
 */
package io.gallero.sdk.ui.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

import io.gallero.sdk.ui.base.R

internal class ToastView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private val textView: TextView

    init {
        View.inflate(context, R.layout.gallero_sdk_view_toast, this)
        textView = findViewById<TextView>(R.id.gallero_sdk_view_toast_text)!!
        textView.setBackgroundResource(R.drawable.camera_hint_bg)

        val a = context.obtainStyledAttributes(attrs, R.styleable.ToastView)
        try {
            val defaultBackground = ContextCompat.getColor(context, R.color.gallero_sdk_toast_view_color)
            val defaultText = ContextCompat.getColor(context, R.color.gallero_sdk_textColorPrimary)
            val background = a.getColor(R.styleable.ToastView_toast_text_background, defaultBackground)
            val textColor = a.getColor(R.styleable.ToastView_toast_text_color, defaultText)

            textView.backgroundTintList = ColorStateList.valueOf(background)
            textView.setTextColor(textColor)
        } finally {
            // Recycled in finally so the typed array is released even if a color lookup throws.
            a.recycle()
        }
        visibility = GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending hide so it cannot run after the view has left the window.
        removeCallbacks(hideViewRunnable)
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    fun setToastBackgroundColor(color: Int) {
        textView.backgroundTintList = ColorStateList.valueOf(color)
    }

    enum class Duration {
        SHORT, LONG
    }

    private var hideViewRunnable: Runnable = Runnable {
        visibility = GONE
    }

    fun showToast(text: String, duration: Duration) {
        textView.text = text
        visibility = VISIBLE
        // Removing the pending hide first makes a repeated call restart the timer: a LONG toast
        // shown 2 s after a SHORT one stays up 7000 ms from the second call.
        removeCallbacks(hideViewRunnable)
        postDelayed(
            hideViewRunnable, when (duration) {
                Duration.SHORT -> DURATION_SHORT
                Duration.LONG -> DURATION_LONG
            }
        )
    }

    companion object {
        /**
         * Delays in milliseconds passed to postDelayed.
         */
        const val DURATION_SHORT = 4000L
        const val DURATION_LONG = 7000L
    }
}
