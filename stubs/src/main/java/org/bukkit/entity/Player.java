// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

/** A player the server knows: online while joined, offline after quitting. */
public class Player implements OfflinePlayer, CommandSender, Entity {
    private static final double EYE_HEIGHT = 1.62;

    private final Server server;
    private final UUID uuid;
    private volatile String name;
    private volatile boolean op;
    private volatile boolean online;
    private volatile long lastPlayed;
    private boolean sneaking;
    private ItemStack mainHand;
    private ItemStack offHand;
    private Location location;
    private double[] looking = {0, 0, 1};
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public Player(Server server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = new Location(server.getWorlds().get(0), 0.5, 64, 0.5);
    }

    @Override
    public String getName() {
        return name;
    }

    /** A player who renamed comes back with the same UUID and a new name. */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /** Set by the server as the player joins or quits. */
    public void setOnline(boolean online) {
        this.online = online;
        this.lastPlayed = System.currentTimeMillis();
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public long getLastPlayed() {
        return lastPlayed;
    }

    /** Records the message and shows it on the console. */
    @Override
    public void sendMessage(String message) {
        // Bukkit only sends the message to the client: it keeps no record and prints nothing to
        // the console.
        messages.add(message);
        server.show("[to " + name + "] " + ChatColor.stripColor(message));
    }

    /** What the player was told, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    /** A permission set for the player (or through a parent set, at any level), else its declared default. */
    @Override
    public boolean hasPermission(String permission) {
        String p = permission.toLowerCase();
        Boolean set = permissions.get(p);
        if (set != null) {
            return set;
        }
        for (Map.Entry<String, Boolean> e : permissions.entrySet()) {
            Boolean child = server.getPermissionThrough(e.getKey(), p);
            if (child != null) {
                return e.getValue().equals(child);
            }
        }
        return server.getPermissionDefault(p, op);
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(), value);
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** The item in the main hand; air when it is empty. */
    public ItemStack getItemInHand() {
        return mainHand == null ? new ItemStack(Material.AIR) : mainHand;
    }

    public void setItemInHand(ItemStack item) {
        this.mainHand = item;
    }

    public ItemStack getItemInOffHand() {
        return offHand == null ? new ItemStack(Material.AIR) : offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        this.offHand = item;
    }

    @Override
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Stands the player at the spot, looking at the centre of the block. */
    public void lookAt(Location standing, Block target) {
        this.location = standing;
        double[] d = {target.getX() + 0.5 - standing.getX(), target.getY() + 0.5 - standing.getY() - EYE_HEIGHT,
            target.getZ() + 0.5 - standing.getZ()};
        double len = Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
        this.looking = len == 0 ? new double[] {0, 0, 1} : new double[] {d[0] / len, d[1] / len, d[2] / len};
    }

    /**
     * The first block along the player's look, from the eyes, that is not see-through (null: air only);
     * the last block looked through when none is within range.
     */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Block last = null;
        for (double t = 0; t <= maxDistance; t += 0.05) {
            Block b = new Location(getWorld(), location.getX() + looking[0] * t,
                    location.getY() + EYE_HEIGHT + looking[1] * t, location.getZ() + looking[2] * t).getBlock();
            // The ray is sampled every 0.05 blocks, so a block it only clips at an edge or corner
            // can be passed over, unlike Bukkit, whose block iterator visits every block the line
            // crosses.
            boolean through = transparent == null ? b.getType().name().endsWith("AIR")
                    : transparent.contains(b.getType());
            if (!through) {
                return b;
            }
            last = b;
        }
        return last;
    }
}
