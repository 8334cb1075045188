// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

import standin.Data;

/** The blocks and items the stand-in knows. */
public enum Material {
    AIR, CAVE_AIR, STONE, DIRT, GRASS_BLOCK, COARSE_DIRT, FARMLAND, OAK_PLANKS, OAK_LOG, OAK_LEAVES, OAK_SAPLING,
    TNT, OBSIDIAN, PISTON, STICKY_PISTON, STONE_BUTTON, LEVER, CRAFTING_TABLE, ENCHANTING_TABLE, BOOKSHELF,
    CHEST, TRAPPED_CHEST, BARREL, FURNACE, BLAST_FURNACE, SMOKER, HOPPER, DISPENSER, DROPPER, BREWING_STAND,
    SHULKER_BOX, WHITE_SHULKER_BOX, LIGHT_GRAY_SHULKER_BOX, RED_SHULKER_BOX,
    OAK_DOOR, SPRUCE_DOOR, IRON_DOOR, COPPER_DOOR, WAXED_COPPER_DOOR, WEATHERED_COPPER_DOOR,
    OAK_TRAPDOOR, IRON_TRAPDOOR, OAK_FENCE_GATE, SPRUCE_FENCE_GATE,
    OAK_SIGN, OAK_WALL_SIGN, SPRUCE_SIGN, SPRUCE_WALL_SIGN, OAK_HANGING_SIGN,
    /** The 1.13 name of the wall sign, which the 1.8 - 1.12 path of the plugin names. */
    WALL_SIGN,
    WOODEN_HOE(false), IRON_HOE(false), DIAMOND(false);

    private final boolean block;

    Material() {
        this(true);
    }

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    /** The block data this block starts with. */
    public BlockData createBlockData() {
        return Data.create(this);
    }

    /** The stand-in's own number for the material (its place in this list). */
    public int getId() {
        // Bukkit's getId throws for every material that is not a legacy one; here each constant
        // has a number.
        return ordinal();
    }

    public static Material getMaterial(int id) {
        return id >= 0 && id < values().length ? values()[id] : null;
    }

    /** The material of that name, in any case, with or without "minecraft:"; null when unknown. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (n.startsWith("MINECRAFT:")) {
            n = n.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
