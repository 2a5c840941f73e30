/*
 * Tracks a single location provider. Start checks that the provider is enabled and subscribes the
 * inner listener with a 5000 ms minimum interval and no minimum distance. The listener's callbacks
 * then overwrite the public position fields and Status as fixes, status changes and enable/disable
 * events arrive, and callers read those fields directly. Stop unsubscribes and resets Status to
 * Unknown but keeps the last position. Because each instance serves one provider, cLocationManager
 * builds one for GPS and one for the network.
 */
package datamaster.easybook.dmlibrary;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

class cLocManger {

    public enum SigState {
        NoDevice, SecurityLocked,Disabled, Unknown, Ready, NoSats, NoLock, Locked
    }

    public String Latitude;
    public String Longitude;
    public double LatitudeF;
    public double LongitudeF;
    public float Bearing;
    public float Speed;
    public float Accuracy;
    public int SatCount;
    public String Provider;
    public SigState Status;
    public boolean Enabled;

    private InfLocationUpdater mListener=null;

    /**
     * Setting the text fields to empty strings guarantees the first fix differs from them in
     * onLocationChanged, so the first fix is always recorded.
     */
    private void ClearData() {
        Latitude="";
        Longitude="";
        LatitudeF=0;
        LongitudeF=0;
        Status= SigState.Unknown;
        Provider="Non";
        Accuracy=0;
        SatCount=0;
    }

    /**
     * Maps a state to display text. NoSats has no case, so it keeps the default "Unknown".
     */
    public String SigText(SigState Status) {
        String txt="Unknown";
        switch (Status) {
            case Locked:
                txt="Locked";
                break;
            case NoLock:
                txt="Searching";
                break;
            case NoDevice:
                txt="No Device";
                break;
            case SecurityLocked:
                txt="Security Locked";
                break;
            case Unknown:
                txt="Unknown";
                break;
            case Ready:
                txt="Ready";
                break;
            case Disabled:
                txt="Disabled";
                break;
        }
        return txt;
    }

    cLocManger(Context context)
    {
        // locationManager is final, so each constructor must assign it. ClearData then sets the
        // starting state.
        locationManager  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ClearData();
    }

    public void registerListener(InfLocationUpdater aListener) {
        mListener = aListener;
    }

    public void Start(String aProvider) {
        Provider = aProvider;
        // A disabled provider is never subscribed, so no callbacks arrive for it. Start must be
        // called again after the provider is enabled.
        if (locationManager.isProviderEnabled(Provider)) {
            Enabled=true;
            try {
                locationManager.requestLocationUpdates(Provider, 5000, 0, locationListener);
            } catch (SecurityException s) {
                Enabled=false;
                Status= SigState.SecurityLocked;
            }

        } else {
            Enabled=false;
            Status= SigState.Disabled;
            Log.e("ClsGPS", "No " + Provider + " Location");
        }

    }

    public void Stop() {
        Log.i("ClsGPS","STOPPING GPS2");
        locationManager.removeUpdates(locationListener);
        Status= SigState.Unknown;
    }


    cLocManger(LocationManager aLocationManager) {
        locationManager = aLocationManager;
        ClearData();
    }

    final LocationManager locationManager;
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            double tLat = location.getLatitude();
            double tLon = location.getLongitude();
            // Positions are compared at 4 decimal places. For example, 51.50001 and 51.50004 both
            // format as "51.5000", so the second fix changes nothing, including Bearing, Speed and
            // Accuracy. The format uses the default locale, so the decimal separator may be a
            // comma.
            String SLat = String.format("%.4f", tLat);
            String SLon = String.format("%.4f", tLon);

            if (!(SLat.contentEquals(Latitude) && SLon.contentEquals(Longitude))) {
                Latitude = SLat;
                Longitude = SLon;
                LatitudeF = tLat;
                LongitudeF = tLon;
                Bearing = location.getBearing();
                Speed = location.getSpeed();
                Accuracy = location.getAccuracy();
                Status= SigState.Locked;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

            // Only these three codes change Status, and AVAILABLE is treated as a lock.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Status= SigState.Locked;
                    Log.i("ClsGPS",Provider + " Available " + provider);
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Status= SigState.NoLock;
                    Log.i("ClsGPS",Provider + " Unavailable " + provider);
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Status= SigState.NoLock;
                    Log.i("ClsGPS",Provider + " Out Of Service");
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Enabled=true;
            Status= SigState.Ready;
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Status becomes Disabled, but the last position stays in the fields.
            Enabled=false;
            Status= SigState.Disabled;
        }
    };

}
