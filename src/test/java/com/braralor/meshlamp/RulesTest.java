package com.braralor.meshlamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.database.DatabaseManager;
import com.braralor.meshlamp.database.DeviceDao;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.model.LightDevice;
import com.braralor.meshlamp.model.MeshNetwork;
import com.braralor.meshlamp.util.AngleMath;
import com.braralor.meshlamp.util.Colors;
import com.braralor.meshlamp.util.DeviceUtil;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.NotificationParser;
import com.telink.bluetooth.light.OnlineStatusParser;
import com.telink.bluetooth.light.Parameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The rules the app's jobs rest on: parsing, parameters, the device table, naming, icons, the login file. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static final String BULB = String.valueOf(0xA008);

    private MeshLampApplication app;

    @Before
    public void setUp() throws Exception {
        Harness.newProcess("Lumora", "MESH_PASSWORD");
        app = (MeshLampApplication) RuntimeEnvironment.getApplication();
        AppStore.application = app;
        DatabaseManager.initialize(AppStore.getDatabaseHelper(app));
    }

    private static List<OnlineStatusParser.OnlineStatus> parse(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        return OnlineStatusParser.create().parseStatuses(new NotificationInfo(1, data));
    }

    private static void assertStatus(OnlineStatusParser.OnlineStatus s, int address, int status,
                                     int brightness, int temperature, ConnectionStatus connection) {
        assertEquals(address, s.meshAddress);
        assertEquals(status, s.status);
        assertEquals(brightness, s.brightness);
        assertEquals(temperature, s.temperature);
        assertEquals(connection, s.connectionStatus);
    }

    private String drawable(int resId) {
        return app.getResources().getResourceEntryName(resId);
    }

    private static LightDevice lamp(int type, ConnectionStatus status) {
        LightDevice d = new LightDevice();
        d.deviceType = type;
        d.status = status;
        return d;
    }

    /** Records, their states and the terminators of an online-status notification. */
    @Test
    public void onlineStatusRecordsAndTerminators() {
        // 10 bytes: records at 0 and 4 are read; the 2 bytes left over are not a record.
        List<OnlineStatusParser.OnlineStatus> two = parse(1, 1, 50, 20, 2, 0, 80, 0, 9, 9);
        assertEquals(2, two.size());
        assertStatus(two.get(0), 1, 1, 50, 20, ConnectionStatus.ON);
        // status 0 is OFFLINE even with a brightness
        assertStatus(two.get(1), 2, 0, 80, 0, ConnectionStatus.OFFLINE);

        // online with brightness 0 is OFF
        List<OnlineStatusParser.OnlineStatus> off = parse(3, 1, 0, 0, 0);
        assertEquals(1, off.size());
        assertStatus(off.get(0), 3, 1, 0, 0, ConnectionStatus.OFF);

        // address 0xFF is a lamp unless its brightness is 0xFF too, which ends the list
        List<OnlineStatusParser.OnlineStatus> ff = parse(0xFF, 1, 16, 0, 0xFF, 1, 0xFF, 0, 6, 1, 50, 0, 0);
        assertEquals(1, ff.size());
        assertStatus(ff.get(0), 0xFF, 1, 16, 0, ConnectionStatus.ON);

        // address 0 ends the list before anything: null, not an empty list; later records ignored
        assertNull(parse(0, 1, 50, 0, 4, 1, 50, 0, 0));
        // exactly 4 bytes is not "more than 4": nothing is read
        assertNull(parse(7, 1, 50, 0));
    }

    /** The app's SDK set-up files the online-status parser under 0xDC, whether given as int or byte. */
    @Test
    public void notificationParserFoundByOpcodeOnceRegistered() {
        app.a((Context) app); // TelinkApplication.a(Context), as MeshLampApplication.b() calls it

        NotificationParser parser = NotificationParser.getParser(0xDC);
        assertTrue(parser instanceof OnlineStatusParser);
        assertSame(parser, NotificationParser.getParser((byte) 0xDC));
        assertNull(NotificationParser.getParser(0xDD));

        List<?> statuses = (List<?>) parser.parse(new NotificationInfo(1, new byte[]{5, 1, 9, 0, 0}));
        assertEquals(1, statuses.size());
    }

    /** Default entry, chaining, defaults only for absent keys, null for absent strings and bytes. */
    @Test
    public void parametersRules() {
        Parameters p = Parameters.create();
        assertEquals("out_of_mesh", p.getString(Parameters.PARAM_OUT_OF_MESH));

        byte[] bytes = {1, 2};
        assertSame(p, p.put("n", 0).put("s", "x").put("b", bytes).put(Parameters.PARAM_OUT_OF_MESH, "other"));
        assertEquals("other", p.getString(Parameters.PARAM_OUT_OF_MESH));

        assertEquals(0, p.getIntOr("n", 42));      // present, even as 0: no default
        assertEquals(42, p.getIntOr("absent", 42));
        assertEquals("x", p.getString("s"));
        assertNull(p.getString("absent"));
        assertSame(bytes, p.getBytes("b"));
        assertNull(p.getBytes("absent"));

        // a key present with null is not "absent": the cast throws
        p.put("nul", null);
        assertThrows(NullPointerException.class, () -> p.getIntOr("nul", 42));
    }

    /** The device table: insert, rename, retype, look up, count and load back. */
    @Test
    public void deviceDaoRules() {
        DeviceDao dao = AppStore.getDeviceManager();
        assertTrue(dao.insertDevice("light", "5", "", "", 10, 20, 30, 40, 50, BULB, "", 60) > 0);
        assertTrue(dao.insertDevice("light", "7", "", "", 0, 0, 0, 0, 0, String.valueOf(0xA0FF), "", 0) > 0);
        assertEquals(1, dao.countByType(BULB));

        // retype and rename; each returns the rows changed
        assertEquals(1, dao.updateTypeAndName(BULB, "Bulb", "7"));
        assertEquals(2, dao.countByType(BULB));
        assertEquals(0, dao.countByType(String.valueOf(0xA0FF)));
        assertEquals("Bulb", dao.getNameById("7"));

        assertEquals(1, dao.updateName("Desk", "5"));
        assertEquals(0, dao.updateName("Ghost", "99"));
        assertEquals(0, dao.updateTypeAndName(BULB, "Ghost", "99"));
        assertEquals("Desk", dao.getNameById("5"));
        assertNull(dao.getNameById("99"));

        SparseArray<LightDevice> all = dao.loadAllDevices();
        assertEquals(2, all.size());
        LightDevice desk = all.get(5);
        assertEquals(5, desk.meshAddress);
        assertEquals(0xA008, desk.deviceType);
        assertEquals("Desk", desk.name);
        assertArrayEquals(new int[]{10, 20, 30, 40, 50, 60},
                new int[]{desk.red, desk.green, desk.blue, desk.warm, desk.cold, desk.brightness});
        assertEquals("Bulb", all.get(7).name);

        // a second row with the same id: the map keeps the last, the list keeps both,
        // and a rename changes every row with that id
        dao.insertDevice("again", "5", "", "", 0, 0, 0, 1, 2, BULB, "", 3);
        assertEquals(2, dao.updateName("Twin", "5"));
        all = dao.loadAllDevices();
        assertEquals(2, all.size());
        assertEquals(3, dao.getDevices().size());
        assertEquals(3, all.get(5).brightness);
        assertEquals("Twin", all.get(5).name);

        // a schema upgrade drops the tables and makes them again, empty
        AppStore.getDatabaseHelper(app).onUpgrade(DatabaseManager.getInstance().getDatabase(), 1, 2);
        assertEquals(0, dao.loadAllDevices().size());
    }

    /** A new lamp's name: its type's name, numbered count+1 when rows of its type exist. */
    @Test
    public void deviceNames() {
        DeviceDao dao = AppStore.getDeviceManager();
        assertEquals("A bulb", DeviceUtil.getDeviceName(0xA008, app));
        dao.insertDevice("light", "1", "", "", 0, 0, 0, 0, 0, BULB, "", 0);
        dao.insertDevice("light", "2", "", "", 0, 0, 0, 0, 0, BULB, "", 0);
        assertEquals("A bulb3", DeviceUtil.getDeviceName(0xA008, app));
        // a different type is counted on its own
        assertEquals("Light switch", DeviceUtil.getDeviceName(0xA000, app));

        // the remote and unknown types are never numbered
        dao.insertDevice("r", "3", "", "", 0, 0, 0, 0, 0, String.valueOf(0xA501), "", 0);
        dao.insertDevice("u", "4", "", "", 0, 0, 0, 0, 0, String.valueOf(0x1234), "", 0);
        assertEquals("手持遥控器", DeviceUtil.getDeviceName(0xA501, app));
        assertEquals("light", DeviceUtil.getDeviceName(0x1234, app));
    }

    /** RateLimiter: one pass per interval, a zero interval always passes, a negative one is refused. */
    @Test
    public void rateLimiter() {
        DeviceUtil.RateLimiter minute = new DeviceUtil.RateLimiter(60_000L);
        assertTrue(minute.tryAcquire());
        assertFalse(minute.tryAcquire());
        assertFalse(minute.tryAcquire());

        DeviceUtil.RateLimiter none = new DeviceUtil.RateLimiter(0L);
        assertTrue(none.tryAcquire());
        assertTrue(none.tryAcquire());

        assertThrows(IllegalArgumentException.class, () -> new DeviceUtil.RateLimiter(-1L));
    }

    /** rgbToHsv: hue in degrees per dominant channel, saturation and value in 0..1. */
    @Test
    public void rgbToHsv() {
        float e = 0.01f;
        assertArrayEquals(new float[]{0f, 1f, 1f}, DeviceUtil.rgbToHsv(255, 0, 0), e);
        assertArrayEquals(new float[]{120f, 1f, 1f}, DeviceUtil.rgbToHsv(0, 255, 0), e);
        assertArrayEquals(new float[]{240f, 1f, 128f / 255}, DeviceUtil.rgbToHsv(0, 0, 128), e);
        // red dominant with blue above green wraps below 360
        assertArrayEquals(new float[]{340f, 0.75f, 200f / 255}, DeviceUtil.rgbToHsv(200, 50, 100), e);
        // a grey has hue 0
        assertArrayEquals(new float[]{0f, 0f, 128f / 255}, DeviceUtil.rgbToHsv(128, 128, 128), e);
    }

    /** Lamp icons differ for ON, OFF and OFFLINE; the tile background is the type's only when ON. */
    @Test
    public void deviceIconsFollowState() {
        assertEquals("icon_device_a_bulb_light_on", drawable(DeviceUtil.getDeviceLightIcon(lamp(0xA008, ConnectionStatus.ON))));
        assertEquals("icon_device_a_bulb_light_off", drawable(DeviceUtil.getDeviceLightIcon(lamp(0xA008, ConnectionStatus.OFF))));
        assertEquals("icon_device_a_bulb_light_offline", drawable(DeviceUtil.getDeviceLightIcon(lamp(0xA008, ConnectionStatus.OFFLINE))));
        // unknown type (and 0xA0FF "not yet known") use the generic set
        assertEquals("icon_device_unknow_light_on", drawable(DeviceUtil.getDeviceLightIcon(lamp(0xA0FF, ConnectionStatus.ON))));
        assertEquals("icon_device_unknow_light_off", drawable(DeviceUtil.getDeviceLightIcon(lamp(0x1234, ConnectionStatus.OFF))));
        assertEquals("icon_device_unknow_light_offline", drawable(DeviceUtil.getDeviceLightIcon(lamp(0x1234, ConnectionStatus.OFFLINE))));

        assertEquals("icon_device_a_blub_background", drawable(DeviceUtil.getDeviceIconBackground(lamp(0xA008, ConnectionStatus.ON))));
        assertEquals("custom_device_background", drawable(DeviceUtil.getDeviceIconBackground(lamp(0xA008, ConnectionStatus.OFF))));
        assertEquals("custom_device_background", drawable(DeviceUtil.getDeviceIconBackground(lamp(0xA008, ConnectionStatus.OFFLINE))));
        assertEquals("icon_device_unknow_background", drawable(DeviceUtil.getDeviceIconBackground(lamp(0x1234, ConnectionStatus.ON))));
        assertEquals("custom_device_background", drawable(DeviceUtil.getDeviceIconBackground(lamp(0x1234, ConnectionStatus.OFFLINE))));

        LightDevice d = lamp(0xA008, ConnectionStatus.OFF);
        d.updateIcons();
        assertEquals("icon_device_a_bulb_light_off", drawable(d.iconResId));
        assertEquals("custom_device_background", drawable(d.backgroundResId));
    }

    /** The login file: saved to external storage and read back with the app's vendor and pin. */
    @Test
    public void meshLoginFileRoundTrip() {
        AppStore store = AppStore.getInstance();
        store.loadMeshNetwork(); // no file yet: nothing loaded
        assertTrue(store.isMeshNetworkEmpty());

        MeshNetwork saved = new MeshNetwork();
        saved.meshName = "Lumora";
        saved.meshPassword = "MESH_PASSWORD";
        saved.vendor = "someone";
        saved.pinCode = "0000";
        assertTrue(saved.saveToFile());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "doonne.txt").isFile());

        store.loadMeshNetwork();
        MeshNetwork loaded = store.getMeshNetwork();
        assertEquals("Lumora", loaded.meshName);
        assertEquals("MESH_PASSWORD", loaded.meshPassword);
        assertEquals("Acmelux", loaded.vendor);
        assertEquals("2846", loaded.pinCode);
    }

    /** HsvColor clamps each component into 0..1; the clamped alpha is the one in argb. */
    @Test
    public void hsvColorClamps() {
        Colors.HsvColor c = new Colors.HsvColor(1.5, -0.5, 2, 3);
        assertEquals(1, c.getHue(), 0);
        assertEquals(0, c.getSaturation(), 0);
        assertEquals(1, c.getValue(), 0);
        assertEquals(1, c.getAlpha(), 0);
        assertEquals(0xFF, c.getArgb() >>> 24);
        assertEquals(0, new Colors.HsvColor(0.5, 1, 1, -1).getArgb() >>> 24);
    }

    /** angleDegrees: the four quadrants, both axes' signs and the origin. */
    @Test
    public void angleQuadrants() {
        double e = 1e-9;
        assertEquals(45, AngleMath.angleDegrees(1, 1), e);
        assertEquals(135, AngleMath.angleDegrees(-1, 1), e);
        assertEquals(-135, AngleMath.angleDegrees(-1, -1), e);
        assertEquals(-45, AngleMath.angleDegrees(1, -1), e);
        assertEquals(90, AngleMath.angleDegrees(0, 2), e);
        assertEquals(-90, AngleMath.angleDegrees(0, -2), e);
        assertEquals(180, AngleMath.angleDegrees(-3, 0), e);
        assertEquals(0, AngleMath.angleDegrees(0, 0), e);
    }
}
