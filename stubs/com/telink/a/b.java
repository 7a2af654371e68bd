// A small replacement of the lamp SDK, written from the app's calls: an event; c() is its type.
package com.telink.a;

public class b<T> {
    private final T type;

    public b(T type) {
        this.type = type;
    }

    public T c() {
        return type;
    }
}
