// A small replacement of the lamp SDK, written from the app's calls: the command callback, told of each command sent.
package com.telink.bluetooth.light;

public abstract class a {
    public interface Forward {
        boolean a(byte opcode, int src, byte[] params, Object tag, int rssi, boolean success);
    }

    static a registered;

    public Forward b;

    public static void a(a callback) {
        registered = callback;
    }

    public abstract boolean a(byte opcode, int src, byte[] params, int rssi, Object tag, boolean success,
                              boolean finished);

    public abstract void d();

    public abstract void e();
}
