/*
 * Logs each bind request and returns null from onBind, so no client receives a binder.
 */
package datamaster.easybook.smsclient;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class rHeadlessSMSService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.e("Core", "ON Bind - Headless - ");
        return null;
    }
}
