/*
 * Handles incoming-SMS broadcasts. It joins the message parts into one text and re-broadcasts it
 * inside this app's package, with the sender and body as extras. Intents with any other action are
 * ignored.
 */
package datamaster.easybook.smsclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class rSMSReceiver extends BroadcastReceiver
{
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("Core", "ON Receive  - SMSReceiver - ");

        if (intent.getAction().equals(SMS_RECEIVED))
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                Object[] pdus = (Object[]) bundle.get("pdus");
                // An empty array returns before messages[0] is read below.
                if (pdus.length == 0) {  return; }

                // Join the bodies of all pdus into one message text.

                SmsMessage[] messages = new SmsMessage[pdus.length];
                StringBuilder bodyText = new StringBuilder();

                for( int i = 0; i < pdus.length; i++ )
                {
                    messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                    bodyText.append(messages[i].getMessageBody());
                }

                // The sender is taken from the first part only.
                String sender = messages[0].getOriginatingAddress();
                String body = bodyText.toString();

                Log.e("Core", "Receive SMS - " + body + " From " + sender);

                Intent localIntent = new Intent( "broadCastName" );
                // setPackage limits delivery to receivers in this app.
                localIntent.setPackage(context.getPackageName());
                // The receiving side must match the "broadCastName" action and these extra keys.
                localIntent.putExtra("Type", "smsrx");
                localIntent.putExtra("tel", sender);
                localIntent.putExtra("msg", body);
                context.sendBroadcast(localIntent);
            }
        }

    }
}
