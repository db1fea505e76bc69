// Stand-in for Huawei HMS Push Kit's com.huawei.hms.push.RemoteMessage, which no registry
// reachable here serves. It holds the message's data payload, a JSON string.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
