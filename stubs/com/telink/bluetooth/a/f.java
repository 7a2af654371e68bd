// A small replacement of the lamp SDK, written from the app's calls: a light-service event.
package com.telink.bluetooth.a;

public class f extends com.telink.a.b<String> {
    public static final String EVENT_SERVICE_CONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED";
    public static final String EVENT_SERVICE_DISCONNECTED = "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED";

    public f(String type) {
        super(type);
    }
}
