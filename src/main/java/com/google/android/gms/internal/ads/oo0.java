/*
 * A stateless type with one shared instance in field a; the private constructor allows no other
 * instances.
 */
package com.google.android.gms.internal.ads;

public final class oo0 implements yd4 {

    public static final oo0 a = new oo0();

    private oo0() {
    }
}
