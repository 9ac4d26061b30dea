/*
 * Turns each connectivity broadcast into a ConnectTypeChangedEvent on the default EventBus. The
 * event carries the type that NetworkUtils reads at that moment, not anything taken from the
 * intent.
 */
package com.brirenix.hanju.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brirenix.hanju.event.ConnectTypeChangedEvent;
import com.brirenix.hanju.tv_library.utils.NetworkUtils;

import de.greenrobot.event.EventBus;

/**
 * Posts each change of the network as a ConnectTypeChangedEvent with the type it changed to.
 */
class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new ConnectTypeChangedEvent(NetworkUtils.getNetworkType(context)));
    }
}
