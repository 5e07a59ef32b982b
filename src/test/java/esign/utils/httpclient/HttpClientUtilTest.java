/*
 * Exercises HttpClientUtil against an in-process HTTP server on a loopback port chosen by the OS.
 * The server echoes each request back as JSON, so tests can assert on what was really sent. The
 * tests cover body encoding per content type, multipart parts, parsing of answers, handling of
 * error statuses and refused connections, custom headers, pooling, basic auth and HttpConfig
 * copying. The server starts once for the class and stops after all tests.
 */
package esign.utils.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import esign.utils.exception.BusinessException;
import esign.utils.http.FormPart;
import esign.utils.httppool.HttpPool;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The peer answers every request with a JSON echo of its method, query, headers and raw body;
 * /status/N answers with status N, /empty/N with status N and no body, /auth asks for basic auth first.
 */
public class HttpClientUtilTest {

    private static HttpServer server;
    private static String url;

    @BeforeClass
    public static void startPeer() throws Exception {
        // Port 0 lets the OS pick a free port; url is built from the bound address once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            JsonObject echo = new JsonObject();
            echo.addProperty("method", exchange.getRequestMethod());
            echo.addProperty("query", exchange.getRequestURI().getRawQuery());
            // ISO-8859-1 maps each byte to exactly one char, so any body survives byte for byte in
            // the echo. Tests recover UTF-8 text by turning the string back into bytes.
            echo.addProperty("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            JsonObject headers = new JsonObject();
            // Header names are lowercased so lookups do not depend on how the server cases them;
            // only the first value of each header is kept.
            exchange.getRequestHeaders().forEach((k, v) -> headers.addProperty(k.toLowerCase(), v.get(0)));
            echo.add("headers", headers);
            // Only /status/N and /empty/N choose the status: /status/404 gives 404, and every
            // other path gives 200.
            int status = path.matches("/(status|empty)/\\d+") ? Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) : 200;
            if (path.startsWith("/empty/")) {
                // A length of -1 sends no body, which lets tests see how an error answer without
                // content is handled.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
                return;
            }
            // Without an Authorization header, /auth answers 401 with a Basic challenge. A client
            // that retries with credentials then gets an echo that contains them.
            if (path.equals("/auth") && !headers.has("authorization")) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
                status = 401;
            }
            // The declared length is that of the UTF-8 bytes, not of the string, since the two
            // differ for non-ASCII echoes.
            byte[] out = echo.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopPeer() {
        server.stop(0);
    }

    /**
     * Holds one non-ASCII value and one number, so tests see both charset encoding and the
     * conversion of a number to text.
     */
    private static JsonObject form() {
        JsonObject form = new JsonObject();
        form.addProperty("name", "中文");
        form.addProperty("n", 1);
        return form;
    }

    private static String body(JsonObject echo) {
        return echo.get("body").getAsString();
    }

    private static String header(JsonObject echo, String name) {
        JsonObject headers = echo.getAsJsonObject("headers");
        // Returns null for an absent header instead of throwing.
        return headers.has(name) ? headers.get(name).getAsString() : null;
    }

    @Test
    public void requestFormSendsAUrlEncodedFormInTheConfiguredCharset() throws Exception {
        JsonObject echo = HttpClientUtil.requestForm(Method.Post, url + "/form", form());
        assertEquals("POST", echo.get("method").getAsString());
        assertTrue(header(echo, "content-type").startsWith("application/x-www-form-urlencoded"));
        // The UTF-8 bytes of the two Chinese characters are percent-encoded, the number 1 is sent
        // as text, and fields keep their insertion order.
        assertEquals("name=%E4%B8%AD%E6%96%87&n=1", body(echo));

        echo = HttpClientUtil.requestForm(Method.Put, url + "/form", form(), new HttpConfig().setEncoding("GBK"));
        assertEquals("PUT", echo.get("method").getAsString());
        // With GBK configured, the same characters encode to different bytes, which shows the
        // charset comes from HttpConfig.
        assertEquals("name=%D6%D0%CE%C4&n=1", body(echo));

        // requestFormText sends the same body but returns the answer unparsed, so the test parses
        // it itself.
        String text = HttpClientUtil.requestFormText(Method.Post, url + "/form", form());
        assertEquals("name=%E4%B8%AD%E6%96%87&n=1", body(JsonParser.parseString(text).getAsJsonObject()));
    }

    @Test
    public void requestJsonAndFormParamSendTheirBodiesAsTheyAre() throws Exception {
        JsonObject json = form();
        JsonObject echo = HttpClientUtil.requestJson(Method.Post, url + "/json", json);
        assertTrue(header(echo, "content-type").startsWith("application/json"));
        // The echoed body is turned back into bytes and read as UTF-8 before comparing, because
        // the echo holds the raw bytes as ISO-8859-1 text.
        assertEquals(json, JsonParser.parseString(new String(body(echo).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8)));

        echo = HttpClientUtil.requestJson(Method.Delete, url + "/json", json);
        assertEquals("DELETE", echo.get("method").getAsString());
        // DELETE carries the JSON body too.
        assertTrue(body(echo).startsWith("{\"name\""));

        // A prebuilt query string is sent unchanged as the form body.
        echo = HttpClientUtil.requestFormParam(Method.Post, url + "/param", "a=1&b=2");
        assertTrue(header(echo, "content-type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("a=1&b=2", body(echo));
    }

    @Test
    public void requestMultipartSendsFieldsFileAndBytes() throws Exception {
        // A real temp file backs the FILE part, which takes a path; the FILE_STREAM part takes
        // bytes directly.
        File file = File.createTempFile("part", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "file-content".getBytes(StandardCharsets.UTF_8));
        JsonObject fields = new JsonObject();
        fields.addProperty("title", "t-value");
        List<FormPart> parts = Arrays.asList(new FormPart("doc", FormPart.Type.FILE, file.getPath()),
                new FormPart("data", FormPart.Type.FILE_STREAM, "stream-bytes".getBytes(StandardCharsets.UTF_8)));

        JsonObject echo = HttpClientUtil.requestMultipart(Method.Post, url + "/multi", fields, parts);
        assertTrue(header(echo, "content-type").startsWith("multipart/form-data"));
        String body = body(echo);
        // Only containment is checked, since the body also holds boundary lines and part headers
        // around these values.
        for (String expected : new String[] {"name=\"title\"", "t-value", "name=\"doc\"", "file-content",
                "name=\"data\"", "stream-bytes"}) {
            // The expected string doubles as the failure message, naming the piece that is
            // missing.
            assertTrue(expected, body.contains(expected));
        }
    }

    @Test
    public void getRequestsAnswerJsonOrText() throws Exception {
        JsonObject echo = HttpClientUtil.sendRequest(Method.Get, url + "/get?q=1");
        assertEquals("GET", echo.get("method").getAsString());
        // The query string reaches the server unchanged.
        assertEquals("q=1", echo.get("query").getAsString());

        // getText returns the answer as text without parsing it.
        String text = HttpClientUtil.getText(url + "/get?q=2", new HttpConfig());
        assertTrue(text, text.contains("\"query\":\"q=2\""));
    }

    @Test
    public void forwardedPostAndPutReturnTheAnswerAndPutTheErrorBody() throws Exception {
        // The non-ASCII body must arrive as UTF-8 bytes, which the test checks by decoding the
        // echo again.
        String sent = body(JsonParser.parseString(HttpClientUtil.postRequest(url + "/fwd", "a=中")).getAsJsonObject());
        assertEquals("a=中", new String(sent.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        JsonObject put = JsonParser.parseString(HttpClientUtil.putRequest(url + "/fwd", "b=2")).getAsJsonObject();
        assertEquals("PUT", put.get("method").getAsString());
        assertEquals("b=2", body(put));

        // The two forwarding methods differ on errors. postRequest gives null for a 404, while
        // putRequest returns the error body, an empty string when there is none, and treats 201
        // like 200.
        assertNull(HttpClientUtil.postRequest(url + "/status/404", "a=1"));
        JsonObject error = JsonParser.parseString(HttpClientUtil.putRequest(url + "/status/404", "b=2")).getAsJsonObject();
        assertEquals("b=2", body(error));
        assertEquals("", HttpClientUtil.putRequest(url + "/empty/404", "b=2"));
        assertEquals("b=2", body(JsonParser.parseString(HttpClientUtil.putRequest(url + "/status/201", "b=2")).getAsJsonObject()));
    }

    @Test
    public void failuresBecomeBusinessExceptions() throws Exception {
        try {
            // A 500 answer must raise code 1000012 with the status in the message.
            HttpClientUtil.sendRequest(Method.Get, url + "/status/500");
            fail("a 500 answer must fail");
        } catch (BusinessException e) {
            assertEquals(1000012, e.getCode());
            assertTrue(e.getMessage(), e.getMessage().contains("500"));
        }
        int closedPort;
        // Binding port 0 and closing the socket yields a port that is almost surely unused, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            HttpClientUtil.requestJson(Method.Post, "http://127.0.0.1:" + closedPort + "/", form());
            fail("a refused connection must fail");
        } catch (BusinessException e) {
            // A refused connection maps to 1000010, a different code from an error status.
            assertEquals(1000010, e.getCode());
        }
    }

    @Test
    public void headerManagerSendsNonBlankHeadersAndBuildsEachMethod() throws Exception {
        HeaderManager headers = new HeaderManager();
        headers.putHeader("X-Trace", "t1");
        // Blank and null values are expected to be dropped, so only X-Trace reaches the server.
        headers.putHeader("X-Blank", " ");
        headers.putHeader("X-Null", null);
        HttpConfig config = new HttpConfig();
        config.setHeaderMgmt(headers);

        JsonObject echo = HttpClientUtil.sendRequest(Method.Get, url + "/h", config);
        assertEquals("t1", header(echo, "x-trace"));
        assertFalse(echo.getAsJsonObject("headers").has("x-blank"));
        echo = HttpClientUtil.requestJson(Method.Post, url + "/h", form(), config);
        assertEquals("t1", header(echo, "x-trace"));

        // createRequest must build a request of the matching method for every Method, each
        // carrying the stored headers.
        for (Method method : Method.values()) {
            HttpRequestBase req = (HttpRequestBase) headers.createRequest(method, url + "/h");
            // The HTTP verb is the Method constant's name uppercased, for example Get becomes GET.
            assertEquals(method.name().toUpperCase(), req.getMethod());
            assertEquals(url + "/h", req.getURI().toString());
            assertEquals("t1", req.getFirstHeader("X-Trace").getValue());
        }
    }

    @Test
    public void closingOneClientLeavesThePoolToTheOthers() throws Exception {
        // Closing one client made from the pool must leave the pool usable for the next client
        // created from it.
        HttpPool pool = new HttpPool();
        pool.createClient().close();
        try (CloseableHttpResponse resp = pool.createClient().execute(new HttpGet(url + "/pool"))) {
            assertEquals(200, resp.getStatusLine().getStatusCode());
        }
    }

    @Test
    public void basicAuthCredentialsReachTheServer() throws Exception {
        HttpConfig config = new HttpConfig();
        config.setCredentials(new UsernamePasswordCredentials("user", "pw"));
        // The first /auth answer is a 401 challenge; the echo holds the header only if the client
        // answered it with the credentials.
        JsonObject echo = HttpClientUtil.sendRequest(Method.Get, url + "/auth", config);
        // Basic followed by the Base64 of user:pw is the header value basic authentication sends.
        String expected = "Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes(StandardCharsets.UTF_8));
        assertEquals(expected, header(echo, "authorization"));
    }

    @Test
    public void copyKeepsAllButCredentialsAndHeaders() {
        HttpConfig config = new HttpConfig().setRetry(2).setProxyIp("127.0.0.1").setProxyPort(3128)
                .setHttpType("https").setEncoding("GBK");
        config.setCredentials(new UsernamePasswordCredentials("user", "pw"));
        config.setHeaderMgmt(new HeaderManager());

        // copy keeps the retry, proxy, scheme and encoding settings but starts with no credentials
        // and no header manager, so the copy does not share those.
        HttpConfig copy = config.copy();
        assertEquals(2, copy.getRetry());
        assertEquals("127.0.0.1", copy.getProxyIp());
        assertEquals(3128, copy.getProxyPort());
        assertEquals("https", copy.getHttpType());
        assertEquals("GBK", copy.getEncoding());
        assertNull(copy.getCredentials());
        assertNull(copy.getHeaderMgmt());
    }
}
