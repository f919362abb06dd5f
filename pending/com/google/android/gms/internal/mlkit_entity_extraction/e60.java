/*
 * Converts a qp0 into an f9_2 by copying six fields through an e9_2 builder, and passes null
 * through as null.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

public final class e60 implements x3_2 {
    public final q60 a;

    public e60(q60 converter) {
        this.a = converter;
    }

    @Override
    public final Object a(Object obj) {
        qp0 source = (qp0) obj;
        // A null source is returned unchanged instead of becoming an empty message.
        if (source != null) {
            e9_2 builder = f9_2.L();
            builder.F(source.R());
            builder.J(source.S());
            builder.H(source.M());
            builder.E(source.L());
            builder.K(source.T());
            builder.D(source.N());
            return (f9_2) builder.m();
        }
        return source;
    }
}
