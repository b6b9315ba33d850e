// Stand-in for Play services' AIDL stub base (obfuscated com.google.android.gms.internal.fv), which the tree's IObjectWrapper stub (gms.b.a_2.a_3) extends: a local Binder that is its own interface.
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class fv extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
