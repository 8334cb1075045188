package com.welvinia.lockette.compat;

/**
 * What a block is, on this server version: the common vocabulary
 * that {@link BlockAccess#getKind(org.bukkit.Material)} (server) and the
 * name fallback {@link Materials#kindByName(String)} both return.
 */
public enum BlockKind {

    /** The sign on the side of a block. */
    WALL_SIGN,

    /** The sign standing on the ground. */
    STANDING_SIGN,

    /** The hanging sign. */
    HANGING_SIGN,

    /** The doors. */
    DOOR,

    /** The trap doors. */
    TRAPDOOR,

    /** The fence gates, locked as doors. */
    FENCE_GATE,

    /** The chests - including copper and trapped. */
    CHEST,

    /** The furnaces, brewing stands, hoppers, droppers and so on. */
    INVENTORY,

    /** Known, but not handled by the plugin. */
    OTHER
}
