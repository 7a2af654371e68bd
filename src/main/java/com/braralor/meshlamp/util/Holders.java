/*
 * Wraps one mutable boolean so several holders of the reference can share and change it.
 */
package com.braralor.meshlamp.util;

final public class Holders {

    final public static class FlagHolder {
        public boolean enabled = false;
        public FlagHolder(boolean enabled) {
            this.enabled = enabled;
        }
    }

}
