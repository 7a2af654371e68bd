// A small replacement of the lamp SDK, written from the app's calls: a lamp's state in an online status.
package com.telink.bluetooth.light;

public enum ConnectionStatus {
    ON, OFF, OFFLINE
}
