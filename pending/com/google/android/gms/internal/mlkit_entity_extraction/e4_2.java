/*
 * Null-safe equality: true for the same reference, for two nulls, or when obj.equals(obj2) holds.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

public final class e4_2 extends w3_2 {
    public static boolean a(Object obj, Object obj2) {
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }
}
