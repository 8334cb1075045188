/*
 * Tests how players claim containers: by writing [Private] and [More Users] signs by hand, by
 * turning a standing sign into a wall sign, by claiming for someone else, and by quick protect
 * when a sign is placed. Each test starts a TestServer in the temporary folder with a few config
 * lines, joins players by name, and acts through Game. It calls settle before its checks so
 * scheduled work has run. Its checks read sign lines, the record stored for a line, and the last
 * chat message. ZonePlugin is registered as an outside listener that refuses building, so the
 * plugin's build check has something to detect.
 */
package com.welvinia.lockette.listener;

import static com.welvinia.lockette.TestServer.last;
import static com.welvinia.lockette.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinia.lockette.TestServer;
import com.welvinia.lockette.protection.LockRules;
import com.welvinia.lockette.protection.LockType;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** Claiming with [Private] and [More Users] signs, by hand and by quick protect. */
class ClaimTest {

    /**
     * JUnit gives every test its own empty folder, so config and stored data from one test never
     * reach another.
     */
    @TempDir
    File dir;

    /** Plays another plugin that refuses building to one player. */
    public static final class ZonePlugin implements Listener {
        /**
         * Bukkit calls this only because of the annotation and the registerEvents call in a test.
         * Cancelling the place event is the refusal that the lock plugin's build check is expected
         * to pick up.
         */
        @EventHandler
        public void onPlace(BlockPlaceEvent event) {
            // Only the player named Carol is refused, so other players in the same test build
            // freely.
            if (event.getPlayer().getName().equals("Carol")) {
                event.setCancelled(true);
            }
        }
    }

    /** A [Private] sign placed and written by the player. */
    private static Block privateSign(TestServer t, Player p, Block on, BlockFace side, String... more) {
        // The sign goes on the given face of the block, and that block is passed as the one the
        // sign is placed against, so it becomes a wall sign on it.
        Block sign = on.getRelative(side);
        Game.place(p, sign, Material.OAK_SIGN, on, null);
        // The first line is always "[Private]" and the extra lines follow it, shifted by one: more
        // = {"alice"} gives {"[Private]", "alice"}.
        String[] lines = new String[1 + more.length];
        lines[0] = "[Private]";
        System.arraycopy(more, 0, lines, 1, more.length);
        Game.writeSign(p, sign, lines);
        // Running pending work here makes the rewritten text and the stored records ready before
        // the caller reads them.
        t.settle();
        return sign;
    }

    /** Job 2: a [Private] sign on a chest locks it for the writer; on plain stone it fails. */
    @Test
    void claimContainer() throws Exception {
        // Owner messages are switched on so the claim message can be checked, and quick protect is
        // off so the hand-written sign is the only thing that claims the chest.
        try (TestServer t = new TestServer(dir, "enable-messages-owner: true", "enable-quick-protect: false")) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Block chest = t.block(0, 64, 0);
            Game.place(alice, chest, Material.CHEST, null, BlockFace.NORTH);
            // The name is written in lower case, yet the next checks expect the properly cased
            // name and her UUID, so the match on the name ignores case.
            Block sign = privateSign(t, alice, chest, BlockFace.NORTH, "alice");
            assertEquals("Alice", line(sign, 1));
            assertEquals(alice.getUniqueId(), t.record(sign, 1).getUuid());
            assertEquals(t.text("msg-owner-claim"), last(alice));
            // rightClick returns whether the use went through: refused for the other player and
            // allowed for the owner.
            assertFalse(Game.rightClick(bob, chest, BlockFace.NORTH));
            assertTrue(Game.rightClick(alice, chest, BlockFace.NORTH));

            // Stone is not lockable, so the same kind of sign is marked "[?]" and its writer gets
            // the claim error instead of a lock.
            Block stone = t.block(5, 64, 0);
            stone.setType(Material.STONE);
            Block plain = privateSign(t, bob, stone, BlockFace.NORTH);
            assertEquals("[?]", line(plain, 0));
            assertEquals(t.text("msg-error-claim"), last(bob));
        }
    }

    /** Job 3: a standing sign beside a container becomes its wall sign; permission and zone refusals. */
    @Test
    void claimWithStandingSign() throws Exception {
        // Permissions are switched on so that the barrel permission taken away below is actually
        // checked.
        try (TestServer t = new TestServer(dir, "enable-quick-protect: false", "enable-permissions: true")) {
            t.server.getPluginManager().registerEvents(new ZonePlugin(), t.plugin);
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Player carol = t.join("Carol");
            // Only barrel creation is taken away, so Bob's refusal comes from the permission check
            // and not from ZonePlugin.
            bob.setPermission("lockette.user.create.barrel", false);
            Block barrel = t.block(0, 64, 0);
            Game.place(alice, barrel, Material.BARREL, null, null);

            Block standing = t.block(1, 64, 0);
            Game.place(bob, standing, Material.OAK_SIGN, null, null);
            Game.writeSign(bob, standing, "[Private]");
            assertEquals(t.text("msg-error-permission"), last(bob));
            // Carol passes the permission check but is refused by ZonePlugin, and the refusal
            // message says so.
            Game.writeSign(carol, standing, "[Private]");
            assertEquals("[Lockette] You may not build here, says another plugin.", last(carol));
            // Neither refused attempt may leave any protection on the barrel.
            assertNull(t.plugin.getFinder().find(barrel));

            // After both refusals the owner writes a sign at the same spot, which now succeeds.
            Game.place(alice, standing, Material.OAK_SIGN, null, null);
            Game.writeSign(alice, standing, "[Private]");
            // Settling lets the standing sign turn into a wall sign on the barrel's side.
            t.settle();
            assertEquals(Material.OAK_WALL_SIGN, standing.getType());
            // The barrel is at x=0 and the sign at x=1, so the wall sign faces EAST, away from the
            // barrel.
            assertEquals(BlockFace.EAST, ((WallSign) standing.getBlockData()).getFacing());
            assertEquals("Alice", t.plugin.getResolver().getOwnerName(t.plugin.getFinder().find(barrel)));
        }
    }

    /** The permission is asked before other plugins, and the build check can be switched off. */
    @Test
    void checkCreateRules() throws Exception {
        // With the build check off, ZonePlugin is never asked, so only the permission decides.
        try (TestServer t = new TestServer(dir, "enable-permissions: true", "enable-build-check: false")) {
            t.server.getPluginManager().registerEvents(new ZonePlugin(), t.plugin);
            Player carol = t.join("Carol");
            Block chest = t.block(0, 64, 0);
            // A null result means creation is allowed, even though ZonePlugin would have refused
            // Carol.
            assertNull(LockRules.checkCreate(t.plugin, carol, LockType.CHEST, chest));
            carol.setPermission("lockette.user.create.*", false);
            // The result is the message key, not its text; the permission is checked before any
            // build check.
            assertEquals("msg-error-permission", LockRules.checkCreate(t.plugin, carol, LockType.CHEST, chest));
        }
    }

    /** Job 4: an admin claims for another player, online or not; without the permission the writer gets it. */
    @Test
    void claimForAnotherPlayer() throws Exception {
        // Quick protect is off so each furnace is claimed only by the sign written for it; the
        // admin is made op so it may claim for another player.
        try (TestServer t = new TestServer(dir, "enable-quick-protect: false")) {
            Player admin = t.join("Admin");
            admin.setOp(true);
            Player bob = t.join("Bob");
            Block furnace = t.block(0, 64, 0);
            Game.place(admin, furnace, Material.FURNACE, null, null);
            Block sign = privateSign(t, admin, furnace, BlockFace.NORTH, "Bob");
            assertEquals("Bob", line(sign, 1));
            assertEquals(bob.getUniqueId(), t.record(sign, 1).getUuid());
            assertEquals("[Lockette] You locked this for Bob.", last(admin));

            Block other = t.block(5, 64, 0);
            Game.place(admin, other, Material.FURNACE, null, null);
            // An unknown name is still accepted, and the admin is told that this player is not
            // online.
            privateSign(t, admin, other, BlockFace.NORTH, "Nobody");
            assertTrue(last(admin).startsWith("[Lockette] You locked this for Nobody, who is not online"));

            // Bob cannot claim for someone else, so writing "Admin" leaves Bob himself on the
            // owner line.
            Block third = t.block(10, 64, 0);
            Game.place(bob, third, Material.FURNACE, null, null);
            assertEquals("Bob", line(privateSign(t, bob, third, BlockFace.NORTH, "Admin"), 1));
        }
    }

    /** Job 5: the owner adds users with [More Users]; on someone else's lock it fails. */
    @Test
    void addUsers() throws Exception {
        try (TestServer t = new TestServer(dir, "enable-messages-owner: true", "enable-quick-protect: false")) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Block chest = t.block(0, 64, 0);
            Game.place(alice, chest, Material.CHEST, null, BlockFace.NORTH);
            privateSign(t, alice, chest, BlockFace.NORTH);
            // The second sign goes on the chest's east face, beside the [Private] sign on its
            // north face.
            Block more = chest.getRelative(BlockFace.EAST);
            Game.place(alice, more, Material.OAK_SIGN, chest, null);
            Game.writeSign(alice, more, "[More Users]", "Bob");
            t.settle();
            assertEquals(t.text("msg-owner-adduser"), last(alice));
            // Bob has been added as a user and can now open the chest.
            assertTrue(Game.rightClick(bob, chest, BlockFace.NORTH));

            // Bob puts his own [More Users] sign on the same chest; it is marked "[?]" and he is
            // told who alone may add names.
            Block mine = chest.getRelative(BlockFace.WEST);
            Game.place(bob, mine, Material.OAK_SIGN, chest, null);
            Game.writeSign(bob, mine, "[More Users]", "Bob");
            assertEquals("[?]", line(mine, 0));
            assertEquals("[Lockette] Only Alice can add names to this lock.", last(bob));
        }
    }

    /**
     * Job 6: a wall sign on a lockable block locks it next tick, or adds users when the player already owns
     * it; the following edit fills lines 3 and 4 only; with quick protect off the sign stays plain.
     */
    @Test
    void quickProtect() throws Exception {
        // Default config, so quick protect is on.
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Block chest = t.block(0, 64, 0);
            Game.place(alice, chest, Material.CHEST, null, BlockFace.NORTH);
            Block sign = chest.getRelative(BlockFace.NORTH);
            Game.place(alice, sign, Material.OAK_SIGN, chest, null);
            // Quick protect fills the sign on a later tick, so settle must run before the lines
            // are read.
            t.settle();
            assertEquals("[Private]", line(sign, 0));
            assertEquals("Alice", line(sign, 1));
            Game.writeSign(alice, sign, "[Everyone]", "Bob", "Carol", "Dan");
            t.settle();
            assertEquals("[Private]", line(sign, 0));
            assertEquals("Alice", line(sign, 1));
            assertEquals("Carol", line(sign, 2));
            assertEquals("Dan", line(sign, 3));
            assertEquals(alice.getUniqueId(), t.record(sign, 1).getUuid());

            // A second sign on a chest Alice already owns becomes [More Users] instead of a second
            // [Private].
            Block second = chest.getRelative(BlockFace.EAST);
            Game.place(alice, second, Material.OAK_SIGN, chest, null);
            t.settle();
            assertEquals("[More Users]", line(second, 0));

            // Quick protect is switched off for Bob alone, so his sign stays blank and his barrel
            // stays unclaimed, while Alice's chest keeps its lock.
            t.server.dispatchCommand(bob, "lockette quick off");
            Block barrel = t.block(5, 64, 0);
            Game.place(bob, barrel, Material.BARREL, null, null);
            Block plain = barrel.getRelative(BlockFace.NORTH);
            Game.place(bob, plain, Material.OAK_SIGN, barrel, null);
            t.settle();
            assertEquals("", line(plain, 0));
            assertNull(t.plugin.getFinder().find(barrel));
            assertNotNull(t.plugin.getFinder().find(chest));
        }
    }
}
