// Stand-in for the Flutter engine class ActivityPluginBinding, written for this project; not the real engine.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Gives a plugin its activity and lets it listen to activity results and new intents. The host
 * delivers those with {@link #dispatchActivityResult} and {@link #dispatchNewIntent}.
 */
public class ActivityPluginBinding {
    private final Activity activity;
    private final Set<PluginRegistry.ActivityResultListener> resultListeners =
            new CopyOnWriteArraySet<>();
    private final Set<PluginRegistry.NewIntentListener> intentListeners =
            new CopyOnWriteArraySet<>();

    /** Host side: a binding for {@code activity}. */
    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Adds a listener; adding one that is already present has no effect. */
    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    /** Adds a listener; adding one that is already present has no effect. */
    public void addOnNewIntentListener(PluginRegistry.NewIntentListener listener) {
        intentListeners.add(listener);
    }

    public void removeOnNewIntentListener(PluginRegistry.NewIntentListener listener) {
        intentListeners.remove(listener);
    }

    /**
     * Host side: passes an activity result to the listeners in the order they were added, stopping
     * at the first that returns true.
     *
     * @return true if a listener consumed the result
     */
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginRegistry.ActivityResultListener listener : resultListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                // Stops at the first true; Flutter's binding calls every listener and reports
                // whether any consumed the result.
                return true;
            }
        }
        return false;
    }

    /**
     * Host side: passes a new intent to the listeners in the order they were added, stopping at
     * the first that returns true.
     *
     * @return true if a listener consumed the intent
     */
    public boolean dispatchNewIntent(Intent intent) {
        for (PluginRegistry.NewIntentListener listener : intentListeners) {
            if (listener.onNewIntent(intent)) {
                return true;
            }
        }
        return false;
    }
}
