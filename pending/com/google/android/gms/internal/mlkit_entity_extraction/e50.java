/*
 * Singleton zt that accepts an int exactly when f50.a returns a non-null value for it.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

final class e50 implements zt {
    final static zt a = new e50();

    private e50() {
    }

    @Override
    public final boolean l(int i) {
        return f50.a(i) != null;
    }
}
