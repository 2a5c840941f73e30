/*
 * Polls the Wi-Fi signal level as a TimerTask on its own Timer. StartMonitor runs it after one
 * second and then every five seconds. Each run reads the RSSI, maps it to one of five levels and
 * sets the label, colour and bar fields. The listener gets wifi_Update, on the timer thread, only
 * when the level differs from the previous poll. StopMonitor cancels the timer, after which
 * StartMonitor cannot schedule this task again.
 */
package datamaster.easybook.dmlibrary;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class cWifiMonitor extends TimerTask
    {

    
    WifiManager wifiManager;
    private iUpdate mListener = null;
    
    public int WifiLevel;
    public String SigText;
    public int SigColour;
    public int SigBar;
    Timer timer = new Timer();
    
    
    public cWifiMonitor(Context OrgContext)
        {
        wifiManager = (WifiManager) OrgContext.getSystemService(Context.WIFI_SERVICE);
        // -1 marks no reading, and Update on the next line replaces it at once.
        WifiLevel=-1;
        Update();
        }
    
    public void registerListener(iUpdate listener)
        {
        mListener = listener;
        }
    
    public void deregisterListener()
        {
        mListener = null;
        }
    
    @Override
    public void run()
        {
        int LastLevel=WifiLevel;
        Update();
        // An unchanged level sends no notification and writes no log.
        if (LastLevel==WifiLevel) return;
        if (mListener!=null) mListener.Update(stat.wifi_Update);
        Log.e("Core", "******** NEW WIFI = " + SigText);
        }

    public void StartMonitor()
    {
    // A fixed rate catches up when runs are late. A task can be scheduled only once, so a second
    // call throws IllegalStateException.
    timer.scheduleAtFixedRate(this,1000,5000);
    }
    
    public void StopMonitor()
    {
    timer.cancel();
    timer.purge();
    }
    public void Update()
        {
        WifiInfo info=wifiManager.getConnectionInfo();
        // Maps the RSSI to a level from 0 to 4, and that level is also used as the bar count.
        WifiLevel=wifiManager.calculateSignalLevel(info.getRssi(),5);
        SetSigValues();
        }
    
    private void SetSigValues()
        {
        if (WifiLevel==-1)
            {
            SigText="N/A";
            SigColour=cColours.GRAY;
            return;
            }
        
        // Level 4 is FULL and green, 3 GOOD and green, 2 FAIR and green, 1 POOR and yellow, and 0
        // BAD and red.
        SigBar=WifiLevel;
        
        if (WifiLevel == 4)
            {
            SigText="FULL";
            SigColour = cColours.GREEN;
            return;
            }

        if (WifiLevel == 3)
            {
            SigText="GOOD";
            SigColour = cColours.GREEN;
            return;
            }

        if (WifiLevel == 2)
            {
            SigText="FAIR";
            SigColour = cColours.GREEN;
            return;
            }
    
        if (WifiLevel == 1)
            {
            SigText="POOR";
            SigColour = cColours.YELLOW;
            return;
            }
        SigText="BAD";
        SigColour = cColours.RED;
        }



    }
