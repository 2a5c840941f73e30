/*
 * A broadcast receiver whose only action is to log each broadcast it receives.
 */
package datamaster.easybook.smsclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class rSendSms extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("Core", "ON Receive  - SendSms - ");
    }
}
