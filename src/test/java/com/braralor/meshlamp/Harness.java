package com.braralor.meshlamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.braralor.meshlamp.database.DatabaseManager;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.coolkit.ble.R;
import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.MeshStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Does the host's part for the tests: a fresh process, the start, time passing and touches. */
public final class Harness {

    /** Clears the app's and the SDK's singletons, as a new process would, and makes the stand-in's mesh. */
    public static MeshStandIn newProcess(String meshName, String password) throws Exception {
        clear(AppStore.class, "instance", "deviceManager", "databaseHelper", "application", "deviceInfo",
                "devices", "deviceList", "handler", "appContext", "currentActivity");
        clear(DatabaseManager.class, "instance", "helper");
        clear(TelinkLightService.class, "instance");
        clear(LightService.class, "current");
        MeshStandIn.reset(meshName, password);
        return MeshStandIn.get();
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Launches LauncherActivity, creates the bound service, lets 2 s pass and opens what it starts. */
    public static MainActivity start() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        if (TelinkLightService.getInstance() == null) {
            Robolectric.buildService(TelinkLightService.class).create();
        }
        idle(2000);
        MainActivity main = open(MainActivity.class, shadowOf(launcher).getNextStartedActivity());
        idle(100);
        return main;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    public static <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + next);
        }
        return open(type, next);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid of one section of the main list: 0 the groups, 1 the lamps. */
    public static RecyclerView section(MainActivity main, int index) {
        RecyclerView list = main.findViewById(R.id.show_data);
        View item = list.getLayoutManager().findViewByPosition(index);
        return item.findViewById(R.id.specific_data_recyclerView);
    }

    /** A touch on a tile of a grid: down, up after 50 ms, then time for the tap or the long press. */
    public static void tap(RecyclerView grid, int position, long holdMillis) {
        View tile = grid.getLayoutManager().findViewByPosition(position);
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMillis);
        long up = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    public static void doubleTap(RecyclerView grid, int position) {
        View tile = grid.getLayoutManager().findViewByPosition(position);
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            idle(50);
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
            idle(60);
        }
        idle(400);
    }

    /** A touch at a share (0..1) of a view's width and height. */
    public static void touch(View view, float xShare, float yShare) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() * xShare, y = view.getHeight() * yShare;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** The resource name of the drawable an ImageView shows, e.g. icon_device_a_bulb_light_on. */
    public static String drawableName(ImageView view) {
        int id = shadowOf(view.getDrawable()).getCreatedFromResId();
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }
}
