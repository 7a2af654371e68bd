/*
 * Light service subclass that keeps its latest created instance in a static field, so getInstance
 * returns null until onCreate has run. onBind fills the inherited b when it is null before
 * delegating, and onCreate fills a_4 when it is null and passes itself to a_4.a.
 */
package com.braralor.meshlamp.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.l;

public final class  TelinkLightService extends LightService {

    private static TelinkLightService instance;

    public static TelinkLightService getInstance() {
        return instance;
    }

    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(b == null)
            b = new LocalBinder();
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if(a_4 == null) {
            a_4 = new l();
        }
        a_4.a(this);
    }

}
