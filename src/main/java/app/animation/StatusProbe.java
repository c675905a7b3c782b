/*
 * Makes one TCP request to a status server and turns the reply into a Sample, or null.
 * invokeSuspend checks the target, stamps the shared StatusServer with the attempt time, sends one
 * STATE line naming the expected session and reads one JSON line back. A reply counts only when ok
 * is true and its sessionId matches ignoring case; its timing fields are then shifted by half the
 * round trip to the moment of receipt. A match clears lastProbeError and sets lastRequestTime; an
 * exception is written to lastProbeError and yields null.
 */
package app.animation;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class StatusProbe extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String host;
    public final int port;
    public final String expectedSessionId;
    /**
     * Written by invokeSuspend: lastUpdateTime on each attempt that passes the input checks, and
     * lastRequestTime or lastProbeError depending on the outcome.
     */
    public final StatusServer status;

    public StatusProbe(String host, int port, String expectedSessionId, StatusServer status, Continuation completion) {
        super(2, completion);
        this.host = host;
        this.port = port;
        this.expectedSessionId = expectedSessionId;
        this.status = status;
    }

    /**
     * Coroutine entry point: builds a fresh instance through create, bound to the given
     * continuation, and runs that copy.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        return ((StatusProbe) create(scope, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Copies the four inputs; the scope argument is not stored.
     */
    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new StatusProbe(this.host, this.port, this.expectedSessionId, this.status, completion);
    }

    /**
     * The body has no suspension points, so connect, write and read block whatever thread runs the
     * coroutine.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure passed in as the resume value before any work starts.
        ResultKt.throwOnFailure(result);
        // Returns null without touching the network or status when host or expectedSessionId fail
        // the StringsKt.isBlank check, or when port is outside 1..65535.
        if (!StringsKt.isBlank(this.host)) {
            int port = this.port;
            if (1 <= port && port < 65536 && !StringsKt.isBlank(this.expectedSessionId)) {
                // Send timestamp for the round trip; it is stored as lastUpdateTime before
                // connecting, so failed attempts update it too.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                this.status.lastUpdateTime = elapsedRealtime;
                try {
                    Socket socket = new Socket();
                    String host = this.host;
                    int targetPort = this.port;
                    String expectedSessionId = this.expectedSessionId;
                    StatusServer status = this.status;
                    Sample sample;
                    try {
                        socket.setTcpNoDelay(true);
                        // Connect gives up after 180 ms and each read after 220 ms; either timeout
                        // throws and reaches the outer catch.
                        socket.connect(new InetSocketAddress(host, targetPort), 180);
                        socket.setSoTimeout(220);
                        OutputStream outputStream = socket.getOutputStream();
                        Intrinsics.checkNotNullExpressionValue(outputStream, "getOutputStream(...)");
                        Charset charset = Charsets.UTF_8;
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, charset), 8192);
                        // The request is one line, STATE plus the session id, UTF-8 encoded and
                        // flushed at once.
                        writer.write("STATE " + expectedSessionId + "\n");
                        writer.flush();
                        InputStream inputStream = socket.getInputStream();
                        Intrinsics.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                        // Only the first reply line is read; a peer that closes without sending
                        // gives null, and the result is null with no error recorded.
                        String line = new BufferedReader(new InputStreamReader(inputStream, charset), 8192).readLine();
                        if (line != null) {
                            long receivedAt = SystemClock.elapsedRealtime();
                            JSONObject response = new JSONObject(line);
                            // A reply without ok true, or for another session, returns null and
                            // leaves lastProbeError and lastRequestTime unchanged.
                            if (response.optBoolean("ok", false)) {
                                String sessionId = response.optString("sessionId");
                                // optString gives an empty string for a missing sessionId, which
                                // cannot equal the non-blank expected id.
                                if (StringsKt.equals(sessionId, expectedSessionId, true)) {
                                    // For example, send at 1000 and receipt at 1041 give 41 ms,
                                    // and 41 / 2 truncates to a 20 ms shift below.
                                    long roundTrip = receivedAt - elapsedRealtime;
                                    if (roundTrip < 0L) {
                                        roundTrip = 0L;
                                    }
                                    // A missing or negative value becomes 0; with a 41 ms round
                                    // trip, 10000 becomes 10020 at receipt.
                                    long wallElapsed = response.optLong("wallElapsedMs", 0L);
                                    if (wallElapsed < 0L) {
                                        wallElapsed = 0L;
                                    }
                                    Intrinsics.checkNotNull(sessionId);
                                    String contentKey = response.optString("contentKey");
                                    Intrinsics.checkNotNull(contentKey);
                                    // Blank strings become null, so Sample holds either a
                                    // non-blank value or null; playlistItemId gets the same
                                    // treatment below.
                                    if (StringsKt.isBlank(contentKey)) {
                                        contentKey = null;
                                    }
                                    // Shift the master's values by half the round trip
                                    long wallElapsedAtReceive = wallElapsed + roundTrip / 2L;
                                    // Falls back to Playing when the key is absent.
                                    String playbackState = response.optString("playbackState", "Playing");
                                    Intrinsics.checkNotNullExpressionValue(playbackState, "optString(...)");
                                    Long visibleStartInMs;
                                    if (response.has("visibleStartInMs") && !response.isNull("visibleStartInMs")) {
                                        // Unlike the other values, the visible start moves back by
                                        // half the round trip and is clamped at 0: 500 becomes
                                        // 480, and 10 becomes 0.
                                        long visibleStart = response.optLong("visibleStartInMs", 0L) - roundTrip / 2L;
                                        visibleStartInMs = Long.valueOf(visibleStart >= 0L ? visibleStart : 0L);
                                    } else {
                                        visibleStartInMs = null;
                                    }
                                    String playlistItemId = response.optString("playlistItemId");
                                    Intrinsics.checkNotNull(playlistItemId);
                                    if (StringsKt.isBlank(playlistItemId)) {
                                        playlistItemId = null;
                                    }
                                    Long masterMediaPosition;
                                    if (response.has("masterMediaPositionMs") && !response.isNull("masterMediaPositionMs")) {
                                        // The position moves forward by the same half round trip:
                                        // 3000 becomes 3020.
                                        long position = response.optLong("masterMediaPositionMs", 0L) + roundTrip / 2L;
                                        masterMediaPosition = Long.valueOf(position >= 0L ? position : 0L);
                                    } else {
                                        masterMediaPosition = null;
                                    }
                                    sample = new Sample(sessionId, contentKey, wallElapsedAtReceive, receivedAt, roundTrip, playbackState, visibleStartInMs, playlistItemId, masterMediaPosition);
                                    // Only a matching reply clears the previous error and records
                                    // its receipt time.
                                    status.lastProbeError = null;
                                    status.lastRequestTime = receivedAt;
                                } else {
                                    sample = null;
                                }
                            } else {
                                sample = null;
                            }
                        } else {
                            sample = null;
                        }
                    } catch (Throwable t) {
                        // Closes the socket on any failure, keeping a close error as suppressed,
                        // then rethrows to the outer handler.
                        CloseableKt.closeFinally(socket, t);
                        throw t;
                    }
                    socket.close();
                    return sample;
                } catch (Exception e) {
                    StatusServer status = this.status;
                    String simpleName = e.getClass().getSimpleName();
                    String message = e.getMessage();
                    // Records the exception's simple class name plus its message, or a
                    // could-not-connect text naming host and port when the message is null.
                    status.lastProbeError = simpleName + ": " + (message == null ? "Could not connect to " + this.host + ":" + this.port : message);
                }
            }
        }
        // Also reached after a recorded exception, so callers get null for invalid input, rejected
        // replies and failures alike.
        return null;
    }
}
