package datamaster.easybook.smsclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Telephony;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    Phone phone = new Phone(10550);

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void startShowsMainScreenAndAsksToBeDefaultSmsApp() {
        SMSClient app = phone.setUp("Label", "Rank").setUp("CH", 3).start();
        assertEquals("SMS by DataMaster", app.getActionBar().getTitle());
        assertEquals("Rank (CH:3)", ((TextView) app.findViewById(R.id.tvLabel)).getText().toString());
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, asked.getAction());
        assertEquals(app.getPackageName(), asked.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void menuOpensSettingsAndStatsAndBackReturns() {
        SMSClient app = phone.start();
        shadowOf(app).clickMenuItem(R.id.mnu_settings);
        assertEquals("Settings Ver A2.25", app.getActionBar().getTitle());
        assertEquals("127.0.0.1", ((TextView) app.findViewById(R.id.edIPAddress)).getText().toString());
        shadowOf(app).clickMenuItem(android.R.id.home);
        assertEquals("SMS by DataMaster", app.getActionBar().getTitle());

        shadowOf(app).clickMenuItem(R.id.mnu_stats);
        assertEquals("Statistics", app.getActionBar().getTitle());
        assertEquals("0", ((TextView) app.findViewById(R.id.tvTX)).getText().toString());
        shadowOf(app).clickMenuItem(android.R.id.home);
        assertEquals("SMS by DataMaster", app.getActionBar().getTitle());
    }

    @Test
    public void rotationToLandscapeSetsLandscapeLayout() {
        SMSClient app = phone.start();
        RuntimeEnvironment.setQualifiers("+land");
        phone.controller.configurationChange(app.getResources().getConfiguration());
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
        assertEquals(app, phone.controller.get());
    }
}
