/*
 * Checks how web environments are created, looked up by alias and turned into an http(s) base URL
 * plus a WebSocket URL on the fixed WebSocketServer.ashx path. Created environments are found by
 * the same lookup as the built-in ones.
 */
package com.torvalin.cvs_communication;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CvsWebEnvironmentTest {

    @Test
    public void createdEnvironmentIsFoundByAliasAndBuildsBothUrls() {
        // A null subdomain leaves the host as given, so the URL is just the scheme plus host and
        // port.
        CvsWebEnvironment local = CvsWebEnvironment.create("http", "ws", null, "127.0.0.1:8080", "local-l1");

        // The lookup is expected to ignore case: the alias was created as local-l1 and is found as
        // LOCAL-L1, returning the very same object.
        assertSame(local, CvsWebEnvironment.getEnvironmentByAlias("LOCAL-L1"));
        assertEquals("http://127.0.0.1:8080", local.getUrl());
        assertEquals("ws://127.0.0.1:8080/WebSocketServer.ashx", local.getSocketUrl());
    }

    @Test
    public void builtInEnvironmentsPutTheSubdomainBeforeTheDomain() {
        assertEquals("https://mobileweb.appservice.example", CvsWebEnvironment.PRODUCTION.getUrl());
        assertEquals("wss://mobileweb.appservice.example/WebSocketServer.ashx", CvsWebEnvironment.PRODUCTION.getSocketUrl());
        assertEquals("ws://mobilealpha.appservice.example/WebSocketServer.ashx", CvsWebEnvironment.ALPHA.getSocketUrl());
        assertSame(CvsWebEnvironment.BETA, CvsWebEnvironment.getEnvironmentByAlias("mobilebeta"));
    }

    @Test
    public void unknownOrEmptyAliasGivesNullAndMissingPartsAreRefused() {
        assertNull(CvsWebEnvironment.getEnvironmentByAlias("nowhere"));
        assertNull(CvsWebEnvironment.getEnvironmentByAlias(""));
        // A null host is refused with IllegalArgumentException when the environment is created.
        assertThrows(IllegalArgumentException.class, () -> CvsWebEnvironment.create("http", "ws", "x", null, "a"));
    }
}
