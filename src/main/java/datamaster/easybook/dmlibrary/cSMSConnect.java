/*
 * Sends one SMS at a time through the platform SmsManager and reports its progress to a listener,
 * using a counter-based message ID. SendMessage stores the number and text, then doSend checks two
 * permissions through DMCore before sending. A refused permission ends the send until
 * SecurityPassed reports a grant and retries with the stored message. Broadcast receivers
 * registered by Setup turn the sent and delivery results into stat events, tagged with the ID that
 * SendMessage returned.
 */
package datamaster.easybook.dmlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

public class cSMSConnect
{
private iUpdate mListener = null;
//************** Permissions ***************************
static final int MY_ACCESS_SMSDefault=980;
static final int MY_ACCESS_SMS=985;
static final int MY_ACCESS_PHONE_STATE=986;
//**************
private DMCore Mi;			//Messenger
public boolean SecurityLocked; //Set when sending is refused by a SecurityException
//******************************************************
public boolean RequestDeliveryReport=false;
public boolean IsSent;
public boolean IsDelivered;
//******************************************************
public void registerListener(iUpdate listener) { mListener=listener; }
public void deregisterListener() { mListener=null;}
//**********************************************************************
	private int CurMessageID; //Simple Message Tracker
	BroadcastReceiver BR_Sent;
	BroadcastReceiver BR_Delivered;
	//*****
	private int SMSID;
	private String SMSMessage;
	private String SMSNumber;

//*****
	String SENT ="SMS_SENT";
	String DELIVERED ="SMS_DELIVERED";
//**********************************************************************
	public cSMSConnect(DMCore MainAct)
	{	Mi = MainAct;
		CurMessageID=1;
		Setup();
	}//
//**********************************************************************
	public void SecurityPassed(int requestCode, boolean granted)
	{	if (!granted) return;
		else
		{  if(requestCode==MY_ACCESS_SMS) doSend();//Retry send after security check
			if(requestCode==MY_ACCESS_PHONE_STATE) doSend(); //Just doSend silently - From Background Service
		}
	}
////*****************************************************************
	public int SendMessage(String destinationAddress, String text)
	{	SMSNumber=destinationAddress;
		SMSMessage=text;
		SMSID=CurMessageID++;
		IsSent = false;
		IsDelivered = false;
		Log.w("Core","Sending Message "+SMSMessage);
		doSend();
		return SMSID;      //Returns SMSID attached to message
	}
 //*****************************************************************
	private void doSend()
	{	if(!Mi.CheckSecurity(MY_ACCESS_PHONE_STATE,Manifest.permission.READ_PHONE_STATE)) return; //Security Hook
		if(!Mi.CheckSecurity(MY_ACCESS_SMS,Manifest.permission.SEND_SMS)) return;//Security Hook
		Log.e("CORE","Sending to "+SMSNumber);
		try//************************************
		{	if(SMSNumber.startsWith("07700900"))//Handle SIMULATOR
			{  return;		//2do - Make simulation possible
			}
			else
			{//Bodies
				PendingIntent sentPI = null;
				PendingIntent deliveredPI = null;
				//*****************************************
				Intent IS = new Intent(SENT);	//Prepare Pending intents
				IS.putExtra("PNum", SMSNumber);
				IS.putExtra("SMSID", SMSID);
				// Using the message ID as request code gives each message its own PendingIntent,
				// so the extras of one send are not reused for another.
				sentPI = PendingIntent.getBroadcast(Mi,SMSID,IS, PendingIntent.FLAG_IMMUTABLE);
				if (RequestDeliveryReport)
				{	Intent ID = new Intent(DELIVERED);
					ID.putExtra("PNum", SMSNumber);
					ID.putExtra("SMSID", SMSID);
					deliveredPI = PendingIntent.getBroadcast(Mi,SMSID,ID, PendingIntent.FLAG_IMMUTABLE);
				}
				SmsManager sms = SmsManager.getDefault();
				sms.sendTextMessage(SMSNumber, null, SMSMessage, sentPI,
				deliveredPI);
			}
		}catch(SecurityException Sec)
		{	SecurityLocked=true;
			Log.w("CORE","ERR - "+Sec.toString());
			Toast.makeText(Mi,"No SMS Access",Toast.LENGTH_LONG).show();
		}
	}//Do Send
    //********************************
	public void Stop()
	{	if(BR_Sent!=null)
		{try{Mi.unregisterReceiver(BR_Sent); }catch (Exception c){}
			BR_Sent=null;
		}
		if(BR_Delivered!=null)
		{try{Mi.unregisterReceiver(BR_Delivered); }catch (Exception C){};
		}
		BR_Delivered=null;
    }//Stop();
 //********************************-
	public void Setup()
	{
		BR_Sent=new BroadcastReceiver()
		{@Override
			public void onReceive(Context arg0, Intent arg1)
			{	int SMSID=arg1.getIntExtra("SMSID",0);
				Log.e("Core","Sent ID="+SMSID);
				switch (getResultCode())
				{case Activity.RESULT_OK:
						IsSent = true;
						Send(stat.sms_Sent,SMSID);
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Send(stat.sms_ERRDisabled,SMSID);
						break;
				}
				// Any result other than OK also reports failure. For example, radio off sends
				// sms_ERRDisabled and then sms_Failed, two events for one ID.
				if(getResultCode()!=Activity.RESULT_OK) Send(stat.sms_Failed,SMSID);
			}};
		//---when the SMS has been sent---
			Mi.registerReceiver(BR_Sent, new IntentFilter(SENT));
		//** Delivery Report
			if(RequestDeliveryReport)
			{	BR_Delivered=new BroadcastReceiver(){
					@Override
					public void onReceive(Context arg0, Intent arg1)
					{	int SMSID=arg1.getIntExtra("SMSID",0);
						Log.e("Core","Del ID="+SMSID);
						if(getResultCode()==Activity.RESULT_OK)
						{	IsDelivered = true;
							Send(stat.sms_Delivered,SMSID);
						}
						else Send(stat.sms_DeliveryFail,SMSID);
          }};
				//---when the SMS has been delivered---
				Mi.registerReceiver(BR_Delivered, new IntentFilter(DELIVERED));
			}
	}//Setup();
//**********************************************************************
	private void Send(stat Func, int SMSID)
	  {
			if(mListener!=null)
        mListener.UpdateData(Func,SMSID);
		}
}
