/*
 * Memoizing supplier wrapper: the first zza call invokes the delegate once and caches its result,
 * and every later call returns that cached value. The volatile flag b is checked without locking,
 * then checked again inside synchronized, so concurrent first calls invoke the delegate only once.
 * toString shows the cached value once it has been computed, and the delegate before that.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.io.Serializable;

final class e5_2 implements Serializable, d5_2 {
    final d5_2 a;
    /**
     * Because these fields are transient, a deserialized copy starts uncomputed and calls the
     * delegate again.
     */
    transient volatile boolean b;
    transient Object c;

    e5_2(d5_2 delegate) {
        // getClass rejects a null delegate at once with a NullPointerException.
        delegate.getClass();
        this.a = delegate;
    }

    @Override
    public final String toString() {
        Object obj;
        if (this.b) {
            String valueOf = String.valueOf(this.c);
            StringBuilder sb = new StringBuilder(valueOf.length() + 25);
            sb.append("<supplier that returned ");
            sb.append(valueOf);
            sb.append(">");
            obj = sb.toString();
        } else {
            obj = this.a;
        }
        String valueOf2 = String.valueOf(obj);
        StringBuilder sb2 = new StringBuilder(valueOf2.length() + 19);
        sb2.append("Suppliers.memoize(");
        sb2.append(valueOf2);
        sb2.append(")");
        return sb2.toString();
    }

    @Override
    public final Object zza() {
        if (!this.b) {
            synchronized (this) {
                if (!this.b) {
                    Object value = this.a.zza();
                    this.c = value;
                    // Writing c before the volatile write to b makes the value visible to any
                    // thread that later reads b as true.
                    this.b = true;
                    return value;
                }
            }
        }
        return this.c;
    }
}
