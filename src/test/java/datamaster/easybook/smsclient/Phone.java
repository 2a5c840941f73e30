package datamaster.easybook.smsclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the device's part for a test: settings store, battery state, start and stop of the app. */
class Phone {

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<SMSClient> controller;
    SMSClient client;

    Phone(int port) {
        app.getSharedPreferences("SetUp", Context.MODE_PRIVATE).edit()
                .putString("IP", "127.0.0.1").putInt("Port", port).commit();
        // Robolectric hands the sticky intent over inside registerReceiver, before any screen
        // exists: a level of 0 and no charging there give cPower no change to report yet.
        level(0);
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
    }

    Phone setUp(String key, Object value) {
        return store("SetUp", key, value);
    }

    Phone store(String name, String key, Object value) {
        android.content.SharedPreferences.Editor e = app.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, (String) value);
        e.commit();
        return this;
    }

    SMSClient start() {
        controller = Robolectric.buildActivity(SMSClient.class).setup();
        client = controller.get();
        idle();
        return client;
    }

    void battery(int status, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle();
    }

    void level(int percent) {
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper in short steps until the condition holds or ten seconds pass. */
    static boolean waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    void stop() {
        if (client == null) return;
        client.Link.ShutDown();
        client.wifi.StopMonitor();
        client.StopRCTimer();
        controller.pause().stop().destroy();
        client.StopRCTimer();
    }
}
