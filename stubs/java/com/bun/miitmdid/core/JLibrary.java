// Stand-in for the MSA device-id library loader com.bun.miitmdid.core.JLibrary; written for the call in
// com.galrodex.dodsdk.DodSDKApi. There is no native library to load: InitEntry only keeps the context.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    private static Context context;

    public static void InitEntry(Context base) {
        if (base == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = base.getApplicationContext();
        context = app != null ? app : base;
    }
}
