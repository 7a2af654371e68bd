// A small replacement of the lamp SDK, written from the app's calls: the notification opcodes it parses.
package com.telink.bluetooth.light;

public enum Opcode {
    BLE_GATT_OP_CTRL_DC((byte) 0xDC);

    private final byte value;

    Opcode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
