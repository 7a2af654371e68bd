/*
 * Robolectric tests of the start, the lamp list and its groups. Each test begins in a fresh
 * process from Harness with mesh "Lumora" and three lamps in reach: bulbs of type 0xA008 at
 * addresses 1 and 2, and a switch of type 0xA000 at 3. Harness.start launches and lets time pass.
 * The tests then read section 0 (group tiles) and section 1 (lamp tiles) of the main list, the
 * toasts, and the on and inReach fields of the lamps.
 */
package com.braralor.meshlamp;

import static com.braralor.meshlamp.Harness.idle;
import static com.braralor.meshlamp.Harness.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.lightsettings.BreathFragment;
import com.braralor.meshlamp.ui.lightsettings.ControlFragment;
import com.coolkit.ble.R;
import com.telink.bluetooth.light.MeshStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The start, the lamp list and its groups, driven as a user would against the lamps' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Built anew by setUp before each test; tests change lamp fields before or after start to set
     * the scene.
     */
    private MeshStandIn mesh;
    private MeshStandIn.Lamp bulb, bulb2, lightSwitch;

    @Before
    public void setUp() throws Exception {
        mesh = Harness.newProcess("Lumora", "MESH_PASSWORD");
        bulb = mesh.addLamp(1, "A4:C1:38:00:00:01", 0xA008, "V1.0");
        bulb2 = mesh.addLamp(2, "A4:C1:38:00:00:02", 0xA008, "V1.0");
        lightSwitch = mesh.addLamp(3, "A4:C1:38:00:00:03", 0xA000, "V1.0");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The tile is found by adapter position through the layout manager, not by child index.
     */
    private static String icon(RecyclerView lamps, int position) {
        View tile = lamps.getLayoutManager().findViewByPosition(position);
        return Harness.drawableName((ImageView) tile.findViewById(R.id.iv_device_icon));
    }

    @Test
    public void startWritesLoginOpensMainAndNextStartLoadsStoredLamps() throws Exception {
        MainActivity main = Harness.start();
        // The login is written as JSON to doonne.txt in external storage and must hold both the
        // mesh name and the password.
        String login = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "doonne.txt").toPath()));
        assertTrue(login, login.contains("\"meshNetName\":\"Lumora\"") && login.contains("\"meshNetPassword\":\"MESH_PASSWORD\""));
        assertFalse(main.isFinishing());
        assertSame(main, AppStore.currentActivity);

        // A second fresh process clears the singletons. This second start must load the stored
        // rows, names and types from the first run.
        Harness.newProcess("Lumora", "MESH_PASSWORD");
        Harness.start();
        assertEquals("A bulb2", AppStore.devices.get(2).name);
        assertEquals(0xA000, AppStore.devices.get(3).deviceType);
    }

    @Test
    public void logsInListsLampsByTypeAndDropsUnreachable() {
        MainActivity main = Harness.start();
        assertTrue(ShadowToast.showedToast("Logging in") && ShadowToast.showedToast("Logged in"));
        RecyclerView groups = section(main, 0), lamps = section(main, 1);
        // Six group tiles, with "Living room" second. Later tests treat that tile as group 0x8001.
        assertEquals(6, groups.getChildCount());
        assertEquals("Living room", text(groups.getChildAt(1), R.id.tv_group_name));
        assertEquals(3, lamps.getChildCount());
        assertEquals("A bulb", text(lamps.getChildAt(0), R.id.tv_device_name));
        assertEquals("A bulb2", text(lamps.getChildAt(1), R.id.tv_device_name));
        assertEquals("Light switch", text(lamps.getChildAt(2), R.id.tv_device_name));
        assertEquals("icon_device_lightwiths_light_on", icon(lamps, 2));
        // Only the first lamp tile shows the mark.
        assertEquals(View.VISIBLE, lamps.getChildAt(0).findViewById(R.id.direct_device_mark).getVisibility());
        assertEquals(View.GONE, lamps.getChildAt(1).findViewById(R.id.direct_device_mark).getVisibility());
        assertEquals("A bulb2", AppStore.getDeviceManager().getNameById("2"));
        // countByType takes the type as a decimal string, here "40968".
        assertEquals(2, AppStore.getDeviceManager().countByType(String.valueOf(0xA008)));

        bulb2.inReach = false;
        // After 2.1 s the out-of-reach bulb2 is dropped, so the grid shrinks from 3 to 2 and the
        // switch moves up to index 1.
        idle(2100);
        assertEquals(2, lamps.getChildCount());
        assertEquals("Light switch", text(lamps.getChildAt(1), R.id.tv_device_name));
    }

    @Test
    public void wrongPasswordStaysOutAndGroupButtonsRemindOffline() throws Exception {
        // The mesh asks for a different password than the other tests use; start must end with
        // "Disconnected" and an empty lamp grid.
        Harness.newProcess("Lumora", "another password").addLamp(1, "A4:C1:38:00:00:01", 0xA008, "V1.0");
        MainActivity main = Harness.start();
        assertTrue(ShadowToast.showedToast("Disconnected"));
        assertEquals(0, section(main, 1).getChildCount());
        // With nothing connected, a group button only shows the reminder toast.
        section(main, 0).getChildAt(1).findViewById(R.id.tv_main_group_open).performClick();
        idle(0);
        assertEquals("Lamp offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapAndDoubleTapSwitchALampAndOfflineLampReminds() {
        MainActivity main = Harness.start();
        RecyclerView lamps = section(main, 1);
        // Lamps start on, so a 50 ms tap switches the bulb off.
        Harness.tap(lamps, 0, 50);
        assertFalse(bulb.on);
        assertEquals("icon_device_a_bulb_light_off", icon(lamps, 0));
        // A double tap must end with exactly one switch, from off to on, rather than two that
        // cancel out.
        Harness.doubleTap(lamps, 0);
        assertTrue(bulb.on);
        assertEquals("icon_device_a_bulb_light_on", icon(lamps, 0));
        // a rebound section still sends one toggle per tap
        ((RecyclerView) main.findViewById(R.id.show_data)).getAdapter().notifyDataSetChanged();
        idle(100);
        // The section is looked up again because the rebind may have replaced its views.
        lamps = section(main, 1);
        Harness.tap(lamps, 0, 50);
        assertFalse(bulb.on);

        bulb.inReach = false;
        // Losing the bulb drops the connection, so every tile shows an offline icon, even the
        // switch that is still in reach.
        idle(2000);
        assertTrue(ShadowToast.showedToast("Disconnected"));
        assertEquals("icon_device_a_bulb_light_offline", icon(lamps, 0));
        assertEquals("icon_device_lightwiths_light_offline", icon(lamps, 2));
        // bulb2 started on and must stay on: while offline, a tap shows the reminder instead of
        // switching the lamp.
        Harness.tap(lamps, 1, 50);
        assertTrue(bulb2.on);
        assertEquals("Lamp offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupButtonsSwitchTheLampsOfTheGroup() {
        // Only the two bulbs join group 0x8001, the Living room tile. bulb2 starts off, showing
        // that close switches members off whatever their state, while the switch stays on.
        bulb.groups.add(0x8001);
        bulb2.groups.add(0x8001);
        bulb2.on = false;
        MainActivity main = Harness.start();
        View livingRoom = section(main, 0).getChildAt(1);
        livingRoom.findViewById(R.id.tv_main_group_close).performClick();
        idle(100);
        assertFalse(bulb.on || bulb2.on);
        assertTrue(lightSwitch.on);

        // The states are reversed so that open is seen to reach only the group's members.
        bulb2.on = true;
        lightSwitch.on = false;
        livingRoom.findViewById(R.id.tv_main_group_open).performClick();
        idle(100);
        assertTrue(bulb.on && bulb2.on);
        assertFalse(lightSwitch.on);
    }

    @Test
    public void moreIconHidesGroupsAndPutsAllDevicesFirst() {
        MainActivity main = Harness.start();
        RecyclerView list = main.findViewById(R.id.show_data);
        // The more icon sits in item 0 of the main list.
        View more = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_more_room);
        more.performClick();
        idle(2100);
        RecyclerView lamps = section(main, 1);
        assertEquals(View.GONE, section(main, 0).getVisibility());
        // With groups hidden, the lamp grid holds an "All devices" tile first and then the three
        // lamps. That tile's close button switches every lamp off.
        assertEquals(4, lamps.getChildCount());
        assertEquals("All devices", text(lamps.getChildAt(0), R.id.tv_group_name));
        assertEquals("A bulb", text(lamps.getChildAt(1), R.id.tv_device_name));
        bulb2.on = false;
        lamps.getChildAt(0).findViewById(R.id.tv_main_group_close).performClick();
        idle(100);
        assertFalse(bulb.on || bulb2.on || lightSwitch.on);

        // A second click restores the group section and the three-lamp grid.
        more.performClick();
        idle(2100);
        assertEquals(View.VISIBLE, section(main, 0).getVisibility());
        assertEquals(3, section(main, 1).getChildCount());
    }

    @Test
    public void longPressOpensControlOfALampOrAGroup() {
        MainActivity main = Harness.start();
        // Holding 700 ms is a long press. On lamp tile 1 it opens ContentActivity for address 2
        // with ControlFragment, and the breath button swaps in BreathFragment.
        Harness.tap(section(main, 1), 1, 700);
        ContentActivity lamp = Harness.openNext(main, ContentActivity.class);
        assertEquals(2, lamp.getIntent().getIntExtra("mCurrMeshAddress", 0));
        assertEquals(View.VISIBLE, lamp.findViewById(R.id.iv_device_info_change).getVisibility());
        assertTrue(lamp.getSupportFragmentManager().findFragmentById(R.id.activity_content) instanceof ControlFragment);
        lamp.findViewById(R.id.tv_dev_ctrl_breath).performClick();
        idle(0);
        assertTrue(lamp.getSupportFragmentManager().findFragmentById(R.id.activity_content) instanceof BreathFragment);

        // A long press on the Living room tile opens the same screen for group 0x8001, without the
        // device-info button.
        Harness.tap(section(main, 0), 1, 700);
        ContentActivity group = Harness.openNext(main, ContentActivity.class);
        assertEquals(0x8001, group.getIntent().getIntExtra("mCurrMeshAddress", 0));
        assertEquals(View.GONE, group.findViewById(R.id.iv_device_info_change).getVisibility());
    }

    @Test
    public void bluetoothSwitchedOnReconnects() {
        // With every lamp out of reach the list starts empty. A Bluetooth STATE_ON broadcast must
        // show "BLE open" and reconnect, listing all three lamps.
        for (MeshStandIn.Lamp lamp : mesh.lamps()) lamp.inReach = false;
        MainActivity main = Harness.start();
        assertEquals(0, section(main, 1).getChildCount());
        for (MeshStandIn.Lamp lamp : mesh.lamps()) lamp.inReach = true;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(100);
        assertTrue(ShadowToast.showedToast("BLE open"));
        assertEquals(3, section(main, 1).getChildCount());
    }
}
