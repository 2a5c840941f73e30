/*
 * Places phone calls for a DMCore activity after checking for the CALL_PHONE permission. The
 * number is stored before the check so that, when permission is granted later through
 * DMCore.onRequestPermissionsResult and SecurityPassed, doDial still has it.
 */
package datamaster.easybook.dmlibrary;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class cDialer {

    private DMCore core;

    private String NumberDialed;

    public boolean SecurityLocked;

    static final int MY_ACCESS_DIALING = 997;

    public cDialer(DMCore core) {
        this.core = core;
    }

    public void Dial(String aNumber) {
        NumberDialed = aNumber;
        if (!core.CheckSecurity(MY_ACCESS_DIALING,Manifest.permission.CALL_PHONE))
            return;
        doDial();
    }

    public void SecurityPassed(int RequestedPerm, boolean Result)
    {
        // Is my Permission?
        if (RequestedPerm == MY_ACCESS_DIALING) {
            // A denied request ends here, and no call is made.
            if (Result) doDial();
        }
    }

    private void doDial()
    {
        // Start Actual Dialling
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + NumberDialed));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // make call
        try {
            core.startActivity(callIntent);
        } catch (SecurityException se) {
            // Should never get here - security granted
            SecurityLocked = true;
            Toast.makeText(core, "No Phone Access", Toast.LENGTH_LONG).show();
        }

    }

}
