// Stand-in for the Google Mobile Ads SDK's LoadAdError: the error handed to a load callback.
package com.google.android.gms.ads;

public class LoadAdError {

    /**
     * No getCode here, unlike the SDK's class.
     */
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError(" + code + "): " + message;
    }
}
