// Stand-in for the Play Core library's AppUpdateManager: there is no app store, so no update is
// available unless a test says otherwise through setUpdateAvailableForTest.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    /**
     * Static, so a value set by one test holds for every later manager; TestSupport.reset does not
     * touch it.
     */
    private static boolean updateAvailable = false;
    private static int lastRequestCode = -1;

    AppUpdateManager() {
    }

    /**
     * Test hook (the app never calls it): makes every manager report an update as available.
     * Also forgets the last recorded request code. Default is false.
     */
    public static void setUpdateAvailableForTest(boolean available) {
        updateAvailable = available;
        lastRequestCode = -1;
    }

    /**
     * The request code of the last startUpdateFlowForResult call, or -1 if there was none.
     */
    public static int getLastRequestCode() {
        return lastRequestCode;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int availability = updateAvailable
                ? UpdateAvailability.UPDATE_AVAILABLE
                : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return new Task<AppUpdateInfo>(new AppUpdateInfo(availability));
    }

    /**
     * Starts no flow (there is no store); records the request code and reports it as started.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int updateType,
                                            Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        lastRequestCode = requestCode;
        // Always true; Play returns false when the update type is not allowed.
        return true;
    }
}
