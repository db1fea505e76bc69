// Stand-in for Huawei HMS Core's com.huawei.hms.common.ApiException, which no registry reachable
// here serves. It carries the status code of a failed HMS call.
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
