package com.braralor.meshlamp;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.MainActivity;
import com.coolkit.ble.R;
import com.telink.bluetooth.light.MeshStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, with Robolectric as the host: adds three lamps to the stand-in, starts the app from
 * LauncherActivity and prints the lamps that MainActivity lists. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MeshStandIn mesh = Harness.newProcess("Lumora", "MESH_PASSWORD");
        mesh.addLamp(1, "A4:C1:38:00:00:01", 0xA008, "V1.0");
        mesh.addLamp(2, "A4:C1:38:00:00:02", 0xA008, "V1.0").on = false;
        mesh.addLamp(3, "A4:C1:38:00:00:03", 0xA000, "V1.0");
        MainActivity main = Harness.start();
        RecyclerView lamps = Harness.section(main, 1);
        System.out.println("MainActivity lists " + lamps.getChildCount() + " lamps:");
        for (int i = 0; i < lamps.getChildCount(); i++) {
            View tile = lamps.getChildAt(i);
            String name = ((TextView) tile.findViewById(R.id.tv_device_name)).getText().toString();
            String icon = Harness.drawableName((ImageView) tile.findViewById(R.id.iv_device_icon));
            boolean direct = tile.findViewById(R.id.direct_device_mark).getVisibility() == View.VISIBLE;
            System.out.println("  " + name + "  " + icon + (direct ? "  (connected to the phone)" : ""));
        }
    }
}
