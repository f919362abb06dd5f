/*
 * Holds one shared iterator and one shared iterable, with the iterable exposed through a().
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.Iterator;

final class dw {
    final static Iterator a = new aw();
    private final static Iterable b = new bw();

    static Iterable a() {
        return b;
    }
}
