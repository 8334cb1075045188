/*
 * Sorts every non-legacy Material once, in the constructor, into lock types and helper sets for
 * signs, gates, iron blocks, air, hoes and tillable ground. It asks the BlockAccess first and
 * falls back to name rules. Lookups combine the fixed built-in table with the administrator's
 * custom and excluded sets, which can be replaced at any time, and exclusion wins over both.
 * Copper variants are grouped into families by stripping their prefixes, so they compare as one
 * block.
 */
package com.welvinia.lockette.compat;

import com.welvinia.lockette.protection.LockType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The material classification for this server version, built at startup.
 *
 * Each material is classified by the {@link BlockAccess} implementation
 * where the server provides it, and otherwise by its name.
 */
public final class Materials {

    /**
     * Stripped repeatedly and in any order by family, so WAXED_WEATHERED_COPPER_DOOR reduces to
     * COPPER_DOOR.
     */
    private static final String[] VARIANT_PREFIXES =
            { "WAXED_", "EXPOSED_", "WEATHERED_", "OXIDIZED_" };

    // All of the materials that can be locked, by this server version.
    private final Map<Material, LockType> builtIn =
            new EnumMap<>(Material.class);
    // The name without the copper variant prefixes, so that a waxed or
    // aged block counts as the same kind as its plain form.
    private final Map<Material, String> families =
            new EnumMap<>(Material.class);

    /**
     * Signs are kept only in these sets and never in builtIn, so getType returns null for a sign
     * unless it is in the custom set.
     */
    private final Set<Material> wallSigns =
            EnumSet.noneOf(Material.class);
    private final Set<Material> standingSigns =
            EnumSet.noneOf(Material.class);
    // The standing signs other than the legacy sign post.
    private final Set<Material> signItems =
            EnumSet.noneOf(Material.class);

    // The fence gates.
    private final Set<Material> gates =
            EnumSet.noneOf(Material.class);

    /**
     * Lockable blocks named IRON_ whose lock type is not a container.
     */
    private final Set<Material> metal =
            EnumSet.noneOf(Material.class);
    /**
     * Filled by name suffix, so every material ending in AIR, such as CAVE_AIR, is included.
     */
    private final Set<Material> air =
            EnumSet.noneOf(Material.class);
    private final Set<Material> hoes =
            EnumSet.noneOf(Material.class);
    private final Set<Material> tillable =
            EnumSet.noneOf(Material.class);

    // Materials added or removed by the administrator.
    private volatile Set<Material> custom = Collections.emptySet();
    /**
     * Both sets are replaced whole rather than edited, and being volatile, a lookup on another
     * thread sees either the old set or the new one.
     */
    private volatile Set<Material> excluded = Collections.emptySet();

    /**
     * Counts the materials the server classified; when it is zero, getDescription reports "by
     * name".
     */
    private int fromServer;

    public Materials(@NotNull final BlockAccess access) {
        for (final Material m : Material.values()) {
            final String name = m.name();
            // Skip the legacy materials.
            if (name.startsWith("LEGACY_")) {
                continue;
            }

            BlockKind kind = null;
            // The server's classification where available, otherwise
            // by name.
            if (m.isBlock()) {
                // Any exception or error from the server's classification is swallowed, so one
                // material cannot stop startup, and that material falls back to its name.
                try {
                    kind = access.getKind(m);
                } catch (final Throwable ignore) {
                    // No classification from the server
                }
            }

            // Only non-null server answers are counted. Non-block materials never ask the server
            // and always use the name rules.
            if (kind != null) {
                fromServer++;
            } else {
                kind = kindByName(name);
            }

            classify(m, name, kind);
        }
    }

    /**
     * A description of where block classification came from on this
     * server version, for diagnostic output.
     */
    @NotNull
    public String getDescription() {
        return fromServer > 0
                ? "from the server (" + fromServer + " blocks)"
                : "by name";
    }

    /**
     * Classifies a block by its name alone, used when the server gives
     * no classification.
     */
    @NotNull
    static BlockKind kindByName(@NotNull final String name) {
        // The order matters because the names overlap. OAK_HANGING_SIGN and OAK_WALL_HANGING_SIGN
        // would also match the wall and standing rules below, and OAK_WALL_SIGN would match the
        // _SIGN rule.
        if (name.contains("HANGING_SIGN")) {
            return BlockKind.HANGING_SIGN;
        }
        if (name.equals("WALL_SIGN") || name.endsWith("_WALL_SIGN")) {
            return BlockKind.WALL_SIGN;
        }
        if (name.equals("SIGN_POST") || name.equals("SIGN")
                || name.endsWith("_SIGN")) {
            // Every other sign, wall and hanging signs handled above.
            return BlockKind.STANDING_SIGN;
        }
        // The COPPER_CHEST suffix also covers the aged and waxed forms, for example
        // WAXED_OXIDIZED_COPPER_CHEST.
        if (name.equals("CHEST") || name.equals("TRAPPED_CHEST")
                || name.endsWith("COPPER_CHEST")) {
            return BlockKind.CHEST;
        }
        // The legacy TRAP_DOOR also ends with _DOOR, so this check must come before the door rule,
        // which also excludes TRAP.
        if (name.equals("TRAP_DOOR") || name.endsWith("TRAPDOOR")) {
            return BlockKind.TRAPDOOR;
        }
        if (name.endsWith("FENCE_GATE")) {
            return BlockKind.FENCE_GATE;
        }
        // Any new door uses the naming convention.
        if (name.endsWith("_DOOR") && !name.contains("TRAP")
                || name.equals("IRON_DOOR_BLOCK")) {
            return BlockKind.DOOR;
        }
        // Any named container maps to INVENTORY, and classify later recovers the specific LockType
        // from the name.
        if (containerType(name) != null) {
            return BlockKind.INVENTORY;
        }
        return BlockKind.OTHER;
    }

    @Nullable
    private static LockType containerType(final String name) {
        if (name.equals("BARREL")) {
            return LockType.BARREL;
        }
        // The suffix covers the plain box and every coloured one, for example RED_SHULKER_BOX.
        if (name.endsWith("SHULKER_BOX")) {
            return LockType.SHULKERBOX;
        }
        if (name.equals("FURNACE") || name.equals("BURNING_FURNACE")
                || name.equals("BLAST_FURNACE")
                || name.equals("SMOKER")) {
            return LockType.FURNACE;
        }
        if (name.equals("DISPENSER")) {
            return LockType.DISPENSER;
        }
        if (name.equals("DROPPER")) {
            return LockType.DROPPER;
        }
        if (name.equals("HOPPER")) {
            return LockType.HOPPER;
        }
        if (name.equals("BREWING_STAND")) {
            return LockType.BREWINGSTAND;
        }
        return null;
    }

    private void classify(final Material m, final String name,
                          final BlockKind kind) {
        // These helper sets are filled for every material regardless of its kind, before the
        // switch below can return early.
        if (name.endsWith("AIR")) {
            air.add(m);
        }
        if (name.endsWith("_HOE")) {
            hoes.add(m);
        }
        // Used to turn the ground into farm land.
        if (name.equals("DIRT") || name.equals("GRASS")
                || name.equals("GRASS_BLOCK") || name.equals("COARSE_DIRT")
                || name.equals("GRASS_PATH") || name.equals("DIRT_PATH")
                || name.equals("ROOTED_DIRT")) {
            tillable.add(m);
        }

        LockType type;
        switch (kind) {
            case WALL_SIGN:
                wallSigns.add(m);
                return;
            case STANDING_SIGN:
                standingSigns.add(m);
                // SIGN_POST is excluded from signItems; other standing signs such as OAK_SIGN go
                // into both sets.
                if (!name.equals("SIGN_POST")) {
                    signItems.add(m);
                }
                return;
            case DOOR:
                type = LockType.DOOR;
                break;
            case TRAPDOOR:
                type = LockType.TRAPDOOR;
                break;
            case FENCE_GATE:
                type = LockType.DOOR;
                gates.add(m);
                break;
            case CHEST:
                type = LockType.CHEST;
                break;
            case INVENTORY:
                // When the server reports INVENTORY for a name that containerType does not know,
                // the block is still lockable, as CUSTOM.
                type = containerType(name);
                if (type == null) {
                    type = LockType.CUSTOM;
                }
                break;
            // HANGING_SIGN and OTHER end here and are never lockable unless the administrator adds
            // them as custom.
            default:
                return; // Not handled by the plugin
        }

        // Only placeable blocks enter the lock table. A non-block material that matched a name
        // rule is dropped here, though the helper sets above may still hold it.
        if (!m.isBlock()) {
            return;
        }

        builtIn.put(m, type);
        families.put(m, family(name));
        // Only the IRON_ name prefix and the container flag decide whether a block counts as
        // metal.
        if (name.startsWith("IRON_")
                && !type.isContainer()) {
            metal.add(m);
        }
    }

    /**
     * Loops until a full pass over the prefixes strips nothing, so stacked prefixes are all
     * removed whatever their order.
     */
    private static String family(String name) {
        boolean found = true;
        while (found) {
            found = false;
            for (final String prefix : VARIANT_PREFIXES) {
                if (name.startsWith(prefix)) {
                    name = name.substring(prefix.length());
                    found = true;
                }
            }
        }
        return name;
    }

    /**
     * Whether the two materials are the same block, apart from the
     * copper variant prefixes (waxed, exposed, weathered, oxidized).
     */
    public boolean sameKind(@NotNull final Material a,
                            @NotNull final Material b) {
        // Equal materials match even when neither is lockable. Otherwise both must have a family,
        // and families holds only lockable blocks. For example, COPPER_DOOR and
        // WAXED_EXPOSED_COPPER_DOOR share the family COPPER_DOOR.
        if (a == b) {
            return true;
        }
        final String fa = families.get(a);
        return fa != null && fa.equals(families.get(b));
    }

    /**
     * The blocks matching the pattern, where * matches anything,
     * i.e. WAXED_*
     */
    @NotNull
    public static Set<Material> matchBlocks(@NotNull final String pattern) {
        // Builds a regex that must match the whole name: case is raised, spaces become
        // underscores, each literal piece is quoted, and each * becomes .*. For example, "waxed *"
        // splits into "WAXED_" and "", so it matches every name starting with WAXED_. An empty
        // pattern matches nothing.
        final StringBuilder regex = new StringBuilder();
        final String[] parts = pattern.trim().toUpperCase()
                .replace(' ', '_').split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        final Pattern p =
                Pattern.compile(regex.toString());

        final Set<Material> set = EnumSet.noneOf(Material.class);
        for (final Material m : Material.values()) {
            if (m.isBlock() && !m.name().startsWith("LEGACY_")
                    && p.matcher(m.name()).matches()) {
                set.add(m);
            }
        }
        return set;
    }

    // The administrator's lists.

    public void setCustom(@NotNull final Set<Material> materials) {
        // Copies into a fresh EnumSet before publishing, so later changes to the caller's set do
        // not affect lookups.
        final Set<Material> set = EnumSet.noneOf(Material.class);
        set.addAll(materials);
        this.custom = set;
    }

    public void setExcluded(@NotNull final Set<Material> materials) {
        final Set<Material> set = EnumSet.noneOf(Material.class);
        set.addAll(materials);
        this.excluded = set;
    }

    @NotNull
    public Set<Material> getExcluded() {
        // A read-only view of the set current at the call; after a later setExcluded it still
        // shows the old set.
        return Collections.unmodifiableSet(excluded);
    }

    /**
     * All of the materials that can be locked, grouped by type.
     */
    @NotNull
    public Map<LockType, Set<Material>> getLockable() {
        final Map<LockType, Set<Material>> map =
                new EnumMap<>(LockType.class);
        // Custom materials are added so they appear under their type, and excluded ones drop out
        // because getType returns null. A custom material that is also built in keeps its built-in
        // type.
        final Set<Material> all = EnumSet.noneOf(Material.class);
        all.addAll(builtIn.keySet());
        all.addAll(custom);

        for (final Material m : all) {
            final LockType type = getType(m);
            if (type != null) {
                map.computeIfAbsent(type, t -> EnumSet.noneOf(Material.class))
                        .add(m);
            }
        }
        return map;
    }

    @NotNull
    public Set<Material> getCustom() {
        return Collections.unmodifiableSet(custom);
    }

    @Nullable
    public LockType getType(@NotNull final Material m) {
        // Exclusion is checked first, so it overrides both built-in and custom entries.
        if (excluded.contains(m)) {
            return null;
        }
        LockType type = builtIn.get(m);
        if (type == null && custom.contains(m)) {
            type = LockType.CUSTOM;
        }
        return type;
    }

    @Nullable
    public LockType getType(@NotNull final Block block) {
        return getType(block.getType());
    }

    /**
     * These three checks go through getType, so excluded materials report false. The set-based
     * checks below ignore the administrator's lists.
     */
    public boolean isContainer(@NotNull final Block block) {
        final LockType type = getType(block);
        return type != null && type.isContainer();
    }

    public boolean isDoor(@NotNull final Block block) {
        return getType(block.getType()) == LockType.DOOR;
    }

    public boolean isTrapDoor(@NotNull final Block block) {
        return getType(block.getType()) == LockType.TRAPDOOR;
    }

    public boolean isGate(@NotNull final Material m) {
        return gates.contains(m);
    }

    public boolean isMetal(@NotNull final Material m) {
        return metal.contains(m);
    }

    public boolean isWallSign(@NotNull final Block block) {
        return wallSigns.contains(block.getType());
    }

    public boolean isStandingSign(@NotNull final Block block) {
        return standingSigns.contains(block.getType());
    }

    /**
     * The standing signs other than the legacy sign post.
     */
    public boolean isSignItem(@NotNull final Material m) {
        return signItems.contains(m);
    }

    public boolean isAir(@NotNull final Material m) {
        return air.contains(m);
    }

    public boolean isHoe(@NotNull final Material m) {
        return hoes.contains(m);
    }

    public boolean isTillable(@NotNull final Material m) {
        return tillable.contains(m);
    }
}
