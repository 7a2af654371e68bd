// A small replacement of the lamp SDK, written from the app's calls: the Bluetooth check.
package com.telink.bluetooth;

import android.content.Context;
import android.content.pm.PackageManager;

public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    /** Whether the phone has Bluetooth LE. */
    public boolean a(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
