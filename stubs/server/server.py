#!/usr/bin/env python3
"""Stand-in for the booking server that the SMS gateway app dials; not part of the app's build.

Listens on 127.0.0.1 (port from the first argument, default 10550) for the app's link, prints
each packet that it receives as its tag=value fields, and sends the app an SMS packet (Typ tb)
for each line typed on its input as "number message". It answers nothing by itself.

Framing, as the app's cUniPack writes it: fields SOH tag STX data ETX, then the network address
part (d:/f:/i: entries, each ended by BS), then EOT. A block field's entries end in BEL.
"""
import socket
import sys
import threading

SOH, STX, ETX, EOT, BEL, BS = "\x01", "\x02", "\x03", "\x04", "\x07", "\x08"

link = None


def fields(packet):
    """The packet's fields as "tag=value", then its address entries."""
    out = []
    rest = packet
    while rest.startswith(SOH) and STX in rest and ETX in rest:
        tag, rest = rest[1:].split(STX, 1)
        data, rest = rest.split(ETX, 1)
        out.append(tag + "=" + (" | ".join(data.rstrip(BEL).split(BEL)) if BEL in data else data))
    out += [part for part in rest.split(BS) if part]
    return out


def serve(conn):
    buffer = ""
    for chunk in iter(lambda: conn.recv(4096), b""):
        buffer += chunk.decode("utf-8", "replace")
        while EOT in buffer:
            packet, buffer = buffer.split(EOT, 1)
            start = packet.find(SOH)
            if start >= 0:
                print("<", "  ".join(fields(packet[start:])), flush=True)
    print("link closed", flush=True)


def accept(server):
    global link
    while True:
        conn, peer = server.accept()
        print("link from %s:%d" % peer, flush=True)
        link = conn
        threading.Thread(target=serve, args=(conn,), daemon=True).start()


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 10550
    server = socket.socket()
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", port))
    server.listen(1)
    print("listening on 127.0.0.1:%d; type: number message" % port, flush=True)
    threading.Thread(target=accept, args=(server,), daemon=True).start()
    for line in sys.stdin:
        number, _, message = line.strip().partition(" ")
        if not message:
            continue
        if link is None:
            print("no link yet", flush=True)
            continue
        packet = "".join(SOH + tag + STX + data + ETX for tag, data in
                         (("SMS", "Send"), ("Num", number), ("Msg", message), ("Typ", "tb")))
        link.sendall((packet + EOT).encode("utf-8"))
        print(">", "SMS", number, message, flush=True)


if __name__ == "__main__":
    main()
