/*
 * Tests CoroutineResultHandler registered as an activity-result listener on a plugin binding over
 * a Robolectric activity. launchIntent starts a screen for a result and returns a deferred value.
 * That value completes when the binding dispatches a result for the launch's request code, and it
 * completes with null when no activity resolves the intent.
 */
package io.gallero.sdk.flutter

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoroutineResultHandlerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val handler = CoroutineResultHandler()
    private val binding = ActivityPluginBinding(activity).apply { addActivityResultListener(handler) }

    @Test
    fun completesALaunchedScreenWithTheResultOfItsRequestCode() = runBlocking {
        val screen = Intent().setComponent(ComponentName(activity, Activity::class.java))
        // Registers the target activity with the shadow package manager so the explicit intent
        // resolves to a screen.
        shadowOf(activity.packageManager).addOrUpdateActivity(
            android.content.pm.ActivityInfo().apply { packageName = activity.packageName; name = Activity::class.java.name })

        val first = handler.launchIntent(activity, screen)
        val second = handler.launchIntent(activity, screen)
        assertEquals(1, shadowOf(activity).nextStartedActivityForResult.requestCode)

        // The result travels through the binding's dispatch rather than a direct call on the
        // handler. A result for code 1 completes the second launch and leaves the first one
        // waiting.
        binding.dispatchActivityResult(1, Activity.RESULT_OK, Intent().putExtra("rtuResult", "page"))
        assertEquals("page", second.await()!!.data!!.getStringExtra("rtuResult"))
        assertTrue(first.isActive)
    }

    @Test
    fun answersNullAtOnceWhenNoScreenResolvesTheIntent() = runBlocking {
        assertNull(handler.launchIntent(activity, Intent("io.gallero.NO_SUCH_SCREEN")).await())
    }
}
