package datamaster.easybook.smsclient;

import datamaster.easybook.dmlibrary.cUniPack;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/** Plays the booking server on 127.0.0.1 for one connection of the app. */
class Server {

    final ServerSocket socket;
    final LinkedBlockingQueue<cUniPack> received = new LinkedBlockingQueue<>();
    volatile Socket link;
    /** How the app's bytes are read: UTF-8 unless a test sets the app's single-byte link. */
    volatile Charset charset = StandardCharsets.UTF_8;

    Server() throws Exception {
        socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread reader = new Thread(this::read);
        reader.setDaemon(true);
        reader.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    private void read() {
        try {
            link = socket.accept();
            InputStream in = link.getInputStream();
            StringBuilder buffer = new StringBuilder();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.append(new String(chunk, 0, n, charset));
                for (int end; (end = buffer.indexOf("\u0004")) != -1; buffer.delete(0, end + 1))
                    received.add(new cUniPack(buffer.substring(buffer.indexOf("\u0001"), end + 1)));
            }
        } catch (Exception closed) {
            // the test has ended the link
        }
    }

    /** The next packet whose first field is tag=body, skipping others; null after ten seconds. */
    cUniPack next(String tag, String body) {
        return next(tag, body, 10000);
    }

    /** True when no packet tag=body arrives within a second. */
    boolean none(String tag, String body) {
        return next(tag, body, 1000) == null;
    }

    cUniPack next(String tag, String body, long millis) {
        cUniPack[] found = {null};
        Phone.waitFor(millis, () -> {
            for (cUniPack p; (p = received.poll()) != null; )
                if (p.Header.equals(tag) && p.Body.equals(body)) {
                    found[0] = p;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    void send(String... fields) throws Exception {
        write(packet(fields).getBytes(StandardCharsets.UTF_8));
    }

    static String packet(String... fields) {
        cUniPack p = new cUniPack();
        for (int i = 0; i < fields.length; i += 2) p.Add(fields[i], fields[i + 1]);
        return p.Encoded();
    }

    void write(byte[] bytes) throws Exception {
        OutputStream out = link.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    /** Asks the app for an SMS, as the booking server does. */
    void sms(String number, String text) throws Exception {
        send("SMS", "Send", "Num", number, "Msg", text, "Typ", "tb");
    }

    void close() throws Exception {
        if (link != null) link.close();
        socket.close();
    }
}
