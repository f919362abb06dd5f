/*
 * Pairs an object with an int as a key whose equality uses the object's identity rather than
 * equals, plus the int.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

final class dt {
    private final Object a;
    private final int b;

    dt(Object object, int value) {
        this.a = object;
        this.b = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof dt)) {
            return false;
        }
        dt other = (dt) obj;
        return this.a == other.a && this.b == other.b;
    }

    @Override
    public final int hashCode() {
        // The hash uses the identity hash to agree with the identity-based equals; an identity
        // hash of 2 with value 3 gives 2*65535+3 = 131073, and larger products wrap silently.
        return System.identityHashCode(this.a) * 65535 + this.b;
    }
}
