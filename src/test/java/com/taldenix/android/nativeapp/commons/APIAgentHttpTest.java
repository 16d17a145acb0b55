package com.taldenix.android.nativeapp.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.model.Authorization;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/** Requests through APIAgent and HttpUtil against a local server, and the messages of its error statuses. */
@RunWith(RobolectricTestRunner.class)
public class APIAgentHttpTest {

    private HttpServer server;
    private int status = 200;
    private String reply = "{}";
    private String method;
    private String path;
    private String auth;
    private String contentType;
    private byte[] body;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            auth = exchange.getRequestHeaders().getFirst("Authorization");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = readAll(exchange.getRequestBody());
            byte[] out = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        System.setProperty("taldenix.api.host", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty("taldenix.api.host");
        server.stop(0);
    }

    private static APIAgent agent() {
        return new APIAgent("android", null, "en", 7);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private Map<String, String> form() throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(body, "UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    @Test
    public void signInPostsFormWithBasicAuthToTheSetHost() throws Exception {
        reply = "{\"id\":\"42\"}";

        String result = agent().doAccountLogin(new Authorization("ann@site.example", "p:ss wörd"));

        assertEquals("{\"id\":\"42\"}", result);
        assertEquals("POST", method);
        assertEquals("/account/login", path);
        assertEquals("Basic " + Base64.encodeToString("ann@site.example:p:ss wörd".getBytes("UTF-8"), Base64.NO_WRAP), auth);
        Map<String, String> fields = form();
        assertEquals("en", fields.get("lang"));
        assertEquals("android", fields.get("source"));
        assertEquals("7", fields.get("ver"));
    }

    @Test
    public void avatarUploadSendsFileAsMultipartPart() throws Exception {
        File image = File.createTempFile("avatar", ".jpg");
        try (OutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3, (byte) 0xff});
        }

        agent().doAccountUploadAvatar(new Authorization("ann", "pw"), image);

        assertEquals("/account/upload_avatar.json", path);
        assertTrue(contentType.startsWith("multipart/form-data; boundary="));
        String sent = new String(body, "ISO-8859-1");
        assertTrue(sent.contains("name=\"image\"; filename=\"" + image.getName() + "\""));
        assertTrue(sent.contains("\r\n\r\n" + new String(new byte[] {1, 2, 3, (byte) 0xff}, "ISO-8859-1") + "\r\n"));
        assertTrue(sent.contains("name=\"lang\"\r\n\r\nen\r\n"));
    }

    @Test
    public void errorStatusesBecomeTheirResponses() throws Exception {
        Object[][] cases = {
                {400, Response.HTTP_BAD_REQUEST}, {401, Response.HTTP_UNAUTHORIZED},
                {403, Response.HTTP_FORBIDDEN}, {404, Response.HTTP_NOT_FOUND},
                {500, Response.HTTP_INTERNAL_ERROR}, {502, Response.UNKNOWN_ERROR} };
        for (Object[] c : cases) {
            status = (Integer) c[0];
            reply = "{\"error\":{\"type\":1,\"code\":" + status + ",\"message\":\"server says " + status + "\"}}";
            try {
                agent().doAccountLogin(new Authorization("ann", "wrong"));
                fail("no exception for " + status);
            } catch (Exception e) {
                ResponseMessage message = ResponseMessage.getErrorResponseMessage(e);
                assertFalse(message.isSuccess());
                assertEquals("status " + status, c[1], message.getResponse());
                if (status <= 500) {
                    assertEquals("server says " + status, message.getErrorMessage());
                }
            }
        }
    }

    @Test
    public void errorWithoutServerMessageLeavesItToTheScreen() throws Exception {
        status = 404;
        reply = "not here";
        try {
            agent().doAccountLogin(new Authorization("ann", "pw"));
            fail();
        } catch (Exception e) {
            ResponseMessage message = ResponseMessage.getErrorResponseMessage(e);
            assertEquals(Response.HTTP_NOT_FOUND, message.getResponse());
            assertEquals(null, message.getErrorMessage());
        }
    }

    @Test
    public void storedPasswordIsEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();

        PrefUtil.saveAccount(context, "ann", "s3cret pässword", "42", "city");

        String stored = context.getSharedPreferences("account", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored.contains("s3cret"));
        assertEquals("s3cret pässword", PrefUtil.getAuthorization(context).getPassword());
    }
}
