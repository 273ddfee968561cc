package com.dranorix.peertopeer.client;

import android.os.IBinder;
import android.util.Log;

/** Starts the P2P service again when its process dies, unless the client was stopped or blacklisted. */
class ServiceDeathRecipient implements IBinder.DeathRecipient {
    private static final String TAG = "P2PClient";
    private final P2PClient client;

    ServiceDeathRecipient(P2PClient client) {
        this.client = client;
    }

    @Override
    public void binderDied() {
        Log.w(TAG, "P2PService died");
        client.service = null;
        if (!client.stopped && !client.blacklisted) {
            // startService registers a new receiver; the old one goes first.
            if (client.receiver != null) {
                client.appContext.unregisterReceiver(client.receiver);
                client.receiver = null;
            }
            client.startService();
        }
    }
}
