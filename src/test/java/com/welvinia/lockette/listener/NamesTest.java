/*
 * Tests how names written on lock signs become tied to player UUIDs: when chunks load, through the
 * NAME:uuid form, and when an owner renames. Also tests the 15-character name prefix lookup and
 * the debug log output. The first test writes a sign through the block state during server
 * construction, so its name can only be tied when the chunk is read. Each test checks the record
 * stored for a line, the line's text, or messages found with shown.
 */
package com.welvinia.lockette.listener;

import static com.welvinia.lockette.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinia.lockette.TestServer;
import com.welvinia.lockette.protection.PlayerLookup;

import java.io.File;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** Names on signs tied to players' UUIDs, and the debug output. */
class NamesTest {

    @TempDir
    File dir;

    /** Job 22: names are tied as chunks load, NAME:uuid shows the name, an unknown name stays untied. */
    @Test
    void namesTiedAtChunkLoad() throws Exception {
        UUID yan = UUID.randomUUID();
        // A one-element array lets the setup lambda hand the sign block back, since a lambda can
        // only capture effectively final locals.
        Block[] atStart = new Block[1];
        try (TestServer t = new TestServer(dir, s -> {
            // Joining and then quitting makes Wes a known player who is offline when the sign is
            // read.
            s.quit(s.join("Wes"));
            Block chest = s.getWorlds().get(0).getBlockAt(20, 64, 0);
            chest.setType(Material.CHEST);
            WallSign data = (WallSign) Material.OAK_WALL_SIGN.createBlockData();
            data.setFacing(BlockFace.NORTH);
            atStart[0] = chest.getRelative(BlockFace.NORTH);
            atStart[0].setBlockData(data);
            Sign sign = (Sign) atStart[0].getState();
            sign.setLine(0, "[Private]");
            sign.setLine(1, "Wes");
            sign.update();
        })) {
            t.settle();
            assertEquals(t.server.player("Wes").getUniqueId(), t.record(atStart[0], 1).getUuid());

            Player alice = t.join("Alice");
            Block sign = t.lock(alice, t.block(0, 64, 0), Material.CHEST);
            t.write(alice, sign, "Zed", "Yan:" + yan);
            assertNull(t.record(sign, 2));

            Player zed = t.join("Zed");
            // The sign sits at z=-1, north of the chest at z=0, and -1 >> 4 = -1, so it lies in
            // chunk (0, -1); unloading and loading that chunk makes the names be tied again.
            t.world.setChunkLoaded(0, -1, false);
            Game.loadChunk(t.world, 0, -1);
            t.settle();
            assertEquals(zed.getUniqueId(), t.record(sign, 2).getUuid());
            // The NAME:uuid line is shown with the name only, and the given UUID is kept in its
            // record.
            assertEquals("Yan", line(sign, 3));
            assertEquals(yan, t.record(sign, 3).getUuid());

            t.write(alice, sign, "Nobody");
            Game.loadChunk(t.world, 0, -1);
            t.settle();
            assertNull(t.record(sign, 2));
        }
    }

    /** A renamed owner keeps the lock, and the owner line is rewritten to the new name. */
    @Test
    void renamedOwnerLineRewritten() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Block chest = t.block(0, 64, 0);
            Block sign = t.lock(alice, chest, Material.CHEST);
            t.server.quit(alice);
            // The same UUID joins under a new name. Opening the chest both proves the lock still
            // holds and rewrites the owner line and its record to the new name.
            Player alicia = t.server.join("Alicia", alice.getUniqueId());
            assertTrue(Game.rightClick(alicia, chest, BlockFace.NORTH));
            assertEquals("Alicia", line(sign, 1));
            assertEquals("Alicia", t.record(sign, 1).getName());
        }
    }

    /** A 15-character name stands for the one longer name that begins with it. */
    @Test
    void fifteenCharacterPrefix() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            PlayerLookup lookup = t.plugin.getPlayerLookup();
            // A 17-character name, so only its first 15 characters, "abcdefghijklmno", can stand
            // for it.
            Player longName = t.join("abcdefghijklmnopq");
            t.server.quit(longName);
            // The lookup ignores case, and 15 characters are needed: the 14-character prefix finds
            // nothing.
            assertEquals(longName.getUniqueId(), lookup.find("ABCDEFGHIJKLMNO"));
            assertNull(lookup.find("abcdefghijklmn"));
            // A second player with the same 15-character prefix makes the prefix ambiguous, so the
            // lookup returns null.
            t.server.quit(t.join("abcdefghijklmnoXY"));
            assertNull(lookup.find("abcdefghijklmno"));
        }
    }

    /** Job 26: the debug categories log what they name; enable-debug warns and lets anyone edit signs. */
    @Test
    void debugOutput() throws Exception {
        // One real and one unknown debug key; the unknown key and enable-debug each cause a
        // warning at startup.
        try (TestServer t = new TestServer(dir, "debug-keys: [blocks, bogus]", "enable-debug: true")) {
            assertTrue(t.shown("[blocks] CHEST (2)"));
            assertTrue(t.shown("unknown key bogus"));
            assertTrue(t.shown("enable-debug is on"));
            // Switches on the quick and resolve categories from the console, so the lock below and
            // the later tying of a name are logged.
            t.server.dispatchCommand(t.server.getConsoleSender(), "lockette debug on quick,resolve");
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Block chest = t.block(0, 64, 0);
            Block sign = t.lock(alice, chest, Material.CHEST);
            assertTrue(t.shown("[quick] place: Alice placed OAK_WALL_SIGN"));
            assertTrue(t.shown("[quick] sign text: Alice"));
            // Bob is not the owner, yet his edit is kept, because enable-debug lets anyone edit
            // signs.
            t.write(bob, sign, "Zed");
            assertEquals("Zed", line(sign, 2));
            Player zed = t.join("Zed");
            // Zed joins after his name was written, and opening the chest ties that line, which
            // the resolve category logs.
            Game.rightClick(zed, chest, BlockFace.NORTH);
            assertTrue(t.shown("is now tied to " + zed.getUniqueId()));
        }
    }
}
