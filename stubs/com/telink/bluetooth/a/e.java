// A small replacement of the lamp SDK, written from the app's calls: a notification event; a() is what a lamp
// sent, b() what NotificationParser.getParser(opcode) parsed from it (null without a parser).
package com.telink.bluetooth.a;

import com.telink.bluetooth.light.NotificationInfo;

public class e extends com.telink.a.b<String> {
    public static final String EVENT_ONLINE_STATUS = "com.telink.bluetooth.light.EVENT_ONLINE_STATUS";
    public static final String GET_DEVICE_TYPE = "com.telink.bluetooth.light.GET_DEVICE_TYPE";
    public static final String EVENT_GET_GROUP = "com.telink.bluetooth.light.EVENT_GET_GROUP";
    public static final String EVENT_GET_COLOR = "com.telink.bluetooth.light.EVENT_GET_COLOR";
    private final NotificationInfo info;
    private final Object parsed;

    public e(String type, NotificationInfo info, Object parsed) {
        super(type);
        this.info = info;
        this.parsed = parsed;
    }

    public NotificationInfo a() {
        return info;
    }

    public Object b() {
        return parsed;
    }
}
