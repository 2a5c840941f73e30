package datamaster.easybook.smsclient;

import datamaster.easybook.dmlibrary.DMCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Counts the app's restarts instead of ending the test JVM with System.exit. */
@Implements(DMCore.class)
public class ShadowDMCore extends ShadowActivity {

    /**
     * Static, so every DMCore shadow shares one count, and nothing here resets it between tests.
     */
    static int restarts;

    @Implementation
    public void RestartApp() {
        restarts++;
    }
}
