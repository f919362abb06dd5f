// Stand-in for the Flutter engine class ActivityAware, written for this project; not the real engine.
package io.flutter.embedding.engine.plugins.activity;

/** A plugin that follows the activity its engine is attached to. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    /** The activity goes away for a configuration change; a reattach follows. */
    void onDetachedFromActivityForConfigChanges();

    /** The activity is back after a configuration change, with a new binding. */
    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
