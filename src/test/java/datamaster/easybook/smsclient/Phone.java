package datamaster.easybook.smsclient;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the device's part for a test: settings store pointing at a server on 127.0.0.1,
 * battery state, the permissions that a user grants, start and stop of the app.
 */
class Phone {

    final Application app = RuntimeEnvironment.getApplication();
    Server server;
    ActivityController<SMSClient> controller;
    SMSClient client;

    Phone(Server server) {
        this(server.port());
        // Set after this(...), which only needs the port.
        this.server = server;
    }

    Phone(int port) {
        // Grants what a user would allow; the app still asks for the rest.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        setUp("IP", "127.0.0.1").setUp("Port", port);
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
        // Any other type is cast to String, so only Integer, Boolean and String may be passed.
        if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, (String) value);
        // commit writes synchronously, so the app sees the value when it starts right after.
        e.commit();
        return this;
    }

    /** Starts the app and waits until its link has reached the server. */
    SMSClient start() {
        controller = Robolectric.buildActivity(SMSClient.class).setup();
        client = controller.get();
        // Without a server (PhoneLauncher), start does not wait for a connection.
        if (server != null) waitFor(() -> server.link != null);
        return client;
    }

    /** The text that the app's screen shows in view id. */
    String shown(int id) {
        return ((TextView) client.findViewById(id)).getText().toString();
    }

    /** The text that row n of the main screen's SMS list shows in view id. */
    String row(int n, int id) {
        ListView list = client.findViewById(R.id.LLSmsList);
        // A null convertView makes the adapter build a fresh row for row n.
        return ((TextView) list.getAdapter().getView(n, null, list).findViewById(id)).getText().toString();
    }

    void battery(int status, int plugged) {
        // The broadcast is sticky, so receivers registered later still get the last state; idle
        // delivers it now.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle();
    }

    void level(int percent) {
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /** An SMS arriving at the phone: an SMS_RECEIVED broadcast with a GSM SMS-DELIVER pdu a part. */
    void receive(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        // One pdu per part; the receiver sees them as parts of one message.
        for (int i = 0; i < parts.length; i++) pdus[i] = pdu(from, parts[i]);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", pdus).putExtra("format", "3gpp"));
        idle();
    }

    private static byte[] pdu(String from, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0);                    // no service centre address
        pdu.write(0x04);                 // SMS-DELIVER, no more messages
        // The count is of digits, not bytes: "07123" gives 5 and is padded to "07123F".
        pdu.write(from.length());        // sender: digit count, national type, swapped BCD
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2)
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        pdu.write(0);                    // protocol id
        pdu.write(0);                    // GSM 7-bit default alphabet
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x21, 0x10, 0, 0, 0});
        // The length is in septets. Each char is used as its own septet code, which matches the
        // GSM default alphabet for the letters, digits and spaces the tests send.
        pdu.write(text.length());
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            // Septets are packed low bit first, so 8 chars fill 7 bytes.
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) pdu.write(acc & 0xff);
        }
        // Writes the leftover bits of the last septet.
        if (bits > 0) pdu.write(acc);
        return pdu.toByteArray();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper in short steps until the condition holds or ten seconds pass. */
    static boolean waitFor(java.util.function.BooleanSupplier condition) {
        return waitFor(10000, condition);
    }

    static boolean waitFor(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            // The sleep gives socket threads time to run, and an interrupt ends the wait with
            // false.
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    void stop() throws Exception {
        if (client != null) {
            // The link is shut before the activity's lifecycle ends, then the server closes.
            client.Link.ShutDown();
            controller.pause().stop().destroy();
        }
        if (server != null) server.close();
    }
}
