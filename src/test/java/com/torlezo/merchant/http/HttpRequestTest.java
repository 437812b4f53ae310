/*
 * Drives HttpRequest through a login call and records each callback in events. onFinish always
 * arrives first. After it comes onSuccess when the server answers with code 0, onError with the
 * server's code and msg for any other code, or onError with -1 when nothing answers. The request
 * names the app's own login URL, and the merchant.server property sends it to the test server.
 */
package com.torlezo.merchant.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlezo.merchant.ServerTestBase;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpRequestTest extends ServerTestBase {

    /**
     * Callback calls in arrival order, so each test can check order as well as content.
     */
    private final List<String> events = new ArrayList<>();

    /** Sends a login to the app's own URL; merchant.server sends it here instead. */
    private void login(String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", server.account);
        params.put("password", password);
        HttpRequest.getInstance().url("https://api.shop-service.example/union/sign/do-login").params(params)
                .callback(new HttpCallback() {
                    @Override public void onFinish() { events.add("finish"); }
                    @Override public void onSuccess(String msg, String data) { events.add("success " + msg + " " + data); }
                    @Override public void onError(int code, String msg) { events.add("error " + code + " " + msg); }
                }).execute(true);
        // The assertions below run only after settle has let the request and its callbacks finish.
        host.settle();
    }

    @Test public void codeZeroReachesOnSuccessAfterOnFinishThroughTheRewrittenServer() {
        login(server.password);

        assertEquals(2, events.size());
        assertEquals("finish", events.get(0));
        String token = server.tokens.iterator().next();
        // The data argument is the raw JSON text of the reply's data object, carrying the token
        // the server issued.
        assertEquals("success 登录成功 {\"token\":\"" + token + "\"}", events.get(1));
    }

    @Test public void otherCodeReachesOnErrorWithCodeAndMsg() {
        login("wrong");

        assertEquals(List.of("finish", "error 400 账号或密码错误"), events);
    }

    @Test public void noAnswerReachesOnErrorMinusOne() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once leaves a port that nothing listens on, so
        // the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Overrides the base class's value for this test only; stopServer clears the property
        // afterwards.
        System.setProperty("merchant.server", "http://127.0.0.1:" + port);
        login(server.password);

        assertEquals(2, events.size());
        assertEquals("finish", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("error -1 "));
        // No token was issued, which proves the request never reached the test server.
        assertTrue(server.tokens.isEmpty());
    }
}
