/*
 * Robolectric checks of two display helpers: a dp/px conversion pair that follows the screen
 * density, and a wrapper that puts a given lifecycle owner on a view's tree.
 */
package io.gallero.sdk.flutter.utils

import android.app.Activity
import android.view.View
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DisplayUnitsTest {

    @Test
    @Config(qualifiers = "xxhdpi")
    fun dpAndPxFollowTheDensity() {
        val context = RuntimeEnvironment.getApplication()

        // Under the xxhdpi qualifier the density is 3, so 16 dp gives 16 × 3 = 48 px and 75 px
        // gives 75 / 3 = 25 dp, with no rounding allowed.
        assertEquals(48f, convertDpToPx(context, 16f), 0f)
        assertEquals(25f, convertPxToDp(context, 75), 0f)
    }

    @Test
    fun wrappedViewFindsTheGivenOwner() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val owner = object : LifecycleOwner {
            // Each call builds a new registry; only the owner's identity is checked here.
            override fun getLifecycle() = LifecycleRegistry(this)
        }
        val view = View(activity)

        val wrapper = LifecycleOwnerWrapper(activity, view, owner)

        assertSame(view, wrapper.view)
        // The wrapper must register this exact owner on the view, or the lookup through
        // ViewTreeLifecycleOwner would return another owner or null.
        assertSame(owner, ViewTreeLifecycleOwner.get(view))
    }
}
