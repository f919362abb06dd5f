/*
 * Declares an empty public final class with no fields or methods.
 */
package com.google.android.gms.internal.mlkit_entity_extraction;

public final class e2_2 {
}
