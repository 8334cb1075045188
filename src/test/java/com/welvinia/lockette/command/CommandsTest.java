/*
 * Runs each /lockette sub-command through the server's dispatcher, as a player or as the console,
 * and checks the chat, the console and the world afterwards. Editing needs a sign selected by
 * right-clicking it first, while info and fix act on what the player looks at. quick stores a
 * per-player choice in quick-protect.yml. help, version, reload and debug are checked with and
 * without permission, along with tab completion for both kinds of sender. Console output is read
 * with shownSince from an index recorded before the command, so earlier lines do not affect the
 * checks.
 */
package com.welvinia.lockette.command;

import static com.welvinia.lockette.TestServer.last;
import static com.welvinia.lockette.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

class CommandsTest {

    @TempDir
    File dir;

    private static List<String> shownSince(TestServer t, int from) {
        // The caller records from before dispatching, so only the lines added since then are
        // returned.
        return t.server.getShown().subList(from, t.server.getShown().size());
    }

    /** Job 12: the owner edits the selected sign; others and a missing selection are refused; a bad line gets the usage. */
    @Test
    void editSelectedSign() throws Exception {
        try (TestServer t = new TestServer(dir, "enable-messages-owner: true")) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Block sign = t.lock(alice, t.block(0, 65, 0), Material.CHEST);

            // Nothing is selected yet, so the edit is refused with msg-error-edit.
            t.server.dispatchCommand(alice, "lockette edit 3 Bob");
            assertEquals(t.text("msg-error-edit"), last(alice));

            Game.rightClick(alice, sign, BlockFace.NORTH);
            assertEquals(t.text("msg-help-select"), last(alice));
            t.server.dispatchCommand(alice, "lockette edit 3 Bob");
            assertEquals(t.text("msg-owner-edit"), last(alice));
            assertEquals("Bob", line(sign, 2));
            assertEquals(bob.getUniqueId(), t.record(sign, 2).getUuid());

            t.server.dispatchCommand(alice, "lockette edit 9 Carol");
            assertEquals(t.text("msg-help-command1"), last(alice));

            Game.rightClick(bob, sign, BlockFace.NORTH);
            t.server.dispatchCommand(bob, "lockette edit 4 Bob");
            assertEquals(t.text("msg-error-edit"), last(bob));
            assertEquals("", line(sign, 3));
        }
    }

    /** A bare line number is the edit command; the owner line takes only the owner's own name. */
    @Test
    void bareLineNumberAndOwnerLine() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            t.join("Carol");
            Block sign = t.lock(alice, t.block(0, 65, 0), Material.CHEST);
            Game.rightClick(alice, sign, BlockFace.NORTH);

            // A number as the first word is taken as an edit of that line.
            t.server.dispatchCommand(alice, "lockette 4 Carol");
            assertEquals("Carol", line(sign, 3));
            t.server.dispatchCommand(alice, "lockette 2 Carol");
            assertEquals("Alice", line(sign, 1));
            t.server.dispatchCommand(alice, "lockette 2 ALICE");
            assertEquals("ALICE", line(sign, 1));
            assertEquals(alice.getUniqueId(), t.record(sign, 1).getUuid());
        }
    }

    /** Job 13: info lists each line with its UUID, or none stored; anything but a Lockette sign gets the hint. */
    @Test
    void infoOnTheSignLookedAt() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Block sign = t.lock(alice, t.block(0, 65, 0), Material.CHEST);
            Game.rightClick(alice, sign, BlockFace.NORTH);
            t.server.dispatchCommand(alice, "lockette 3 Nobody");

            // info works on the sign the player looks at, not on the selection.
            alice.lookAt(Game.standingBefore(sign), sign);
            int from = t.server.getShown().size();
            t.server.dispatchCommand(alice, "lockette info");
            List<String> shown = shownSince(t, from);
            assertTrue(shown.contains("[to Alice] Line 2: Alice  " + alice.getUniqueId()), shown.toString());
            assertTrue(shown.contains("[to Alice] Line 3: Nobody  no UUID stored"), shown.toString());

            // Looking down at the ground from elsewhere targets no Lockette sign.
            alice.lookAt(new Location(t.world, 5.5, 64, 5.5), t.block(5, 62, 5));
            t.server.dispatchCommand(alice, "lockette info");
            assertTrue(last(alice).startsWith("[Lockette] Look at a [Private]"));
        }
    }

    /** Job 14: the owner opens and closes their locked door with fix; others are refused. */
    @Test
    void fixLockedDoor() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Block door = t.block(0, 64, 0);
            // The fourth argument is the block the door stands on. Quick protect is on by default,
            // and the sign placed against the stone above the door is what leaves the door locked
            // for Alice.
            Game.place(alice, door, Material.OAK_DOOR, t.block(0, 63, 0), BlockFace.SOUTH);
            Block above = t.block(0, 66, 0);
            above.setType(Material.STONE);
            Game.place(alice, above.getRelative(BlockFace.SOUTH), Material.OAK_SIGN, above, null);
            t.settle();

            alice.lookAt(Game.standingBefore(door), door);
            t.server.dispatchCommand(alice, "lockette fix");
            // fix toggles the whole door: after the first call the upper half at y 65 reports
            // open, and after the second the lower half reports closed.
            assertTrue(t.plugin.getBlockAccess().isOpen(t.block(0, 65, 0)));
            t.server.dispatchCommand(alice, "lockette fix");
            assertFalse(t.plugin.getBlockAccess().isOpen(door));

            bob.lookAt(Game.standingBefore(door), door);
            t.server.dispatchCommand(bob, "lockette fix");
            // Bob is not a user, so fix is refused and the door stays shut.
            assertEquals(t.text("msg-error-fix"), last(bob));
            assertFalse(t.plugin.getBlockAccess().isOpen(door));
        }
    }

    /** Job 15: the choice is saved and kept across a restart; with quick protect off in config it is refused. */
    @Test
    void quickChoiceKept() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player bob = t.join("Bob");
            t.server.dispatchCommand(bob, "lockette quick off");
            assertEquals(t.text("msg-quick-off"), last(bob));
            t.settle();
            // The choice is saved in the background, so settle is needed before the file can be
            // read.
            assertTrue(t.read("quick-protect.yml").contains(bob.getUniqueId() + ": false"));
            // Choices typed in quick succession are saved in the background; the last one typed is kept.
            for (int round = 0; round < 100; round++) {
                // Each round's five toggles end on "on" in even rounds and "off" in odd ones.
                // After settling, the file must hold that last value, so an earlier save finishing
                // late must not overwrite it.
                for (String word : List.of("on", "off", "on", "off", round % 2 == 0 ? "on" : "off")) {
                    t.server.dispatchCommand(bob, "lockette quick " + word);
                }
                t.settle();
                assertTrue(t.read("quick-protect.yml").contains(bob.getUniqueId() + ": " + (round % 2 == 0)));
            }
        }
        // This is written between the two servers, so the second one loads with quick protect
        // switched off for everyone.
        Files.writeString(new File(dir, "plugins/Lockette/config.yml").toPath(), "enable-quick-protect: false\n");
        try (TestServer t = new TestServer(dir)) {
            Player bob = t.join("Bob");
            // Bob's last saved choice, from round 99, was off, and it is read back after the
            // restart in place of the default true passed here.
            assertFalse(t.plugin.getQuickProtectPrefs().isOn(bob.getUniqueId(), true));
            t.server.dispatchCommand(bob, "lockette quick on");
            // With the global switch off, the command is refused whatever the player's own choice.
            assertEquals(t.text("msg-quick-disabled"), last(bob));
        }
    }

    /** A player with no choice yet toggles away from the configured default. */
    @Test
    void quickTogglesFromDefault() throws Exception {
        try (TestServer t = new TestServer(dir, "quick-protect-default: false")) {
            Player bob = t.join("Bob");
            // With no argument quick toggles. The configured default is off, so Bob's first toggle
            // turns it on.
            t.server.dispatchCommand(bob, "lockette quick");
            assertEquals(t.text("msg-quick-on"), last(bob));
        }
    }

    /** Job 16: help, version, reload and debug; a player without the permission is refused. */
    @Test
    void helpVersionReloadDebug() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player op = t.join("Oscar");
            op.setOp(true);
            Player bob = t.join("Bob");

            int from = t.server.getShown().size();
            // version goes to the console, and a bare /lockette and an unknown word both give Bob
            // the help, so its header is counted twice.
            t.server.dispatchCommand(t.server.getConsoleSender(), "lockette version");
            t.server.dispatchCommand(bob, "lockette");
            t.server.dispatchCommand(bob, "lockette nonsense");
            List<String> shown = shownSince(t, from);
            // The version line also names the block access in use.
            assertTrue(shown.get(0).contains("Lockette version 1.0.0 loaded. (the 1.13+ block access)"), shown.get(0));
            assertEquals(2, shown.stream().filter(l -> l.equals("[to Bob] === Lockette 1.0.0 ===")).count());

            t.server.dispatchCommand(bob, "lockette reload");
            assertEquals(t.text("msg-error-permission"), last(bob));
            // A config.yml holding one setting, which the reload must pick up without a restart.
            Files.writeString(t.dataFile("config.yml").toPath(), "default-door-timer: 7\n");
            t.server.dispatchCommand(t.server.getConsoleSender(), "lockette reload");
            assertEquals(7, t.plugin.getLocketteConfig().getDefaultDoorTimer());
            // The reload notice goes to the op but not to Bob.
            assertEquals(t.text("msg-admin-reload"), last(op));
            assertFalse(bob.getMessages().contains(op.getMessages().get(op.getMessages().size() - 1)));

            from = t.server.getShown().size();
            // Keys are separated by commas. A known key is enabled, and an unknown one is reported
            // without stopping the rest.
            t.server.dispatchCommand(t.server.getConsoleSender(), "lockette debug on quick,nope");
            assertTrue(Lockette.isDebugged("quick"));
            assertTrue(shownSince(t, from).contains("[console] [Lockette] unknown debug key: nope"));
            // Bob lacks the permission, so debugging of quick stays on.
            t.server.dispatchCommand(bob, "lockette debug off");
            assertTrue(Lockette.isDebugged("quick"));
        }
    }

    /** Job 17: completions of the sub-commands the sender may use, then of their arguments. */
    @Test
    void tabCompletion() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player bob = t.join("Bob");
            // Bob sees only the six sub-commands he may perform, in registration order, without
            // reload and debug.
            assertEquals(List.of("help", "edit", "fix", "info", "quick", "version"),
                t.server.tabComplete(bob, "lockette "));
            assertEquals(List.of("debug"), t.server.tabComplete(t.server.getConsoleSender(), "lockette d"));
            assertEquals(List.of("on", "off"), t.server.tabComplete(bob, "lockette quick o"));
            assertEquals(List.of("2", "3", "4"), t.server.tabComplete(bob, "lockette edit "));
            assertEquals(Lockette.DEBUG_KEYS, t.server.tabComplete(t.server.getConsoleSender(), "lockette debug on "));
            // Bob may not use debug, so its arguments complete to nothing.
            assertEquals(List.of(), t.server.tabComplete(bob, "lockette debug on "));
        }
    }
}
