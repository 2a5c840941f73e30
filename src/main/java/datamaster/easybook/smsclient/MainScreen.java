/*
 * Shows the live status of the SMS gateway and the list of recent messages. Ready binds a list
 * adapter to the SList held by the SMSClient activity, builds the label line from the stored
 * "SetUp" values, and then checks that the app holds the default SMS role. Refresh repaints the
 * link state, signal, wifi, daily counts and power row from the SMSClient monitors and redraws the
 * list. Update runs doRefresh for any status it is given, and Command turns menu and tap IDs into
 * screen pushes, an app restart or system-UI toggles.
 */
package datamaster.easybook.smsclient;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;
import android.widget.ListView;

import datamaster.easybook.dmlibrary.cColours;
import datamaster.easybook.dmlibrary.cScreen;
import datamaster.easybook.dmlibrary.cStore;
import datamaster.easybook.dmlibrary.stat;

public class MainScreen extends cScreen {

    private adpSMSList mAdapter;
    String sLabel;
    boolean ShowPower;

    int CurChannel;
    String CurText;
    String CurNum;

    static final int MY_ACCESS_SMSDefault = 980;

    @Override
    public void Ready() {
        ShowPower = !((SMSClient) Mi).power.OnPower;
        // The adapter is built over the activity's SList, which SMSClient fills; Refresh calls
        // notifyDataSetChanged so new entries appear.
        mAdapter = new adpSMSList(Mi, ((SMSClient) Mi).SList);
        ListView lv = Mi.findViewById(R.id.LLSmsList);
        lv.setAdapter(mAdapter);

        cStore st = new cStore(Mi, "SetUp");
        this.sLabel = st.LoadValue("Label");
        this.CurChannel = st.LoadIntValue("CH");
        // Channel 0 leaves the label unchanged. With label "Rank" and channel 3 this gives "Rank
        // (CH:3)"; with an empty label and channel 3 it gives "CHANNEL : 3".
        if (CurChannel > 0) {
            if (this.sLabel.length() > 0)
                this.sLabel += " (CH:" + CurChannel + ")";
            else
                this.sLabel += "CHANNEL : " + CurChannel;
        }
        if (this.sLabel.length() > 0) {
            setText(R.id.tvLabel, this.sLabel);
            show(R.id.tvLabel);
        } else hide(R.id.tvLabel);

        CheckDefault();

    }

    /**
     * The list view can be a newly inflated one after a layout switch, so the existing adapter is
     * attached to it again.
     */
    public void ScreenChanged() {

            ListView lv = Mi.findViewById(R.id.LLSmsList);
            lv.setAdapter(mAdapter);
            Mi.hideSystemUI();
    }

    /**
     * Each ID is tested on its own rather than with else-if; -1 is not a resource ID and only
     * hides the system UI.
     */
    public void Command(int ID) {
        Log.e("Core", "PRessing " + ID);
        if (ID == -1) Mi.hideSystemUI();
        if (ID == R.id.mnu_settings) Sc.PushNewScreen(new SettingsScreen());
        if (ID == R.id.mnu_stats) Sc.PushNewScreen(new ShowStats());
        if (ID == R.id.mnu_restart) Mi.RestartApp();
        if (ID == R.id.imageView2) Mi.showSystemUI();
        if (ID == R.id.lltop) Mi.hideSystemUI();
    }

    /**
     * On Android Q and later, a missing SMS role starts the role request with request code 101,
     * and a held role asks for RECEIVE_SMS. The default-package check below runs on every version,
     * so both prompts can open in one call.
     */
    private void CheckDefault() {

        String myPackage = Mi.getPackageName();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = Mi.getSystemService(RoleManager.class);
            // check whether the SMS role is available on this device
            boolean isRoleAvailable = roleManager.isRoleAvailable(RoleManager.ROLE_SMS);

            if (isRoleAvailable) {
                // check whether your app is already holding the default SMS app role.
                boolean isRoleHeld = roleManager.isRoleHeld(RoleManager.ROLE_SMS);
                if (!isRoleHeld) {
                    Intent roleRequestIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                    Mi.startActivityForResult(roleRequestIntent, 101);
                } else {
                    String[] permissions = {Manifest.permission.RECEIVE_SMS};
                    Mi.requestPermissions(permissions, MY_ACCESS_SMSDefault);
                }

            }
        }

        String defaultapp = Telephony.Sms.getDefaultSmsPackage(Mi);
        // A null default package counts as not default, and the check stops there, so equals is
        // never called on null.
        boolean notDefault = (defaultapp==null);
        if (!notDefault) notDefault = !(defaultapp.equals(myPackage));

        if (notDefault) {
            Log.e("Core", "App is NOT Default");
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackage);

            Mi.startActivity(intent);
        } else Log.e("Core", "App is Default");

    }

    public void Update(stat Status) {
        doRefresh();
    }


    @Override
    public String ScrName() {
        return "SMS by DataMaster";
    }

    public void MakeAdapter() {
        mAdapter = new adpSMSList(Mi, ((SMSClient) Mi).SList);
    }

    public void Refresh() {
        cColours.DarkColours();

        mAdapter.notifyDataSetChanged();
        if (Mi.Link.IsConnected) {
            setTextColour(R.id.tvCon, cColours.GREEN);
            setBackBox(R.id.LLOnline, R.drawable.bboxgreen);
            setText(R.id.tvCon, "Online");
        } else {
            setTextColour(R.id.tvCon, cColours.RED);
            setBackBox(R.id.LLOnline, R.drawable.bboxred);
            setText(R.id.tvCon, "Offline");
        }

// Signal
        SMSClient CoreLink = (SMSClient) Mi;

        setBackBox(R.id.LLSig, GetBoxCol(CoreLink.Tel.SigBar));
        setText(R.id.tvSig, CoreLink.Tel.SigText);
        setTextColour(R.id.tvSig, CoreLink.Tel.SigColour);
        setText(R.id.tvSigTy, "Signal " + CoreLink.Tel.sigType);

// Wifi
        CoreLink.wifi.Update();
        setBackBox(R.id.LLWifi, GetBoxCol(CoreLink.wifi.WifiLevel));
        setText(R.id.tvwifi, CoreLink.wifi.SigText);
        setTextColour(R.id.tvwifi, CoreLink.wifi.SigColour);

// Stats
        setText(R.id.tvRXStat, " " + CoreLink.SMSStats.DayRX);

        setText(R.id.tvTXStat, " " + CoreLink.SMSStats.DayTX);


// Power conditions

        int batlvl = CoreLink.power.BatteryLevel;
        boolean pow = CoreLink.power.OnPower;

        // If both flags are set, USB wins because its assignment comes second.
        String xtype = "";
        if (CoreLink.power.ACCharge) xtype = "AC";
        if (CoreLink.power.USBCharge) xtype = "USB";
        // On external power at 99% or more the battery row is hidden; at 80% on AC it shows green
        // "Powered 80% AC". On battery the row always shows, in red.
        if (pow) {
            if (batlvl < 99) {
                setTextColour(R.id.tvBatLow, Color.GREEN);
                setText(R.id.tvBatLow, "Powered " + batlvl + "% " + xtype);
                show(R.id.llBattery);
            } else hide(R.id.llBattery);
        } else {
            setTextColour(R.id.tvBatLow, Color.RED);
            setText(R.id.tvBatLow, "On Battery " + batlvl + "% " + xtype);
            show(R.id.llBattery);
        }

    }

    /**
     * Levels below 2 give red, exactly 2 gives yellow, and above 2 gives green: 1 gives red and 3
     * gives green.
     */
    public int GetBoxCol(int lvl) {
        int x=R.drawable.bboxred;
        if (lvl<2) x= R.drawable.bboxred;
        else if (lvl==2) x= R.drawable.bboxyellow;
        else
            x = R.drawable.bboxgreen;
        return x;
    }
    public int layout() {
        return R.layout.main_sc;
    }

    @Override
    public int landscapelayout() {
        return R.layout.main_scl;
    }

    @Override
    public int menu() {
        return R.menu.mainmenu;
    }

}
