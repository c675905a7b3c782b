/*
 * Small TCP server that reports the master playback state to LAN peers. `start` binds a socket and
 * runs an accept loop on a daemon thread, answering one client at a time until `stop` clears or a
 * later `start` replaces `serverSocket`. `startSession` stores an immutable snapshot stamped with
 * elapsed realtime. `handleClient` reads a single line, matches the session id, projects positions
 * forward by the time since the snapshot when it is advancing, and writes one JSON line back. The
 * fields are volatile because the main thread writes them and the accept thread reads them.
 */
package app.animation;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/** Answers "STATE <sessionId>" requests with the current master playback state as one JSON line. */
public final class StatusServer {
    public volatile ServerSocket serverSocket;
    /**
     * Replaced as a whole and read once per request, so each answer is built from one consistent
     * snapshot.
     */
    public volatile MasterState session;
    /**
     * The port actually bound, which differs from the requested one when 0 was passed; reset to 0
     * by `stop`.
     */
    public volatile int port;
    public volatile boolean running;
    public volatile String hostAddress;
    public volatile String serviceName;
    public volatile long startedAtMs;
    public volatile long lastRequestAtMs;
    /** Probe diagnostics, written by StatusProbe: last attempt, last error text, last answer. */
    public volatile long lastUpdateTime;
    public volatile String lastProbeError;
    public volatile long lastRequestTime;

    /**
     * Listens on every interface at the given port (0 picks a free one) and answers each client
     * in turn on a daemon thread. hostAddress is this device's LAN address, for the dashboard.
     */
    public final void start(int port) throws IOException {
        ServerSocket socket = new ServerSocket(port);
        serverSocket = socket;
        this.port = socket.getLocalPort();
        hostAddress = localAddress();
        startedAtMs = SystemClock.elapsedRealtime();
        running = true;
        Thread thread = new Thread(() -> {
            // The loop runs only while this socket is still current. `stop` nulls the field and
            // closes the socket, so a blocked `accept` throws and this check ends the thread.
            while (serverSocket == socket) {
                // Each client is closed after its single answer, so the next `accept` waits until
                // this exchange finishes.
                try (Socket client = socket.accept()) {
                    lastRequestAtMs = SystemClock.elapsedRealtime();
                    handleClient(client);
                } catch (Throwable e) {
                    // Any error, such as a read timeout or `accept` failing after close, is caught
                    // and dropped so the loop goes back to its check.
                    ResultKt.createFailure(e);
                }
            }
        }, "StatusServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The first site-local IPv4 address of an interface that is up, or null. */
    private static String localAddress() throws IOException {
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!nic.isUp() || nic.isLoopback()) continue;
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                // Site-local covers the private ranges 10/8, 172.16/12 and 192.168/16.
                if (address instanceof Inet4Address && address.isSiteLocalAddress()) return address.getHostAddress();
            }
        }
        return null;
    }

    public final void stop() {
        // `serverSocket` is nulled before `close`, so the accept thread sees the mismatch once
        // `accept` throws.
        session = null;
        ServerSocket current = serverSocket;
        serverSocket = null;
        port = 0;
        running = false;
        if (current == null) return;
        try {
            current.close();
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
    }

    public final void startSession(
        @NonNull String sessionId,
        @Nullable String contentKey,
        long wallElapsedMs,
        boolean advancing,
        @NonNull String playbackState,
        @Nullable Long visibleStartInMs,
        @Nullable String playlistItemId,
        @Nullable Long masterMediaPositionMs
    ) {
        // Negative times are clamped to 0 and a blank playlist id becomes null. The capture time
        // lets requests project elapsed values forward.
        session = new MasterState(
            sessionId,
            contentKey,
            wallElapsedMs < 0L ? 0L : wallElapsedMs,
            SystemClock.elapsedRealtime(),
            advancing,
            playbackState,
            visibleStartInMs == null ? null : (visibleStartInMs < 0L ? 0L : visibleStartInMs),
            playlistItemId == null || StringsKt.isBlank(playlistItemId) ? null : playlistItemId,
            masterMediaPositionMs == null ? null : (masterMediaPositionMs < 0L ? 0L : masterMediaPositionMs)
        );
    }

    public final void handleClient(Socket socket) throws IOException, JSONException {
        socket.setTcpNoDelay(true);
        // A client that sends nothing within 220 ms makes `readLine` throw, and the error is
        // swallowed in the accept loop.
        socket.setSoTimeout(220);
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), Charsets.UTF_8), 8192);
        String line = reader.readLine();
        line = (line == null ? "" : StringsKt.trim((CharSequence) line).toString());
        // The "STATE " prefix is matched ignoring case; any other line gets `{"ok":false}`.
        String request = StringsKt.startsWith(line, "STATE ", true) ? line : null;
        String sessionId = request;
        if (sessionId != null) {
            // The id is everything after the first space, trimmed. Example: "STATE  abc" yields
            // "abc".
            int space = StringsKt.indexOf(sessionId, ' ', 0, false);
            if (space != -1) {
                sessionId = sessionId.substring(space + 1, sessionId.length());
            }
        }
        String requestedSessionId = sessionId != null ? StringsKt.trim((CharSequence) sessionId).toString() : null;
        if (requestedSessionId == null) requestedSessionId = "";

        MasterState state = session;
        // An answer requires a stored snapshot and a non-blank id equal to its session id,
        // ignoring case.
        MasterState capturedAt = state == null || StringsKt.isBlank(requestedSessionId) || !StringsKt.equals(state.sessionId, requestedSessionId, true)
            ? null
            : state;
        long elapsedSinceCapture;
        if (capturedAt != null) {
            elapsedSinceCapture = SystemClock.elapsedRealtime() - capturedAt.capturedAtElapsedMs;
            if (elapsedSinceCapture < 0L) elapsedSinceCapture = 0L;
        } else {
            elapsedSinceCapture = 0L;
        }
        // Example: 10 000 ms captured 300 ms ago gives 10 300 when advancing and stays 10 000 when
        // not.
        long wallElapsed = capturedAt == null ? 0L : (capturedAt.advancing ? capturedAt.wallElapsedMs + elapsedSinceCapture : capturedAt.wallElapsedMs);
        Long visibleStart = capturedAt != null ? capturedAt.visibleStartInMs : null;
        // The visible start counts down with time regardless of `advancing`. Example: 1000
        // captured 300 ms ago gives 700; it never goes below 0.
        Long visibleStart2 = visibleStart != null ? (visibleStart - elapsedSinceCapture < 0L ? 0L : visibleStart - elapsedSinceCapture) : null;
        Long masterPosition = capturedAt == null || capturedAt.masterMediaPositionMs == null
            ? null
            : capturedAt.masterMediaPositionMs + (capturedAt.advancing ? elapsedSinceCapture : 0L);
        // Absent values are written as JSON null so the answer always has the same keys when `ok`
        // is true.
        JSONObject data = capturedAt != null
            ? new JSONObject().put("ok", true).put("sessionId", capturedAt.sessionId).put("contentKey", capturedAt.contentKey)
                .put("wallElapsedMs", wallElapsed >= 0L ? wallElapsed : 0L).put("playbackState", capturedAt.playbackState)
                .put("visibleStartInMs", visibleStart2 != null ? visibleStart2 : JSONObject.NULL)
                .put("playlistItemId", capturedAt.playlistItemId != null ? capturedAt.playlistItemId : JSONObject.NULL)
                .put("masterMediaPositionMs", masterPosition != null ? masterPosition : JSONObject.NULL)
            : new JSONObject().put("ok", false);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8), 8192);
        Throwable writeThrowable = null;
        try {
            writer.write(data.toString());
            writer.write("\n");
            writer.flush();
        } catch (Throwable e) {
            writeThrowable = e;
            throw e;
        } finally {
            // `closeFinally` closes the writer, and with it the socket's output stream, while
            // keeping any write failure as the thrown exception.
            CloseableKt.closeFinally(writer, writeThrowable);
        }
    }

}
