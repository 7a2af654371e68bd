// A small replacement of the lamp SDK, written from the app's calls: an error event (EVENT_ERROR), which the
// stand-in's mesh never raises.
package com.telink.bluetooth.a;

public class d extends com.telink.a.b<String> {
    public d(String type) {
        super(type);
    }
}
