// Stand-in for Huawei HMS Core's com.huawei.hms.api.HuaweiApiAvailability, which no registry
// reachable here serves. There are no Huawei Mobile Services on this host, so the check always
// reports them missing, and callers take their Google/Firebase path.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    /** HMS ConnectionResult.SUCCESS. */
    public static final int SUCCESS = 0;
    /** HMS ConnectionResult.SERVICE_MISSING. */
    public static final int SERVICE_MISSING = 1;

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
