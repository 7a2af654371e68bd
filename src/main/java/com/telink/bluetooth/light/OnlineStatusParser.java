/*
 * Turns an online-status notification payload into a list of per-device status records. It reports
 * under the opcode returned by getType, and parse hands the work to parseStatuses. Instances can
 * only be made through create.
 */
package com.telink.bluetooth.light;

import java.util.ArrayList;
import java.util.List;

public final class OnlineStatusParser extends NotificationParser {


    private OnlineStatusParser() {
    }

    public static OnlineStatusParser create() {
        return new OnlineStatusParser();
    }

    /**
     * Because the class is inner and non-static, each record holds a reference to the parser that
     * created it.
     */
    public final class OnlineStatus {
        public int meshAddress;
        public int brightness;
        public int temperature;
        public int status;
        public ConnectionStatus connectionStatus = ConnectionStatus.OFFLINE;
    }

    public List<OnlineStatus> parseStatuses(NotificationInfo notificationInfo) {

        final byte[] data = notificationInfo.data;

        int length = data.length;

        int cursor = 0;
        List<OnlineStatus> statuses = null;

        // Records are 4 bytes each, and one is read only while more than four bytes remain from
        // cursor. With 9 bytes, records at offsets 0 and 4 are read and the loop stops at 8.
        while (cursor + 4 < length) {

            int meshAddress = data[cursor++] & 0xFF;
            // Only the address is masked to an unsigned value. Status, brightness and temperature
            // keep their sign, so a byte 0x80 becomes -128.
            int status = data[cursor++];
            int brightness = data[cursor++];
            int temperature = data[cursor++];

            // An address of 0, or 0xFF paired with brightness 0xFF, ends parsing, and any later
            // records are ignored.
            if (meshAddress == 0 ||
                    (meshAddress == 0xFF && (brightness & 0xFF) == 0xFF)) {
                break;
            }

            if (statuses == null) {
                statuses = new ArrayList<OnlineStatus>();
            }

            OnlineStatus onlineStatus = new OnlineStatus();
            onlineStatus.meshAddress = meshAddress;
            onlineStatus.brightness = brightness;
            onlineStatus.temperature = temperature;
            onlineStatus.status = status;

            // A status of 0 means offline. Otherwise brightness decides between on and off, and a
            // negative brightness counts as on.
            if (status == 0) {
                onlineStatus.connectionStatus = ConnectionStatus.OFFLINE;
            } else if (brightness != 0) {
                onlineStatus.connectionStatus = ConnectionStatus.ON;
            } else {
                onlineStatus.connectionStatus = ConnectionStatus.OFF;
            }

            statuses.add(onlineStatus);
        }

        // Returns null, not an empty list, when no record was read.
        return statuses;
    }

    @Override
    public byte getType() {
        return Opcode.BLE_GATT_OP_CTRL_DC.getValue();
    }

    @Override
    public Object parse(NotificationInfo notificationInfo) {
        return parseStatuses(notificationInfo);
    }
}
