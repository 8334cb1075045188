/*
 * Tests how locks hold up against changes the world makes by itself: explosions, pistons, fire,
 * growing trees, mobs and hoppers moving items. Each Game call plays one such event and returns
 * whether it went through, and block types are checked afterwards. Tests that loop over a config
 * value give every run its own subfolder, so the two servers don't share data. The move helper
 * puts one item in a container, tries a hopper-style move, and empties the source again, so each
 * call starts with an empty source.
 */
package com.welvinia.lockette.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinia.lockette.TestServer;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** The world's own changes around locks: explosions, pistons, fire, trees, mobs and hoppers. */
class WorldTest {

    @TempDir
    File dir;

    /** Job 19: explosions spare locked blocks, and with explosion-protection-all every container. */
    @Test
    void explosionsSpareLocks() throws Exception {
        // Every run gets its own subfolder of the temporary folder, named "true" or "false", so
        // the two servers never share stored data.
        for (boolean all : new boolean[] {true, false}) {
            try (TestServer t = new TestServer(new File(dir, "" + all), "explosion-protection-all: " + all)) {
                Player alice = t.join("Alice");
                Block locked = t.block(0, 64, 0);
                Block sign = t.lock(alice, locked, Material.CHEST);
                Block chest = t.block(2, 64, 0);
                Game.place(alice, chest, Material.CHEST, null, BlockFace.NORTH);
                Block stone = t.block(1, 65, 0);
                stone.setType(Material.STONE);
                // The explosion is centred at x=1, between the locked chest at x=0 and the
                // unlocked chest at x=2.
                Game.explode(t.block(1, 64, 0), 3, !all);
                assertEquals(Material.CHEST, locked.getType());
                assertEquals(Material.OAK_WALL_SIGN, sign.getType());
                // The unlocked chest survives only when explosion-protection-all is true, while
                // plain stone is destroyed either way.
                assertEquals(all ? Material.CHEST : Material.AIR, chest.getType());
                assertEquals(Material.AIR, stone.getType());
            }
        }
    }

    /** Job 19: pistons, fire, a growing tree and mobs leave locked blocks alone. */
    @Test
    void pistonsFireTreesAndMobs() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Block door = t.block(0, 64, 0);
            Block sign = t.lockDoor(alice, door, Material.OAK_DOOR);
            // The piston at (-1, 63, 0) pushes east into (0, 63, 0), the block under the locked
            // door, and the push is refused.
            Block piston = t.block(-1, 63, 0);
            piston.setType(Material.PISTON);
            assertFalse(Game.piston(piston, BlockFace.EAST, true));
            assertEquals(Material.STONE, t.block(0, 63, 0).getType());
            // A sticky piston well above the lock, as a control: its retraction goes through,
            // leaving stone at (0, 70, 0).
            Block free = t.block(-1, 70, 0);
            free.setType(Material.STICKY_PISTON);
            t.block(1, 70, 0).setType(Material.STONE);
            assertTrue(Game.piston(free, BlockFace.EAST, false));
            assertEquals(Material.STONE, t.block(0, 70, 0).getType());

            assertFalse(Game.burn(sign));
            t.block(5, 64, 0).setType(Material.OAK_PLANKS);
            // Planks away from any lock burn, so the refusal above is tied to the lock sign.
            assertTrue(Game.burn(t.block(5, 64, 0)));
            assertFalse(Game.mobChange(sign, Material.AIR));

            // A locked chest at (11, 66, 0) lies within the space a tree growing from (10, 64, 0)
            // could use, so that growth is refused; a sapling at x=20 grows freely.
            Block chest = t.block(11, 66, 0);
            t.lock(alice, chest, Material.CHEST);
            t.block(10, 64, 0).setType(Material.OAK_SAPLING);
            assertFalse(Game.grow(t.block(10, 64, 0)));
            t.block(20, 64, 0).setType(Material.OAK_SAPLING);
            assertTrue(Game.grow(t.block(20, 64, 0)));
        }
    }

    private static boolean move(Block from, Block to) {
        // One item is put in the source so that a move has something to carry.
        Inventory.of(from).getContents().add(new ItemStack(Material.DIAMOND));
        boolean moved = Game.moveItem(from, to);
        // The source is emptied again so the next call starts with an empty container.
        Inventory.of(from).getContents().clear();
        return moved;
    }

    /** Job 20: items move between containers of one owner, not between different owners, unless switched off. */
    @Test
    void hopperBlocking() throws Exception {
        for (boolean blocking : new boolean[] {true, false}) {
            try (TestServer t = new TestServer(new File(dir, "" + blocking), "enable-hopper-blocking: " + blocking)) {
                Player alice = t.join("Alice");
                Player bob = t.join("Bob");
                Block a1 = t.block(0, 64, 0);
                t.lock(alice, a1, Material.CHEST);
                t.lock(alice, t.block(1, 64, 0), Material.CHEST);
                Block a2 = t.block(5, 64, 0);
                t.lock(alice, a2, Material.HOPPER);
                Block b = t.block(10, 64, 0);
                t.lock(bob, b, Material.BARREL);
                // The second chest at x=1 and the hopper are both Alice's, so the move goes
                // through whatever the setting.
                assertTrue(move(t.block(1, 64, 0), a2));
                // From Alice's hopper into Bob's barrel, the move goes through only when hopper
                // blocking is off.
                assertEquals(!blocking, move(a2, b));
            }
        }
    }

    /** Owned and unowned containers differ; two unowned ones, or one open to [Everyone], do not. */
    @Test
    void hopperOwnerComparison() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Block owned = t.block(0, 64, 0);
            t.lock(alice, owned, Material.CHEST);
            Block open = t.block(5, 64, 0);
            t.write(alice, t.lock(alice, open, Material.CHEST), "[Everyone]");
            Block free = t.block(10, 64, 0);
            Game.place(alice, free, Material.CHEST, null, BlockFace.NORTH);
            Block free2 = t.block(15, 64, 0);
            Game.place(alice, free2, Material.BARREL, null, null);
            // An owned and an unowned container count as different owners, in either direction.
            assertFalse(move(owned, free));
            assertFalse(move(free2, owned));
            // Two unowned containers count as the same, and so does an [Everyone] container with
            // an unowned one.
            assertTrue(move(free, free2));
            assertTrue(move(open, free2));
        }
    }
}
