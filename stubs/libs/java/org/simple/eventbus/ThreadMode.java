// Stand-in for AndroidEventBus's ThreadMode: the app only delivers on the main thread.
package org.simple.eventbus;

public enum ThreadMode {
    /**
     * AndroidEventBus also has POST and ASYNC; this stub offers only MAIN.
     */
    MAIN
}
