/*
 * Runs an owner's pending initialization tasks and joins their futures. zza takes the owner's task
 * list under the owner's lock and replaces it with an empty list so the tasks are not handed out
 * again. It runs each task with an h1_2 context and combines the results through gc_2.b and b1_2
 * on yc_2.b(), all inside an o2_2 trace. a clears the cached list under the same lock.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class e1_2 implements bb_2 {
    private List<cb_2> a;

    final i1_2 b;

    e1_2(i1_2 owner, c1_2 unused) {
        this.b = owner;
    }

    final Object a() {
        synchronized (i1_2.i(b)) {
            this.a = null;
            return null;
        }
    }

    @Override
    public final rc_2 zza() {
        i1_2 owner = this.b;
        // String.valueOf turns a null name into the text null; a name of Db gives the trace label
        // Initialize Db.
        String name = String.valueOf(i1_2.j(owner));
        o2_2 trace = i1_2.c(owner).a(name.length() != 0 ? "Initialize ".concat(name) : new String("Initialize "), 1);
        rc_2 result;
        try {
            synchronized (i1_2.i(this.b)) {
                // Only the first call, or the first after a, takes the tasks; later calls rerun
                // the cached list.
                if (this.a == null) {
                    this.a = i1_2.k(this.b);
                    i1_2.l(this.b, Collections.emptyList());
                }
            }
            ArrayList results = new ArrayList(this.a.size());
            h1_2 context = new h1_2(this.b, null);
            for (cb_2 task : this.a) {
                try {
                    results.add(task.a(context));
                } catch (Exception e) {
                    results.add(gc_2.g(e));
                }
            }
            result = gc_2.b(results).a(new b1_2(this), yc_2.b());
            trace.d(result);
        } catch (Throwable th) {
            // Errors from closing the trace are ignored so that the original throwable is
            // rethrown.
            try {
                trace.close();
            } catch (Throwable th2) {
            }
            throw th;
        }
        trace.close();
        return result;
    }
}
