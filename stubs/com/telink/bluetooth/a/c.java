// A small replacement of the lamp SDK, written from the app's calls: a scan event; a() is the found lamp's DeviceInfo.
package com.telink.bluetooth.a;

import com.telink.bluetooth.light.DeviceInfo;

public class c extends com.telink.a.b<String> {
    public static final String EVENT_LE_SCAN = "com.telink.bluetooth.light.EVENT_LE_SCAN";
    public static final String EVENT_LE_SCAN_TIMEOUT = "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT";
    private final DeviceInfo info;

    public c(String type, DeviceInfo info) {
        super(type);
        this.info = info;
    }

    public DeviceInfo a() {
        return info;
    }
}
