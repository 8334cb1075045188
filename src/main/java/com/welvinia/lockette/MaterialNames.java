package com.welvinia.lockette;

import com.welvinia.lockette.compat.BlockAccessFactory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns entries of the block lists in config.yml into materials.
 * <p>
 * Entries may be legacy block ids, names with a "minecraft:" prefix, or pre
 * 1.13 enum names; the latter are mapped to the names of the running server
 * version and back.
 */
final class MaterialNames {

    // Legacy block id (pre 1.13) to the name of the material.
    private static final Map<Integer, String> IDS = new HashMap<>();

    static {
        IDS.put(22, "LAPIS_BLOCK");
        IDS.put(23, "DISPENSER");
        IDS.put(25, "NOTE_BLOCK");
        IDS.put(41, "GOLD_BLOCK");
        IDS.put(42, "IRON_BLOCK");
        IDS.put(47, "BOOKSHELF");
        IDS.put(54, "CHEST");
        IDS.put(57, "DIAMOND_BLOCK");
        IDS.put(58, "WORKBENCH");
        IDS.put(61, "FURNACE");
        IDS.put(62, "BURNING_FURNACE");
        IDS.put(84, "JUKEBOX");
        IDS.put(116, "ENCHANTMENT_TABLE");
        IDS.put(117, "BREWING_STAND");
        IDS.put(118, "CAULDRON");
        IDS.put(130, "ENDER_CHEST");
        IDS.put(133, "EMERALD_BLOCK");
        IDS.put(138, "BEACON");
        IDS.put(145, "ANVIL");
        IDS.put(146, "TRAPPED_CHEST");
        IDS.put(152, "REDSTONE_BLOCK");
        IDS.put(154, "HOPPER");
        IDS.put(158, "DROPPER");

        String[] colors = {"WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME", "PINK", "GRAY", "SILVER", "CYAN", "PURPLE", "BLUE", "BROWN", "GREEN", "RED", "BLACK"};
        for (int i = 0; i < colors.length; i++) {
            // Shulker boxes take ids 219 to 234 in colour order. For example, 219 is
            // WHITE_SHULKER_BOX and 227 is SILVER_SHULKER_BOX, which a modern server resolves
            // through RENAMED to LIGHT_GRAY_SHULKER_BOX.
            IDS.put(219 + i, colors[i] + "_SHULKER_BOX");
        }
    }

    // Pre 1.13 enum name to the current one, and the reverse.
    private static final Map<String, String> RENAMED = new HashMap<>();
    private static final Map<String, String> RENAMED_BACK = new HashMap<>();

    static {
        rename("ENCHANTMENT_TABLE", "ENCHANTING_TABLE");
        rename("WORKBENCH", "CRAFTING_TABLE");
        rename("BURNING_FURNACE", "FURNACE");
        rename("SILVER_SHULKER_BOX", "LIGHT_GRAY_SHULKER_BOX");
        rename("MOB_SPAWNER", "SPAWNER");
        rename("COMMAND", "COMMAND_BLOCK");
        rename("WOODEN_DOOR", "OAK_DOOR");
        rename("IRON_DOOR_BLOCK", "IRON_DOOR");
        rename("TRAP_DOOR", "OAK_TRAPDOOR");
        rename("FENCE_GATE", "OAK_FENCE_GATE");
    }

    private static void rename(String legacy, String modern) {
        RENAMED.put(legacy, modern);
        // Two legacy names map to FURNACE. Only FURNACE itself may map back, so a legacy server
        // never turns FURNACE into BURNING_FURNACE.
        if (!legacy.equals("BURNING_FURNACE")) {
            RENAMED_BACK.put(modern, legacy);
        }
    }

    private MaterialNames() {
    }

    static boolean isId(@NotNull Object entry) {
        // Numbers and digit-only strings count as ids. 54 and "54" are ids; "-1" and "54a" are
        // not.
        return entry instanceof Number || entry.toString().trim().matches("\\d+");
    }

    @Nullable
    static Material resolve(@NotNull Object entry) {
        String text = entry.toString().trim();
        if (isId(entry)) {
            // intValue truncates a Number. A digit string beyond int range makes parseInt throw
            // NumberFormatException.
            int id = entry instanceof Number ? ((Number) entry).intValue() : Integer.parseInt(text);
            if (!BlockAccessFactory.isModern()) {
                // Legacy servers can still look a material up by its block id.
                return Material.getMaterial(id);
            }
            text = IDS.get(id);
            if (text == null) {
                return null;
            }
        }

        // For example, "minecraft:crafting table" becomes CRAFTING_TABLE.
        String name = text.toUpperCase().replace(' ', '_').replace("MINECRAFT:", "");
        Material m = Material.matchMaterial(name);
        // A LEGACY_ material is not accepted; the rename tables are tried instead.
        if (m != null && !m.name().startsWith("LEGACY_")) {
            return m;
        }

        // A modern server maps old names forward (WORKBENCH to CRAFTING_TABLE), and a legacy
        // server maps new names back.
        String other = BlockAccessFactory.isModern() ? RENAMED.get(name) : RENAMED_BACK.get(name);
        return other == null ? null : Material.matchMaterial(other);
    }

}
