// A small replacement of the lamp SDK, written from the app's calls: how often to refresh online status.
package com.telink.bluetooth.light;

public class ScanParams {
    int count = 1;
    int intervalMs = 1000;

    public static ScanParams create() {
        return new ScanParams();
    }

    public ScanParams a(int count) {
        this.count = count;
        return this;
    }

    public ScanParams b(int intervalMs) {
        this.intervalMs = intervalMs;
        return this;
    }
}
