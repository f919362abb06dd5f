package io.gallero.sdk.util.snap

import android.app.Activity
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The success beep of the scanner screens. Off until [setBeepEnabled]; [playBeep] beeps (when on)
 * and then runs the callback given to [setOnBeepFinishedCallback] on the main thread, once the
 * beep is over (at once when off). Observes the screen's lifecycle to free the tone generator.
 */
class SoundController(private val activity: Activity) : LifecycleEventObserver {

    private val handler = Handler(Looper.getMainLooper())
    private var beepEnabled = false
    private var onBeepFinished: (() -> Unit)? = null
    private var toneGenerator: ToneGenerator? = null

    fun setBeepEnabled(enabled: Boolean) {
        beepEnabled = enabled
    }

    /** Replaces the callback of the previous call. */
    fun setOnBeepFinishedCallback(callback: () -> Unit) {
        onBeepFinished = callback
    }

    fun playBeep() {
        var delay = 0L
        // A destroyed activity gets no tone, but it still gets its callback.
        if (beepEnabled && !activity.isDestroyed) {
            try {
                // The generator is made by the first beep and then kept. release drops it, and the
                // next beep makes a new one.
                val generator = toneGenerator ?: ToneGenerator(AudioManager.STREAM_MUSIC, VOLUME).also { toneGenerator = it }
                generator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS)
                // The callback waits out the tone's 150 ms.
                delay = BEEP_MS.toLong()
            } catch (e: RuntimeException) {
                // no audio output: the result is not held back for the beep
            }
        }
        // This is posted even when no tone played (delay 0), so the callback runs on the main
        // thread and never inside playBeep.
        handler.postDelayed({ onBeepFinished?.invoke() }, delay)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) release()
    }

    /** Drops a pending callback and frees the tone generator (made again by the next beep). */
    fun release() {
        // A null token removes everything posted here, so a pending callback doesn't run after
        // release.
        handler.removeCallbacksAndMessages(null)
        toneGenerator?.release()
        toneGenerator = null
    }

    private companion object {
        const val VOLUME = 80
        const val BEEP_MS = 150
    }
}
