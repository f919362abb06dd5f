// Stand-in for the Flutter engine class PlatformView, written for this project; not the real engine.
package io.flutter.plugin.platform;

import android.view.View;

/** An Android view shown inside the Flutter UI. */
public interface PlatformView {
    /** The view to embed. */
    View getView();

    /** Called once when the view is no longer needed; release its resources here. */
    void dispose();

    /** Called when the Flutter view hosting this view is attached. Does nothing by default. */
    default void onFlutterViewAttached(View flutterView) {
    }

    /** Called when the Flutter view hosting this view is detached. Does nothing by default. */
    default void onFlutterViewDetached() {
    }
}
