/*
 * Takes the bind callbacks for the P2P service: on connect it stores the AIDL interface in
 * client.service and links the client's death recipient to the binder, and on disconnect it clears
 * client.service.
 */
package com.dranorix.peertopeer.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dranorix.peertopeer.service.IP2PService;

/** Gives the client the bound P2P service and watches it for death. */
class P2PServiceConnection implements ServiceConnection {
    private static final String TAG = "P2PClient";
    private final P2PClient client;

    P2PServiceConnection(P2PClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.i(TAG, "P2PService connected");
        // asInterface gives null for a null binder; then no death link is made.
        client.service = IP2PService.IP2PServiceStub.asInterface(binder);
        if (client.service == null) {
            return;
        }
        try {
            // linkToDeath throws RemoteException when the service process is already gone; that is
            // only printed and client.service stays set.
            binder.linkToDeath(client.deathRecipient, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(TAG, "P2PService disconnected");
        client.service = null;
    }
}
