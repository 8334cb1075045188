// Stand-in for the server, for this project: its console, which reads one action a line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Starts the server in a run folder with the plugin jars given, then reads actions from standard input
 * (see the README). After each line the server finishes its background work and ticks once.
 */
public final class Console {
    private final Server server;
    private final World world;

    private Console(Server server) {
        this.server = server;
        this.world = server.getWorlds().get(0);
    }

    /** Arguments: the run folder, then the plugin jars to copy into its plugins folder. */
    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "run");
        File plugins = new File(root, "plugins");
        plugins.mkdirs();
        for (int i = 1; i < args.length; i++) {
            File jar = new File(args[i]);
            Files.copy(jar.toPath(), new File(plugins, jar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Server server = new Server(root, System.out);
        server.show("Stand-in server starting in " + root);
        File[] jars = plugins.listFiles((d, n) -> n.endsWith(".jar"));
        // Plugins load in file-name order here, while the server orders them by the dependencies
        // they declare.
        Arrays.sort(jars);
        for (File jar : jars) {
            server.loadPlugin(jar);
        }
        Console console = new Console(server);
        console.settle();
        server.show("Done. Type an action, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            try {
                console.run(line);
            } catch (RuntimeException e) {
                server.show("error: " + e);
            }
            console.settle();
        }
        server.stop();
        server.show("Server stopped.");
        System.exit(0);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The server ticks twenty times a second on its own, but here time moves only when an action
     * ends or a tick action runs, and pending async work always finishes first.
     */
    private void settle() {
        server.getScheduler().awaitAsync();
        server.tick(1);
    }

    private Block block(String[] w, int at) {
        return world.getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private Player player(String name) {
        Player p = server.player(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return p;
    }

    private CommandSender sender(String name) {
        return name.equalsIgnoreCase("console") ? server.getConsoleSender() : player(name);
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) {
            throw new IllegalArgumentException("no material " + name);
        }
        return m;
    }

    private static BlockFace face(String name) {
        return BlockFace.valueOf(name.toUpperCase(Locale.ROOT));
    }

    private void run(String line) throws RuntimeException {
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.trim());
            return;
        }
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "set": {
                BlockData data = material(w[4]).createBlockData();
                if (w.length > 5 && data instanceof Directional) {
                    ((Directional) data).setFacing(face(w[5]));
                }
                block(w, 1).setBlockData(data);
                show(block(w, 1));
                break;
            }
            case "join":
                server.join(w[1]);
                break;
            case "join-as":
                server.join(w[1], UUID.fromString(w[2]));
                break;
            case "quit":
                server.quit(player(w[1]));
                break;
            case "op":
                player(w[1]).setOp(true);
                break;
            case "grant":
                player(w[1]).setPermission(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
                break;
            case "as":
                server.dispatchCommand(sender(w[1]), line.trim().split("\\s+", 3)[2]);
                break;
            case "place": {
                int on = Arrays.asList(w).indexOf("on");
                Block against = on > 0 ? block(w, on + 1) : null;
                int last = on > 0 ? on + 4 : 6;
                Game.place(player(w[1]), block(w, 2), material(w[5]), against, w.length > last ? face(w[last]) : null);
                break;
            }
            case "write": {
                String[] parts = line.trim().split("\\s+", 6);
                String[] lines = parts.length > 5 ? parts[5].split("\\|", -1) : new String[0];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = lines[i].trim();
                }
                Game.writeSign(player(w[1]), block(w, 2), lines);
                break;
            }
            case "click":
                // The clicked face is always south here, whatever side a player would really
                // click.
                Game.rightClick(player(w[1]), block(w, 2), BlockFace.SOUTH);
                break;
            case "break":
                Game.breakBlock(player(w[1]), block(w, 2));
                break;
            case "hold": {
                ItemStack item = w[2].equals("none") ? null : new ItemStack(material(w[2]));
                if (w.length > 3 && w[3].equals("off")) {
                    player(w[1]).setItemInOffHand(item);
                } else {
                    player(w[1]).setItemInHand(item);
                }
                break;
            }
            case "sneak":
                player(w[1]).setSneaking(w[2].equals("on"));
                break;
            case "look": {
                Block target = block(w, 2);
                player(w[1]).lookAt(w.length > 8 ? new Location(world, Double.parseDouble(w[6]),
                        Double.parseDouble(w[7]), Double.parseDouble(w[8])) : Game.standingBefore(target), target);
                break;
            }
            case "tab":
                server.show("completions: " + server.tabComplete(sender(w[1]), line.split("\\s+", 3)[2]));
                break;
            case "redstone":
                Game.redstone(block(w, 1), Integer.parseInt(w[4]));
                break;
            case "explode":
                Game.explode(block(w, 1), Integer.parseInt(w[4]), w.length > 5 && w[5].equals("block"));
                break;
            case "piston":
                Game.piston(block(w, 1), face(w[4]), w[5].equals("extend"));
                break;
            case "burn":
                Game.burn(block(w, 1));
                break;
            case "grow":
                Game.grow(block(w, 1));
                break;
            case "mob":
                Game.mobChange(block(w, 1), material(w[4]));
                break;
            case "put":
                Inventory.of(block(w, 1)).getContents().add(new ItemStack(material(w[4]),
                        w.length > 5 ? Integer.parseInt(w[5]) : 1));
                show(block(w, 1));
                break;
            case "move":
                Game.moveItem(block(w, 1), block(w, 5));
                break;
            case "chunk":
                if (w[1].equals("load")) {
                    Game.loadChunk(world, Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                } else {
                    world.setChunkLoaded(Integer.parseInt(w[2]), Integer.parseInt(w[3]), false);
                }
                break;
            case "tick":
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    // Each tick is given the 50 ms it lasts at twenty ticks a second, so that
                    // async timers, which run on the wall clock, keep pace with the ticks.
                    sleep(50);
                    server.tick(1);
                }
                break;
            case "show":
                show(block(w, 1));
                break;
            default:
                server.show("unknown action: " + w[0]);
        }
    }

    /** Shows a block: its state, and a sign's lines with what is stored on it, or a container's items. */
    private void show(Block b) {
        Cell c = b.cell(false);
        StringBuilder s = new StringBuilder(b.getX() + " " + b.getY() + " " + b.getZ() + ": " + b.getBlockData());
        if (c != null && c.lines != null) {
            for (int i = 0; i < 4; i++) {
                s.append("\n  line ").append(i + 1).append(": ").append(c.lines[i]);
            }
        }
        if (c != null && c.items != null) {
            s.append("\n  items: ").append(c.items);
        }
        if (c != null && c.pdc != null) {
            for (Map.Entry<NamespacedKey, Object> e : c.pdc.entrySet()) {
                s.append("\n  stored ").append(e.getKey()).append(" = ").append(e.getValue());
            }
        }
        server.show(s.toString());
    }
}
