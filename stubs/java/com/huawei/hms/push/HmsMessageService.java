// Stand-in for Huawei HMS Push Kit's com.huawei.hms.push.HmsMessageService, which no registry
// reachable here serves. It is the Android service that the app's Huawei push service extends:
// HMS delivers push messages and new tokens to it. Without HMS nothing calls these here.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
