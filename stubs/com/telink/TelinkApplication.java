// A small replacement of the lamp SDK, written from the app's calls: the application base class. It sets the
// SDK up, starts and binds the light service, and hands events to the listeners of their type on the main thread.
package com.telink;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telink.a.b;
import com.telink.a.d;
import com.telink.bluetooth.a.f;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.NotificationParser;
import com.telink.bluetooth.light.OnlineStatusParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelinkApplication extends Application {
    private static TelinkApplication instance;
    private final Map<String, List<d<String>>> listeners = new HashMap<>();

    public static TelinkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Sets the SDK up. */
    public void a(Context context) {
        NotificationParser.register(OnlineStatusParser.create());
    }

    public void b() {
        a(this);
    }

    /** Starts and binds the light service; EVENT_SERVICE_CONNECTED follows once it is bound. */
    public void a(Class<? extends Service> service) {
        Intent intent = new Intent(this, service);
        startService(intent);
        bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                post(new f(f.EVENT_SERVICE_CONNECTED));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                post(new f(f.EVENT_SERVICE_DISCONNECTED));
            }
        }, BIND_AUTO_CREATE);
    }

    /** The lamp the phone is connected to, or null. */
    public DeviceInfo a() {
        LightService service = LightService.current();
        return service == null ? null : service.connectedDevice();
    }

    public synchronized void a(String type, d<String> listener) {
        List<d<String>> list = listeners.computeIfAbsent(type, k -> new ArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    /** Removes the listener from every type. */
    public synchronized void a(d<?> listener) {
        for (List<d<String>> list : listeners.values()) list.remove(listener);
    }

    /** Delivers the event on the main thread, after the current call. */
    public void post(b<String> event) {
        new Handler(Looper.getMainLooper()).post(() -> dispatch(event));
    }

    /** Delivers the event now to the listeners of its type (those removed meanwhile are skipped). */
    public void dispatch(b<String> event) {
        List<d<String>> copy;
        synchronized (this) {
            List<d<String>> list = listeners.get(event.c());
            if (list == null) return;
            copy = new ArrayList<>(list);
        }
        for (d<String> listener : copy) {
            synchronized (this) {
                if (!listeners.get(event.c()).contains(listener)) continue;
            }
            listener.a(event);
        }
    }
}
