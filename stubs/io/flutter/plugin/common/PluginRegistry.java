// Stand-in for the Flutter engine class PluginRegistry, written for this project; not the real engine.
package io.flutter.plugin.common;

import android.content.Intent;

/** Holder of the listener types that plugins register on an activity binding. */
public interface PluginRegistry {
    /** Receives activity results; returning true marks the result as consumed. */
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Receives new intents of the activity; returning true marks the intent as consumed. */
    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
