// A small replacement of the lamp SDK, written from the app's calls: the link to the mesh.
package com.telink.bluetooth.light;

import android.content.Context;

public class l {
    private Context context;

    /** Starts the link. */
    public void a(Context context) {
        this.context = context;
    }
}
