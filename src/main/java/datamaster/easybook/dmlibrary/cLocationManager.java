/*
 * Creates one tracker for the GPS provider and one for the network provider, and starts both as
 * soon as it is constructed. DMCore forwards permission results to the three-argument
 * SecurityPassed.
 */
package datamaster.easybook.dmlibrary;

import android.location.LocationManager;

public class cLocationManager {

    cLocManger NET,GPS;
    static final int MY_ACCESS_FINE_LOCATION = 981;
    static final int MY_ACCESS_CORSE_LOCATION = 982;

    InfLocationUpdater mListener = null;

    public cLocationManager(DMCore core) {
        GPS = new cLocManger(core);
        GPS.Start(LocationManager.GPS_PROVIDER);

        NET = new cLocManger(core);
        NET.Start(LocationManager.NETWORK_PROVIDER);
    }

    public void SecurityPassed(boolean aFine) {

    }

    public void SecurityPassedFine(boolean aFine) {

    }

    public void SecurityPassed(int RequestedPerm, boolean Result) {
    }

    public void registerListener(InfLocationUpdater aListener) {
        mListener = aListener;
    }

}
