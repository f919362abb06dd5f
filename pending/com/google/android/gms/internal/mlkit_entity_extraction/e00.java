/*
 * Holds one shared ut built by vt.s for d00 message values against ai's default instance.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

public final class e00 {
    public final static ut a = vt.s(ai.O(), d00.N(), d00.N(), null, 38, fx.MESSAGE, d00.class);
}
