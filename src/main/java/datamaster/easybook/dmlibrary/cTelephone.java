/*
 * Tracks mobile signal strength by registering itself as a phone-state listener in the
 * constructor. Each callback converts the reported strength to dBm and stores it. SetSigValues
 * then maps it to a label, a colour and a bar count, and a registered iUpdate listener gets
 * sig_Update. Callers read the public fields between callbacks, and Stop unregisters from the
 * telephony service. A static helper labels the active connection as WIFI, 2G, 3G, 4G, ? or -.
 */
package datamaster.easybook.dmlibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

public class cTelephone extends PhoneStateListener
    {

    TelephonyManager mTelephonyManager;
    private iUpdate mListener = null;
    Context mycontext;

    public int SigColour;
    public int SigBar;
    public String SigText;
    /**
     * SetSigValues treats 0 as unknown (N/A), so a new object shows N/A until the first callback.
     */
    public int dbmSignalStrength=0;  //PUBLIC
    /**
     * Set on each callback from getFullNetworkClass, and null until then.
     */
    public String sigType;





    public cTelephone(Context OnActivity)
        {
        mycontext=OnActivity;
        mTelephonyManager = (TelephonyManager) OnActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Registration starts callbacks at once. Stop unregisters.
        mTelephonyManager.listen(this, LISTEN_SIGNAL_STRENGTHS);
        // Fills the display fields from the starting 0, giving N/A, grey and no bars.
        SetSigValues();
        }

    public void registerListener(iUpdate listener)
        {
        // Only one listener is kept, and a new registration replaces the old one.
        mListener = listener;
        }

    public void deregisterListener()
        {
        mListener = null;
        }




    public void Stop()
        {
        // LISTEN_NONE removes this object's registration, so no further callbacks arrive.
        mTelephonyManager.listen(this, LISTEN_NONE);
        }

    /**
     * Returns - when not connected and WIFI for Wi-Fi. Known mobile subtypes get a generation
     * label; unknown subtypes and other connection types get ?.
     */
    public static String getFullNetworkClass(Context context)
        {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo() ;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                switch (activeNetworkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS		: return "2G";
                    case TelephonyManager.NETWORK_TYPE_EDGE		: return "2G";
                    case TelephonyManager.NETWORK_TYPE_CDMA		: return "2G";
                    case TelephonyManager.NETWORK_TYPE_1xRTT	: return "2G";
                    case TelephonyManager.NETWORK_TYPE_IDEN		: return "2G";
                    case TelephonyManager.NETWORK_TYPE_UMTS		: return "3G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0	: return "3G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_A	: return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSDPA	: return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSUPA	: return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSPA		: return "3G";
                    case TelephonyManager.NETWORK_TYPE_EVDO_B	: return "3G";
                    case TelephonyManager.NETWORK_TYPE_EHRPD	: return "3G";
                    case TelephonyManager.NETWORK_TYPE_HSPAP	: return "3G";
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA	: return "3G";
                    case TelephonyManager.NETWORK_TYPE_LTE		: return "4G";
                    case TelephonyManager.NETWORK_TYPE_IWLAN	: return "4G";
                    case 19										: return "4G";
                    default										: return "?";
                }
                }
            return "?";
            }

        return "-";
        }


    public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
        super.onSignalStrengthsChanged(signalStrength);
        sigType=getFullNetworkClass(mycontext);

        // Stays 0, read as N/A, unless one of the branches below finds a value.
        int signalDbm=0;  // UNKNOWN SIGNAL

        if(signalStrength.isGsm())
            {
            // 99 means unknown ASU and gives 0 (N/A). Otherwise dBm = 2*ASU - 113, so ASU 20
            // gives -73.
            if(signalStrength.getGsmSignalStrength() != 99)
                    signalDbm = signalStrength.getGsmSignalStrength()*2-113;
                else
                    signalDbm = 0;
            }
        else
            {
            // Non-GSM starts from the CDMA reading. On API 17 and later, an LTE first cell
            // replaces it.
            signalDbm = signalStrength.getCdmaDbm();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                // Without coarse location permission the callback ends here. No field is updated
                // and the listener is not told, so the previous reading stays.
                if (ActivityCompat.checkSelfPermission(mycontext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;  // Premission failure
                List<CellInfo> infos = this.mTelephonyManager.getAllCellInfo();
                // A first cell that is LTE gives its dBm; otherwise the CDMA dBm stays.
                if (infos != null && !infos.isEmpty() && infos.get(0) instanceof CellInfoLte)
                    {
                    CellInfoLte Lte = (CellInfoLte) infos.get(0);
                    final CellSignalStrength strength = Lte.getCellSignalStrength();
                    signalDbm=strength.getDbm();
                    }
                }
            }
        dbmSignalStrength=signalDbm;
        SetSigValues();

        // sig_Update is sent after all fields are set, so a listener reading SigText sees the new
        // values.
        if (mListener!=null) mListener.Update(stat.sig_Update);
        }

    /**
     * Thresholds run strongest first and the first match wins: above -60 is FULL with 4 bars,
     * above -75 GOOD with 3, above -100 FAIR with 2, above -110 POOR with 1, and anything else BAD
     * with 0. For example, -73 fails the first test and passes the second, giving GOOD, green and
     * 3 bars, while exactly -75 gives FAIR.
     */
    private void SetSigValues()
        {
        if (dbmSignalStrength == 0)
            {
            SigText = "N/A";
            SigColour = cColours.GRAY;
            SigBar = 0;
            return;
            }

        if (dbmSignalStrength > -60)
            {
            SigText = "FULL";
            SigColour = cColours.GREEN;
            SigBar = 4;
            return;
            }

        if (dbmSignalStrength > -75)
            {
            SigText = "GOOD";
            SigColour = cColours.GREEN;
            SigBar = 3;
            return;
            }

        if (dbmSignalStrength > -100)
            {
            SigText = "FAIR";
            SigColour = cColours.YELLOW;
            SigBar = 2;
            return;
            }

        if (dbmSignalStrength > -110)
            {
            SigText = "POOR";
            SigColour = cColours.YELLOW;
            SigBar = 1;
            return;
            }

        SigText = "BAD";
        SigColour = cColours.RED;
        SigBar =0;
        }




    public String getNetworkClass()
        {
        return "4G";
        }

    }
