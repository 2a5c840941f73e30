/*
 * Tests cPacketClient alone against a local Server, with no activity started. The registered
 * listener collects each packet it hands up into arrived. Tests write raw bytes to check framing
 * across split and joined reads, host control packets kept from the listener, connecting to a
 * second server, and the single-byte charset option. Phone.waitFor polls while the client reads.
 */
package datamaster.easybook.smsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import datamaster.easybook.dmlibrary.cPacketClient;
import datamaster.easybook.dmlibrary.cUniPack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** cPacketClient's framing of what arrives on the link, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PacketClientTest {

    final Server server = new Server();
    final cPacketClient client = new cPacketClient();
    final List<cUniPack> arrived = new ArrayList<>();

    public PacketClientTest() throws Exception {
        client.registerListener(new cPacketClient.InfPacketClient() {
            public void PacketArrival(cUniPack packet) { arrived.add(packet); }
            public void StatusUpdate(int status) { }
        });
    }

    /**
     * Waits both for the server to accept and for the client to report connected, so writes go
     * over a live link.
     */
    void connect() {
        client.Connect("127.0.0.1", server.port(), true);
        assertTrue(Phone.waitFor(() -> server.link != null && client.IsConnected));
    }

    @After
    public void stop() throws Exception {
        client.ShutDown();
        server.close();
    }

    @Test
    public void packetSplitOverTwoReadsArrivesOnce() throws Exception {
        connect();
        String packet = Server.packet("SMS", "Send", "Num", "07123", "Msg", "Café outside");
        byte[] bytes = packet.getBytes(StandardCharsets.UTF_8);
        // Everything before é is ASCII, so its char index equals its byte index, and +1 stops
        // after é's first UTF-8 byte. No packet may come from that half. After the rest arrives,
        // exactly one packet decodes Msg whole, so bytes are held until the packet is complete.
        int split = packet.indexOf('é') + 1; // inside the two bytes of é
        server.write(Arrays.copyOfRange(bytes, 0, split));
        assertFalse(Phone.waitFor(1000, () -> !arrived.isEmpty()));
        server.write(Arrays.copyOfRange(bytes, split, bytes.length));
        assertTrue(Phone.waitFor(() -> arrived.size() == 1));
        assertEquals("Café outside", arrived.get(0).SeekData("Msg"));
    }

    @Test
    public void connectingAgainMovesTheLinkToTheNewServer() throws Exception {
        connect();
        Server other = new Server();
        try {
            // Connecting again to another port makes the new server receive the begin packet.
            client.Connect("127.0.0.1", other.port(), true);
            assertNotNull(other.next("@AT", "begin"));
        } finally {
            other.close();
        }
    }

    @Test
    public void twoPacketsInOneReadBothArrive() throws Exception {
        connect();
        // Two packets in one write both arrive, in order.
        server.write((Server.packet("SMS", "Send", "Num", "1") + Server.packet("SMS", "Send", "Num", "2"))
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(Phone.waitFor(() -> arrived.size() == 2));
        assertEquals("1", arrived.get(0).SeekData("Num"));
        assertEquals("2", arrived.get(1).SeekData("Num"));
    }

    @Test
    public void hostControlPacketsAreKeptFromTheApp() throws Exception {
        connect();
        // The @AT hoststat packet fills ServerName and ServerStat but never reaches the listener.
        // Only the SMS packet arrives.
        server.send("@AT", "hoststat", "host", "EB1", "stat", "Ready");
        server.send("SMS", "Send");
        assertTrue(Phone.waitFor(() -> arrived.size() == 1));
        assertEquals("SMS", arrived.get(0).Header);
        assertEquals("EB1", client.ServerName);
        assertEquals("Ready", client.ServerStat);
    }

    @Test
    public void cp1252LinkReadsAndWritesSingleByteText() throws Exception {
        client.UseCp1252 = true;
        server.charset = Charset.forName("windows-1252");
        connect();
        // é is the same single byte in ISO-8859-1 and windows-1252. SendQuick's reply, with £, is
        // read back by the server in windows-1252.
        server.write(Server.packet("SMS", "Send", "Msg", "Café").getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(Phone.waitFor(() -> arrived.size() == 1));
        assertEquals("Café", arrived.get(0).SeekData("Msg"));
        client.SendQuick("SMSi", "Café £5");
        assertNotNull(server.next("SMSi", "Café £5"));
    }
}
