/*
 * Builds an ab1 with the scheduler og0.a and the result of supplier a or c; both of those
 * suppliers are read on every call. The flag read through m1.y_2 with as.l8 decides which of the
 * two results is passed.
 */
package com.google.android.gms.internal.ads;

public final class l11 implements v64 {

    private final i74 a;
    private final i74 b;
    private final i74 c;

    public l11(i74 firstSupplier, i74 secondSupplier, i74 thirdSupplier) {
        this.a = firstSupplier;
        this.b = secondSupplier;
        this.c = thirdSupplier;
    }

    @Override
    public final Object b() {
        oo1 service = (oo1) this.a.b();
        pf3 scheduler = og0.a;
        d74.b(scheduler);
        ry1 listener = (ry1) this.c.b();
        if (((Boolean) m1.y_2.c().b(as.l8)).booleanValue()) {
            return new ab1(listener, scheduler);
        }
        return new ab1(service, scheduler);
    }
}
