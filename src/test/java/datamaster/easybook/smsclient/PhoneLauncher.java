package datamaster.easybook.smsclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric against a server on 127.0.0.1 (port from -Dport, default
 * 10550) and plays the phone: each SMS that the app sends is printed and reported sent, the SMS
 * list is printed when it changes, and each input line "number text" arrives as an SMS. Ends with
 * its input. Not a test: README's start command runs it with java on the test classpath.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

    private static final String END = "\u0000";

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(PhoneLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        LinkedBlockingQueue<String> typed = new LinkedBlockingQueue<>();
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) typed.add(line);
            } catch (Exception e) {
                System.out.println("input: " + e);
            }
            typed.add(END);
        });
        input.setDaemon(true);
        input.start();

        Phone phone = new Phone(Integer.getInteger("port", 10550));
        SMSClient app = phone.start();
        phone.level(80);
        phone.battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        System.out.println("phone started; type: number text");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String shown = "";
        for (String line = ""; !END.equals(line); line = typed.poll(50, TimeUnit.MILLISECONDS)) {
            if (line != null && line.trim().contains(" ")) {
                String[] parts = line.trim().split(" +", 2);
                phone.receive(parts[0], parts[1]);
            }
            for (boolean more = true; more; more = !looper.isIdle()) {
                if (!looper.isIdle()) looper.runOneTask();
                ShadowSmsManager.TextSmsParams out = sms.getLastSentTextMessageParams();
                if (out == null) continue;
                sms.clearLastSentTextMessageParams();
                System.out.println("SMS sent to " + out.getDestinationAddress() + ": " + out.getText());
                out.getSentIntent().send(app, Activity.RESULT_OK, null);
            }
            String rows = rows(phone);
            if (!rows.equals(shown)) System.out.print("-- SMS list --\n" + (shown = rows));
        }
        phone.stop();
    }

    private static String rows(Phone phone) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < phone.client.SList.size(); i++) {
            for (int id : new int[] {R.id.tvNumber, R.id.tvMessage, R.id.tvStatm, R.id.showSent})
                rows.append(phone.row(i, id)).append("  ");
            rows.append('\n');
        }
        return rows.toString();
    }
}
