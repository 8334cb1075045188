package com.welvinia.lockette;

import com.welvinia.lockette.api.LocketteProvider;
import com.welvinia.lockette.command.LocketteCommand;
import com.welvinia.lockette.compat.BlockAccess;
import com.welvinia.lockette.compat.BlockAccessFactory;
import com.welvinia.lockette.compat.Materials;
import com.welvinia.lockette.door.DoorController;
import com.welvinia.lockette.listener.BlockListener;
import com.welvinia.lockette.listener.ChunkListener;
import com.welvinia.lockette.listener.DebugListener;
import com.welvinia.lockette.listener.EnvironmentListener;
import com.welvinia.lockette.listener.InventoryListener;
import com.welvinia.lockette.listener.PlayerListener;
import com.welvinia.lockette.listener.SignListener;
import com.welvinia.lockette.protection.AccessResolver;
import com.welvinia.lockette.protection.LocketteAPIImpl;
import com.welvinia.lockette.protection.OwnerCache;
import com.welvinia.lockette.protection.PlayerLookup;
import com.welvinia.lockette.protection.ProtectionFinder;
import com.welvinia.lockette.protection.QuickProtectPrefs;
import com.welvinia.lockette.protection.SignTags;
import com.welvinia.lockette.scheduler.TaskScheduler;
import com.welvinia.lockette.store.InsertionSignStore;
import com.welvinia.lockette.store.NameOnlySignStore;
import com.welvinia.lockette.store.SignStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin lifecycle. Builds the services, registers the listeners and the
 * command, and exposes the services to the rest of the code base.
 */
public class Lockette extends JavaPlugin {

    /**
     * The debug categories accepted in the debug-keys config option.
     */
    public static final List<String> DEBUG_KEYS =
            Collections.unmodifiableList(Arrays.asList("resolve", "quick", "blocks"));

    /**
     * A concurrent set, so it can be read and rewritten from different threads. Its key set
     * rejects null, so isDebugged(null) and setDebugged(null, ...) throw NullPointerException.
     * Being static, it outlives this plugin instance; onDisable clears it for that reason.
     */
    private static final Set<String> DEBUGGED = ConcurrentHashMap.newKeySet();

    private static Lockette INSTANCE = null;

    private TaskScheduler scheduler;
    private BlockAccess blockAccess;
    private Materials materials;
    private SignStore signStore;
    private PlayerLookup playerLookup;
    private ProtectionFinder finder;
    private AccessResolver resolver;
    private OwnerCache ownerCache;
    private QuickProtectPrefs quickProtectPrefs;
    private DoorController doors;
    private Messages messages;
    /**
     * Replaced as a whole on every config load. It is volatile so a reader on another thread sees
     * the newest set without locking.
     */
    private volatile SignTags signTags;
    private LocketteConfig config;

    public static Lockette getInstance() {
        return INSTANCE;
    }

    /**
     * @param key A key of {@link #DEBUG_KEYS}.
     * @return True when that debug category is switched on.
     */
    public static boolean isDebugged(String key) {
        return DEBUGGED.contains(key);
    }

    /**
     * @return The debug categories that are switched on.
     */
    public static Set<String> getDebugged() {
        // This is a read-only live view, so later switches show through it.
        return Collections.unmodifiableSet(DEBUGGED);
    }

    /**
     * Turn a debug category on or off.
     *
     * @param key A key of {@link #DEBUG_KEYS}.
     */
    public static void setDebugged(String key, boolean on) {
        if (on) {
            DEBUGGED.add(key);
        } else {
            DEBUGGED.remove(key);
        }
    }

    @Override
    public void onEnable() {
        // This is set before any service is built, so getInstance() already returns this plugin
        // while they are created.
        INSTANCE = this;

        PluginDescriptionFile pdFile = getDescription();

        this.blockAccess = BlockAccessFactory.create(getLogger());
        // With no supported block access the plugin disables itself and returns, leaving every
        // other service null. That is why onDisable checks for null.
        if (this.blockAccess == null) {
            getLogger().severe("This server version is not supported; Lockette is disabled.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        getLogger().info("Using " + this.blockAccess.getName());

        this.scheduler = TaskScheduler.create(this);
        this.materials = new Materials(this.blockAccess);
        getLogger().info("Block kinds are read " + this.materials.getDescription());

        // Keep the owner UUIDs with the signs when this server version allows it,
        // and fall back to matching by name only when it does not.
        this.signStore = this.blockAccess.createSignStore(this);
        // The stores are tried in order: the block access's own store, then the insertion store,
        // then matching by name only. After this signStore is never null.
        if (this.signStore == null) {
            this.signStore = InsertionSignStore.create(this);
        }
        if (this.signStore == null) {
            getLogger().warning("Owner UUIDs cannot be kept on this server version; names on signs are matched by name.");
            this.signStore = new NameOnlySignStore();
        }
        getLogger().info("Sign owners are kept " + this.signStore.getDescription() + ".");

        this.playerLookup = new PlayerLookup();
        // Players already online, as after a reload, are known at once rather than only after the
        // background load.
        for (Player p : getServer().getOnlinePlayers()) {
            this.playerLookup.remember(p);
        }

        // These must exist before the config is built, because LocketteConfig.load reads the
        // materials, messages, owner cache and doors from this plugin.
        this.finder = new ProtectionFinder(this);
        this.resolver = new AccessResolver(this);
        this.ownerCache = new OwnerCache();
        this.quickProtectPrefs = new QuickProtectPrefs(this, this.scheduler);
        this.doors = new DoorController(this);
        this.messages = new Messages(this);

        // Both files are written first so they exist when LocketteConfig and the messages read
        // them.
        saveDefaultConfig();
        this.messages.saveBundled();
        // Building the config also loads the messages, sign tags and block lists. The listeners
        // are therefore registered only after it.
        this.config = new LocketteConfig(this);

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new BlockListener(this), this);
        pm.registerEvents(new SignListener(this), this);
        pm.registerEvents(new PlayerListener(this), this);
        pm.registerEvents(new EnvironmentListener(this), this);
        pm.registerEvents(new InventoryListener(this), this);
        pm.registerEvents(new DebugListener(this), this);

        ChunkListener chunks = new ChunkListener(this);
        pm.registerEvents(chunks, this);
        // Load the known players in the background, then scan the chunks that are already loaded.
        this.playerLookup.loadAsync(this, this.scheduler, chunks::scanLoadedChunks);

        PluginCommand command = getCommand("lockette");
        // getCommand returns null when plugin.yml does not declare the command. The plugin then
        // runs without it.
        if (command != null) {
            LocketteCommand executor = new LocketteCommand(this);
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        }

        // The API is registered last, so it is offered only once every service is in place.
        LocketteProvider.register(new LocketteAPIImpl(this));

        getLogger().info(pdFile.getName() + " version " + pdFile.getVersion() + " is Enabled. Ready to protect your containers.");
    }

    @Override
    public void onDisable() {
        // The API is withdrawn first, so it stops handing out this instance while its services
        // shut down.
        LocketteProvider.register(null);
        if (this.doors != null) {
            this.doors.stop();
        }
        if (this.signStore != null) {
            this.signStore.close();
        }
        DEBUGGED.clear();
        PluginDescriptionFile pdFile = getDescription();
        getLogger().info(pdFile.getName() + " version " + pdFile.getVersion() + " is Disabled");
    }

    /**
     * @return The task scheduler.
     */
    public TaskScheduler getScheduler() {
        return this.scheduler;
    }

    /**
     * @return The cross-version access to block state and tags.
     */
    public BlockAccess getBlockAccess() {
        return this.blockAccess;
    }

    /**
     * @return The lockable and excluded block lists.
     */
    public Materials getMaterials() {
        return this.materials;
    }

    /**
     * @return Where the owner UUIDs are kept with signs.
     */
    public SignStore getSignStore() {
        return this.signStore;
    }

    /**
     * @return The player lookup.
     */
    public PlayerLookup getPlayerLookup() {
        return this.playerLookup;
    }

    /**
     * @return The finder of protections.
     */
    public ProtectionFinder getFinder() {
        return this.finder;
    }

    /**
     * @return The resolver of player access.
     */
    public AccessResolver getResolver() {
        return this.resolver;
    }

    /**
     * @return The ownership cache.
     */
    public OwnerCache getOwnerCache() {
        return this.ownerCache;
    }

    /**
     * @return The remembered quick protect preferences.
     */
    public QuickProtectPrefs getQuickProtectPrefs() {
        return this.quickProtectPrefs;
    }

    /**
     * @return The door controller.
     */
    public DoorController getDoors() {
        return this.doors;
    }

    /**
     * @return The message catalogue.
     */
    public Messages getMessages() {
        return this.messages;
    }

    /**
     * @return The current sign tag set.
     */
    public SignTags getSignTags() {
        return this.signTags;
    }

    // Called by LocketteConfig: replaces the tag set with one built from the
    // strings that were just loaded.
    void setSignTags(SignTags tags) {
        this.signTags = tags;
    }

    /**
     * @return The cached config options. Falls back to
     * {@link LocketteConfig#getInstance()} while no config is set here.
     */
    public LocketteConfig getLocketteConfig() {
        // While the LocketteConfig constructor runs, this.config is still null. Its static
        // instance is already set, so code reached from the first load() gets the config being
        // built.
        return this.config != null ? this.config : LocketteConfig.getInstance();
    }

}
