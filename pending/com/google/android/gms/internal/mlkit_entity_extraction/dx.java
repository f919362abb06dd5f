/*
 * Message type with a long and several int fields, where zzg records which fields are present as
 * bits. K is one dispatch method keyed by an operation code; it returns a one-byte constant, the
 * vt.F descriptor built from the default instance and the cw, bv and zs entries, a new instance,
 * an au builder, the shared default instance, or a lazily created parser. The static block
 * registers the default instance with vt.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

public final class dx extends vt implements jv {
    static final dx zzb = new dx();
    private static volatile qv zzf;
    private long zzj;
    int zzg;
    int zzi;
    private int zzh;
    private int zzk;

    private dx() {
    }

    public static au L() {
        // New builders come from the shared default instance.
        return (au) zzb.o();
    }

    // Stores the zero-based value and marks the field as present.
    static void access$5100(dx message, int value) {
        // Passing 3 stores 2 in zzi and ORs 2 into zzg, leaving the other presence bits as they
        // were.
        message.zzi = value - 1;
        message.zzg |= 2;
    }

    @Override
    protected final Object K(int i, Object obj, Object obj2) {
        // Codes are shifted down by one, so code 1 returns the byte 1, code 7 the parser, and code
        // 2 or anything outside 1 to 7 returns null.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 != 4) {
                        if (i2 != 5) {
                            if (i2 != 6) {
                                return null;
                            }
                            // Double-checked locking on the volatile field means concurrent first
                            // callers share a single qt.
                            qv parser = zzf;
                            if (parser == null) {
                                synchronized (dx.class) {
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
                    return new au(null);
                }
                return new dx();
            }
            return vt.F(zzb, "", new Object[]{"", "", cw.a, "", bv.a, "", zs.a, ""});
        }
        return (byte) 1;
    }

    static {
        vt.H(dx.class, zzb);
    }
}
