/*
 * Static helpers over cv maps: a sums a per-entry value from an av helper across every entry, b
 * reports whether a map is not mutable according to g, and c merges one map into another.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.Map;

final class dv {
    public final static int a(int i, Object obj, Object obj2) {
        cv map = (cv) obj;
        av entryHelper = (av) obj2;
        // An empty map gives 0 without calling the helper.
        if (map.isEmpty()) {
            return 0;
        }
        int total = 0;
        for (Object item : map.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            total += entryHelper.a(i, entry.getKey(), entry.getValue());
        }
        return total;
    }

    public final static boolean b(Object obj) {
        return !((cv) obj).g();
    }

    public final static Object c(Object obj, Object obj2) {
        cv target = (cv) obj;
        cv source = (cv) obj2;
        // When the source is empty the target comes back unchanged, even if it is not mutable.
        if (!source.isEmpty()) {
            // Copy the target first when it is not mutable.
            if (!target.g()) {
                target = target.c();
            }
            target.e(source);
        }
        // The merged result may be a new copy, so callers must use the return value rather than
        // the argument.
        return target;
    }
}
