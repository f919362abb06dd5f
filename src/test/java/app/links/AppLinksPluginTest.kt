/*
 * Checks how the plugin handles view intents under Robolectric. An activity launched with a link
 * is built, and the plugin is attached first to an engine binding over one messenger and then to
 * that activity. Every event sent on the plugin's event channel is collected in links. Later
 * intents go through the activity binding's dispatchNewIntent, whose return value tells whether
 * the plugin handled them.
 */
package app.links

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLinksPluginTest {

    private val messenger = BinaryMessenger()
    private val links = mutableListOf<Any?>()
    private val activity = Robolectric.buildActivity(Activity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/start"))).setup().get()
    private val activityBinding = ActivityPluginBinding(activity)

    private fun attach() {
        val plugin = AppLinksPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger))
        // Listening starts before onAttachedToActivity, so the launch link is collected too; the
        // first test expects it first in links.
        messenger.listen("example_app_links/events", null) { links.add(it) }
        plugin.onAttachedToActivity(activityBinding)
    }

    @Test
    fun sendsTheLaunchLinkAndLaterLinksToTheEventChannel() {
        attach()
        assertTrue(activityBinding.dispatchNewIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/next"))))
        assertEquals(listOf("https://example.org/start", "https://example.org/next"), links)
    }

    @Test
    fun leavesIntentsWithoutALinkOrFromHistoryUnhandled() {
        attach()
        // Drops the launch link sent during attach, so only links from the intents below could
        // show up.
        links.clear()
        val fromHistory = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/old"))
            .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
        assertFalse(activityBinding.dispatchNewIntent(fromHistory))
        assertFalse(activityBinding.dispatchNewIntent(Intent(Intent.ACTION_MAIN)))
        assertEquals(emptyList<Any?>(), links)
    }
}
