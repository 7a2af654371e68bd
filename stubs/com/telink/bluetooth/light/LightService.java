// A small replacement of the lamp SDK, written from the app's calls: the light service. It talks to the lamps'
// stand-in (MeshStandIn) and hands what happens to the application's listeners as events, posted on the main
// looper after the call that caused them.
package com.telink.bluetooth.light;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telink.TelinkApplication;
import com.telink.bluetooth.a.b;
import com.telink.bluetooth.a.c;
import com.telink.bluetooth.a.e;

import java.util.List;
import java.util.zip.CRC32;

import static com.telink.bluetooth.a.b.EVENT_STATUS_CHANGED;

public class LightService extends Service {
    public static final String PARAM_MESH_NAME = "com.telink.bluetooth.light.PARAM_MESH_NAME";
    public static final String PARAM_MESH_PASSWORD = "com.telink.bluetooth.light.PARAM_MESH_PASSWORD";
    public static final String PARAM_SCAN_TIMEOUT_SECONDS = "com.telink.bluetooth.light.PARAM_SCAN_TIMEOUT_SECONDS";
    public static final String PARAM_DEVICE_LIST = "com.telink.bluetooth.light.PARAM_DEVICE_LIST";
    public static final int MODE_AUTO_CONNECT = 8;
    private static final Object SCAN = new Object(), REFRESH = new Object(), OTA = new Object();
    private static LightService current;

    public IBinder b;
    public l a_4;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mode;
    private boolean loggedIn;
    private MeshStandIn.Lamp link;
    private ScanParams refresh;

    /** The running service, or null. */
    public static LightService current() {
        return current;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (current == this) current = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return b;
    }

    /** The lamp the phone is connected to, or null. */
    public DeviceInfo connectedDevice() {
        return link == null ? null : info(new DeviceInfo(), link, loggedIn ? 3 : 1);
    }

    /** Sends a command; false when not logged in. */
    public boolean a(byte opcode, int address, byte[] params) {
        if (!loggedIn) return false;
        for (MeshStandIn.Reply reply : MeshStandIn.get().command(opcode & 0xFF, address, params == null ? new byte[0] : params)) {
            notify(reply);
        }
        a callback = a.registered;
        if (callback != null) callback.a(opcode, address, params, 0, null, true, true);
        return true;
    }

    /** Stops scan, auto-connect, refresh and update; true also disconnects. */
    public void a(boolean disconnect) {
        handler.removeCallbacksAndMessages(SCAN);
        handler.removeCallbacksAndMessages(REFRESH);
        handler.removeCallbacksAndMessages(OTA);
        mode = 0;
        if (disconnect) {
            link = null;
            loggedIn = false;
        }
    }

    public int a() {
        return mode;
    }

    /** Logs in to the mesh of that name and password, through its in-reach lamp of lowest address. */
    public void b(ConnectParams params) {
        mode = MODE_AUTO_CONNECT;
        MeshStandIn mesh = MeshStandIn.get();
        MeshStandIn.Lamp lamp = mesh.named(params.meshName) ? mesh.first() : null;
        loggedIn = lamp != null && mesh.accepts(params.meshName, params.password);
        link = loggedIn ? lamp : null;
        status(0, lamp);
        status(loggedIn ? 3 : 4, lamp);
        if (loggedIn && params.notifyOnLogin) online(null);
    }

    /** Asks every lamp's online status, count times, every interval ms; logs out (4) once the login lamp is out of reach. */
    public void c(ScanParams params) {
        refresh = params;
        handler.removeCallbacksAndMessages(REFRESH);
        for (int i = 1; i <= params.count; i++) {
            handler.postDelayed(() -> {
                if (loggedIn && !link.inReach) {
                    loggedIn = false;
                    status(4, link);
                    link = null;
                } else if (loggedIn) online(null);
            }, REFRESH, (long) i * params.intervalMs);
        }
    }

    /** Switches the refresh on (again, as last asked) or off. */
    public void a(boolean on, Parameters params) {
        if (!on) handler.removeCallbacksAndMessages(REFRESH);
        else if (refresh != null) c(refresh);
    }

    public boolean b() {
        return loggedIn;
    }

    /** Asks the connected lamp's firmware version: 60, or 61 when not connected. */
    public void c() {
        status(link != null ? 60 : 61, link);
    }

    /** Connects to one lamp: 1, or 4 when it is not in reach. */
    public void a(String mac, int timeoutSeconds) {
        link = MeshStandIn.get().find(mac);
        loggedIn = false;
        DeviceInfo info = info(new DeviceInfo(), link, link != null ? 1 : 4);
        info.a = mac;
        status(null, info);
    }

    /** Scans for the in-reach lamps of PARAM_MESH_NAME, then times out after PARAM_SCAN_TIMEOUT_SECONDS. */
    public void a(Parameters params) {
        handler.removeCallbacksAndMessages(SCAN);
        MeshStandIn mesh = MeshStandIn.get();
        if (mesh.named(params.getString(PARAM_MESH_NAME))) {
            for (MeshStandIn.Lamp lamp : mesh.lamps()) {
                if (lamp.inReach) send(SCAN, 0, new c(c.EVENT_LE_SCAN, info(new DeviceInfo(), lamp, 0)));
            }
        }
        send(SCAN, params.getIntOr(PARAM_SCAN_TIMEOUT_SECONDS, 10) * 1000L,
                new c(c.EVENT_LE_SCAN_TIMEOUT, info(new DeviceInfo(), null, 0)));
    }

    /** Updates the firmware of the lamp whose OtaDeviceInfo (MAC and image) is under PARAM_DEVICE_LIST. */
    public void d(Parameters params) {
        Object o = params.getObject(PARAM_DEVICE_LIST);
        OtaDeviceInfo target = o instanceof OtaDeviceInfo ? (OtaDeviceInfo) o : null;
        String mac = target == null ? null : target.a;
        byte[] image = target == null ? null : target.j;
        MeshStandIn mesh = MeshStandIn.get();
        MeshStandIn.Lamp lamp = mac == null ? null : mesh.find(mac);
        if (lamp == null || image == null || image.length == 0
                || !mesh.accepts(params.getString(PARAM_MESH_NAME), params.getString(PARAM_MESH_PASSWORD))) {
            status(null, ota(lamp, mac, 51, 0));
            return;
        }
        link = lamp;
        loggedIn = true;
        for (int sent = 0; sent < image.length; ) {
            sent = Math.min(image.length, sent + 16);
            status(OTA, ota(lamp, mac, 52, sent * 100 / image.length));
        }
        handler.postDelayed(() -> {
            CRC32 crc = new CRC32();
            crc.update(image);
            lamp.firmware = String.format("%08x", crc.getValue());
            dispatch(new b(EVENT_STATUS_CHANGED, ota(lamp, mac, 50, 100)));
        }, OTA, 0);
    }

    private OtaDeviceInfo ota(MeshStandIn.Lamp lamp, String mac, int status, int percent) {
        OtaDeviceInfo info = info(new OtaDeviceInfo(), lamp, status);
        info.a = mac;
        info.k = percent;
        return info;
    }

    private static <T extends DeviceInfo> T info(T info, MeshStandIn.Lamp lamp, int status) {
        info.c = MeshStandIn.get().name;
        info.g = status;
        if (lamp != null) {
            info.a = lamp.mac;
            info.d = lamp.meshAddress;
            info.i = lamp.firmware;
        }
        return info;
    }

    private void status(int status, MeshStandIn.Lamp lamp) {
        status(null, info(new DeviceInfo(), lamp, status));
    }

    private void status(Object token, DeviceInfo info) {
        send(token, 0, new b(EVENT_STATUS_CHANGED, info));
    }

    /** Online status of these lamps (null: all), as the lamps send it. */
    private void online(List<MeshStandIn.Lamp> lamps) {
        for (MeshStandIn.Reply reply : MeshStandIn.status(lamps != null ? lamps : MeshStandIn.get().lamps())) {
            notify(reply);
        }
    }

    private void notify(MeshStandIn.Reply reply) {
        String type;
        switch (reply.opcode) {
            case 0xDC: type = e.EVENT_ONLINE_STATUS; break;
            case 0xDD: type = e.EVENT_GET_GROUP; break;
            case 0xEA: type = e.GET_DEVICE_TYPE; break;
            case 0xDA: type = e.EVENT_GET_COLOR; break;
            default: return;
        }
        NotificationInfo info = new NotificationInfo(reply.src, reply.data);
        NotificationParser<?> parser = NotificationParser.getParser(reply.opcode);
        send(null, 0, new e(type, info, parser == null ? null : parser.parse(info)));
    }

    private void send(Object token, long delayMs, com.telink.a.b<String> event) {
        handler.postDelayed(() -> dispatch(event), token, delayMs);
    }

    private static void dispatch(com.telink.a.b<String> event) {
        TelinkApplication app = TelinkApplication.getInstance();
        if (app != null) app.dispatch(event);
    }
}
