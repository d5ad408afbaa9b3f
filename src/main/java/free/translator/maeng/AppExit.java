/*
 * Calls Process.killProcess on its own pid, so nothing after the call runs.
 */
package free.translator.maeng;

import android.os.Process;

/**
 * Ends the app's process.
 */
public class AppExit {
    public static void exit() {
        Process.killProcess(Process.myPid());
    }
}
