/*
 * Abstract builder whose a and b each take an option and return a builder for chaining, with c
 * producing a g70.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.Set;

public abstract class e70 {

    e70() {
    }

    public abstract e70 a(boolean flag);

    public abstract e70 b(Set set);

    public abstract g70 c();
}
