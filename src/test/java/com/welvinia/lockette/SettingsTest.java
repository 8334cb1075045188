/*
 * Exercises how configuration and language files shape the plugin. It covers which materials can
 * be locked, how old numeric ids and legacy names map to current materials, how another strings
 * file supplies messages and sign tags with English filling the gaps, and how message switches and
 * broadcast targets decide who hears what. The block-list, strings and message tests run a full
 * TestServer with settings written to config.yml before load. materialNames and
 * typesWithCustomAndExcludedLists call MaterialNames and Materials directly, without a server.
 */
package com.welvinia.lockette;

import static com.welvinia.lockette.TestServer.last;
import static com.welvinia.lockette.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinia.lockette.compat.Materials;
import com.welvinia.lockette.compat.modern.ModernBlockAccess;
import com.welvinia.lockette.protection.LockType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** Block lists, strings files and message settings. */
class SettingsTest {

    @TempDir
    File dir;

    /** Job 23: listed blocks become lockable, excluded ones not; ids are rewritten as names; unknown ones are logged. */
    @Test
    void blockLists() throws Exception {
        // The custom list mixes a name, a numeric id, a quoted name, an unknown id, a tag and a
        // wildcard; the excluded list has one real block and one unknown word. Quick protect is
        // off, so only the explicit [Private] sign locks anything.
        try (TestServer t = new TestServer(dir, "enable-quick-protect: false",
                "custom-lockable-block-list: [crafting_table, 54, \"furnace\", 9999, \"#shulker_boxes\", \"oak_*\"]",
                "excluded-lockable-block-list: [trapped_chest, bogus]")) {
            Player alice = t.join("Alice");
            Block table = t.block(0, 64, 0);
            Game.place(alice, table, Material.CRAFTING_TABLE, null, null);
            Block sign = table.getRelative(BlockFace.NORTH);
            Game.place(alice, sign, Material.OAK_SIGN, table, null);
            Game.writeSign(alice, sign, "[Private]");
            t.settle();
            // A crafting table is lockable only through the custom list (the Materials test below
            // gives it CUSTOM), so finding a protection here proves the list was read.
            assertNotNull(t.plugin.getFinder().find(table));
            Block trapped = t.block(5, 64, 0);
            Game.place(alice, trapped, Material.TRAPPED_CHEST, null, BlockFace.NORTH);
            Game.place(alice, trapped.getRelative(BlockFace.NORTH), Material.OAK_SIGN, trapped, null);
            Game.writeSign(alice, trapped.getRelative(BlockFace.NORTH), "[Private]");
            // The trapped chest is excluded, so the sign is not accepted and its first line
            // becomes [?] instead of the tag.
            assertEquals("[?]", line(trapped.getRelative(BlockFace.NORTH), 0));

            Set<Material> custom = t.plugin.getMaterials().getCustom();
            // RED_SHULKER_BOX comes from the #shulker_boxes tag, OAK_LOG from oak_*, and CHEST
            // from id 54.
            assertTrue(custom.containsAll(List.of(Material.RED_SHULKER_BOX, Material.OAK_LOG, Material.CHEST)));
            // The saved list shows 54 rewritten as CHEST, while the entries already given as text
            // stay as written and the unresolvable 9999 is dropped from the file.
            assertTrue(t.read("config.yml").contains("- CHEST\n- furnace\n- '#shulker_boxes'"));
            assertFalse(t.read("config.yml").contains("9999"));
            // An unknown name is reported on the console rather than stopping the load.
            assertTrue(t.shown("bogus is not a block"));
        }
    }

    /** Old ids, pre-1.13 names and minecraft: names resolve to today's materials. */
    @Test
    void materialNames() {
        // Numeric ids are accepted both as an int and as a numeric string.
        assertEquals(Material.CHEST, MaterialNames.resolve(54));
        assertEquals(Material.CRAFTING_TABLE, MaterialNames.resolve("58"));
        assertEquals(Material.LIGHT_GRAY_SHULKER_BOX, MaterialNames.resolve(227));
        assertEquals(Material.FURNACE, MaterialNames.resolve("burning_furnace"));
        // A minecraft: prefix and a space in place of the underscore still resolve.
        assertEquals(Material.ENCHANTING_TABLE, MaterialNames.resolve("minecraft:enchanting table"));
        assertNull(MaterialNames.resolve(9999));
        assertNull(MaterialNames.resolve("bogus"));
    }

    /** Exclusion beats both the built-in type and the custom list; custom-only blocks lock as CUSTOM. */
    @Test
    void typesWithCustomAndExcludedLists() {
        // Materials is built over ModernBlockAccess; its answers combine a material's built-in
        // type with the custom and excluded sets.
        Materials m = new Materials(new ModernBlockAccess());
        m.setCustom(Set.of(Material.CRAFTING_TABLE, Material.CHEST, Material.FURNACE));
        m.setExcluded(Set.of(Material.CHEST, Material.BARREL));
        // The crafting table has no built-in type, so the custom set alone makes it CUSTOM; the
        // furnace is also in the custom set but keeps its own FURNACE type.
        assertEquals(LockType.CUSTOM, m.getType(Material.CRAFTING_TABLE));
        assertEquals(LockType.FURNACE, m.getType(Material.FURNACE));
        // Chest is built-in and custom yet excluded, and exclusion wins. Barrel, not in the custom
        // set, is excluded as well. Hopper keeps HOPPER because it is untouched, and stone is in
        // neither set, so it gives null.
        assertNull(m.getType(Material.CHEST));
        assertNull(m.getType(Material.BARREL));
        assertEquals(LockType.HOPPER, m.getType(Material.HOPPER));
        assertNull(m.getType(Material.STONE));
    }

    /**
     * Job 24: another strings file, switched to by reload, brings its words and tags, with English for the rest;
     * the bundled files are saved at start, and a bundled translation is used.
     */
    @Test
    void stringsFileAndTags() throws Exception {
        // Owner messages are switched on so that the claim and release texts reach the player.
        try (TestServer t = new TestServer(dir, "enable-quick-protect: false", "enable-messages-owner: true")) {
            Player alice = t.join("Alice");
            // This strings file sets only a few keys, and every other message must fall back to
            // English; the @@@ in the claim message is replaced with the player's name.
            Files.writeString(t.dataFile("strings-xx.yml").toPath(), "language: Testish\nauthor: Tester\n"
                + "alternate-private-tag: Privat\nmsg-owner-claim: 'Gesperrt, @@@.'\n");
            Files.writeString(t.dataFile("config.yml").toPath(), "enable-quick-protect: false\n"
                + "enable-messages-owner: true\nstrings-file-name: strings-xx.yml\n");
            // The new strings file takes effect only through reload, issued here from the console.
            t.server.dispatchCommand(t.server.getConsoleSender(), "lockette reload");
            Block chest = t.block(0, 64, 0);
            Game.place(alice, chest, Material.CHEST, null, BlockFace.NORTH);
            Block sign = chest.getRelative(BlockFace.NORTH);
            Game.place(alice, sign, Material.OAK_SIGN, chest, null);
            // Lowercase [privat] matches the alternate tag Privat, so tags are matched without
            // regard to case.
            Game.writeSign(alice, sign, "[privat]");
            assertEquals("[Lockette] Gesperrt, Alice.", last(alice));
            Game.breakBlock(alice, sign);
            // msg-owner-release is absent from the test file, so the English text is sent.
            assertEquals(t.text("msg-owner-release"), last(alice));
            assertTrue(t.text("msg-owner-release").contains("lock is removed"));

            Files.writeString(t.dataFile("config.yml").toPath(), "strings-file-name: strings-zz.yml\n");
            t.server.dispatchCommand(t.server.getConsoleSender(), "lockette reload");
            // A missing strings file is reported on the console, and English is used for every
            // message.
            assertTrue(t.shown("strings-zz.yml was not found"));
            assertEquals("[Lockette] Locked. Right-click the sign to edit it.", t.text("msg-owner-claim"));

            // Messages.BUNDLED names the strings files shipped with the plugin; each must have
            // been saved to the data folder at start.
            for (String name : Messages.BUNDLED) {
                assertTrue(t.dataFile(name).exists(), name);
            }
            Files.writeString(t.dataFile("config.yml").toPath(), "strings-file-name: strings-de.yml\n");
            t.server.dispatchCommand(t.server.getConsoleSender(), "lockette reload");
            Block locked = t.block(5, 64, 0);
            t.lock(alice, locked, Material.CHEST);
            Player bob = t.join("Bob");
            Game.rightClick(bob, locked, BlockFace.NORTH);
            // Bob's refusal arrives in German, taken from the bundled strings-de.yml.
            assertEquals("[Lockette] Du darfst das nicht benutzen, es ist gesperrt.", last(bob));
        }
    }

    /** Switched-off kinds of message are not sent, but broadcasts are; substitution of *** and @@@; targets. */
    @Test
    void messageSwitchesAndTargets() throws Exception {
        // User and admin messages are off, and break broadcasts go to Carol.
        try (TestServer t = new TestServer(dir, "enable-messages-user: false", "enable-messages-admin: false",
                "broadcast-break-target: Carol")) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Player carol = t.join("Carol");
            Player admin = t.join("Admin");
            admin.setOp(true);
            Block chest = t.block(0, 64, 0);
            t.lock(alice, chest, Material.CHEST);
            Game.rightClick(bob, chest, BlockFace.NORTH);
            // User messages are switched off, so Bob's refusal sends him nothing.
            assertTrue(bob.getMessages().isEmpty());
            Game.breakBlock(admin, chest.getRelative(BlockFace.NORTH));
            // The broadcast reaches the target and the breaker although admin messages are off,
            // with both names filled in; Alice, the owner, is not a target and hears nothing.
            assertEquals("[Lockette] Admin has broken open a lock of Alice.", last(carol));
            assertEquals("[Lockette] Admin has broken open a lock of Alice.", last(admin));
            assertTrue(alice.getMessages().stream().noneMatch(m -> m.contains("broken open")));
        }
    }
}
