// A small replacement of the lamp SDK, written from the app's calls: a lamp as the SDK reports it.
package com.telink.bluetooth.light;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /** MAC address. */
    public String a;
    /** Mesh name. */
    public String c;
    /** Mesh address. */
    public int d;
    /** Status: 0 logging in, 1 connected, 3 logged in, 4 disconnected, 50 update done, 51 update failed,
     *  52 update progress, 60 firmware version read, 61 firmware version failed. */
    public int g;
    /** Firmware version. */
    public String i;
}
