// A small replacement of the lamp SDK, written from the app's calls: the SDK's log.
package com.telink.bluetooth;

import android.util.Log;

public final class d {
    private d() {
    }

    public static void a(String message) {
        Log.i("TelinkBluetooth", String.valueOf(message));
    }
}
