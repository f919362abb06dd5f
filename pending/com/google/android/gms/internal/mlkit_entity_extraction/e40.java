/*
 * pt subclass whose constructor ignores its argument and passes the i40 default instance to super.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

public final class e40 extends pt implements jv {
    e40(i30 unused) {
        super(i40.zzb);
    }
}
