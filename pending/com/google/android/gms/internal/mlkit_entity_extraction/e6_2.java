/*
 * Argument checks that throw with descriptive messages: a returns a non-negative int unchanged and
 * rejects negatives, and b rejects a map entry whose key or value is null.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

final class e6_2 {
    static int a(int x, String name) {
        // Zero passes; x = -1 with name size throws "size cannot be negative but was: -1".
        if (x < 0) {
            int length = name.length();
            StringBuilder sb = new StringBuilder(length + 40);
            sb.append(name);
            sb.append(" cannot be negative but was: ");
            sb.append(x);
            throw new IllegalArgumentException(sb.toString());
        }
        return x;
    }

    static void b(Object key, Object value) {
        // The key is checked first, so an entry where both are null reports the null key.
        if (key == null) {
            String value2 = String.valueOf(value);
            throw new NullPointerException(value2.length() != 0 ? "null key in entry: null=".concat(value2) : new String("null key in entry: null="));
        } else if (value == null) {
            String key2 = key.toString();
            StringBuilder sb = new StringBuilder(26 + key2.length());
            sb.append("null value in entry: ");
            sb.append(key2);
            sb.append("=null");
            throw new NullPointerException(sb.toString());
        }
    }
}
