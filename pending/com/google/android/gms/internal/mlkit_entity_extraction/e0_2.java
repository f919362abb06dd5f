/*
 * Builder that collects a context, an executor, an optional string, a d5_2 supplier and a key
 * selection, then constructs a j0_2 in f. Either b or e must be called before f, or the k4_2 check
 * fails with the given message. The static accessors let the built object read the collected
 * settings.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import android.content.Context;

import java.util.concurrent.Executor;

public final class e0_2 {
    private final Context a;
    private final Executor b;
    private String c;
    /**
     * Defaults to b0_2.a until d replaces it.
     */
    private d5_2 e = b0_2.a;
    private a0_2 f;
    private boolean d = false;

    e0_2(Context context, Executor executor, d0_2 unused) {
        this.a = context;
        this.b = executor;
    }

    static Context a(e0_2 builder) {
        return builder.a;
    }

    static d5_2 g(e0_2 builder) {
        return builder.e;
    }

    static String h(e0_2 builder) {
        return builder.c;
    }

    static Executor i(e0_2 builder) {
        return builder.b;
    }

    static a0_2 j(e0_2 builder) {
        return builder.f;
    }

    public final e0_2 b() {
        this.d = true;
        return this;
    }

    public final e0_2 c(String str) {
        this.c = str;
        return this;
    }

    public final e0_2 d(d5_2 supplier) {
        this.e = supplier;
        return this;
    }

    public final e0_2 e(f0_2 keys) {
        // Calling e again replaces the earlier key selection instead of adding to it.
        this.f = new a0_2(keys);
        return this;
    }

    public final j0_2 f() {
        // Calling both b and e passes the check; calling neither fails it.
        k4_2.f(this.d || this.f != null, "Must specify either forKeys(...) or forAllKeys() before calling build().");
        return new j0_2(this, null);
    }
}
