/*
 * Checks the app's gateway work between a local Server that acts as the booking server and
 * Robolectric's shadow of the SMS manager. It covers the link greeting and replies, SMS that the
 * server asks for, sent and delivery reports, incoming SMS forwarded as RX packets, control SMS,
 * heartbeats and the monthly limit. Server.next waits for a packet by header and body and skips
 * others. Server.none waits a second for one that should not come. Phone.waitFor idles the main
 * looper while the link works.
 */
package datamaster.easybook.smsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;

import datamaster.easybook.dmlibrary.cUniPack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

/** The gateway's jobs, with a ServerSocket on 127.0.0.1 playing the booking server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDMCore.class, instrumentedPackages = "datamaster.easybook.dmlibrary")
public class GatewayTest {

    final Phone phone = new Phone(new Server());
    final Server server = phone.server;
    /**
     * Records the parameters of each text that the app sends, so a test can read the last one or
     * its pending intents.
     */
    final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

    public GatewayTest() throws Exception {
        ShadowDMCore.restarts = 0;
    }

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    SMSClient connect() {
        SMSClient app = phone.start();
        assertNotNull(server.next("@AT", "begin"));
        return app;
    }

    SMSClient sent(String number, String text) throws Exception {
        SMSClient app = connect();
        // The server asks for an SMS. One row in SList shows the app has handled the request.
        server.sms(number, text);
        assertTrue(Phone.waitFor(() -> app.SList.size() == 1));
        return app;
    }

    @Test
    public void linkIntroducesItselfAnswersAndShowsState() throws Exception {
        SMSClient app = phone.setUp("CH", 2).setUp("Label", "Rank").start();
        cUniPack begin = server.next("@AT", "begin");
        // The host name is "SMS" plus the channel, and binfo joins "Phone Ch", the channel and the
        // Label.
        assertEquals("SMS2", begin.SeekData("host"));
        assertEquals("Phone Ch2 Rank", begin.SeekData("binfo"));
        assertTrue(Phone.waitFor(() -> phone.shown(R.id.tvCon).equals("Online")));

        // who is answered by host, and echo returns echoR with the same Ident.
        server.send("@AT", "who");
        assertEquals("SMS2", server.next("@AT", "host").SeekData("host"));
        server.send("@AT", "echo", "Ident", "77");
        assertEquals("77", server.next("@AT", "echoR").SeekData("Ident"));

        // Closing the server's socket turns the screen to Offline.
        server.close();
        assertTrue(Phone.waitFor(() -> phone.shown(R.id.tvCon).equals("Offline")));
    }

    @Test
    public void serverSmsIsSentListedAndCounted() throws Exception {
        SMSClient app = sent("07123456789", "Cab outside");
        ShadowSmsManager.TextSmsParams out = sms.getLastSentTextMessageParams();
        assertEquals("07123456789", out.getDestinationAddress());
        assertEquals("Cab outside", out.getText());
        // Server.sms sends Typ "tb", which the row shows as Textback.
        assertTrue(phone.row(0, R.id.tvStatm).endsWith(" Textback"));
        assertEquals(1, app.SMSStats.DayTX);
    }

    @Test
    public void simulatorNumberIsAckedNotSent() throws Exception {
        // This number is not sent. It is acked at once with its Num, and its row carries a
        // trailing *.
        SMSClient app = sent("07700900123", "Test");
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals("07700900123", server.next("SMSi", "Ack").SeekData("Num"));
        assertEquals("07700900123*", phone.row(0, R.id.tvNumber));
    }

    @Test
    public void sentReportMarksRowAndAcks() throws Exception {
        SMSClient app = sent("07123456789", "Cab outside");
        // Fires the sent intent with RESULT_OK. The Ack carries CH 0 because no CH was stored,
        // along with the number and Resp OK.
        sms.getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        cUniPack ack = server.next("SMSi", "Ack");
        assertEquals("0", ack.SeekData("CH"));
        assertEquals("07123456789", ack.SeekData("Num"));
        assertEquals("OK", ack.SeekData("Resp"));
        assertEquals("SENT", phone.row(0, R.id.showSent));
    }

    @Test
    public void failedSentReportSendsNoAck() throws Exception {
        SMSClient app = sent("07123456789", "Cab outside");
        // A failed result gets no Ack within a second and leaves the row's sent mark empty.
        sms.getLastSentTextMessageParams().getSentIntent()
                .send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        assertTrue(server.none("SMSi", "Ack"));
        assertEquals("", phone.row(0, R.id.showSent));
    }

    @Test
    public void receivedSmsIsListedCountedAndForwarded() throws Exception {
        SMSClient app = phone.setUp("CH", 4).start();
        // Two pdus from one sender become a single RX packet whose Msg joins the parts into
        // "Running late".
        phone.receive("07987654321", "Running ", "late");
        cUniPack rx = server.next("SMSi", "RX");
        assertEquals("07987654321", rx.SeekData("Tel"));
        assertEquals("Running late", rx.SeekData("Msg"));
        assertEquals("4", rx.SeekData("CH"));
        assertEquals("Running late", phone.row(0, R.id.tvMessage));
        assertEquals(1, app.SMSStats.DayRX);
    }

    @Test
    public void infoSmsIsAnsweredNotListedOrForwarded() throws Exception {
        SMSClient app = phone.setUp("Label", "Rank").start();
        // Waits for the link so the reply starts with Online.
        assertTrue(Phone.waitFor(() -> app.Link.IsConnected));
        // An "Info" SMS gets a status text back, with counts, channel and label, and is neither
        // listed nor forwarded.
        phone.receive("07987654321", "Info");
        ShadowSmsManager.TextSmsParams reply = sms.getLastSentTextMessageParams();
        assertEquals("07987654321", reply.getDestinationAddress());
        assertEquals("Online - CH:0 TX:0 RX:0 - Rank", reply.getText());
        assertTrue(app.SList.isEmpty());
        assertTrue(server.none("SMSi", "RX"));
    }

    @Test
    public void restartSmsRestartsTheApp() {
        phone.start();
        phone.receive("07987654321", "restart");
        assertEquals(1, ShadowDMCore.restarts);
    }

    @Test
    public void heartbeatSaysRunningAndPauseSaysStopped() {
        SMSClient app = connect();
        // After pause, packets still queued as RUNNING are skipped until one says STOPPED.
        app.StartRCTimer(50);
        assertEquals("RUNNING", server.next("RCONINFO", "TBRconINFO").SeekData("STATE"));
        phone.controller.pause();
        cUniPack stopped;
        do stopped = server.next("RCONINFO", "TBRconINFO"); while (stopped.SeekData("STATE").equals("RUNNING"));
        assertEquals("STOPPED", stopped.SeekData("STATE"));
    }

    @Test
    public void monthlyLimitStopsSending() throws Exception {
        // Limit 2 with StopOnLimit.
        phone.store("Stats", "Limit", 2).store("Stats", "StopOnLimit", true);
        SMSClient app = connect();
        for (int n = 1; n <= 3; n++) {
            // The last sent params are cleared before each request, so null after the loop means
            // the third request was not sent. It is still listed in request order.
            sms.clearLastSentTextMessageParams();
            server.sms("0712345678" + n, "Booking " + n);
            int rows = n;
            assertTrue(Phone.waitFor(() -> app.SList.size() == rows));
        }
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals("07123456782", app.SList.get(1).PhoneNumber);
        assertTrue(app.SList.get(1).ID > 0);
    }

    @Test
    public void deliveryReportsOffAskForNone() throws Exception {
        // DelReport true leaves the delivery intent out.
        phone.store("Stats", "DelReport", true);
        sent("07123456789", "Cab outside");
        assertNull(sms.getLastSentTextMessageParams().getDeliveryIntent());
    }

    @Test
    public void reportsStillArriveAfterPauseAndResume() throws Exception {
        phone.store("Stats", "DelReport", false);
        SMSClient app = sent("07123456789", "Cab outside");
        ShadowSmsManager.TextSmsParams out = sms.getLastSentTextMessageParams();
        // Both report intents still work after pause and resume. The sent result gives exactly one
        // Ack and marks the row Sent, and the delivery result marks it Delivered once the looper
        // idles.
        phone.controller.pause().resume();
        out.getSentIntent().send(app, Activity.RESULT_OK, null);
        assertNotNull(server.next("SMSi", "Ack"));
        assertTrue(server.none("SMSi", "Ack"));
        assertTrue(app.SList.get(0).Sent);
        out.getDeliveryIntent().send(app, Activity.RESULT_OK, null);
        Phone.idle();
        assertTrue(app.SList.get(0).Delivered);
    }
}
