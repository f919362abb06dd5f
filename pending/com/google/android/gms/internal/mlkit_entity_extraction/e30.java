/*
 * Package-private yt implementation with only a no-argument constructor.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

final class e30 implements yt {

    e30() {
    }
}
