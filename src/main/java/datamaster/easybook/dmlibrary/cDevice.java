/*
 * Gathers device identity when constructed: a random per-install ID kept in shared preferences,
 * the OS release and the app version. All three are stored in static fields, so other code can
 * read them once the first cDevice exists. The phone number and telephony device ID are read
 * separately, on request, by getPhoneInfo.
 */
package datamaster.easybook.dmlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.UUID;

public class cDevice {

    //First Time Run
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    public static String ID;
    public static String Version;
    public static String OS_Version;

    public String RealNumber;
    public String TelDevId;

    private static String getVersion(Context context) {
        String ve;
        try {
            // Adding a char to a String concatenates, so versionName "2.1" becomes "A2.1". An
            // unknown package gives "??".
            ve = 'A' + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ve = "??";
        }
        Version=ve;
        return ve;
    }

    /**
     * Synchronized so two threads making the first call cannot each generate and store a different
     * UUID. Later calls return the stored value, and commit writes it before returning.
     */
    private synchronized static String getUniqueID(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                PREF_UNIQUE_ID, Context.MODE_PRIVATE);
        String id = sharedPrefs.getString(PREF_UNIQUE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(PREF_UNIQUE_ID, id);
            editor.commit();
        }
        ID= id;
        return id;
    }

    public static String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        String av = "Android " + release;
        OS_Version=av;
        return av;
    }

    public cDevice(Context context) {
        getUniqueID(context);
        getAndroidVersion();
        getVersion(context);
    }

    public String getPhoneInfo(Activity act){
        // Get Phone Info - Number, Device ID etc.
        // Requires READ_PHONE_STATE Security

        try {
            // Reset first so that a failure before the number is read returns an empty string.
            // Each lookup catches SecurityException on its own, so a missing permission sets
            // "Security Locked" without losing the other value.
            RealNumber = "";
            Log.w("Easybook", "Finding Phone Number");
            TelephonyManager tMgr = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);
            Log.w("Easybook", "FPN Get Number");

            try {
                TelDevId = tMgr.getDeviceId();
            } catch (SecurityException eS) {
                TelDevId = "Security Locked";
            }

            try {
                RealNumber = tMgr.getLine1Number();
            } catch (SecurityException eS) {
                RealNumber = "Security Locked";
            }
        } catch (Exception e) {
            Log.w("Easybook", "FPN Err " + e.getMessage());
        }
        return RealNumber;
    }

}
