/*
 * Bridges the phone's SMS functions to a remote packet server. onCreate wires the wifi, power and
 * telephone monitors to UpdateListener, loads connection settings from the "SetUp" store, builds
 * the SMS sender, creates the packet listener, connects, and then shows MainScreen over the shared
 * SList. "SMS" packets from the server become outgoing texts, and sent reports arriving through
 * UpdateData go back as "Ack" packets. Local broadcasts carrying an incoming text are forwarded as
 * "RX" packets unless they hold a command. While resumed, a one-minute timer sends RCON status
 * packets and restarts the app when ReqReset has been set.
 */
package datamaster.easybook.smsclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import datamaster.easybook.dmlibrary.DMCore;
import datamaster.easybook.dmlibrary.cPacketClient;
import datamaster.easybook.dmlibrary.cPower;
import datamaster.easybook.dmlibrary.cSMSConnect;
import datamaster.easybook.dmlibrary.cStore;
import datamaster.easybook.dmlibrary.cTelephone;
import datamaster.easybook.dmlibrary.cUniPack;
import datamaster.easybook.dmlibrary.cWifiMonitor;
import datamaster.easybook.dmlibrary.stat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SMSClient extends DMCore {

    public static final int NetworkChanged = 900;

    public cWifiMonitor wifi;
    public cPower power;

    /**
     * Holds a timer only between StartRCTimer and StopRCTimer; StopRCTimer sets it back to null.
     */
    private Timer RconTimer;

    /**
     * Built by SetListen. It must exist before doConnection registers it on the link.
     */
    cPacketClient.InfPacketClient PackClientListener;

    public String ConnectionString;
    private String HostName;
    public String ConnectionName;
    public long ConnectionPort;
    /**
     * 0 means the unnumbered host "SMS"; a value above 0 selects a numbered host and changes the
     * RCON key.
     */
    public int HostChannel;
    private String HostLabel;
    /**
     * Set by UpdateData and read on the next timer tick, which clears it and restarts the app.
     */
    public boolean ReqReset;
    private boolean UsingCp1252;

    public Statistics SMSStats;

    /**
     * Newest entry first, capped at 50 by AddToList, and shown by the MainScreen adapter.
     */
    public ArrayList<SMSMessage> SList;
    public String SMSNumber = "";
    public String SMSText = "";

    /**
     * Counts unsent entries seen by UpdateData scans; it is reset only when it passes 15.
     */
    private int NotSentCnt = 0;

    private void MakeSMSList() {
        SList = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver only gets intents whose action is exactly "broadCastName".
        IntentFilter intentFilter = new IntentFilter("broadCastName");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must declare whether it is exported; this flag
            // keeps it private to the app.
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older versions export a receiver registered here: only senders holding this app's
            // signature permission reach it.
            registerReceiver(broadcastReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        wifi = new cWifiMonitor(this);
        wifi.StartMonitor();
        wifi.registerListener(UpdateListener);

        power = new cPower(this);
        power.registerListener(UpdateListener);

        Tel = new cTelephone(this);
        Tel.registerListener(UpdateListener);

        // The store values loaded next replace the connection string and channel, so only HostName
        // and ConnectionName keep these values.
        this.ConnectionString = "192.168.20.51";
        this.HostChannel = 0;
        this.HostName = "SMS1";
        this.ConnectionName = "OALPHA";
        cStore st = new cStore(this, "SetUp");
        this.ConnectionString = st.LoadValue("IP");
        this.ConnectionPort = st.LoadIntValue("Port");
        this.HostChannel = st.LoadIntValue("CH");
        this.HostLabel = st.LoadValue("Label");
        // An empty stored address falls back to a fixed one, and a stored port of 0 falls back to
        // 10550.
        if (this.ConnectionString.length() == 0) this.ConnectionString = "192.168.10.51";
        if (this.ConnectionPort == 0) this.ConnectionPort = 10550;
        this.UsingCp1252= st.LoadBoolValue("UseCp1252");
        Log.e("Core", "***********  LOADED  UseCp1252=" + UsingCp1252);

        SMSConnect = new cSMSConnect(this);
        // The stored "DelReport" flag is inverted, so a stored true turns delivery reports off.
        SMSConnect.RequestDeliveryReport = !new cStore(this, "Stats").LoadBoolValue("DelReport");
        SMSConnect.registerListener(UpdateListener);


        // SetListen must come first, because doConnection registers PackClientListener on the new
        // link.
        SetListen();
        doConnection();

        SMSStats = new Statistics(this);
        MakeSMSList();

        // The local name SC hides the SC field, so this.SC is used for the screen controller.
        // SList already exists, which Ready needs to build its adapter.
        MainScreen SC = new MainScreen();
        this.SC.EnableActionBar();
        this.SC.SetNewScreen(SC);

        hideSystemUI();

    }

    /**
     * Returns at once once a link exists, so only the first call creates a client. Channel 3 with
     * label "Rank" gives host "SMS3" and info "Phone Ch3 Rank"; channel 0 gives "SMS" and "Phone
     * Rank", and trim drops the trailing space when the label is empty.
     */
    public void doConnection() {

        if (this.Link != null) return;

        if (Link != null) {
            Link.ShutDown();
            Link.deregisterListener();
            Link = null;
        }
        Link = new cPacketClient();

        if (this.HostChannel > 0) {
            HostName = "SMS" + this.HostChannel;
            Link.HostName = HostName;
            Link.HostInfo = ("Phone Ch" + this.HostChannel + " " + this.HostLabel).trim();
        } else {

            HostName = "SMS";
            Link.HostName = HostName;
            Link.HostInfo = ("Phone " + this.HostLabel).trim();
        }

        Link.UseCp1252=UsingCp1252;

        Link.Connect(ConnectionString, this.ConnectionPort, true);
        Link.registerListener(PackClientListener);
        Log.e("Core", "***********    UseCp1252=" + UsingCp1252);
        Log.e("Core", "Connect To-" + ConnectionPort);

    }

    @Override
    protected void onStop() {
        // Tells the server this phone has stopped before the activity stops.
        SendRcon(true);
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        wifi.StopMonitor();
        super.onDestroy();
    }

    /**
     * Saves the counters, reports STOPPED and stops the timer before the listener is removed;
     * onResume undoes each of these steps.
     */
    protected void onPause() {
        SMSStats.SaveData();
        SendRcon(true);
        Log.e("Core", "OnPause-PRO");
        StopRCTimer();
        SMSConnect.deregisterListener();


        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("Core", "OnResume-PRO");
        SendRcon(false);
        // Reports RUNNING at once; the timer's first tick comes after 60000 ms and then every
        // 60000 ms.
        StartRCTimer(60000); // 1 Mins
        SMSConnect.Stop(); // DMCore.onPause unregisters the report receivers; register them anew
        SMSConnect.Setup();
        SMSConnect.registerListener(UpdateListener);
    }


    /**
     * ref is the ID that SendMessage returned for a message. The first list entry with that ID is
     * marked sent, with an "Ack" to the server, or delivered, and then the screen is updated. If
     * nothing matches and the counter has passed 15, it drops to -5, so another reset needs 21
     * more unsent sightings.
     */
    @Override
    public void UpdateData(stat state, int ref) {

        Log.e("Core", "MAIN SMS SENT " + ref);
        for (SMSMessage SMS : SList) {
            // Counting happens before the ID test, so unsent entries ahead of the match are
            // counted as well.
            if (SMS.Sent == false) NotSentCnt++;
            if (SMS.ID == ref) {
                if (state == stat.sms_Sent) {
                    SMS.Sent = true;
                    cUniPack pack = new cUniPack();
                    pack.Add("SMSi", "Ack");
                    pack.Add("CH", HostChannel);
                    pack.Add("Num", SMS.PhoneNumber);
                    pack.Add("Resp", "OK");

                    pack.Address(ConnectionName);
                    Link.SendPacket(pack);
                }
                if (state == stat.sms_Delivered) SMS.Delivered = true;
                SC.Update(state);
                return;
            }

        }
        // We have got here so no message matched the ID
        if (NotSentCnt > 15) {
            NotSentCnt = -5;
            ReqReset = true;
        }
    }


    /**
     * Stops any running timer first so only one exists. schedule waits mSeconds before the first
     * run and then repeats every mSeconds on the Timer's own background thread.
     */
    public void StartRCTimer(int mSeconds){
        StopRCTimer();
        RconTimer = new Timer();

        TimerTask timerTaskObj = new TimerTask() {
            public void run() {
                Log.e("Easybook", "#### Run RC TICK ####");
                TimerMethodRC();
            }
        };

        RconTimer.schedule(timerTaskObj, mSeconds, mSeconds);
    }

    public void StopRCTimer() {
        // On the first StartRCTimer call RconTimer is still null, so cancel throws and this catch
        // logs the failure.
        try {
            Log.e("Easybook", "#### Stop TICK ####");
            RconTimer.cancel();
        } catch (Exception s) {
            Log.e("Easybook", "####  Failed Stop TICK ####");
        }

        RconTimer=null;
    }


    private void TimerMethodRC() {
        SendRcon(false);
        if (ReqReset) {
            // The flag is cleared before the restart so a later tick does not restart again.
            ReqReset=false;
            RestartApp();
        }
    }

    public void SendRcon(boolean IsStopped) {
        cUniPack pack = new cUniPack();
        if (this.HostChannel == 0) {
            pack.Add("RCONINFO", "TBRconINFO");
            pack.Add("CH", HostChannel);
        } else {
            pack.Add("RCONINFO", "TBRconINFO" + HostChannel);
            pack.Add("CH", HostChannel);
        }
        pack.Add("PC", "On Phone");
        pack.Add("REV", Dev.Version);

        if (IsStopped) {
            pack.Add("STATE", "STOPPED");
        } else  {
            pack.Add("STATE", "RUNNING");
        }

        pack.BlockOpen("INFO");
        pack.BlockWrite("1)" + Dev.OS_Version);
        pack.BlockWrite("2)");
        pack.BlockWrite("3)");
        pack.BlockWrite("4)" + Tel.sigType);
        pack.BlockWrite("5)");
        pack.BlockWrite("6)");
        pack.BlockWrite("7)" + Tel.SigText);
        pack.BlockClose();
        pack.Address(ConnectionName);
        Link.SendPacket(pack);
        Log.e("Easybook", "Send RCON");
    }

    /**
     * Adding the 51st entry removes index 50, the oldest, so the list never holds more than 50.
     */
    public void AddToList(SMSMessage sms) {
        SList.add(0, sms);
        if (SList.size() > 50) SList.remove(50);
        SC.Update(stat.notification);
    }


    private void SetListen() {
        PackClientListener = new cPacketClient.InfPacketClient() {
            public void StatusUpdate(int pStat) {
                // Only connect and disconnect codes reach the screen; any other status is ignored.
                if (pStat == cPacketClient.STAT_CONNECTED) SC.Update(stat.link_Connected);
                if (pStat == cPacketClient.STAT_DISCONNECT) SC.Update(stat.link_Disconnected);
            }

            public void PacketArrival(cUniPack thisPack) {
                String Header = thisPack.Header;
                String body = thisPack.Body;
                Log.e("Easybook", "PACKET ARRIVE : " + Header);

                // IncTX runs for every "SMS" packet, so it counts even messages it blocks. Numbers
                // with the fixed prefix are never sent: they are marked sent, delivered and fake
                // and are acknowledged at once. A blocked message is still listed but keeps ID 0
                // and stays unsent.
                if (Header.contentEquals("SMS")) {
                    SMSNumber = thisPack.SeekData("Num");
                    SMSText = thisPack.SeekData("Msg");
                    SMSMessage NewSMS = new SMSMessage(SMSText, SMSNumber);
                    String typ = thisPack.SeekData("Typ");
                    NewSMS.SetType(typ);
                    boolean Blocked = SMSStats.IncTX();
                    if (SMSNumber.startsWith("07700900")) {
                        NewSMS.Sent = true;
                        NewSMS.Delivered = true;
                        NewSMS.Fake = true;
                        cUniPack pack = new cUniPack();
                        pack.Add("SMSi", "Ack");
                        pack.Add("CH", HostChannel);
                        pack.Add("Num", NewSMS.PhoneNumber);
                        pack.Add("Resp", "OK");
                        pack.Address(ConnectionName);
                        Link.SendPacket(pack);
                    } else if (!Blocked) {
                        NewSMS.ID = SMSConnect.SendMessage(SMSNumber, SMSText);
                    }
                    AddToList(NewSMS);
                }
                if (Header.contentEquals("DispMsg")) {

                }
            }
        };
    }



    /**
     * "restart" and "info" act as commands and are never forwarded. Any other text is counted as
     * received, listed, and sent to the server as an "RX" packet.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {



            Bundle bundle = intent.getExtras();
            String msgType = bundle.getString("Type");
            String tel = bundle.getString("tel");
            String msg = bundle.getString("msg");
            // The match ignores case and surrounding spaces, so " Restart " also matches.
            String cmd = msg.toLowerCase().trim();
            if (cmd.contentEquals("restart")) {
                RestartApp();
                return;
            }

            if (cmd.contentEquals("info")) {
                String stats="";
                if (Link.IsConnected) stats += "Online"; else stats += "Offline";
                stats+=" - CH:"+HostChannel;
                stats+=" TX:"+SMSStats.MonthTX;
                // A reply looks like "Online - CH:2 TX:120 RX:45 - Rank", using the monthly
                // counts.
                stats+=" RX:"+SMSStats.MonthRX;
                stats+=" - "+HostLabel;
                SMSConnect.SendMessage(tel, stats);
                return;
            }

            SMSMessage sms = new SMSMessage(msg, tel);
            sms.SetType("rx");
            SMSStats.IncRX();
            AddToList(sms);

            cUniPack pack = new cUniPack();
            pack.Add("SMSi", "RX");
            pack.Add("Tel", tel);
            pack.Add("Msg", msg);
            pack.Add("CH", HostChannel);

            pack.Address(ConnectionName);
            Link.SendPacket(pack);

            Log.e("newmesage", "Main Message Read " + msg);


        }
    };


}
