/*
 * Starts UploadActivityService on each connectivity broadcast that arrives while an active network
 * is connected or connecting, and ignores the broadcast otherwise.
 */
package com.cydelin.paxira.BroadcastRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cydelin.paxira.services.UploadActivityService;

public class NetworkStateListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        // Any network type counts here, not only Wi-Fi. The null check comes first because
        // getActiveNetworkInfo returns null when no network is active.
        boolean isWifiConn = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isWifiConn) {
            context.startService(new Intent(context, UploadActivityService.class));
        }
    }
}
