// A small replacement of the lamp SDK, written from the app's calls: what a login needs.
package com.telink.bluetooth.light;

public class ConnectParams {
    String meshName;
    String password;
    boolean notifyOnLogin;

    public static ConnectParams create() {
        return new ConnectParams();
    }

    public ConnectParams a(String meshName) {
        this.meshName = meshName;
        return this;
    }

    public ConnectParams b(String password) {
        this.password = password;
        return this;
    }

    /** The stand-in's mesh answers a login at once, so the timeout never runs out. */
    public ConnectParams a(int timeoutSeconds) {
        return this;
    }

    /** True: send every lamp's online status after the login. */
    public ConnectParams a(boolean notifyOnLogin) {
        this.notifyOnLogin = notifyOnLogin;
        return this;
    }
}
