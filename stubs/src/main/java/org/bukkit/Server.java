// Stand-in for the server, for this project: one world in memory, its players, plugins, events,
// scheduler, commands and services, written from the plugin's calls, not the real server.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: its run folder holds plugins/ and each plugin's data folder. */
public class Server {
    private final File root;
    private final PrintStream out;
    private final List<String> shown = new CopyOnWriteArrayList<>();
    private final World world = new World("world");
    private final Map<UUID, Player> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    /** A server in the run folder; what it shows goes to out (null: only recorded). */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Prints a line on the console and records it. */
    public void show(String line) {
        shown.add(line);
        if (out != null) {
            out.println(line);
        }
    }

    /** Every line shown so far. */
    public List<String> getShown() {
        return shown;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public Collection<Player> getOnlinePlayers() {
        // Returns a fresh copy on every call, so later joins and quits do not show in it, unlike
        // the live view the real server returns.
        List<Player> list = new ArrayList<>();
        synchronized (players) {
            for (Player p : players.values()) {
                if (p.isOnline()) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    /** Every player who ever joined. */
    public OfflinePlayer[] getOfflinePlayers() {
        synchronized (players) {
            return players.values().toArray(new OfflinePlayer[0]);
        }
    }

    public Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** A few block tags, made from the material names. */
    @SuppressWarnings("unchecked")
    public <T> Tag<T> getTag(String registry, NamespacedKey key, Class<T> type) {
        if (!"blocks".equals(registry) || type != Material.class || !key.getNamespace().equals("minecraft")) {
            return null;
        }
        Predicate<String> test;
        // Only these four block tags are known here and any other key gives null, whereas the real
        // server serves every tag in its registries.
        switch (key.getKey()) {
            case "doors": test = n -> n.endsWith("_DOOR") && !n.endsWith("TRAPDOOR"); break;
            case "trapdoors": test = n -> n.endsWith("TRAPDOOR"); break;
            case "fence_gates": test = n -> n.endsWith("FENCE_GATE"); break;
            case "shulker_boxes": test = n -> n.endsWith("SHULKER_BOX"); break;
            default: return null;
        }
        Set<Material> set = EnumSet.noneOf(Material.class);
        for (Material m : Material.values()) {
            if (m.isBlock() && test.test(m.name())) {
                set.add(m);
            }
        }
        return () -> (Set<T>) set;
    }

    // ---------------------------------------------------------------- plugins

    /** Loads a plugin jar as a server does: its plugin.yml, then its main class, then onEnable. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IllegalArgumentException(jar + " has no plugin.yml");
        }
        return loadPlugin(yml, loader);
    }

    /** Loads the plugin whose plugin.yml is on the class path, as tests do. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        return loadPlugin(loader.getResource("plugin.yml"), loader);
    }

    private JavaPlugin loadPlugin(URL yml, ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        enable(plugin, description, loader);
        return plugin;
    }

    /** Sets the plugin up with its data folder and commands, then enables it. */
    public void enable(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(this, description, new File(root, "plugins/" + description.getName()), loader);
        description.getCommands().forEach((name, settings) -> {
            Object aliases = settings.get("aliases");
            // An aliases entry written as a single string is dropped here, while Bukkit takes it
            // as one alias.
            commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, (String) settings.get("usage"),
                    aliases instanceof List ? (List<String>) aliases : List.of(), plugin));
        });
        loaded.add(plugin);
        pluginManager.addPlugin(plugin);
        show("[INFO] Enabling " + description.getName() + " v" + description.getVersion());
        pluginManager.enablePlugin(plugin);
    }

    /** Finishes the background work still running, then disables every plugin, last loaded first. */
    public void stop() {
        scheduler.awaitAsync();
        List<JavaPlugin> list = new ArrayList<>(loaded);
        Collections.reverse(list);
        for (JavaPlugin p : list) {
            show("[INFO] Disabling " + p.getName());
            pluginManager.disablePlugin(p);
        }
    }

    private Map<String, Object> permission(String permission) {
        for (Plugin p : pluginManager.getPlugins()) {
            Map<String, Object> settings = p.getDescription().getPermissions().get(permission);
            if (settings != null) {
                return settings;
            }
        }
        return null;
    }

    /** The default a plugin.yml declares for the permission (true, false, op, not op); undeclared: ops only. */
    public boolean getPermissionDefault(String permission, boolean op) {
        Map<String, Object> settings = permission(permission);
        String def = settings == null ? "op" : String.valueOf(settings.getOrDefault("default", "op"));
        // Only these spellings count here; Bukkit also reads forms such as yes, no, !op and notop,
        // which this stub treats as the op default.
        switch (def.toLowerCase(Locale.ROOT)) {
            case "true": return true;
            case "false": return false;
            case "not op": return !op;
            default: return op;
        }
    }

    /**
     * The value a parent permission, when set true, gives the permission through the children a plugin.yml
     * declares, at every level (a false child inverts); null when the permission is not among them.
     */
    @SuppressWarnings("unchecked")
    public Boolean getPermissionThrough(String parent, String permission) {
        Map<String, Object> settings = permission(parent);
        Object children = settings == null ? null : settings.get("children");
        if (!(children instanceof Map)) {
            return null;
        }
        for (Map.Entry<String, Boolean> child : ((Map<String, Boolean>) children).entrySet()) {
            Boolean value = child.getKey().equals(permission) ? Boolean.TRUE
                    : getPermissionThrough(child.getKey(), permission);
            if (value != null) {
                return value.equals(child.getValue());
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- players

    /** A player joins; a known UUID with another name is that player, renamed. */
    public Player join(String name, UUID uuid) {
        Player p = players.computeIfAbsent(uuid, u -> new Player(this, name, u));
        p.setName(name);
        p.setOnline(true);
        show(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** A player joins with the UUID an offline-mode server gives the name. */
    public Player join(String name) {
        Player known = player(name);
        return join(name, known != null ? known.getUniqueId()
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        p.setOnline(false);
        show(p.getName() + " left the game");
    }

    /** A player who ever joined, by name, or null. */
    public Player player(String name) {
        synchronized (players) {
            for (Player p : players.values()) {
                if (p.getName().equalsIgnoreCase(name)) {
                    return p;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- commands and time

    public PluginCommand getPluginCommand(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        for (PluginCommand c : commands.values()) {
            // The lower-cased name is matched against aliases exactly as plugin.yml wrote them, so
            // an alias with capitals never matches, whereas Bukkit lower-cases aliases on
            // registering them and also knows each command as plugin:command.
            if (c.getName().equalsIgnoreCase(n) || c.getAliases().contains(n)) {
                return c;
            }
        }
        return null;
    }

    /** Runs a command line, with or without its slash; a false answer sends the usage. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (!command.getExecutor().onCommand(sender, command, words[0], args) && command.getUsage() != null) {
            // The usage goes out as one message, even when empty, while Bukkit sends it line by
            // line and sends nothing for an empty usage.
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
        return true;
    }

    /** The completions of the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getTabCompleter() == null || words.length < 2) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0],
                Arrays.copyOfRange(words, 1, words.length));
    }

    /** Advances the server by this many ticks, running the sync tasks that fall due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }
}
