// A small replacement of the lamp SDK, written from the app's calls: the link to the mesh.
package com.telink.bluetooth.light;

import android.content.Context;

public class l {
    /** Starts the link; the stand-in's mesh needs no radio to open. */
    public void a(Context context) {
    }
}
