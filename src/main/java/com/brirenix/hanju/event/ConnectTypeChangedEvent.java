/*
 * Carries one network type, fixed when built, from NetworkChangeReceiver to its subscribers.
 */
package com.brirenix.hanju.event;

/**
 * The network changed; netType as NetworkUtils gives it: 1 none, 2 wifi, 3 mobile.
 */
public class ConnectTypeChangedEvent {

    public final int netType;

    public ConnectTypeChangedEvent(int netType) {
        this.netType = netType;
    }
}
