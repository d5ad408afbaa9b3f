// Stand-in for the Play Core library's AppUpdateManagerFactory: hands out stand-in managers.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        // Ignores context, unlike Play's.
        return new AppUpdateManager();
    }
}
