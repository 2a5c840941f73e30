/*
 * Tracks battery charging state and charge level for a DMCore context, and reports changes to one
 * listener. Registering a listener registers this receiver for battery-change broadcasts and reads
 * the initial state from the sticky intent. Each broadcast after that raises a power event when
 * the charging state flips and an update event when the level changes.
 */
package datamaster.easybook.dmlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

public class cPower extends BroadcastReceiver
{
private iUpdate mListener = null;
/**
 * Registration starts the broadcasts; deregistration unregisters the receiver and ignores the
 * error if it was not registered.
 */
public void registerListener(iUpdate listener){ mListener = listener;
		Reg(); } //Start Update on register
public void deregisterListener() { mListener=null;
		try{Mi.unregisterReceiver(this);}catch(Exception e){} } //Stop Update on deregister

/**
 * OnPower follows OnCharge (charging or full), not whether a plug is present, so a plugged battery
 * that reports not charging counts as off power.
 */
public boolean OnCharge,OnPower,USBCharge,ACCharge;// //Extern Power or Not
public int BatteryLevel;
private DMCore Mi;//Messenger

/**
 * The context must be a DMCore, otherwise the cast throws.
 */
public cPower(Context context)
	{   Mi = (DMCore)context;
	}
//*******************************************************************
	private void Update(stat pValue)
	{if(mListener!=null)  //Update current
			 mListener.Update(pValue);
	}
//**********************************************************************
	private void Reg()//Get First So Initialise properly
	{ try{Mi.unregisterReceiver(this);}catch(Exception e){} //A second register replaces the first
		IntentFilter IF = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		OnPower = DecodeIntent(Mi.registerReceiver(this, IF));
		BatteryLevel = UpdateBatteryLevel();
	}
//***********************************************************************************
	private boolean DecodeIntent(Intent intent)
	{	int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
		OnCharge = (status == BatteryManager.BATTERY_STATUS_CHARGING || status ==BatteryManager.BATTERY_STATUS_FULL);
		int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,-1);
		USBCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB);
		ACCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC);
		boolean UseCharge = (chargePlug != 0);
		Log.e("POWER","Charge="+OnCharge+"   Powered="+UseCharge+" USBCharge="+USBCharge+" ACCharge="+ACCharge);
		return OnCharge;
	}
//**************************************************************************
	@Override
	public void onReceive(Context context, Intent intent)
	{	boolean POW = DecodeIntent(intent);
		if (OnPower != POW)	//power changed
		{   OnPower = POW;
			if (POW) Update(stat.pow_PowerConnected);
			else 		Update(stat.pow_PowerDisconnected);
		}
		CheckForUpdates(false);
  }
  //****************************************************
  private void CheckForUpdates(boolean Pchanged)
  { boolean changed = Pchanged;
    int OldLevel = BatteryLevel;
		BatteryLevel=UpdateBatteryLevel();
		if (OldLevel != BatteryLevel)
		{
      changed = true;
		}
		if (changed) Update(stat.pow_Update);

  }
  //****************************************************
	private int UpdateBatteryLevel()
	{	int Level=100;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)//Newer SDK
		{//Newer SDK
  		BatteryManager EManage=(BatteryManager)Mi.getSystemService(Mi.BATTERY_SERVICE);
				Level=EManage.getIntProperty(EManage.BATTERY_PROPERTY_CAPACITY);
		}
  	else
 		{//Old SDK has no getIntProperty - work out percentage from the sticky battery intent
 			IntentFilter ifil = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			Intent Battery = Mi.registerReceiver(null,ifil);
			int level = Battery!= null?Battery.getIntExtra(BatteryManager.EXTRA_LEVEL,-1):-1;
			int scale = Battery != null?Battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1):-1;
			return (int)((double)level*100/scale);
		}
		return Level;
  }
}
