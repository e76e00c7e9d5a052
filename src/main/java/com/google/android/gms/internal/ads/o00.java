/*
 * Links an owner q00 to a result callback. K0 completes the callback with the value from
 * q00.b(owner).j0() and passes any DeadObjectException to d instead, while y0 fails the callback
 * with a RuntimeException that names the suspension cause.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.DeadObjectException;

final class o00 implements f2.c_2.a_2 {
    final q00 b;
    final tg0 a;

    o00(q00 owner, tg0 resultCallback) {
        this.b = owner;
        this.a = resultCallback;
    }

    @Override
    public final void K0(Bundle bundle) {
        try {
            if (false) {
                throw (DeadObjectException) null;
            }
            this.a.c(q00.b(this.b).j0());
        } catch (DeadObjectException e) {
            this.a.d(e);
        }
    }

    @Override
    public final void y0(int cause) {
        tg0 callback = this.a;
        callback.d(new RuntimeException("onConnectionSuspended: " + cause));
    }
}
