/*
 * Checks HttpUtils from the outside: that post and get to a missing path each deliver the expected
 * message code to the caller's handler, and that uploadFile sends a multipart form whose body uses
 * the boundary named in its Content-Type. Every message the handler receives on the main looper is
 * recorded in codes, which await polls. The upload goes to a JDK HttpServer on a free local port
 * that keeps the Content-Type header and the raw body for the assertions.
 */
package com.mitatec.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitatec.sdk.SdkTestCase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtilsTest extends SdkTestCase {

    /**
     * Holds msg.what of each message the handler receives, in arrival order.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
        }
    };

    @Test
    public void anHttpErrorStatusReachesTheCallerOfPostAndGet() {
        HttpUtils.post(Map.of("a", "1"), "https://www.sdk-portal.example/sysdk/no_such.asp", handler);
        // codes is cleared between the two calls so post's answer cannot satisfy the wait for
        // get's.
        await("post's answer", () -> codes.contains(196609));
        codes.clear();
        // get is called with a null parameter map.
        HttpUtils.get(null, "https://www.sdk-portal.example/sysdk/no_such.asp", handler);
        await("get's answer", () -> codes.contains(196609));
    }

    @Test
    public void anUploadIsAMultipartFormThatNamesItsBoundary() throws Exception {
        AtomicReference<String> type = new AtomicReference<>();
        AtomicReference<byte[]> body = new AtomicReference<>();
        // Port 0 lets the system choose a free port; a backlog of 0 takes the default.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/upload", ex -> {
            type.set(ex.getRequestHeaders().getFirst("Content-Type"));
            body.set(ex.getRequestBody().readAllBytes());
            // A length of -1 sends the 200 with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        receiver.start();
        try {
            File file = File.createTempFile("avatar", ".png");
            Files.write(file.toPath(), "PNG-BYTES".getBytes(StandardCharsets.UTF_8));
            // The header and body are read straight after this call with no wait, so the test
            // needs the upload finished by the time uploadFile returns.
            HttpUtils.uploadFile(file, "http://localhost:" + receiver.getAddress().getPort() + "/upload", handler);

            Matcher boundary = Pattern.compile("multipart/form-data;\\s*boundary=(\\S+)").matcher(type.get());
            assertTrue(type.get(), boundary.matches());
            String delimiter = "--" + boundary.group(1);
            String text = new String(body.get(), StandardCharsets.UTF_8);
            assertTrue(text, text.startsWith(delimiter + "\r\n"));
            assertTrue(text, text.endsWith("\r\n" + delimiter + "--\r\n"));
            // Drops the opening delimiter and its CRLF (length + 2) and the closing CRLF,
            // delimiter, -- and CRLF (length + 6), then splits once at the blank line. With
            // delimiter --B, the body --B CRLF H CRLF CRLF PNG-BYTES CRLF --B-- CRLF leaves the
            // headers H and the content PNG-BYTES.
            String[] part = text.substring(delimiter.length() + 2, text.length() - delimiter.length() - 6).split("\r\n\r\n", 2);
            // The part's field name must be filename and its filename the temp file's name.
            assertTrue(part[0], Pattern.compile("Content-Disposition:\\s*form-data;\\s*name=\"filename\";\\s*filename=\"" + file.getName() + "\"").matcher(part[0]).find());
            assertEquals("PNG-BYTES", part[1]);
        } finally {
            receiver.stop(0);
        }
    }
}
