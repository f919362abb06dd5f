/*
 * Message type with two ints and a string, using the same operation-code dispatch in K written as
 * a flat chain: code 1 gives the byte 1, 3 the vt.F descriptor with cz.a, 4 a new instance, 5 a bz
 * builder, 6 the default instance and 7 a cached parser.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

public final class dz extends vt implements jv {
    static final dz zzb = new dz();
    private static volatile qv zzf;
    private int zzg;
    private int zzh;
    private int zzi;
    /**
     * Starts as an empty string rather than null.
     */
    private String zzj = "";

    private dz() {
    }

    @Override
    protected final Object K(int i, Object obj, Object obj2) {
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 2) {
                return vt.F(zzb, "", new Object[]{"", "", cz.a, "", ""});
            }
            if (i2 == 3) {
                return new dz();
            }
            if (i2 == 4) {
                return new bz(null);
            }
            if (i2 == 5) {
                return zzb;
            }
            if (i2 != 6) {
                return null;
            }
            // The parser is built at most once per class, using double-checked locking on the
            // volatile field.
            qv parser = zzf;
            if (parser == null) {
                synchronized (dz.class) {
                    parser = zzf;
                    if (parser == null) {
                        parser = new qt(zzb);
                        zzf = parser;
                    }
                }
            }
            return parser;
        }
        return (byte) 1;
    }

    static {
        vt.H(dz.class, zzb);
    }
}
