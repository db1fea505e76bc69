// Stand-in for Huawei HMS Core's com.huawei.hms.aaid.HmsInstanceId (push token source), which no
// registry reachable here serves. Without Huawei Mobile Services no token can be had, so getToken
// fails with ApiException as the real one does on a device without HMS.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(HuaweiApiAvailability.SERVICE_MISSING,
                "Huawei Mobile Services are not available");
    }
}
