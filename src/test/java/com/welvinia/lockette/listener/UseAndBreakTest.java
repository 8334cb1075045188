package com.welvinia.lockette.listener;

import static com.welvinia.lockette.TestServer.last;
import static com.welvinia.lockette.TestServer.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinia.lockette.PlayerState;
import com.welvinia.lockette.TestServer;
import com.welvinia.lockette.protection.AccessResolver;
import com.welvinia.lockette.protection.Protection;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** Using, touching, breaking and building next to locked containers. */
class UseAndBreakTest {

    @TempDir
    File dir;

    /** Job 7: owner and listed users open it; others are refused, told once in 5 s; an admin may snoop. */
    @Test
    void useLockedContainer() throws Exception {
        // Admin snooping is switched on; the Admin player also gets the snoop permission below.
        try (TestServer t = new TestServer(dir, "allow-admin-snoop: true")) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Player eve = t.join("Eve");
            Player admin = t.join("Admin");
            admin.setPermission("lockette.admin.snoop", true);
            Block chest = t.block(0, 64, 0);
            Block sign = t.lock(alice, chest, Material.CHEST);
            t.write(alice, sign, "Bob");

            assertTrue(Game.rightClick(alice, chest, BlockFace.NORTH));
            assertTrue(Game.rightClick(bob, chest, BlockFace.NORTH));
            // Eve is refused twice in a row but sees only one message, since the denial is told at
            // most once in 5 s.
            assertFalse(Game.rightClick(eve, chest, BlockFace.NORTH));
            assertFalse(Game.rightClick(eve, chest, BlockFace.NORTH));
            // Colour codes are stripped so the plain message text can be compared.
            assertEquals(List.of(t.text("msg-user-denied")), eve.getMessages().stream()
                .map(org.bukkit.ChatColor::stripColor).toList());

            // The admin's look inside is reported, and Eve, an online player who is not the owner,
            // receives that notice too.
            assertTrue(Game.rightClick(admin, chest, BlockFace.NORTH));
            assertEquals("[Lockette] Admin has looked inside a container locked by Alice.", last(eve));
        }
    }

    /** Names, [Everyone], [Operators] and [group] (by permission or through Vault) make users. */
    @Test
    void whoIsAUser() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            // A bare plugin named Vault is enabled so the Permission service below can be
            // registered under it.
            JavaPlugin vault = new JavaPlugin() { };
            t.server.enable(vault, new PluginDescriptionFile("Vault", "1.0", "none"), getClass().getClassLoader());
            t.server.getServicesManager().register(Permission.class, new Permission() {
                @Override
                public boolean hasGroupSupport() {
                    return true;
                }

                @Override
                public boolean playerInGroup(Player player, String group) {
                    // Only Gina is in a group, and only in "masons".
                    return player.getName().equals("Gina") && group.equals("masons");
                }
            }, vault);
            Player alice = t.join("Alice");
            Player op = t.join("Oscar");
            op.setOp(true);
            Player bill = t.join("Bill");
            bill.setPermission("lockette.group.builders", true);
            Player gina = t.join("Gina");
            Player eve = t.join("Eve");
            Block sign = t.lock(alice, t.block(0, 64, 0), Material.CHEST);
            AccessResolver r = t.plugin.getResolver();
            Protection p = t.plugin.getFinder().find(t.block(0, 64, 0));

            // Ops count through [Operators], and Bill through his lockette.group.builders
            // permission; Gina does not count, since "masons" is not listed here.
            t.write(alice, sign, "[Operators]", "[builders]");
            assertTrue(r.isUser(p, op));
            assertTrue(r.isUser(p, bill));
            assertFalse(r.isUser(p, gina));
            assertFalse(r.isUser(p, eve));
            // After the rewrite Gina counts through Vault, and Bill no longer does; the [Timer:5]
            // line grants nobody.
            t.write(alice, sign, "[masons]", "[Timer:5]");
            assertTrue(r.isUser(p, gina));
            assertFalse(r.isUser(p, bill));
            // [Everyone] makes any player a user, even one named nowhere.
            t.write(alice, sign, "[Everyone]", "");
            assertTrue(r.isUser(p, eve));
        }
    }

    /** The UUID stored for a name is what counts: a renamed user keeps access, a newcomer with the old name has none. */
    @Test
    void storedUuidOutlivesName() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Block chest = t.block(0, 64, 0);
            Block sign = t.lock(alice, chest, Material.CHEST);
            t.write(alice, sign, "Bob");
            t.server.quit(bob);
            // Same name but a new UUID, so the newcomer is refused.
            Player impostor = t.server.join("Bob", UUID.randomUUID());
            assertFalse(Game.rightClick(impostor, chest, BlockFace.NORTH));
            t.server.quit(impostor);
            // The original UUID under a new name is let in, and the user line is rewritten to the
            // new name.
            Player robert = t.server.join("Robert", bob.getUniqueId());
            assertTrue(Game.rightClick(robert, chest, BlockFace.NORTH));
            assertEquals("Robert", line(sign, 2));
        }
    }

    /** A single chest is held by itself, a double chest by both halves, whichever half the sign is on. */
    @Test
    void findSingleAndDoubleChest() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Block left = t.block(0, 64, 0);
            Block sign = t.lock(alice, left, Material.CHEST);
            // Set.copyOf makes the comparison ignore the order of the holders.
            assertEquals(Set.of(left), Set.copyOf(t.plugin.getFinder().find(left).getHolders()));
            Block right = t.block(1, 64, 0);
            // A chest placed beside the locked one forms a double chest, so both halves are held
            // by the one sign on the left half.
            assertTrue(Game.place(alice, right, Material.CHEST, null, BlockFace.NORTH));
            Protection p = t.plugin.getFinder().find(right);
            assertEquals(sign, p.getPrivateSign());
            assertEquals(Set.of(left, right), Set.copyOf(p.getHolders()));
            // An empty block next to the pair has no protection.
            assertNull(t.plugin.getFinder().find(t.block(2, 64, 0)));
        }
    }

    /** Job 10: the owner releases the lock or breaks the chest; others are refused; an admin breaks it open. */
    @Test
    void breakAndRelease() throws Exception {
        try (TestServer t = new TestServer(dir, "enable-messages-owner: true")) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Player admin = t.join("Admin");
            admin.setOp(true);
            Block chest = t.block(0, 64, 0);
            Block sign = t.lock(alice, chest, Material.CHEST);
            // Bob is refused both for the sign and for the chest, each with its own message.
            assertFalse(Game.breakBlock(bob, sign));
            assertEquals("[Lockette] You may not remove the lock of Alice.", last(bob));
            assertFalse(Game.breakBlock(bob, chest));
            assertEquals("[Lockette] You may not break this, it is locked by Alice.", last(bob));
            // After the refused breaks and a settle, the sign is still there with its text.
            t.settle();
            assertEquals("[Private]", line(sign, 0));
            // The owner breaking her own sign releases the lock, after which Bob can open the
            // chest.
            assertTrue(Game.breakBlock(alice, sign));
            assertEquals(t.text("msg-owner-release"), last(alice));
            assertTrue(Game.rightClick(bob, chest, BlockFace.NORTH));

            Block other = t.block(5, 64, 0);
            t.lock(alice, other, Material.CHEST);
            // The owner may break a locked chest directly.
            assertTrue(Game.breakBlock(alice, other));
            Block third = t.block(10, 64, 0);
            t.lock(alice, third, Material.CHEST);
            // The admin breaks the lock sign open, and other players such as Bob are told.
            assertTrue(Game.breakBlock(admin, third.getRelative(BlockFace.NORTH)));
            assertEquals("[Lockette] Admin has broken open a lock of Alice.", last(bob));
        }
    }

    /** Job 11: the owner selects a sign by touching it, others are told whose it is; editing it by hand fails. */
    @Test
    void touchAndSelectSign() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Block sign = t.lock(alice, t.block(0, 64, 0), Material.CHEST);
            // Touching her own sign tells the owner how selection works and stores it as her
            // selected sign.
            Game.rightClick(alice, sign, BlockFace.NORTH);
            assertEquals(t.text("msg-help-select"), last(alice));
            assertEquals(sign, PlayerState.getSelected(alice));
            Game.rightClick(bob, sign, BlockFace.NORTH);
            assertEquals("[Lockette] This sign belongs to Alice.", last(bob));

            // Hand edits of an existing lock sign are refused for owner and stranger alike, and
            // the lines stay as they were.
            assertFalse(Game.writeSign(bob, sign, "[Private]", "Bob"));
            assertFalse(Game.writeSign(alice, sign, "[Private]", "Alice", "Eve"));
            t.settle();
            assertEquals("Alice", line(sign, 1));
            assertEquals("", line(sign, 2));
        }
    }

    /** Job 18: no chest, door or hopper may join someone else's lock, nor any block rest on a lock sign. */
    @Test
    void placingNextToALock() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Block chest = t.block(0, 64, 0);
            Game.place(alice, chest, Material.CHEST, null, BlockFace.NORTH);
            // Placing a chest by hand shows the owner the chest help message.
            assertEquals(t.text("msg-help-chest"), last(alice));
            Block sign = t.lock(alice, chest, Material.CHEST);

            // Bob's chest would join Alice's locked chest into a double chest, so it is refused
            // and the spot stays air.
            assertFalse(Game.place(bob, t.block(1, 64, 0), Material.CHEST, null, BlockFace.NORTH));
            assertEquals("[Lockette] You may not place this next to the chest that Alice locked.", last(bob));
            assertEquals(Material.AIR, t.block(1, 64, 0).getType());
            // A hopper on top of the locked chest is refused with the ordinary denial message.
            assertFalse(Game.place(bob, t.block(0, 65, 0), Material.HOPPER, null, null));
            assertEquals(t.text("msg-user-denied"), last(bob));
            // Nothing may be placed against a lock sign.
            assertFalse(Game.place(bob, sign.getRelative(BlockFace.NORTH), Material.STONE, sign, null));

            Block door = t.block(10, 64, 0);
            t.lockDoor(alice, door, Material.OAK_DOOR);
            // A door next to Alice's locked door is refused with the door conflict message.
            assertFalse(Game.place(bob, t.block(11, 64, 0), Material.OAK_DOOR, null, BlockFace.SOUTH));
            assertEquals(t.text("msg-user-conflict-door"), last(bob));

            // The owner extending her own chest is neither refused nor told anything: her message
            // count stays the same.
            int told = alice.getMessages().size();
            assertTrue(Game.place(alice, t.block(1, 64, 0), Material.CHEST, null, BlockFace.NORTH));
            assertEquals(told, alice.getMessages().size());
        }
    }
}
