/*
 * Checks how locks extend to doors, trapdoors and fence gates: who may toggle them, how both
 * halves and a neighbouring door move together, timers that close them again, redstone, hoes, and
 * the set of blocks that hold a door's lock. Most tests lock a door with TestServer.lockDoor,
 * which puts the sign above it, and then right-click it or look at it as different players. The
 * timer tests sleep in real time before ticking the server.
 */
package com.welvinia.lockette.door;

import static com.welvinia.lockette.TestServer.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvinia.lockette.TestServer;
import com.welvinia.lockette.compat.BlockAccess;
import com.welvinia.lockette.protection.Protection;
import com.welvinia.lockette.protection.ProtectionFinder;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** Locked doors, trapdoors and gates: toggling, timers, redstone and hoes. */
class DoorsTest {

    @TempDir
    File dir;

    /** Job 8: users toggle the whole double door, others are refused, an admin bypasses; trapdoors and gates too. */
    @Test
    void lockedDoorsTrapdoorsAndGates() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Player admin = t.join("Admin");
            admin.setOp(true);
            BlockAccess access = t.plugin.getBlockAccess();
            Block left = t.block(0, 64, 0);
            Block right = t.block(1, 64, 0);
            right.getRelative(BlockFace.DOWN).setType(Material.STONE);
            // The right door is placed but not locked on its own; it stands beside the left door
            // that is locked next.
            Game.place(alice, right, Material.OAK_DOOR, null, BlockFace.SOUTH);
            t.lockDoor(alice, left, Material.OAK_DOOR);

            // The owner's click on the upper half of the unlocked right door opens both doors of
            // the pair, including the left door's upper half.
            Game.rightClick(alice, right.getRelative(BlockFace.UP), BlockFace.SOUTH);
            assertTrue(access.isOpen(left) && access.isOpen(right) && access.isOpen(t.block(0, 65, 0)));
            // Bob is refused, and the doors stay as they were.
            Game.rightClick(bob, left, BlockFace.SOUTH);
            assertEquals(t.text("msg-user-denied-door"), last(bob));
            assertTrue(access.isOpen(left));
            // An op's click is allowed, announced with the owner's name, and closes both doors of
            // the pair.
            Game.rightClick(admin, left, BlockFace.SOUTH);
            assertEquals("[Lockette] You opened a door locked by Alice.", last(admin));
            assertFalse(access.isOpen(left) || access.isOpen(right));

            Block hinge = t.block(10, 64, 0);
            hinge.setType(Material.STONE);
            Block trapdoor = hinge.getRelative(BlockFace.SOUTH);
            Game.place(alice, trapdoor, Material.OAK_TRAPDOOR, hinge, null);
            // The sign goes on the stone the trapdoor hangs from, so locking that block covers the
            // trapdoor.
            t.lock(alice, hinge, Material.STONE);
            Game.rightClick(bob, trapdoor, BlockFace.SOUTH);
            assertFalse(access.isOpen(trapdoor));
            Game.rightClick(alice, trapdoor, BlockFace.SOUTH);
            assertTrue(access.isOpen(trapdoor));

            Block gate = t.block(20, 64, 0);
            t.lockDoor(alice, gate, Material.OAK_FENCE_GATE);
            Game.rightClick(bob, gate, BlockFace.SOUTH);
            assertFalse(access.isOpen(gate));
            Game.rightClick(alice, gate, BlockFace.SOUTH);
            assertTrue(access.isOpen(gate));
        }
    }

    /** Job 8: [Timer:N] and default-door-timer close the door again; closing by hand drops the pending close. */
    @Test
    void timersCloseDoors() throws Exception {
        try (TestServer t = new TestServer(dir, "default-door-timer: 1")) {
            Player alice = t.join("Alice");
            BlockAccess access = t.plugin.getBlockAccess();
            Block timed = t.block(0, 64, 0);
            t.write(alice, t.lockDoor(alice, timed, Material.OAK_DOOR), "", "[Timer:2]");
            Block plain = t.block(10, 64, 0);
            t.lockDoor(alice, plain, Material.OAK_DOOR);
            Block byHand = t.block(20, 64, 0);
            t.lockDoor(alice, byHand, Material.OAK_DOOR);

            Game.rightClick(alice, timed, BlockFace.SOUTH);
            Game.rightClick(alice, plain, BlockFace.SOUTH);
            Game.rightClick(alice, byHand, BlockFace.SOUTH);
            // The second click closes byHand again and fix then reopens it. It must still be open
            // after the default second, so the close scheduled by the first click was dropped.
            Game.rightClick(alice, byHand, BlockFace.SOUTH);
            alice.lookAt(Game.standingBefore(byHand), byHand);
            t.server.dispatchCommand(alice, "lockette fix");
            // 1.2 seconds passes the 1-second default but not the 2-second timer.
            Thread.sleep(1200);
            t.server.tick(20);
            assertFalse(access.isOpen(plain));
            assertTrue(access.isOpen(timed));
            assertTrue(access.isOpen(byHand));
            // After about 2.2 seconds in all, the 2-second timer has fired as well.
            Thread.sleep(1000);
            t.server.tick(20);
            assertFalse(access.isOpen(timed));
        }
    }

    /** Job 1: stopping the plugin closes the doors waiting for their timer. */
    @Test
    void stopClosesPendingDoors() throws Exception {
        Block door;
        try (TestServer t = new TestServer(dir, "default-door-timer: 60")) {
            Player alice = t.join("Alice");
            door = t.block(0, 64, 0);
            t.lockDoor(alice, door, Material.OAK_DOOR);
            Game.rightClick(alice, door, BlockFace.SOUTH);
            assertTrue(t.plugin.getBlockAccess().isOpen(door));
        }
        // This is read straight from the block data because the TestServer is out of scope here.
        assertFalse(((org.bukkit.block.data.Openable) door.getBlockData()).isOpen());
    }

    /** Job 9: redstone leaves a locked door as it was, unless [Everyone] may use it. */
    @Test
    void redstoneAndLockedDoors() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Block locked = t.block(0, 64, 0);
            t.lockDoor(alice, locked, Material.OAK_DOOR);
            Block open = t.block(10, 64, 0);
            t.write(alice, t.lockDoor(alice, open, Material.OAK_DOOR), "[Everyone]");
            // The [Everyone] line is the only difference between the two doors, and it alone lets
            // power 15 work the second one.
            assertFalse(Game.redstone(locked, 15));
            assertTrue(Game.redstone(open, 15));
        }
    }

    /** Job 21: a hoe cannot till the ground under a locked door; elsewhere it can. */
    @Test
    void hoeUnderLockedDoor() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Player bob = t.join("Bob");
            Block door = t.block(0, 64, 0);
            t.lockDoor(alice, door, Material.OAK_DOOR);
            Block under = door.getRelative(BlockFace.DOWN);
            under.setType(Material.DIRT);
            Block free = t.block(5, 63, 0);
            free.setType(Material.DIRT);
            bob.setItemInHand(new ItemStack(Material.WOODEN_HOE));
            // Tilling the dirt under the locked door is cancelled, while the free dirt becomes
            // farmland.
            Game.rightClick(bob, under, BlockFace.UP);
            Game.rightClick(bob, free, BlockFace.UP);
            assertEquals(Material.DIRT, under.getType());
            assertEquals(Material.FARMLAND, free.getType());
        }
    }

    /**
     * A door is held by its column with the blocks above and below; a waxed copper door beside a copper one is
     * its group, unless it is locked separately.
     */
    @Test
    void doorHoldersAndGroup() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            ProtectionFinder finder = t.plugin.getFinder();
            Block door = t.block(0, 64, 0);
            t.lockDoor(alice, door, Material.COPPER_DOOR);
            // The holders of either door half are the block below, both halves and the stone above
            // the top, which spans y 63 to 66.
            assertEquals(Set.of(t.block(0, 63, 0), door, t.block(0, 65, 0), t.block(0, 66, 0)),
                finder.getHolders(t.block(0, 65, 0)));

            Block other = t.block(1, 64, 0);
            other.getRelative(BlockFace.DOWN).setType(Material.STONE);
            // The waxed copper door is unlocked and beside the copper door, so it joins that
            // door's group.
            Game.place(alice, other, Material.WAXED_COPPER_DOOR, null, BlockFace.SOUTH);
            Protection p = finder.find(door);
            assertEquals(List.of(door, other), finder.getDoorGroup(t.block(0, 65, 0), p));

            Block above = t.block(1, 66, 0);
            above.setType(Material.STONE);
            WallSign data = (WallSign) Material.OAK_WALL_SIGN.createBlockData();
            data.setFacing(BlockFace.SOUTH);
            // The wall sign is set directly rather than placed by a player. Its lines name Bob, so
            // the second door gets a lock of its own.
            above.getRelative(BlockFace.SOUTH).setBlockData(data);
            Sign sign = (Sign) above.getRelative(BlockFace.SOUTH).getState();
            sign.setLine(0, "[Private]");
            sign.setLine(1, "Bob");
            sign.update();
            // Once it is locked separately, the other door drops out of the group.
            assertEquals(List.of(door), finder.getDoorGroup(door, p));
        }
    }

    /** The timer is read from line 3 or 4; a bare [Timer] or none gives the default. */
    @Test
    void timerOnLinesThreeAndFour() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Player alice = t.join("Alice");
            Block sign = t.lockDoor(alice, t.block(0, 64, 0), Material.OAK_DOOR);
            t.write(alice, sign, "", "[Timer:4]");
            // The second argument, 9, is the value returned when no timer is found.
            assertEquals(4, t.plugin.getSignTags().getTimer((Sign) sign.getState(), 9));
            // Lowercase and a space after the colon are both accepted.
            t.write(alice, sign, "[timer: 3]", "");
            assertEquals(3, t.plugin.getSignTags().getTimer((Sign) sign.getState(), 9));
            t.write(alice, sign, "[Timer]", "[Timer:5]");
            assertEquals(9, t.plugin.getSignTags().getTimer((Sign) sign.getState(), 9));
        }
    }
}
