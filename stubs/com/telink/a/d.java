// A small replacement of the lamp SDK, written from the app's calls: a listener for events.
package com.telink.a;

public interface d<T> {
    void a(b<T> event);
}
