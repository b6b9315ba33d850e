/*
 * Wraps a remote binder as a_2, passing the IObjectWrapper descriptor to fu.
 */
package com.google.android.gms.b;

import android.os.IBinder;

import com.google.android.gms.internal.fu;

public final class b_2 extends fu implements a_2 {
    b_2(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
