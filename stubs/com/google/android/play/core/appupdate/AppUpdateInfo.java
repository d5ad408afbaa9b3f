// Stand-in for the Play Core library's AppUpdateInfo: what the (absent) store says about updates.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {

    private final int updateAvailability;

    AppUpdateInfo(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    /**
     * Both update types are allowed when an update is available, none otherwise.
     */
    public boolean isUpdateTypeAllowed(int updateType) {
        // Play decides each type from store data; here availability alone decides both.
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE
                && (updateType == AppUpdateType.FLEXIBLE || updateType == AppUpdateType.IMMEDIATE);
    }
}
