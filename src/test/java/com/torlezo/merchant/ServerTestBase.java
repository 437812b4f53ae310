/*
 * Gives each test a fresh MerchantServer. startServer publishes the server's base URL in the
 * merchant.server property, and stopServer stops the server and clears that property. signIn sets
 * up the state a finished login leaves.
 */
package com.torlezo.merchant;

import com.torlezo.merchant.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import merchantserver.MerchantServer;

/** Starts the stand-in server on a free port and points the app at it, as merchant.server does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected MerchantServer server;
    protected final AppHost host = new AppHost();

    @Before public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs never fight over a fixed one.
        server = MerchantServer.start(0);
        System.setProperty("merchant.server", server.baseUrl());
    }

    @After public void stopServer() {
        server.stop();
        System.clearProperty("merchant.server");
    }

    /** The session a login leaves: a token the server gave and the account. */
    protected void signIn() {
        // The token has to be both in the server's set and in Prefs. Tests that clear
        // server.tokens later rely on this pairing to make authenticated calls fail.
        server.tokens.add("test-token");
        Prefs.put("key_token", "test-token");
        Prefs.put("tel", server.account);
    }
}
