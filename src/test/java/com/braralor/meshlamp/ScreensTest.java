/*
 * Drives the lamp screens through Robolectric the way a user would, and checks what reaches the
 * lamps held by MeshStandIn. Each test starts from setUp's fresh three-lamp mesh and a started
 * MainActivity. It opens a screen either by tapping through MainActivity or by building it from an
 * intent that carries mCurrMeshAddress. It then clicks or touches views and reads back lamp
 * fields, view text, drawable names, shown fragments and started intents. The helpers at the end
 * wrap these steps, and click and mark follow each action with Harness.idle(100) before the caller
 * asserts.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.OtaActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.ui.lightsettings.AboutFragment;
import com.braralor.meshlamp.ui.lightsettings.BreathFragment;
import com.braralor.meshlamp.ui.lightsettings.ControlFragment;
import com.braralor.meshlamp.ui.lightsettings.SettingFragment;
import com.coolkit.ble.R;
import com.telink.bluetooth.light.MeshStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/** The lamp screens driven as a user would, against the lamps' stand-in: colour, breath, lamp, settings, about, OTA. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Drawable names that marks reads from a group tile's select icon: SELECTED where the lamp is
     * in that group, NORMAL where it is not.
     */
    private static final String NORMAL = "device_setting_group_normal", SELECTED = "device_set_group_selected";
    /**
     * Built fresh in setUp for each test; the OTA tests reach every lamp through it to set inReach
     * false.
     */
    private MeshStandIn mesh;
    /**
     * Lamps 1 and 2 share type 0xA008; lamp 3, of type 0xA000, is added without a field because no
     * test reads it directly.
     */
    private MeshStandIn.Lamp lamp1, lamp2;
    /**
     * Only the colour and settings tests tap through this screen; the others open their screens
     * straight from intents.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        mesh = Harness.newProcess("Lumora", "MESH_PASSWORD");
        // Lamp 1 acts as the lamp connected to the phone: OtaActivity shows its MAC and it alone
        // receives the PWM bytes.
        lamp1 = mesh.addLamp(1, "A4:C1:38:00:00:01", 0xA008, "V1.0");
        lamp2 = mesh.addLamp(2, "A4:C1:38:00:00:02", 0xA008, "V1.0");
        mesh.addLamp(3, "A4:C1:38:00:00:03", 0xA000, "V1.0");
        main = Harness.start();
    }

    /** Job 7: the colour page sends wheel, bar and button colours and follows the lamp's colour and brightness. */
    @Test
    public void colourPageDrivesAndFollowsTheLamp() {
        // Set before the page opens, so that the colour the page reads on opening is already pure
        // green.
        lamp2.red = 0;
        lamp2.green = 255;
        lamp2.blue = 0;
        Harness.tap(Harness.section(main, 1), 1, 700); // long press on "A bulb2"
        // Harness.openNext takes the activity that main started from this press and opens it as
        // ContentActivity.
        ContentActivity content = Harness.openNext(main, ContentActivity.class);
        ControlFragment page = (ControlFragment) shown(content, R.id.activity_content);
        assertEquals("answer to 0xDA moves the mark", List.of(0, 255, 0), List.of(page.red, page.green, page.blue));

        Harness.idle(600); // onStart's setPosition(1)
        // The next assertion requires the page's bar to take the 40 carried in this payload
        // without any touch on the page.
        TelinkLightService.getInstance().a((byte) 0xD2, 2, new byte[]{40}); // another sender dims the lamp
        Harness.idle(100);
        assertEquals("online status moves the bar", 40, page.brightnessPercent);

        View wheel = content.findViewById(R.id.custom_view_color_picker_view);
        // A touch a quarter of the way across the grey bar gives brightness 25 on lamp 2; the
        // colour touch below must leave it at 25.
        Harness.touch(content.findViewById(R.id.csGrayLevel), 0.25f, 0.5f);
        assertEquals(25, lamp2.brightness);
        // Touches are given as fractions of the view's width and height, so x 0 and y 0.5 is the
        // middle of the wheel's left edge.
        Harness.touch(wheel, 0f, 0.5f); // left edge of the wheel: cyan
        assertLamp(lamp2, 0, 255, 255, 0, 0);
        assertEquals(25, lamp2.brightness);
        // These are ARGB values, and Color.red, green and blue pick out the channels, so button 0
        // at 0xFFFC7009 must give red 0xFC = 252, green 0x70 = 112 and blue 0x09 = 9.
        int[] presets = {0xFFFC7009, 0xFF02B2FE, 0xFFFEC704, 0xFF18FE13, 0xFF37FEF2, 0xFFDF1EFE, 0xFFFE1102}; // colorPalette
        for (int i = 0; i < 7; i++) {
            click(content, AppStore.controlIconIds[i]);
            assertLamp(lamp2, Color.red(presets[i]), Color.green(presets[i]), Color.blue(presets[i]), 0, 0);
        }
        // Each change_mode click swaps between this label set and the other one; the last
        // assertion of the test checks the return to this set.
        assertEquals(List.of("White light", "Dinner", "icon_ctrl_warm_light_mode"), modeLabels(content));

        click(content, R.id.change_mode);
        assertEquals(List.of("Color", "Sunset", "icon_color_mode"), modeLabels(content));
        assertEquals("icon_sun_set_color", Harness.drawableName(content.findViewById(R.id.iv_ctrl_1)));
        for (int i = 0; i < 7; i++) {
            click(content, AppStore.controlIconIds[i]);
            // In this mode a preset sends no colour: warm and cold come from rows 0 and 1 of
            // lightCurves at the button's index, scaled by 255 and truncated by the int cast, so a
            // curve value of 0.5 gives 127.
            assertLamp(lamp2, 0, 0, 0, (int) (AppStore.lightCurves[0][i] * 255), (int) (AppStore.lightCurves[1][i] * 255));
        }
        Harness.touch(wheel, 0.75f, 0.5f); // halfway out: warm 127, cold 128
        assertLamp(lamp2, 0, 0, 0, 127, 128);
        // Lamp 1 took no value during all of this, so every command went to lamp 2 alone.
        assertEquals(0, lamp1.red + lamp1.green + lamp1.blue + lamp1.warm + lamp1.cold);

        click(content, R.id.change_mode);
        assertEquals(List.of("White light", "Dinner", "icon_ctrl_warm_light_mode"), modeLabels(content));
    }

    /** Job 8: the breath tab shows the nine modes, each sent as 0xE2 {0x0A, mode}. */
    @Test
    public void breathPageSendsEachMode() {
        // Opened straight from an intent for address 2, without tapping through MainActivity.
        ContentActivity content = Harness.open(ContentActivity.class, lampIntent(ContentActivity.class, 2));
        click(content, R.id.tv_dev_ctrl_breath);
        assertTrue(shown(content, R.id.activity_content) instanceof BreathFragment);
        RecyclerView grid = content.findViewById(R.id.show_breath_mode);
        // getChildCount counts only laid-out rows, so this also requires all nine to be laid out;
        // findViewHolderForAdapterPosition below would return null for a mode that is not.
        assertEquals(9, grid.getChildCount());
        for (int i = 0; i < 9; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.breath_img).performClick();
            // Positions start at 0 while modes start at 1: position 0 sends mode 1 and position 8
            // sends mode 9.
            assertEquals("mode at " + i, i + 1, lamp2.breathMode);
        }
        assertEquals(0, lamp1.breathMode);
    }

    /** Job 9: the lamp page shows the stored name and groups, changes groups and saves only a non-empty name. */
    @Test
    public void lampPageEditsGroupsAndName() {
        // Lamp 1 is in group 0x8002 before the page opens, so the page must read that and mark the
        // second tile, Dining room, as selected.
        lamp1.groups.add(0x8002);
        ContentActivity content = Harness.open(ContentActivity.class, lampIntent(ContentActivity.class, 1));
        click(content, R.id.iv_device_info_change);
        // The info button starts InfoChangeActivity with the same address, and that activity is
        // then built by hand from the started intent.
        Intent next = shadowOf(content).getNextStartedActivity();
        assertEquals(InfoChangeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("mCurrMeshAddress", -1));

        ActivityController<InfoChangeActivity> page = Robolectric.buildActivity(InfoChangeActivity.class, next).setup();
        Harness.idle(100);
        EditText name = page.get().findViewById(R.id.edit_device_name);
        assertEquals("A bulb", name.getText().toString());
        assertEquals(List.of(NORMAL, SELECTED, NORMAL, NORMAL, NORMAL), marks(page.get()));
        mark(page.get(), 2); // Bedroom 0x8003: add
        mark(page.get(), 1); // Dining room 0x8002: remove
        // Each tap reaches the lamp at once, before the page is left; copying into an ArrayList
        // makes the comparison independent of the groups collection's type.
        assertEquals(List.of(0x8003), new ArrayList<>(lamp1.groups));
        assertEquals(List.of(NORMAL, NORMAL, SELECTED, NORMAL, NORMAL), marks(page.get()));

        // The surrounding spaces must be trimmed away, and the name is saved when the page is left
        // through the back view.
        name.setText(" Desk lamp ");
        click(page.get(), R.id.ll_back_view);
        assertTrue(page.get().isFinishing());
        // The device manager is keyed by the address as a string; AppStore.devices is checked only
        // after destroy.
        assertEquals("Desk lamp", AppStore.getDeviceManager().getNameById("1"));
        page.pause().stop().destroy();
        assertEquals("Desk lamp", AppStore.devices.get(1).name);

        // A second page built from the same intent must read back the saved name and the group
        // marks left by the taps above.
        page = Robolectric.buildActivity(InfoChangeActivity.class, next).setup();
        Harness.idle(100);
        name = page.get().findViewById(R.id.edit_device_name);
        assertEquals("Desk lamp", name.getText().toString());
        assertEquals(List.of(NORMAL, NORMAL, SELECTED, NORMAL, NORMAL), marks(page.get()));
        // A name of spaces alone trims to empty and must not overwrite the saved one.
        name.setText("  ");
        click(page.get(), R.id.ll_back_view);
        page.pause().stop().destroy();
        assertEquals("Desk lamp", AppStore.getDeviceManager().getNameById("1"));
        assertEquals("Desk lamp", AppStore.devices.get(1).name);
    }

    /** Job 10: settings show the mesh, send the chosen PWM level to the connected lamp, open About and close. */
    @Test
    public void settingsSendPwmOpenAboutAndClose() {
        click(main, R.id.enter_setting);
        SettingActivity settings = Harness.openNext(main, SettingActivity.class);
        assertEquals("Lumora", text(settings, R.id.tv_current_network_name));
        Spinner levels = settings.findViewById(R.id.dir_editText);
        // Position 6 of the spinner chooses the level sent; idling lets the selection take effect
        // before the send click.
        levels.setSelection(6);
        Harness.idle(100);
        click(settings, R.id.send_chnage_pwm);
        assertArrayEquals("levelTable column 6", new byte[]{0, 12}, lamp1.pwm);
        // A null pwm on lamp 2 shows that the level went only to the connected lamp.
        assertNull(lamp2.pwm);
        assertEquals("发送完成", ShadowToast.getTextOfLatestToast());
        click(settings, R.id.rl_more_setting_info);
        assertTrue(shown(settings, R.id.activity_setting) instanceof AboutFragment);

        // Both the done text and the back view close the screen, and each is tried on a freshly
        // opened SettingActivity because the first click finishes the one before.
        for (int id : new int[]{R.id.tv_setting_done, R.id.ll_back_view}) {
            SettingActivity again = Harness.open(SettingActivity.class, lampIntent(SettingActivity.class, 1));
            click(again, id);
            assertTrue(again.isFinishing());
        }
    }

    /** Job 11: About starts the web, mail and call intents, copies the account and goes back to the settings. */
    @Test
    public void aboutStartsContactsCopiesAndGoesBack() {
        SettingActivity settings = Harness.open(SettingActivity.class, lampIntent(SettingActivity.class, 1));
        click(settings, R.id.rl_more_setting_info);
        ShadowActivity shadow = shadowOf(settings);

        // Each click must start exactly one activity, which started takes in order; a click that
        // started nothing would leave getNextStartedActivity returning null and fail on getAction.
        click(settings, R.id.rl_websites);
        started(shadow, Intent.ACTION_VIEW, "http");
        click(settings, R.id.rl_email);
        // Mail goes through a chooser, so its scheme check is skipped and the wrapped SENDTO
        // intent is checked instead.
        Intent chooser = started(shadow, Intent.ACTION_CHOOSER, null);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        click(settings, R.id.rl_iphone);
        started(shadow, Intent.ACTION_DIAL, "tel");
        click(settings, R.id.know_more_about_e_welink);
        started(shadow, Intent.ACTION_VIEW, "http");

        // The account text must land as the first item of the primary clip.
        click(settings, R.id.copy_wechat_account);
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_account", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Inside About the back view returns to SettingFragment in the same activity rather than
        // finishing it.
        click(settings, R.id.ll_back_view);
        assertTrue(shown(settings, R.id.activity_setting) instanceof SettingFragment);
        assertEquals("Lumora", text(settings, R.id.tv_current_network_name));
        assertFalse(settings.isFinishing());
    }

    /** Job 12: OTA fails on an empty file, then scans, connects to the connected lamp, reads its firmware and updates it;
     *  afterwards an unreadable file fails and a scan that finds nothing is reported. */
    @Test
    public void otaFailsOnEmptyFileThenUpdatesTheConnectedLamp() {
        // The intent has no extras; the screen shows the connected lamp 1 by itself.
        OtaActivity ota = Harness.open(OtaActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtaActivity.class));
        assertEquals("A4:C1:38:00:00:01", text(ota, R.id.mac));
        choose(ota, document(new byte[0]));
        click(ota, R.id.startOta);
        // endsWith is used because the earlier lines of tip are not fixed here; the whole text is
        // passed as the failure message.
        assertTrue(text(ota, R.id.tip), text(ota, R.id.tip).endsWith("start ota\r\nota fail\r\n"));
        assertEquals("V1.0", lamp1.firmware);

        byte[] image = new byte[100];
        // The byte cast keeps the low 8 bits: i = 40 gives 280, stored as 24.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        choose(ota, document(image));
        click(ota, R.id.startOta);
        // The full log of a successful run, in order: scan, connect, read the firmware, then
        // update.
        assertEquals("scanning\r\nconnecting\r\nconnected\r\nget firmware\r\nfirmware :V1.0\r\nstart ota\r\nota success\r\n",
                text(ota, R.id.tip));
        assertEquals("ota progress :100%", text(ota, R.id.progress));
        CRC32 crc = new CRC32();
        crc.update(image);
        // After the update the lamp's firmware is the image's CRC32 as eight lower-case hex
        // digits, zero-padded by %08x.
        assertEquals(String.format("%08x", crc.getValue()), lamp1.firmware);
        assertEquals("V1.0", lamp2.firmware);

        // No file is created at this cache path, so reading it fails after connecting, and the
        // firmware line already shows the new CRC value.
        choose(ota, Uri.fromFile(new File(ota.getCacheDir(), "gone.bin")));
        click(ota, R.id.startOta);
        assertTrue(text(ota, R.id.tip), text(ota, R.id.tip).endsWith("firmware :" + lamp1.firmware + "\r\nstart ota\r\nota fail\r\n"));
        // The whole tip is only these two lines afterwards, so each start clears the earlier log.
        for (MeshStandIn.Lamp lamp : mesh.lamps()) lamp.inReach = false;
        click(ota, R.id.startOta);
        Harness.idle(10_000);
        assertEquals("scanning\r\nnot found\r\n", text(ota, R.id.tip));
    }

    /** Job 12, error path: no lamp of the mesh in reach before the scan's 10 s timeout. */
    @Test
    public void otaReportsNotFound() {
        OtaActivity ota = Harness.open(OtaActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtaActivity.class));
        choose(ota, document(new byte[]{1, 2, 3}));
        for (MeshStandIn.Lamp lamp : mesh.lamps()) lamp.inReach = false;
        click(ota, R.id.startOta);
        // At 9 000 ms the scan is still running; the next 1 000 ms reaches the 10 s timeout and
        // adds not found.
        Harness.idle(9_000);
        assertEquals("scanning\r\n", text(ota, R.id.tip));
        Harness.idle(1_000);
        assertEquals("scanning\r\nnot found\r\n", text(ota, R.id.tip));
        assertEquals("V1.0", lamp1.firmware);

        // with no lamp connected the screen closes at once
        OtaActivity unconnected = Harness.open(OtaActivity.class, new Intent(RuntimeEnvironment.getApplication(), OtaActivity.class));
        // The screen is already finishing as soon as Harness.open returns.
        assertTrue(unconnected.isFinishing());
    }

    /**
     * Checks the action, and the data scheme unless scheme is null, then returns the intent for
     * further checks.
     */
    private static Intent started(ShadowActivity shadow, String action, String scheme) {
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(action, intent.getAction());
        if (scheme != null) assertEquals(scheme, intent.getData().getScheme());
        return intent;
    }

    /**
     * mCurrMeshAddress is the extra the lamp screens read; InfoChangeActivity receives it from
     * ContentActivity unchanged.
     */
    private static Intent lampIntent(Class<? extends Activity> type, int address) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("mCurrMeshAddress", address);
    }

    /**
     * Every click is followed by Harness.idle(100), so the caller's assertions come after that
     * idle.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Harness.idle(100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the fragment now in the container, or null when none is there.
     */
    private static Fragment shown(FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Compares all five channels as one list, so a failure shows every value at once.
     */
    private static void assertLamp(MeshStandIn.Lamp lamp, int red, int green, int blue, int warm, int cold) {
        assertEquals(List.of(red, green, blue, warm, cold), List.of(lamp.red, lamp.green, lamp.blue, lamp.warm, lamp.cold));
    }

    /** The mode text, the first button's label and the mode button's icon. */
    private static List<String> modeLabels(Activity content) {
        return List.of(text(content, R.id.change_mode_text), text(content, R.id.tv_ctrl_1),
                Harness.drawableName(content.findViewById(R.id.change_mode)));
    }

    /**
     * Reads only the tiles the grid has laid out, in screen order.
     */
    private static List<String> marks(Activity page) {
        GridView grid = page.findViewById(R.id.list_groups);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(Harness.drawableName((ImageView) grid.getChildAt(i).findViewById(R.id.iv_group_select)));
        }
        return names;
    }

    /**
     * position is a child index of the grid, which matches the adapter position only while the
     * grid's first visible item is item 0.
     */
    private static void mark(Activity page, int position) {
        GridView grid = page.findViewById(R.id.list_groups);
        grid.getChildAt(position).findViewById(R.id.iv_group_select).performClick();
        Harness.idle(100);
    }

    /** A document of a file picker holding these bytes. */
    private static Uri document(byte[] bytes) {
        // The Uri ends in the byte count, so two documents of the same length share a Uri.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + bytes.length);
        // The supplier builds a new stream on each call, so the same document can be read more
        // than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /** Clicks chooseFile and answers the chooser with this Uri. */
    private static void choose(OtaActivity ota, Uri uri) {
        click(ota, R.id.chooseFile);
        // chooseFile must start a chooser for a result; the result is sent back for that same
        // intent with RESULT_OK and the Uri as its data.
        ShadowActivity.IntentForResult pick = shadowOf(ota).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(ota).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
