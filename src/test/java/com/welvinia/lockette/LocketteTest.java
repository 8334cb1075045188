/*
 * Checks the plugin's whole life in a temporary server folder. A first start saves the default
 * config and strings files, binds the command and publishes the API, and a later start over the
 * same folder must keep an edited config.yml instead of overwriting it. Closing the TestServer
 * stops the server, after which LocketteProvider.get() must be null again.
 */
package com.welvinia.lockette;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinia.lockette.api.LocketteProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocketteTest {

    @TempDir
    File dir;

    /** Job 1: start writes the files and registers everything; an edited config.yml is kept; stop withdraws. */
    @Test
    void startAndStop() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            assertTrue(t.read("config.yml").contains("enable-quick-protect: true"));
            assertTrue(t.read("strings-en.yml").contains("msg-owner-claim"));
            assertNotNull(t.server.getPluginCommand("lockette").getExecutor());
            assertNotNull(t.server.getPluginCommand("lockette").getTabCompleter());
            assertNotNull(LocketteProvider.get());
            assertTrue(t.shown("is Enabled"));
            // This is written while the first server is still running, so the second start sees
            // the operator's edit rather than a fresh default.
            Files.writeString(t.dataFile("config.yml").toPath(), "enable-quick-protect: false\n");
        }
        assertNull(LocketteProvider.get());

        try (TestServer t = new TestServer(dir)) {
            assertEquals("enable-quick-protect: false\n", t.read("config.yml"));
            assertFalse(t.plugin.getLocketteConfig().isQuickProtect());
            // An explicit close inside the try lets the test inspect the console after stopping;
            // the try's own close then runs on the already stopped server too.
            t.close();
            assertNull(LocketteProvider.get());
            assertTrue(t.shown("is Disabled"));
        }
    }
}
