/*
 * Wraps a server running in a test's temporary folder with the plugin loaded, plus helpers that
 * act out player steps and read back the results. Each constructor writes any given settings to
 * plugins/Lockette/config.yml, starts the server, runs an optional hook, loads the plugin and
 * settles so that its startup work is done. Helpers that place or write signs call settle between
 * steps, so background work finishes before the next check. close has every player quit before the
 * server stops.
 */
package com.welvinia.lockette;

import com.welvinia.lockette.store.LineRecord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

import standin.Game;

/**
 * The stand-in server in a folder of the test's, with Lockette loaded from the class path as the server
 * loads it from its jar. Settings given are written to config.yml first, as an operator would.
 */
public final class TestServer implements AutoCloseable {
    public final Server server;
    public final World world;
    public final Lockette plugin;

    public TestServer(File root, String... settings) throws Exception {
        // The no-op hook leaves the world as the server created it.
        this(root, s -> { }, settings);
    }

    /** As above, with the world prepared before the plugin loads. */
    public TestServer(File root, Consumer<Server> before, String... settings) throws Exception {
        // With no settings nothing is written, so a config.yml left by an earlier server in the
        // same folder is kept, and otherwise the plugin saves its default.
        if (settings.length > 0) {
            File data = new File(root, "plugins/Lockette");
            data.mkdirs();
            // Each setting string becomes one line of the YAML file.
            Files.write(new File(data, "config.yml").toPath(), List.of(settings));
        }
        server = new Server(root, null);
        // The first world is the one in which every helper places blocks.
        world = server.getWorlds().get(0);
        before.accept(server);
        // Loading through this class loader picks up the plugin classes found on the test class
        // path.
        plugin = (Lockette) server.loadPlugin(getClass().getClassLoader());
        settle();
    }

    /** Lets the background work finish, then ticks once. */
    public void settle() {
        // Asynchronous tasks are awaited first, so the following tick also runs whatever they
        // handed back to the main thread.
        server.getScheduler().awaitAsync();
        server.tick(1);
    }

    public Player join(String name) {
        return server.join(name);
    }

    /** Places a block of the type for the owner and locks it with a [Private] sign on its north side. */
    public Block lock(Player owner, Block block, Material type) {
        // The sign is placed against the block itself, and settle runs before the text is written
        // so the placement has been handled first.
        Game.place(owner, block, type, null, BlockFace.NORTH);
        Block sign = block.getRelative(BlockFace.NORTH);
        Game.place(owner, sign, Material.OAK_SIGN, block, null);
        settle();
        Game.writeSign(owner, sign, "[Private]");
        settle();
        return sign;
    }

    /**
     * Places a door (or gate) facing south for the owner, on stone, and locks it with a [Private] sign on
     * the south side of a stone block above it; the sign is returned.
     */
    public Block lockDoor(Player owner, Block door, Material type) {
        door.getRelative(BlockFace.DOWN).setType(Material.STONE);
        Game.place(owner, door, type, null, BlockFace.SOUTH);
        // A door is two blocks tall, so the stone goes two above its lower half; a gate or
        // trapdoor is one block tall, so the stone goes one above.
        Block above = door.getRelative(BlockFace.UP, type.name().endsWith("_DOOR") ? 2 : 1);
        above.setType(Material.STONE);
        Block sign = above.getRelative(BlockFace.SOUTH);
        Game.place(owner, sign, Material.OAK_SIGN, above, null);
        settle();
        Game.writeSign(owner, sign, "[Private]");
        settle();
        return sign;
    }

    /** The owner selects the sign and rewrites lines from line 3 on with /lockette. */
    public void write(Player owner, Block sign, String... lines) {
        Game.rightClick(owner, sign, BlockFace.NORTH);
        for (int i = 0; i < lines.length; i++) {
            server.dispatchCommand(owner, "lockette " + (i + 3) + " " + lines[i]);
        }
    }

    public Block block(int x, int y, int z) {
        return world.getBlockAt(x, y, z);
    }

    /** The last message the player was told, without colours. */
    public static String last(Player player) {
        List<String> m = player.getMessages();
        // Null when the player has never been sent a message.
        return m.isEmpty() ? null : ChatColor.stripColor(m.get(m.size() - 1));
    }

    /** The English text of a message key, as a player sees it, before substitution. */
    public String text(String key) {
        // The & colour codes are translated first so that stripColor can remove them, giving text
        // comparable with what last returns.
        return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&',
                "[Lockette] " + plugin.getMessages().get(key)));
    }

    public static String line(Block sign, int index) {
        // index is zero-based, so line(sign, 1) is the second line, where the owner's name is.
        return ((Sign) sign.getState()).getLine(index);
    }

    /** The record the sign store keeps for a line of the sign, or null. */
    public LineRecord record(Block sign, int line) {
        // line is zero-based here as well.
        return plugin.getSignStore().read((Sign) sign.getState(), line);
    }

    /** Whether any line shown on the console so far contains the text. */
    public boolean shown(String text) {
        return server.getShown().stream().anyMatch(l -> l.contains(text));
    }

    public File dataFile(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    public String read(String name) throws IOException {
        return Files.readString(dataFile(name).toPath());
    }

    @Override
    public void close() {
        // Players quit first, so the plugin handles their leaving before the server stops.
        for (Player p : server.getOnlinePlayers()) {
            server.quit(p);
        }
        server.stop();
    }
}
