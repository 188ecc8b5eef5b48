// Stand-in for the speech Q&A websocket server: a minimal RFC 6455 text socket on its own loopback port (the JDK
// HttpServer cannot upgrade a connection, so GET /ws/asr on the main port redirects here). It cannot recognise words:
// it listens for the answer in the 16 kHz PCM the app streams and answers when a spoken reply has ended.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import static stubserver.Store.obj;

public final class SpeechSocket {

    static final String CLIENT = "tpsl-demo:tpsl-demo-secret";
    /** A 16-bit sample louder than this on average is voice; a reply ends after this much quiet. */
    static final double VOICE_RMS = 500;
    static final int END_SILENCE_MS = 600, MIN_VOICE_MS = 300;

    private final ServerSocket server;
    private final ExecutorService pool;
    /** The init message of every session and the answers sent, in order ("init …", "answer …"). */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    SpeechSocket(ExecutorService pool) throws IOException {
        this.pool = pool;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> session(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Where GET /ws/asr goes once its Basic credentials check out; null when they do not. */
    String redirect(String authorization) {
        String basic = authorization == null || !authorization.startsWith("Basic ") ? "" : authorization.substring(6);
        String client;
        try { client = new String(Base64.getMimeDecoder().decode(basic), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return null; }
        return CLIENT.equals(client) ? "http://127.0.0.1:" + server.getLocalPort() + "/asr" : null;
    }

    void stop() {
        try { server.close(); } catch (IOException ignored) { }
    }

    /** One speech session: handshake, then the app's messages until it closes. */
    private void session(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String key = null;
            // Only Sec-WebSocket-Key is read from the handshake, and any request that carries one
            // is upgraded. RFC 6455 also has the server check the GET method and the Upgrade,
            // Connection and Sec-WebSocket-Version headers; this stub never looks at them.
            for (String line; !(line = readLine(in)).isEmpty(); )
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            if (key == null) { out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8)); return; }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            Answer answer = null;
            DataInputStream data = new DataInputStream(in);
            while (true) {
                int b0 = data.read();
                if (b0 < 0) return;
                // The FIN bit in b0 is never read, so a message split into fragments is not
                // reassembled. Continuation frames (opcode 0) are skipped by the op != 1 check
                // below, and a first fragment is parsed alone. Under RFC 6455, continuation frames
                // extend the message instead.
                int b1 = data.read(), op = b0 & 0x0F;
                long len = b1 & 0x7F;
                if (len == 126) len = data.readUnsignedShort(); else if (len == 127) len = data.readLong();
                byte[] mask = new byte[4];
                // An unmasked client frame is read as it stands and handled like any other, while
                // RFC 6455 requires the server to close the connection on a client frame that is
                // not masked.
                if ((b1 & 0x80) != 0) data.readFully(mask);
                byte[] payload = new byte[(int) len];
                data.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                if (op == 8) { frame(out, 8, payload); return; }
                if (op == 9) { frame(out, 10, payload); continue; }
                if (op != 1) continue;
                JsonObject msg = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject content = msg.getAsJsonObject("content");
                if (msg.get("type").getAsInt() == 1) {
                    log.add("init " + content);
                    answer = new Answer(content.get("voiceRate").getAsInt());
                    send(out, obj("type", 1, "success", true, "desc", "请回答", "result", null));
                } else if (answer != null && !answer.done) {
                    Map<String, Object> reply = answer.hear(Base64.getMimeDecoder().decode(content.get("voiceData").getAsString()),
                            content.has("last") && content.get("last").getAsBoolean());
                    if (reply != null) { log.add("answer " + reply); send(out, reply); }
                }
            }
        } catch (Exception e) {
            // the app closed the socket
        }
    }

    /** The reply being listened to: voiced time so far and the quiet after it. */
    static final class Answer {
        final int rate;
        int voiceMs, quietMs;
        boolean done;

        Answer(int rate) { this.rate = rate; }

        Map<String, Object> hear(byte[] pcm, boolean last) {
            long sum = 0;
            int n = pcm.length / 2;
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                int v = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
                sum += (long) v * v;
            }
            int ms = n * 1000 / rate;
            if (n > 0 && Math.sqrt((double) sum / n) > VOICE_RMS) { voiceMs += ms; quietMs = 0; } else if (voiceMs > 0) quietMs += ms;
            boolean ended = voiceMs >= MIN_VOICE_MS && quietMs >= END_SILENCE_MS;
            if (!ended && !last) return null;
            done = true;
            return ended || voiceMs >= MIN_VOICE_MS
                    ? obj("type", 2, "success", true, "desc", "已回答", "result", obj("voiceText", String.format("回答%.1f秒", voiceMs / 1000.0), "last", true))
                    : obj("type", 2, "success", false, "desc", "未听到回答", "result", obj("voiceText", "", "last", true));
        }
    }

    private static final Gson GSON = new Gson();

    private static void send(OutputStream out, Map<String, Object> data) throws IOException {
        frame(out, 1, GSON.toJson(obj("code", 0, "message", "成功", "data", data)).getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized void frame(OutputStream out, int op, byte[] payload) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | op);
        if (payload.length < 126) f.write(payload.length);
        else { f.write(126); f.write(payload.length >> 8); f.write(payload.length & 0xFF); }
        f.write(payload);
        out.write(f.toByteArray());
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }
}
