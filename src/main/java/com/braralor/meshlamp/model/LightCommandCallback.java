/*
 * Forwards each result of the overridden a to the field b when b is set, reordering rssi and tag
 * and dropping finished; otherwise it returns false.
 */
package com.braralor.meshlamp.model;

/**
 * 灯命令回调
 */
public class LightCommandCallback extends com.telink.bluetooth.light.a {

    @Override
    public boolean a(byte opcode, int src, byte[] params, int rssi, Object tag, boolean success, boolean finished) {
        if (this.b != null) {
            return this.b.a(opcode, src, params, tag, rssi, success);
        }
        return false;
    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

    }
}
