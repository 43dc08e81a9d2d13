/*
 * Exercises RESTClient end to end against a JDK HttpServer that serve starts before each test and
 * stop shuts down after it. Every request is built by client() from the server's base URL. answer
 * picks a reply by the end of the request path, and for any other path it echoes what arrived. The
 * tests can therefore read back the method, URL, body and headers the client sent, as well as
 * check replies in JSON and gzip.
 */
package com.lormebex.sdk.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The REST client's own calls, against a small local server that shows what it was sent. */
@RunWith(RobolectricTestRunner.class)
public class RESTClientTest {

    private HttpServer http;
    private String base;

    @Before
    public void serve() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context at "/" receives every path; answer then dispatches on the path suffix.
        http.createContext("/", this::answer);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stop() {
        http.stop(0);
    }

    /** /echo: the method, the request line and the body; /array, /empty: JSON arrays; /gzip: a gzip body;
     * /cookie: the Cookie header. */
    private void answer(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.endsWith("/array")) {
            body = "[1,2,3]".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/empty")) {
            body = "[]".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(zipped);
            gzip.write("{\"code\":100000}".getBytes(StandardCharsets.UTF_8));
            gzip.close();
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        } else if (path.endsWith("/cookie")) {
            // String.valueOf turns a missing Cookie header into the text "null", so the test gets
            // a readable mismatch instead of a NullPointerException here.
            body = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).getBytes(StandardCharsets.UTF_8);
        } else {
            // The echo is method, URI (path plus raw query), body and If-Modified-Since, joined by
            // single spaces. An empty body therefore leaves two spaces in a row, and a missing
            // header prints as "null".
            String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + sent + " "
                    + exchange.getRequestHeaders().getFirst("If-Modified-Since")).getBytes(StandardCharsets.UTF_8);
            // These headers feed headersGoOutAndComeBack, which expects the quoted ETag unchanged
            // and a Cache-Expires of 60 to come back from getExpiresTime as 60000.
            exchange.getResponseHeaders().set("ETag", "\"v1\"");
            exchange.getResponseHeaders().set("Cache-Expires", "60");
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private RESTClient client(EntityReader<?> reader) {
        // A fresh client per request, so a reader, path or query set in one test never carries
        // into the next call.
        return RESTClient.create(base).setEntityReader(reader);
    }

    @Test
    public void putSendsAFormBodyAndDeleteAQuery() {
        Response put = client(new EntityReaderImplString()).path("echo").query("a", 1).query("b", "x y").put();
        assertEquals(200, put.getHttpStatus());
        // PUT moves the query parameters into a form body: the URI is just "/echo", the space in
        // "x y" is encoded as '+', and no If-Modified-Since was set.
        assertEquals("PUT /echo a=1&b=x+y null", put.getEntity());
        Response delete = client(new EntityReaderImplString()).path("echo").query("id", 3).delete();
        // DELETE keeps the parameters in the URL. The empty body is why two spaces come before
        // "null".
        assertEquals("DELETE /echo?id=3  null", delete.getEntity());
    }

    @Test
    public void headersGoOutAndComeBack() throws Exception {
        Date date = new Date(784111777000L);
        // modified(date, false) must send the date as an HTTP-date in GMT, which is exactly the
        // text the echo's last field is compared with.
        Response get = client(new EntityReaderImplString()).path("echo").modified(date, false).get();
        assertEquals("GET /echo  Sun, 06 Nov 1994 08:49:37 GMT", get.getEntity());
        assertEquals("\"v1\"", get.getETag());
        assertEquals(60000L, get.getExpiresTime());
        // A reply without a Location header gives an empty string, not null.
        assertEquals("", get.getLocation());
        Response cookie = client(new EntityReaderImplString()).cookie(new BasicClientCookie("lang", "th")).path("cookie").get();
        // A cookie set on the client goes out as a "name=value" Cookie header, which /cookie sends
        // back as the body.
        assertEquals("lang=th", cookie.getEntity());
    }

    @Test
    public void jsonReadersAndGzipBodies() throws Exception {
        JSONArray array = (JSONArray) client(new EntityReaderImplJSONArray()).path("array").get().getEntity();
        assertEquals(3, array.length());
        // An empty JSON array read by EntityReaderImplJSONArray yields a null entity rather than
        // an empty array.
        assertNull(client(new EntityReaderImplJSONArray()).path("empty").get().getEntity());
        // The reply carries Content-Encoding: gzip, so the client must inflate the body before
        // EntityReaderImplJSON parses {"code":100000}.
        JSONObject zipped = (JSONObject) client(new EntityReaderImplJSON()).acceptEncoding("gzip").path("gzip").get().getEntity();
        assertEquals(100000, zipped.getInt("code"));
    }

    @Test
    public void noServerGivesAnIoError() {
        // Once the server is stopped, the connection fails; the client reports that through
        // getErrorCode as ERROR_CLIENT_IO rather than throwing.
        http.stop(0);
        assertEquals(Response.ERROR_CLIENT_IO, client(new EntityReaderImplString()).path("echo").get().getErrorCode());
    }
}
