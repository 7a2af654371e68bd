// A stand-in for the lamps (devices), not part of the SDK: one mesh with a name and a password, holding the
// lamps that its caller adds. Each lamp answers the SDK's commands from its own state.
package com.telink.bluetooth.light;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class MeshStandIn {
    private static MeshStandIn mesh = new MeshStandIn(null, null);

    public final String name;
    public final String password;
    private final TreeMap<Integer, Lamp> lamps = new TreeMap<>();

    private MeshStandIn(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public static synchronized MeshStandIn get() {
        return mesh;
    }

    /** Starts a new, empty mesh. */
    public static synchronized void reset(String meshName, String password) {
        mesh = new MeshStandIn(meshName, password);
    }

    public synchronized Lamp addLamp(int meshAddress, String mac, int productType, String firmwareVersion) {
        Lamp lamp = new Lamp(meshAddress, mac, productType, firmwareVersion);
        lamps.put(meshAddress, lamp);
        return lamp;
    }

    public synchronized Lamp lamp(int meshAddress) {
        return lamps.get(meshAddress);
    }

    /** The lamps, lowest mesh address first. */
    public synchronized List<Lamp> lamps() {
        return new ArrayList<>(lamps.values());
    }

    public static class Lamp {
        public final int meshAddress;
        public final String mac;
        public final int productType;
        public String firmware;
        public boolean on = true;
        public boolean inReach = true;
        public int brightness = 100;
        public int red, green, blue, warm, cold, breathMode;
        public byte[] pwm;
        /** Group addresses, 0x8001 and up. */
        public final Set<Integer> groups = new TreeSet<>();

        Lamp(int meshAddress, String mac, int productType, String firmware) {
            this.meshAddress = meshAddress;
            this.mac = mac;
            this.productType = productType;
            this.firmware = firmware;
        }

        /** Carries out one command; returns the lamp's answer, or null. */
        byte[] handle(int op, byte[] p) {
            int n = p.length;
            switch (op) {
                case 0xD0:
                    on = n == 0 ? !on : p[0] != 0;
                    break;
                case 0xD2:
                    if (n > 0) brightness = Math.min(100, p[0] & 0xFF);
                    break;
                case 0xE2:
                    if (n >= 7 && p[0] == 0x09) {
                        red = p[1] & 0xFF;
                        green = p[2] & 0xFF;
                        blue = p[3] & 0xFF;
                        cold = p[4] & 0xFF;
                        warm = p[5] & 0xFF;
                        brightness = Math.min(100, p[6] & 0xFF);
                    } else if (n >= 2 && p[0] == 0x0A) {
                        breathMode = p[1] & 0xFF;
                    }
                    break;
                case 0xFF:
                    if (n >= 3 && p[0] == 1) pwm = new byte[]{p[1], p[2]};
                    break;
                case 0xD7:
                    if (n >= 3) {
                        int group = (p[2] & 0xFF) << 8 | (p[1] & 0xFF);
                        if (p[0] == 1) groups.add(group);
                        else if (p[0] == 0) groups.remove(group);
                    }
                    break;
                case 0xDD:
                    if (n >= 2 && p[0] == 8 && p[1] == 1) {
                        byte[] ids = new byte[groups.size() + 1];
                        int i = 0;
                        for (int group : groups) ids[i++] = (byte) group;
                        return ids;
                    }
                    break;
                case 0xEA:
                    if (n >= 1 && p[0] == 0x10) return new byte[]{1, (byte) (productType >> 8), (byte) productType};
                    break;
                case 0xDA:
                    if (n >= 1 && p[0] == 0x10) return new byte[]{(byte) red, (byte) green, (byte) blue};
                    break;
            }
            return null;
        }

        /** {mesh address, status, brightness, temperature} at off in an online-status packet. */
        void record(byte[] packet, int off) {
            packet[off] = (byte) meshAddress;
            packet[off + 1] = (byte) (inReach ? 1 : 0);
            packet[off + 2] = (byte) (on ? brightness : 0);
            packet[off + 3] = (byte) (warm + cold == 0 ? 0 : warm * 100 / (warm + cold));
        }
    }

    /** Something a lamp sent: opcode 0xDC for online status, else the opcode of the command it answers. */
    static final class Reply {
        final int opcode;
        final int src;
        final byte[] data;

        Reply(int opcode, int src, byte[] data) {
            this.opcode = opcode;
            this.src = src;
            this.data = data;
        }
    }

    boolean named(String meshName) {
        return name != null && name.equals(meshName);
    }

    boolean accepts(String meshName, String pw) {
        return named(meshName) && password != null && password.equals(pw);
    }

    /** The in-reach lamp with the lowest address, or null. */
    Lamp first() {
        for (Lamp lamp : lamps()) if (lamp.inReach) return lamp;
        return null;
    }

    /** The in-reach lamp with that MAC, or null. */
    Lamp find(String mac) {
        for (Lamp lamp : lamps()) if (lamp.inReach && lamp.mac.equalsIgnoreCase(mac)) return lamp;
        return null;
    }

    /** Sends a command to the lamp at that address, the lamps of a group or all (0xFFFF); returns what came back. */
    synchronized List<Reply> command(int op, int address, byte[] params) {
        List<Reply> replies = new ArrayList<>();
        List<Lamp> changed = new ArrayList<>();
        for (Lamp lamp : lamps.values()) {
            if (!lamp.inReach || !(address == 0xFFFF || address == lamp.meshAddress || lamp.groups.contains(address))) {
                continue;
            }
            boolean on = lamp.on;
            int brightness = lamp.brightness;
            byte[] answer = lamp.handle(op, params);
            if (answer != null) replies.add(new Reply(op, lamp.meshAddress, answer));
            if (on != lamp.on || brightness != lamp.brightness) changed.add(lamp);
        }
        replies.addAll(status(changed));
        return replies;
    }

    /** Online status of these lamps: 10-byte packets of two records (a zeroed one ends the list) and 2 spare bytes. */
    static List<Reply> status(List<Lamp> lamps) {
        List<Reply> packets = new ArrayList<>();
        for (int i = 0; i < lamps.size(); i += 2) {
            byte[] packet = new byte[10];
            for (int j = 0; j < 2 && i + j < lamps.size(); j++) lamps.get(i + j).record(packet, j * 4);
            packets.add(new Reply(0xDC, lamps.get(i).meshAddress, packet));
        }
        return packets;
    }
}
