// Stand-in for the MSA device-id library loader com.bun.miitmdid.core.JLibrary; written for the call in
// com.galrodex.dodsdk.DodSDKApi. There is no native library to load, so InitEntry does nothing.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context base) {
    }
}
