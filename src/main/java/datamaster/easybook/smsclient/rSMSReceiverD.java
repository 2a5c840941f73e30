/*
 * A broadcast receiver that only logs each broadcast it gets and takes no other action.
 */
package datamaster.easybook.smsclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class rSMSReceiverD extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("Core", "ON Receive  - SMSReceiverD - ");
    }

}
