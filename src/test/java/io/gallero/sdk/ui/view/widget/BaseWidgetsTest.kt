/*
 * Checks CancelView, ToastView and TintableImageButton on their own, without a scanner screen.
 * Each widget is built from an AppCompat-themed context or a plain activity, sometimes with
 * attributes built in code. Each test then reads the widget's visible state through its binding or
 * its child views.
 */
package io.gallero.sdk.ui.view.widget

import android.app.Activity
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import io.gallero.sdk.ui.base.R
import io.gallero.sdk.ui.utils.TintableImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BaseWidgetsTest {

    /**
     * Wraps the application in the AppCompat theme, so the theme attributes the widgets resolve
     * are available.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)

    @Test
    fun cancelViewShowsItsTextOrItsIconAndPassesClicksOn() {
        val cancel = CancelView(context)
        // The default text is "Cancel". Setting text writes through to the inner text button, and
        // the icon button stays gone.
        assertEquals("Cancel", cancel.text)
        cancel.text = "Back"
        assertEquals("Back", cancel.binding.cancelBtn.text.toString())
        assertEquals(View.GONE, cancel.binding.cancelIconBtn.visibility)

        // Setting a drawable swaps the two buttons: the icon button shows and the text button is
        // hidden.
        cancel.setImageDrawableResource(android.R.drawable.ic_delete)
        assertEquals(View.VISIBLE, cancel.binding.cancelIconBtn.visibility)
        assertEquals(View.GONE, cancel.binding.cancelBtn.visibility)
        var clicks = 0
        cancel.setOnClickListener { clicks++ }
        // The listener is set on the CancelView itself, yet it must fire when the inner icon
        // button is clicked, so the view passes clicks on.
        cancel.binding.cancelIconBtn.performClick()
        assertEquals(1, clicks)
    }

    @Test
    fun toastViewTakesItsColoursFromTheLayoutAndHidesAfterItsDuration() {
        // Sets toast_text_color as a layout would. ToastView must apply it to its text view as
        // opaque green, 0xff00ff00.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.toast_text_color, "#ff00ff00").build()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val toast = ToastView(activity, attrs)
        activity.setContentView(toast)
        val text = toast.findViewById<TextView>(R.id.gallero_sdk_view_toast_text)!!
        assertEquals(0xff00ff00.toInt(), text.currentTextColor)
        assertEquals(View.GONE, toast.visibility)

        toast.showToast("Hold still", ToastView.Duration.SHORT)
        assertEquals("Hold still", text.text.toString())
        assertEquals(View.VISIBLE, toast.visibility)
        // SHORT keeps the toast visible after 3900 ms and hidden after 4100 ms. Its duration
        // therefore lies between the two, and the second idle adds the last 200 ms.
        ShadowLooper.idleMainLooper(3_900, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, toast.visibility)
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, toast.visibility)
    }

    @Test
    fun tintableImageButtonTintsWhenBuiltWithAStyleToo() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.src_tint, "#ffff0000").build()
        // Uses the three-argument constructor with defStyleAttr 0. src_tint must still end up as a
        // colour filter.
        assertNotNull(TintableImageButton(context, attrs, 0).colorFilter)
    }
}
