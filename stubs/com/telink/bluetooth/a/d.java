// A small replacement of the lamp SDK, written from the app's calls: an error event; a() is its message.
package com.telink.bluetooth.a;

public class d extends com.telink.a.b<String> {
    public static final String EVENT_ERROR = "com.telink.bluetooth.light.EVENT_ERROR";
    private final String message;

    public d(String type, String message) {
        super(type);
        this.message = message;
    }

    public String a() {
        return message;
    }
}
