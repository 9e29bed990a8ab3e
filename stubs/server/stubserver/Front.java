package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The listening port of the stand-in server. It stands in for the transport of the messaging back
 * end, whose URLs the SDK builds as https:// and wss://: a connection may be plain or TLS (the
 * self-signed localhost certificate in localhost.p12, which the test JVM trusts); a WebSocket
 * upgrade is answered here and its text frames go to {@link Messaging}; every other request is
 * passed byte for byte to the JDK HttpServer behind it.
 */
final class Front implements Runnable {
    static final String KEYSTORE_PASSWORD = "stubserver";

    private final ServerSocket server;
    private final int backendPort;
    private final Messaging messaging;
    private final SSLSocketFactory tls;
    /** The connections open now, closed with the front so that no client keeps one to a stopped server. */
    private final java.util.Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();

    Front(int port, int backendPort, Messaging messaging) throws IOException {
        this.tls = tlsContext().getSocketFactory(); // before the port is taken, so a failure leaves it free
        this.server = new ServerSocket();
        server.setReuseAddress(true); // a restart rebinds while the last run's connections wait out TIME_WAIT
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        this.backendPort = backendPort;
        this.messaging = messaging;
        Thread t = new Thread(this, "stubserver-front");
        t.setDaemon(true);
        t.start();
    }

    /** The key store of the localhost certificate; the test JVM takes it as its trust store. */
    static File keyStore() {
        return new File(System.getProperty("basedir", "."), "stubs/server/stubserver/localhost.p12");
    }

    private static SSLContext tlsContext() throws IOException {
        try (InputStream in = new FileInputStream(keyStore())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE"); // the JDK's, which takes the bytes already read
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            throw new IOException("stub server TLS", e);
        }
    }

    void close() {
        try {
            server.close();
            for (Socket s : open) s.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> serve(s), "stubserver-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket raw) {
        try (Socket ignored = raw) {
            relay(raw);
        } catch (IOException ignored) {
        } finally {
            open.remove(raw);
        }
    }

    private void relay(Socket raw) {
        try {
            InputStream rin = raw.getInputStream();
            int first = rin.read();
            if (first < 0) {
                raw.close();
                return;
            }
            InputStream in;
            OutputStream out;
            Socket conn = raw;
            if (first == 0x16) { // a TLS handshake record
                conn = tls.createSocket(raw, new ByteArrayInputStream(new byte[] {(byte) first}), true);
                in = conn.getInputStream();
                out = conn.getOutputStream();
            } else {
                in = new SequenceInputStream(new ByteArrayInputStream(new byte[] {(byte) first}), rin);
                out = raw.getOutputStream();
            }
            byte[] head = readHead(in);
            String text = new String(head, StandardCharsets.ISO_8859_1);
            String key = header(text, "sec-websocket-key");
            if (key != null && "websocket".equalsIgnoreCase(header(text, "upgrade"))) {
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String path = text.substring(text.indexOf(' ') + 1, text.indexOf(' ', text.indexOf(' ') + 1));
                messaging.session(path, header(text, "authorization"), new Socket2(in, out));
            } else {
                pipe(conn, head, in, out);
            }
            conn.close();
        } catch (Exception e) {
            try {
                raw.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Passes the connection to the HTTP server behind: the head already read, then both ways. */
    private void pipe(Socket conn, byte[] head, InputStream in, OutputStream out) throws IOException {
        try (Socket back = new Socket("127.0.0.1", backendPort)) {
            OutputStream bout = back.getOutputStream();
            bout.write(head);
            bout.flush();
            Thread down = new Thread(() -> {
                try {
                    back.getInputStream().transferTo(out);
                } catch (IOException ignored) {
                }
                try {
                    conn.close();
                } catch (IOException ignored) {
                }
            }, "stubserver-pipe");
            down.setDaemon(true);
            down.start();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bout.write(buf, 0, n);
                bout.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        for (int b; matched < 4 && (b = in.read()) >= 0; ) {
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toByteArray();
    }

    private static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().toLowerCase(Locale.ROOT).equals(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** One WebSocket connection: text frames in (masked, as clients send them) and out. */
    static final class Socket2 {
        private final InputStream in;
        private final OutputStream out;

        Socket2(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        /** The next text message, or null once the peer closes. */
        String read() throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) return null;
                long len = b1 & 0x7f;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
                }
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] data = in.readNBytes((int) len);
                if (mask != null) for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    frame(8, data);
                    return null;
                }
                if (opcode == 9) {
                    frame(10, data);
                    continue;
                }
                if (opcode == 10) continue;
                message.write(data);
                if ((b0 & 0x80) != 0) return message.toString(StandardCharsets.UTF_8);
            }
        }

        void send(String text) throws IOException {
            frame(1, text.getBytes(StandardCharsets.UTF_8));
        }

        /** Ends the connection without a close frame, as a lost network does. */
        void drop() throws IOException {
            out.close();
        }

        /** Ends the connection from the server side (a close frame). */
        void close() throws IOException {
            frame(8, new byte[0]);
        }

        private synchronized void frame(int opcode, byte[] data) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x80 | opcode);
            if (data.length < 126) {
                f.write(data.length);
            } else if (data.length < 65536) {
                f.write(126);
                f.write(data.length >> 8);
                f.write(data.length & 0xff);
            } else {
                f.write(127);
                for (int i = 7; i >= 0; i--) f.write((int) ((long) data.length >> (8 * i)) & 0xff);
            }
            f.write(data);
            out.write(f.toByteArray());
            out.flush();
        }
    }
}
