// Stand-in for the Flutter engine class PlatformViewRegistry, written for this project; not the real engine.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

/** Maps view type ids to the factories that create them. */
public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /**
     * Registers {@code factory} for {@code viewTypeId}.
     *
     * @return false, keeping the earlier factory, if the type id is already registered
     */
    public synchronized boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** Host side: the factory registered for {@code viewTypeId}, or null. */
    public synchronized PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
