/*
 * Plain JUnit tests of the two connection factories against a MockWebServer, with no Android
 * runtime. One checks header encoding and gzip decoding on the stream path. The other checks the
 * probe path's method, status, headers and its failure on a refused connection.
 */
package com.ss.android.socialbase.downloader.impls;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import lib.HttpConnection;
import lib.HttpStreamConnection;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Test;

public class DownloaderTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void streamConnectionSendsEncodedHeadersAndUnzipsGzipBody() throws Exception {
        // The body is gzipped by hand and sent with Content-Encoding gzip, so reading back plain
        // text shows the stream connection decompresses it.
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write("block data".getBytes(UTF_8));
        }
        server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip").setHeader("X-Id", "7")
                .setBody(new Buffer().write(gzipped.toByteArray())));
        HttpStreamConnection connection = new GzipHttpStreamFactory().connect(0, server.url("/file").toString(),
                List.of(new HttpHeader("Accept-Encoding", "gzip"), new HttpHeader("X-Name", "a é\n")));

        // The value is percent-encoded by UTF-8 byte: the space stays, é becomes %C3%A9 and the
        // newline becomes %0A.
        assertEquals("a %C3%A9%0A", server.takeRequest().getHeader("X-Name"));
        assertEquals(200, connection.getResponseCode());
        assertEquals("7", connection.getHeader("X-Id"));
        assertEquals("block data", new String(connection.getInputStream().readAllBytes(), UTF_8));
        connection.close();
    }

    @Test
    public void probeConnectionGivesCodeAndHeadersOfGetAndFailsWhenRefused() throws Exception {
        // A 206 with Content-Range checks that non-200 codes and headers are passed through
        // unchanged.
        server.enqueue(new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 0-9/100"));
        HttpConnection connection = new HttpConnectionCreator().connect(server.url("/file").toString(), null);

        assertEquals("GET", server.takeRequest().getMethod());
        assertEquals(206, connection.getResponseCode());
        assertEquals("bytes 0-9/100", connection.getHeader("Content-Range"));
        connection.release();

        String url = server.url("/file").toString();
        // With the server shut down the port refuses, and connect itself must throw IOException
        // rather than return a connection.
        server.shutdown();
        assertThrows(IOException.class, () -> new HttpConnectionCreator().connect(url, null));
    }
}
