/*
 * Reads config.yml into cached fields and pushes what follows from it into the plugin's other
 * services. The constructor publishes itself as the shared instance and loads once; reload
 * re-reads the file from disk and runs the same load again. Each load sets the flags and defaults,
 * rebuilds the debug categories, parses the two block lists into the Materials service, reloads
 * messages and replaces the sign tags, clears the owner cache and Groups state, and starts or
 * stops the door controller. The plugin's materials, messages, owner cache and door controller
 * must therefore exist before this class is constructed.
 */
package com.welvinia.lockette;

import com.welvinia.lockette.compat.Materials;
import com.welvinia.lockette.hook.Groups;
import com.welvinia.lockette.protection.LockType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * The parsed config.yml. Options missing from the file fall back to their
 * defaults.
 */
public final class LocketteConfig {

    /**
     * The options an old config.yml could still carry. None of them is read
     * any longer, so they are only mentioned so it is clear they can be
     * removed from the file.
     */
    private static final String[] OBSOLETE = {"enable-uuid-support",
            "enable-chest-rotation", "linked-plugin-ignore-list"};

    /**
     * Set by the constructor, so the most recently built config wins; stays null until one is
     * built, and Lockette.getLocketteConfig falls back to it.
     */
    private static LocketteConfig INSTANCE = null;

    public static LocketteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The owner whose config, logger and services load reads from and updates.
     */
    private final Lockette plugin;

    // The messages.
    private boolean msgUser;
    private boolean msgOwner;
    private boolean msgAdmin;
    private boolean msgError;
    private boolean msgHelp;

    // Protection options.
    private boolean explosionProtectionAll;
    private boolean usePermissions;
    private boolean protectDoors;
    private boolean protectTrapDoors;
    private boolean adminSnoop;
    private boolean adminBypass;
    private boolean adminBreak;
    private boolean hopperBlocking;

    // Feature options.
    private boolean quickProtect;
    private boolean quickProtectDefault;
    private boolean colorTags;
    private boolean buildCheck;
    private boolean debugMode;

    private int defaultDoorTimer;

    private String broadcastSnoopTarget;
    private String broadcastBreakTarget;
    private String broadcastReloadTarget;

    // The strings file the messages are loaded from.
    private String stringsFileName;

    /**
     * INSTANCE is assigned before load runs, so a lookup through getInstance during the first load
     * already returns this object while its fields are still being filled.
     */
    LocketteConfig(Lockette plugin) {
        this.plugin = plugin;
        INSTANCE = this;
        load(plugin.getConfig());
    }

    private Lockette lockette() {
        return this.plugin;
    }

    /**
     * Reload config.yml and everything that is loaded from it dynamically:
     * strings, block lists, the owner cache, the Groups hook state and the
     * door timers.
     */
    public void reload() {
        // reloadConfig re-reads the file, and load then overwrites every cached field, so a key
        // removed from the file falls back to its default rather than keeping its old value.
        this.plugin.reloadConfig();
        load(this.plugin.getConfig());
    }

    private void load(FileConfiguration config) {
        Lockette lk = lockette();

        this.msgUser = config.getBoolean("enable-messages-user", true);
        this.msgOwner = config.getBoolean("enable-messages-owner", false);
        this.msgAdmin = config.getBoolean("enable-messages-admin", true);
        this.msgError = config.getBoolean("enable-messages-error", true);
        this.msgHelp = config.getBoolean("enable-messages-help", true);

        this.explosionProtectionAll = config.getBoolean("explosion-protection-all", true);
        this.usePermissions = config.getBoolean("enable-permissions", false);
        this.protectDoors = config.getBoolean("enable-protection-doors", true);
        this.protectTrapDoors = config.getBoolean("enable-protection-trapdoors", true);
        this.adminSnoop = config.getBoolean("allow-admin-snoop", false);
        this.adminBypass = config.getBoolean("allow-admin-bypass", true);
        this.adminBreak = config.getBoolean("allow-admin-break", true);
        this.hopperBlocking = config.getBoolean("enable-hopper-blocking", true);
        this.quickProtect = config.getBoolean("enable-quick-protect", true);
        this.quickProtectDefault = config.getBoolean("quick-protect-default", true);
        this.colorTags = config.getBoolean("enable-color-tags", true);
        this.buildCheck = config.getBoolean("enable-build-check", true);

        // Negative timers are clamped; for example -5 becomes 0, while 30 stays 30.
        this.defaultDoorTimer = Math.max(0, config.getInt("default-door-timer", 0));

        this.broadcastSnoopTarget = config.getString("broadcast-snoop-target", "[Everyone]");
        this.broadcastBreakTarget = config.getString("broadcast-break-target", "[Everyone]");
        this.broadcastReloadTarget = config.getString("broadcast-reload-target", "[Operators]");

        String file = config.getString("strings-file-name", Messages.DEFAULT_FILE);
        // A missing, blank or whitespace-only name falls back to the default file; for example "
        // en.yml " becomes "en.yml" and "   " becomes Messages.DEFAULT_FILE.
        this.stringsFileName = file != null && !file.trim().isEmpty() ? file.trim() : Messages.DEFAULT_FILE;
        // Each known category is switched off first, so a key removed from debug-keys since the
        // last load does not stay on after a reload.
        for (String key : Lockette.DEBUG_KEYS) {
            Lockette.setDebugged(key, false);
        }
        // Matching uses List.contains and is case-sensitive, so "Blocks" is logged as unknown and
        // skipped.
        for (String key : config.getStringList("debug-keys")) {
            if (Lockette.DEBUG_KEYS.contains(key)) {
                Lockette.setDebugged(key, true);
            } else {
                lk.getLogger().warning("debug-keys: unknown key " + key + " (known: "
                        + Lockette.DEBUG_KEYS + ")");
            }
        }
        if (!Lockette.getDebugged().isEmpty()) {
            lk.getLogger().info("Debug output on for " + Lockette.getDebugged());
        }

        // This is separate from the debug-keys categories.
        this.debugMode = config.getBoolean("enable-debug", false);
        if (this.debugMode) {
            lk.getLogger().warning("enable-debug is on: Lockette signs can be edited by anyone and are NOT secure.");
        }

        // Only whether the key is present is checked; its value is never read.
        for (String key : OBSOLETE) {
            if (config.isSet(key)) {
                lk.getLogger().info("The option " + key + " is no longer used"
                        + " and can be removed from config.yml.");
            }
        }

        // Both lists are fully parsed, and may rewrite config.yml, before either is handed to
        // Materials.
        Set<Material> custom = loadBlockList(config, "custom-lockable-block-list");
        Set<Material> excluded = loadBlockList(config, "excluded-lockable-block-list");
        lk.getMaterials().setCustom(custom);
        lk.getMaterials().setExcluded(excluded);
        if (!custom.isEmpty()) {
            lk.getLogger().info("Custom lockable blocks: " + custom);
        }
        if (!excluded.isEmpty()) {
            lk.getLogger().info("Blocks that cannot be locked: " + excluded);
        }
        // Because the debug set was rebuilt above, switching on "blocks" takes effect within this
        // same load.
        if (Lockette.isDebugged("blocks")) {
            for (Map.Entry<LockType, Set<Material>> e
                    : lk.getMaterials().getLockable().entrySet()) {
                lk.getLogger().info("[blocks] " + e.getKey()
                        + " (" + e.getValue().size() + "): " + e.getValue());
            }
        }

        // Messages are loaded before createTags so the new tag set is built from the strings just
        // read.
        lk.getMessages().load(this.stringsFileName);
        lk.setSignTags(lk.getMessages().createTags());

        // Drop the cached ownership lookups and reset the group hook state.
        lk.getOwnerCache().clear();
        Groups.reset();

        // The door controller only runs while doors or trap doors are protected.
        if (!this.protectDoors && !this.protectTrapDoors) {
            lk.getDoors().stop();
        } else {
            lk.getDoors().start();
        }
    }

    // Reads a list of blocks. Bare numbers are the legacy block ids; they are
    // resolved to names and the config is rewritten with those names.
    private Set<Material> loadBlockList(FileConfiguration config, String key) {
        // An EnumSet, so an entry listed twice or matched by both a name and a pattern appears
        // once. A missing key returns this empty set without touching the config.
        Set<Material> set = EnumSet.noneOf(Material.class);
        List<?> list = config.getList(key);
        if (list == null) {
            return set;
        }

        List<String> names = new ArrayList<>();
        boolean migrated = false;
        for (Object entry : list) {
            if (entry == null) {
                continue;
            }

            // YAML numbers such as 54 arrive as Integer and are stringified here; isId and resolve
            // still check the original object.
            String text = entry.toString().trim();
            // Tags (#name) and wildcard patterns.
            if (text.startsWith("#") || text.contains("*")) {
                Set<Material> matched = text.startsWith("#")
                        ? lockette().getBlockAccess().getTagged(text)
                        : Materials.matchBlocks(text);
                if (matched == null || matched.isEmpty()) {
                    lockette().getLogger().info(key + ": " + text
                            + " matches no blocks on this server version, ignored.");
                } else {
                    set.addAll(matched);
                }
                names.add(text);
                continue;
            }

            // resolve handles ids, "minecraft:" prefixes, spaces and pre 1.13 names, returning
            // null when nothing matches.
            Material m = MaterialNames.resolve(entry);
            // Any id marks the list for rewriting. For example 54 on a modern server resolves
            // through the id table to CHEST, so "CHEST" replaces 54 in names; an id with no match
            // is dropped from names entirely.
            if (MaterialNames.isId(entry)) {
                if (m == null) {
                    lockette().getLogger().warning(key + ": unknown block id " + entry + " was removed.");
                } else {
                    names.add(m.name());
                }
                migrated = true;
            } else {
                names.add(text);
            }
            // A resolved material that is not a block is left out of the set without a log line,
            // though its text stays in names.
            if (m == null) {
                if (!MaterialNames.isId(entry)) {
                    lockette().getLogger().info(key + ": " + text + " is not a block on this server version, ignored.");
                }
            } else if (m.isBlock()) {
                set.add(m);
            }
        }

        // The rewrite happens only when an id was seen; it replaces the whole list in the live
        // config and saveConfig writes the entire file to disk.
        if (migrated) {
            config.set(key, names);
            lockette().saveConfig();
            lockette().getLogger().info(key + ": block ids were replaced with names.");
        }
        return set;
    }

    public boolean isMsgUser() {
        return this.msgUser;
    }

    public boolean isMsgOwner() {
        return this.msgOwner;
    }

    public boolean isMsgAdmin() {
        return this.msgAdmin;
    }

    public boolean isMsgError() {
        return this.msgError;
    }

    public boolean isMsgHelp() {
        return this.msgHelp;
    }

    public boolean isExplosionProtectionAll() {
        return this.explosionProtectionAll;
    }

    public boolean isUsePermissions() {
        return this.usePermissions;
    }

    public boolean isProtectDoors() {
        return this.protectDoors;
    }

    public boolean isProtectTrapDoors() {
        return this.protectTrapDoors;
    }

    public boolean isAdminSnoop() {
        return this.adminSnoop;
    }

    public boolean isAdminBypass() {
        return this.adminBypass;
    }

    public boolean isAdminBreak() {
        return this.adminBreak;
    }

    public boolean isHopperBlocking() {
        return this.hopperBlocking;
    }

    public boolean isQuickProtect() {
        return this.quickProtect;
    }

    public boolean isQuickProtectDefault() {
        return this.quickProtectDefault;
    }

    public boolean isColorTags() {
        return this.colorTags;
    }

    public boolean isBuildCheck() {
        return this.buildCheck;
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    public int getDefaultDoorTimer() {
        return this.defaultDoorTimer;
    }

    /**
     * Each broadcast getter maps a null value to an empty string, so callers never receive null.
     */
    @NotNull
    public String getBroadcastSnoopTarget() {
        return this.broadcastSnoopTarget == null ? "" : this.broadcastSnoopTarget;
    }

    @NotNull
    public String getBroadcastBreakTarget() {
        return this.broadcastBreakTarget == null ? "" : this.broadcastBreakTarget;
    }

    @NotNull
    public String getBroadcastReloadTarget() {
        return this.broadcastReloadTarget == null ? "" : this.broadcastReloadTarget;
    }

}
