// Stand-in for Play services' AIDL proxy base (obfuscated com.google.android.gms.internal.fu), which the tree's IObjectWrapper proxy (gms.b.b_2) extends: holds the remote binder.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;

public class fu implements IInterface {
    private final IBinder remote;

    protected fu(IBinder remote, String descriptor) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
