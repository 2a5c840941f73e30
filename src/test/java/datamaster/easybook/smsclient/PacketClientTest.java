package datamaster.easybook.smsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import datamaster.easybook.dmlibrary.cPacketClient;
import datamaster.easybook.dmlibrary.cUniPack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
        String packet = Server.packet("SMS", "Send", "Num", "07123", "Msg", "Cab outside");
        server.write(packet.substring(0, 20).getBytes(StandardCharsets.UTF_8));
        assertFalse(Phone.waitFor(1000, () -> !arrived.isEmpty()));
        server.write(packet.substring(20).getBytes(StandardCharsets.UTF_8));
        assertTrue(Phone.waitFor(() -> arrived.size() == 1));
        assertEquals("Cab outside", arrived.get(0).SeekData("Msg"));
    }

    @Test
    public void twoPacketsInOneReadBothArrive() throws Exception {
        connect();
        server.write((Server.packet("SMS", "Send", "Num", "1") + Server.packet("SMS", "Send", "Num", "2"))
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(Phone.waitFor(() -> arrived.size() == 2));
        assertEquals("1", arrived.get(0).SeekData("Num"));
        assertEquals("2", arrived.get(1).SeekData("Num"));
    }

    @Test
    public void hostControlPacketsAreKeptFromTheApp() throws Exception {
        connect();
        server.send("@AT", "hoststat", "host", "EB1", "stat", "Ready");
        server.send("SMS", "Send");
        assertTrue(Phone.waitFor(() -> arrived.size() == 1));
        assertEquals("SMS", arrived.get(0).Header);
        assertEquals("EB1", client.ServerName);
        assertEquals("Ready", client.ServerStat);
    }

    @Test
    public void cp1252LinkReadsSingleByteText() throws Exception {
        client.UseCp1252 = true;
        connect();
        server.write(Server.packet("SMS", "Send", "Msg", "Café").getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(Phone.waitFor(() -> arrived.size() == 1));
        assertEquals("Café", arrived.get(0).SeekData("Msg"));
    }
}
