// A small replacement of the lamp SDK, written from the app's calls: a lamp being updated.
package com.telink.bluetooth.light;

public class OtaDeviceInfo extends DeviceInfo {
    private static final long serialVersionUID = 1L;
    /** The firmware image. */
    public byte[] j;
    /** Progress in percent. */
    public int k;
}
