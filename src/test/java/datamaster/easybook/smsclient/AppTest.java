/*
 * Drives the app's screens under Robolectric through a Phone that points the settings at a local
 * Server, then checks what views show and what lands in the SetUp and Stats preference stores.
 * Each test gets a fresh Phone from the field initialiser. It sets stored values before start,
 * starts the activity, works menus, views, broadcasts or shadowed system services, and reads views
 * back through Phone.shown. The After method stops the activity and the server.
 * ShadowDMCore.restarts is a static count shared by every test instance, so each instance resets
 * it first.
 */
package datamaster.easybook.smsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Switch;
import android.provider.Telephony;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.List;

/**
 * instrumentedPackages has Robolectric instrument the dmlibrary package so that ShadowDMCore,
 * whose restarts count the tests read, can take effect there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDMCore.class, instrumentedPackages = "datamaster.easybook.dmlibrary")
public class AppTest {

    final Phone phone = new Phone(new Server());

    /**
     * JUnit builds one instance per test method, and restarts is static, so zeroing it here keeps
     * counts from earlier tests out.
     */
    public AppTest() throws Exception {
        ShadowDMCore.restarts = 0;
    }

    /**
     * Starts the app and opens its settings screen, so a caller can edit fields and then press
     * CmdSave.
     */
    SMSClient settings() {
        SMSClient app = phone.start();
        shadowOf(app).clickMenuItem(R.id.mnu_settings);
        return app;
    }

    /**
     * phone.client is set only by Phone.start, so this works only after the app has started.
     */
    void type(int id, String text) {
        ((EditText) phone.client.findViewById(id)).setText(text);
    }

    /**
     * Opens the same private preferences file the app uses, so a test can read back what a save
     * wrote.
     */
    SharedPreferences store(String name) {
        return phone.app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Shuts the link and pauses, stops and destroys the activity, then closes the server, so no
     * socket or link thread carries into the next test.
     */
    @After
    public void stop() throws Exception {
        phone.stop();
    }

    @Test
    public void startShowsMainScreenAndAsksToBeDefaultSmsApp() {
        // The values are stored before start so the screen shows them at once: Label "Rank" and CH
        // 3 come out as "Rank (CH:3)".
        SMSClient app = phone.setUp("Label", "Rank").setUp("CH", 3).start();
        assertEquals("SMS by DataMaster", app.getActionBar().getTitle());
        assertEquals("Rank (CH:3)", phone.shown(R.id.tvLabel));
        // The first activity that the app starts is the system request to become the default SMS
        // app, naming this package.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, asked.getAction());
        assertEquals(app.getPackageName(), asked.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void menuOpensSettingsAndStatsAndBackReturns() {
        SMSClient app = phone.start();
        shadowOf(app).clickMenuItem(R.id.mnu_settings);
        assertEquals("Settings Ver A2.25", app.getActionBar().getTitle());
        // The settings screen shows the IP that Phone stored, and the counters on a fresh Stats
        // store show "0".
        assertEquals("127.0.0.1", phone.shown(R.id.edIPAddress));
        shadowOf(app).clickMenuItem(android.R.id.home);
        assertEquals("SMS by DataMaster", app.getActionBar().getTitle());

        shadowOf(app).clickMenuItem(R.id.mnu_stats);
        assertEquals("Statistics", app.getActionBar().getTitle());
        assertEquals("0", phone.shown(R.id.tvTX));
        shadowOf(app).clickMenuItem(android.R.id.home);
        assertEquals("SMS by DataMaster", app.getActionBar().getTitle());
    }

    @Test
    public void rotationToLandscapeSetsLandscapeLayout() {
        SMSClient app = phone.start();
        // After the qualifier switch, configurationChange delivers the landscape configuration.
        // The same activity instance is still in the controller afterwards, so it was not
        // recreated.
        RuntimeEnvironment.setQualifiers("+land");
        phone.controller.configurationChange(app.getResources().getConfiguration());
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
        assertEquals(app, phone.controller.get());
    }

    /**
     * Port, limit and both switches change. The unchanged IP is still written to SetUp.
     */
    @Test
    public void settingsSaveWritesBothStoresAndRestarts() {
        SMSClient app = settings();
        type(R.id.edPort, "10551");
        type(R.id.edLimit, "50");
        ((Switch) app.findViewById(R.id.swBlock)).setChecked(true);
        ((Switch) app.findViewById(R.id.swDelReport)).setChecked(false);
        app.findViewById(R.id.CmdSave).performClick();
        assertEquals(10551, store("SetUp").getInt("Port", 0));
        assertEquals("127.0.0.1", store("SetUp").getString("IP", ""));
        assertEquals(50, store("Stats").getInt("Limit", 0));
        assertTrue(store("Stats").getBoolean("StopOnLimit", false));
        // DelReport is stored true while the switch is off. GatewayTest shows that true means no
        // delivery report is requested.
        assertTrue(store("Stats").getBoolean("DelReport", false));
        // Saving a change restarts once.
        assertEquals(1, ShadowDMCore.restarts);
    }

    @Test
    public void settingsSaveWithNothingChangedWritesNothing() {
        // An untouched form writes no Limit key and causes no restart.
        settings().findViewById(R.id.CmdSave).performClick();
        assertFalse(store("Stats").contains("Limit"));
        assertEquals(0, ShadowDMCore.restarts);
    }

    @Test
    public void nonNumericChannelStopsTheSave() {
        SMSClient app = settings();
        type(R.id.edChannel, "x");
        type(R.id.edLimit, "50");
        // The NumberFormatException for channel "x" reaches the test nested two causes deep. The
        // changed limit is still not stored, so nothing is written before the parse fails.
        RuntimeException e = assertThrows(RuntimeException.class, () -> app.findViewById(R.id.CmdSave).performClick());
        assertTrue(e.getCause().getCause() instanceof NumberFormatException);
        assertFalse(store("Stats").contains("Limit"));
        assertEquals(0, ShadowDMCore.restarts);
    }

    @Test
    public void statisticsScreenShowsKeptCounts() {
        Calendar now = Calendar.getInstance();
        int weekday = now.get(Calendar.DAY_OF_WEEK), month = now.get(Calendar.MONTH) + 1;
        // The wraps follow Calendar: DAY_OF_WEEK 1 is Sunday, so yesterday is 7; MONTH is
        // zero-based, so January is month 1 and last month is 12.
        int yesterday = weekday == 1 ? 7 : weekday - 1, lastMonth = month == 1 ? 12 : month - 1;
        // The stored CurWDay, CurMonth and CurDay match now, so the counts count as current. The
        // values 1 to 12 follow the order of the fields array, so field i must show i+1. For
        // example, tvYesterdayRX at index 2 shows the 3 stored under WDaysRX plus yesterday's
        // number.
        phone.store("Stats", "CurWDay", weekday).store("Stats", "CurMonth", month)
                .store("Stats", "CurDay", now.get(Calendar.DAY_OF_MONTH))
                .store("Stats", "DayRX", 1).store("Stats", "DayTX", 2)
                .store("Stats", "WDaysRX" + yesterday, 3).store("Stats", "WDaysTX" + yesterday, 4)
                .store("Stats", "WDaysRX" + weekday, 5).store("Stats", "WDaysTX" + weekday, 6)
                .store("Stats", "MonthRX", 7).store("Stats", "MonthTX", 8)
                .store("Stats", "MonthsRX" + lastMonth, 9).store("Stats", "MonthsTX" + lastMonth, 10)
                .store("Stats", "TotalRX", 11).store("Stats", "TotalTX", 12);
        shadowOf(phone.start()).clickMenuItem(R.id.mnu_stats);
        int[] fields = {R.id.tvTodayRX, R.id.tvTodayTX, R.id.tvYesterdayRX, R.id.tvYesterdayTX,
                R.id.tvLastRX, R.id.tvLastTX, R.id.tvMonthRX, R.id.tvMonthTX,
                R.id.tvLastMonthRX, R.id.tvLastMonthTX, R.id.tvRX, R.id.tvTX};
        for (int i = 0; i < fields.length; i++) assertEquals("" + (i + 1), phone.shown(fields[i]));
    }

    @Test
    public void batteryChangeShowsOnMainScreen() {
        phone.start();
        // Level is set before the sticky broadcast because battery() sends the broadcast and idles
        // at once. At 80% with USB power the text reads "Powered 80% USB". Unplugged at 55%, it
        // reads "On Battery 55% " with a trailing space.
        phone.level(80);
        phone.battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("Powered 80% USB", phone.shown(R.id.tvBatLow));
        phone.level(55);
        phone.battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertEquals("On Battery 55% ", phone.shown(R.id.tvBatLow));
    }

    @Test
    public void signalChangeShowsStrengthAndActiveNetworkType() {
        phone.start();
        // The active network is set before each signal change. The type label read afterwards then
        // shows WIFI, or 4G for a mobile LTE subtype.
        network(ConnectivityManager.TYPE_WIFI, 0);
        // A GSM reading of -73 dBm grades GOOD, and -105 grades POOR.
        signal(-73);
        assertEquals("GOOD", phone.shown(R.id.tvSig));
        assertEquals("Signal WIFI", phone.shown(R.id.tvSigTy));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        signal(-105);
        assertEquals("POOR", phone.shown(R.id.tvSig));
        assertEquals("Signal 4G", phone.shown(R.id.tvSigTy));
    }

    @Test
    public void unknownAndCdmaSignalsAreGraded() {
        phone.start();
        // -73 comes first so that the move to Integer.MAX_VALUE, the unavailable value, is a real
        // change, and the screen shows N/A.
        signal(-73);
        signal(Integer.MAX_VALUE);
        assertEquals("N/A", phone.shown(R.id.tvSig));

        // getAllCellInfo needs location permission, which a user would grant.
        shadowOf(phone.app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the CDMA dBm of -80 is available; every other value is Integer.MAX_VALUE.
        CellSignalStrengthCdma cdma = new CellSignalStrengthCdma(-80, -20, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        // An empty cell list and a WCDMA cell with no readings both leave the grade from the CDMA
        // -80, FAIR.
        for (List<CellInfo> cells : List.of(List.<CellInfo>of(), List.<CellInfo>of(CellInfoWcdmaBuilder.newBuilder().build()))) {
            shadowOf(telephony()).setAllCellInfo(cells);
            signal(cdma, new CellSignalStrengthGsm());
            assertEquals("FAIR", phone.shown(R.id.tvSig));
        }
        // In CellSignalStrengthLte the second argument is RSRP. An LTE cell at -105 makes the
        // grade POOR with the same CDMA -80 signal, so a cell reading is used ahead of it.
        shadowOf(telephony()).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setCellSignalStrength(
                new CellSignalStrengthLte(Integer.MAX_VALUE, -105, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE)).build()));
        signal(cdma, new CellSignalStrengthGsm());
        assertEquals("POOR", phone.shown(R.id.tvSig));
    }

    void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected, available network of the given type and subtype as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    TelephonyManager telephony() {
        return (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    void signal(int dbm) {
        // Holds rssi dBm on GSM and an empty CDMA strength.
        signal(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(dbm, 0, Integer.MAX_VALUE));
    }

    void signal(CellSignalStrengthCdma cdma, CellSignalStrengthGsm gsm) {
        // All other technologies get empty strengths. Idling afterwards lets the app handle the
        // change on the main looper before the screen is read.
        shadowOf(telephony()).setSignalStrength(new SignalStrength(cdma, gsm, new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        Phone.idle();
    }
}
