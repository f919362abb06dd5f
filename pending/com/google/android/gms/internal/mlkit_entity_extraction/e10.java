/*
 * Message type holding a repeated field of c10 elements in zzg, readable through its size, by
 * index or as the whole list. K dispatches on operation codes to return a one-byte constant, a
 * descriptor, a new instance, a builder, the default instance or a parser; M asks K for the
 * parser, and P returns the default instance registered in the static block.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.List;

public final class e10 extends vt implements jv {
    static final e10 zzb = new e10();
    private static volatile qv zzf;
    /**
     * Starts from vt.C() rather than null, so L reports 0 for an empty message.
     */
    private fu zzg = vt.C();

    private e10() {
    }

    public static qv M() {
        // Code 7 becomes 6 after the shift inside K, which is the lazily created parser branch.
        return (qv) zzb.K(7, null, null);
    }

    public static e10 P() {
        return zzb;
    }

    @Override
    protected final Object K(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 != 4) {
                        if (i2 != 5) {
                            if (i2 != 6) {
                                return null;
                            }
                            qv parser = zzf;
                            if (parser == null) {
                                synchronized (e10.class) {
                                    parser = zzf;
                                    if (parser == null) {
                                        parser = new qt(zzb);
                                        zzf = parser;
                                    }
                                }
                            }
                            return parser;
                        }
                        return zzb;
                    }
                    return new d10(null);
                }
                return new e10();
            }
            return vt.F(zzb, "", new Object[]{"", c10.class});
        }
        return (byte) 1;
    }

    public final int L() {
        return this.zzg.size();
    }

    public final c10 N(int i) {
        // Valid indexes run from 0 to L()-1.
        return (c10) this.zzg.get(i);
    }

    public final List Q() {
        // Returns the stored list itself, not a copy.
        return this.zzg;
    }

    static {
        vt.H(e10.class, zzb);
    }
}
