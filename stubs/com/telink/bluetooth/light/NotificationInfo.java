// A small replacement of the lamp SDK, written from the app's calls: what a lamp sent; b its mesh address.
package com.telink.bluetooth.light;

public class NotificationInfo {
    public int b;
    public byte[] data;

    public NotificationInfo(int src, byte[] data) {
        this.b = src;
        this.data = data;
    }
}
