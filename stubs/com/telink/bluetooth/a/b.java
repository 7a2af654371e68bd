// A small replacement of the lamp SDK, written from the app's calls: a device event; a() is the lamp's DeviceInfo.
package com.telink.bluetooth.a;

import com.telink.bluetooth.light.DeviceInfo;

public class b extends com.telink.a.b<String> {
    public static final String EVENT_STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";
    private final DeviceInfo info;

    public b(String type, DeviceInfo info) {
        super(type);
        this.info = info;
    }

    public DeviceInfo a() {
        return info;
    }
}
