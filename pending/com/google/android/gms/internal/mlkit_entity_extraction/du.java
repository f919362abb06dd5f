/*
 * Presents a list of integer codes as a read-only list of m00 values, converting each element when
 * it is read.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.AbstractList;
import java.util.List;

public final class du extends AbstractList {
    private final cu b;
    private final List<Integer> a;

    public du(List list, cu converter) {
        this.a = list;
        this.b = converter;
    }

    @Override
    public final Object get(int i) {
        m00 value = m00.m((Integer) this.a.get(i));
        // Codes for which m00.m returns null read as ACTION_UNSPECIFIED, so callers never get
        // null.
        return value == null ? m00.ACTION_UNSPECIFIED : value;
    }

    @Override
    public final int size() {
        return this.a.size();
    }
}
