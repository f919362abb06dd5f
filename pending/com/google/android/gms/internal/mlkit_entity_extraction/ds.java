/*
 * Walks the bytes of an ns source in index order, returning one byte per zza call until the length
 * read at construction is reached.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.NoSuchElementException;

final class ds extends gs {
    final ns c;
    private final int b;
    private int a = 0;

    ds(ns source) {
        this.c = source;
        // The length is read once here, so the end point stays fixed for the life of this
        // iterator.
        this.b = source.m();
    }

    @Override
    public final boolean hasNext() {
        return this.a < this.b;
    }

    @Override
    public final byte zza() {
        int i = this.a;
        if (i >= this.b) {
            throw new NoSuchElementException();
        }
        this.a = i + 1;
        return this.c.k(i);
    }
}
