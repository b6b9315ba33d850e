package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.fv;

public interface a_2 extends IInterface {
    class a_3 extends fv implements a_2 {
        public a_3() {
            // The descriptor string attached here must match the one used in the lookup below and
            // the one b_2 passes on, or the two sides will not match.
            attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
        }

        // Returns the local implementation if the binder has one, otherwise a proxy for the remote side
        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // When the binder lives in this process, the object itself is returned, and no proxy
            // is built.
            return queryLocalInterface instanceof a_2 ? (a_2) queryLocalInterface : new b_2(binder);
        }
    }
}
