/*
 * Checks the read-only API that other plugins get from LocketteProvider. A chest locked by Alice,
 * with Bob added, is queried for protection, lockability, owner, sign and user list, and an
 * [Everyone] line then widens access to any player. After the server closes, the provider returns
 * null, so callers must cope with its absence.
 */
package com.welvinia.lockette.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinia.lockette.TestServer;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocketteProviderTest {

    @TempDir
    File dir;

    /** Job 25: another plugin reads the locks through the API, which is gone once Lockette is disabled. */
    @Test
    void apiForOtherPlugins() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Player eve = t.join("Eve");
            Block chest = t.block(0, 64, 0);
            Block sign = t.lock(alice, chest, Material.CHEST);
            t.write(alice, sign, "Bob");
            Block stone = t.block(5, 64, 0);
            stone.setType(Material.STONE);

            LocketteAPI api = LocketteProvider.get();
            assertTrue(api.isProtected(chest));
            assertFalse(api.isProtected(stone));
            assertTrue(api.isLockable(chest));
            assertFalse(api.isLockable(stone));
            assertEquals(alice.getUniqueId(), api.getOwner(chest));
            assertEquals("Alice", api.getOwnerName(chest));
            assertEquals(sign, api.getPrivateSign(chest));
            // The owner is listed first, followed by the added users in sign order.
            assertEquals(List.of("Alice", "Bob"), api.getUsers(chest));
            assertTrue(api.isOwner(chest, alice));
            assertFalse(api.isOwner(chest, bob));
            assertTrue(api.isUser(chest, bob));
            assertFalse(api.isUser(chest, eve));
            assertFalse(api.isEveryone(chest));
            t.write(alice, sign, "[Everyone]");
            assertTrue(api.isEveryone(chest));
            assertTrue(api.isUser(chest, eve));
        }
        assertNull(LocketteProvider.get());
    }
}
