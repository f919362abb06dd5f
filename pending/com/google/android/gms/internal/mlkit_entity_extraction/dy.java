/*
 * Message type with two int fields whose K method dispatches on an operation code to return a
 * one-byte constant, a vt.F descriptor, a new instance, a cy builder, the shared default instance
 * or a parser. The parser is created once on first request and cached in a volatile static, and
 * the static block registers the default instance with vt.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

public final class dy extends vt implements jv {
    static final dy zzb = new dy();
    private static volatile qv zzf;
    private int zzg;
    private int zzh;

    private dy() {
    }

    @Override
    protected final Object K(int i, Object obj, Object obj2) {
        // After the shift, code 7 reaches the parser branch, while code 2 and unknown codes return
        // null.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 != 4) {
                        if (i2 != 5) {
                            if (i2 != 6) {
                                return null;
                            }
                            // Reads the volatile once, then rechecks under the class lock so only
                            // one parser is ever stored.
                            qv parser = zzf;
                            if (parser == null) {
                                synchronized (dy.class) {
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
                    return new cy(null);
                }
                return new dy();
            }
            return vt.F(zzb, "", new Object[]{"", ""});
        }
        return (byte) 1;
    }

    static {
        vt.H(dy.class, zzb);
    }
}
