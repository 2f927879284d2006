/*
 * Runs HttpRequest against a loopback HttpServer that each test instance creates and starts in its
 * constructor. The server echoes the request's Content-Type and body back inside a {code, data}
 * JSON envelope, so a test can check what the client actually sent. The run helper starts a
 * request with a listener that records the success and failure results in a two-slot array, then
 * polls until one slot is set. The first test covers the form, JSON and multipart encodings and
 * HttpClient.instance; the second covers the failure codes. stopEcho stops the server after each
 * test.
 */
package com.welronia.codebase.http;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.welronia.hkf.AppTestSupport;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest extends AppTestSupport {

    /** What the echo server saw, handed back as the envelope's data. */
    public static class Echo {
        /**
         * Content-Type header as the server received it; getFirst gives null when the request had
         * none.
         */
        String type;
        /**
         * Raw request body decoded as UTF-8, so it can be compared with expected strings such as
         * the percent-encoded form.
         */
        String body;
    }

    private final HttpServer echo;

    /** /echo answers {code, data: Echo of the request}; any other path a body that is no envelope. */
    public HttpRequestTest() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the bound port back through
        // getAddress.
        echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single handler on the root context catches every path. Only /echo gets the envelope,
        // so any other path tests the branch for a body that cannot be parsed.
        echo.createContext("/", ex -> {
            Echo seen = new Echo();
            seen.type = ex.getRequestHeaders().getFirst("Content-Type");
            seen.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // For example, a JSON request gives
            // {"code":1,"data":{"type":"application/json...","body":"{\"k\":\"v\"}"}}.
            byte[] out = (ex.getRequestURI().getPath().equals("/echo")
                    ? new Gson().toJson(Map.of("code", 1, "data", seen)) : "<html>busy</html>")
                    .getBytes(StandardCharsets.UTF_8);
            // The length passed here is the byte count of the UTF-8 output, not its character
            // count, so encoding has to happen before this call.
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        echo.start();
    }

    @After
    public void stopEcho() {
        // Delay 0 stops the server at once, freeing its port before the next test builds a new
        // one.
        echo.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + echo.getAddress().getPort() + path;
    }

    /** Runs the request; [0] is what onRequestSucceed got, [1] what onRequestFailure got. */
    @SuppressWarnings("unchecked")
    private static HttpResponse<Echo>[] run(HttpRequest request) {
        // The listener fills index 0 or 1. The polling below ends as soon as either one is set, so
        // the other slot stays null, which the failure test asserts.
        final HttpResponse<Echo>[] got = new HttpResponse[2];
        request.executeHttpRequest(new HttpConnectListener<Echo>() {
            @Override
            public void onRequestSucceed(HttpResponse<Echo> result) {
                got[0] = result;
            }

            @Override
            public void onRequestFailure(HttpResponse<Echo> result) {
                got[1] = result;
            }
        });
        waitFor(() -> got[0] != null || got[1] != null);
        return got;
    }

    private static File file(String name, String text) throws IOException {
        // Each file gets its own fresh temp directory, so its name stays exactly as given; the
        // multipart part carries that name as its filename.
        File f = new File(Files.createTempDirectory("up").toFile(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void postsFormJsonAndMultipartWithTypedData() throws Exception {
        // A list of name-value pairs selects a form-urlencoded body. The non-ASCII value is sent
        // as its three UTF-8 bytes, each percent-encoded.
        HttpResponse<Echo> res = run(new HttpRequest(url("/echo"),
                Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "中"))))[0];
        assertEquals(200, res.getRequestCode());
        assertTrue(res.getData().type.startsWith("application/x-www-form-urlencoded"));
        assertEquals("a=1&b=%E4%B8%AD", res.getData().body);

        // A String argument is sent unchanged as a JSON body.
        Echo json = run(new HttpRequest(url("/echo"), "{\"k\":\"v\"}"))[0].getData();
        assertTrue(json.type.startsWith("application/json"));
        assertEquals("{\"k\":\"v\"}", json.body);

        // A map plus one file gives multipart: the file part is named myfile, an extra filename
        // field holds the file's name, and each map entry becomes its own field.
        Echo one = run(new HttpRequest(url("/echo"), Collections.singletonMap("title", "t1"),
                Collections.singletonList(file("a.txt", "AAA"))))[0].getData();
        assertTrue(one.type.startsWith("multipart/form-data"));
        assertTrue(one.body, one.body.contains("name=\"myfile\"; filename=\"a.txt\"") && one.body.contains("AAA")
                && one.body.contains("name=\"filename\"\r\n\r\na.txt") && one.body.contains("name=\"title\"\r\n\r\nt1"));

        // With several files, every file part is named files. The first file's content must follow
        // the blank line that ends its part headers.
        Echo several = run(new HttpRequest(url("/echo"), null,
                Arrays.asList(file("b.txt", "BBB"), file("c.txt", "CCC"))))[0].getData();
        assertTrue(several.body, several.body.contains("name=\"files\"; filename=\"b.txt\"") && several.body.contains("\r\n\r\nBBB")
                && several.body.contains("name=\"files\"; filename=\"c.txt\""));

        assertSame(HttpClient.instance(), HttpClient.instance());
    }

    @Test
    public void failsOnNoAnswerAnErrorStatusAndABodyThatIsNoEnvelope() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // the connection is refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        HttpResponse<Echo>[] none = run(new HttpRequest("http://127.0.0.1:" + closed + "/echo", "{}"));
        assertNull(none[0]);
        // With no response at all, onRequestFailure gets ERROR_CODE_REQUEST.
        assertEquals(HttpBaseConfig.ERROR_CODE_REQUEST, none[1].getRequestCode());

        // An HTTP error status reaches onRequestFailure carrying that status as its code.
        assertEquals(404, run(new HttpRequest(SERVER.url() + "/no/such/endpoint", "{}"))[1].getRequestCode());

        // A 200 response whose body is HTML rather than the envelope fails with ERROR_CODE_PARSE.
        HttpResponse<Echo>[] bad = run(new HttpRequest(url("/busy"), "{}"));
        assertNull(bad[0]);
        assertEquals(HttpBaseConfig.ERROR_CODE_PARSE, bad[1].getRequestCode());
    }
}
