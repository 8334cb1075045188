package com.welvinia.lockette.protection;

import org.jetbrains.annotations.NotNull;

/**
 * What kind of thing a {@code [Private]} sign can protect, and which
 * permission makes each one possible.
 */
public enum LockType {

    /** A chest. */
    CHEST("chest", true),

    /** A barrel. */
    BARREL("barrel", true),

    /** A shulker box. */
    SHULKERBOX("shulkerbox", true),

    /** A furnace. */
    FURNACE("furnace", true),

    /** A dispenser. */
    DISPENSER("dispenser", true),

    /** A dropper. */
    DROPPER("dropper", true),

    /** A hopper. */
    HOPPER("hopper", true),

    /** A brewing stand. */
    BREWINGSTAND("brewingstand", true),

    /** Any other container. */
    CUSTOM("custom", true),

    /** A trap door. */
    TRAPDOOR("trapdoor", false),

    /** A door. */
    DOOR("door", false);

    private final String node;
    /**
     * Only DOOR and TRAPDOOR are not containers.
     */
    private final boolean container;

    /**
     * The node becomes the last part of both permission names. For example, CHEST gives
     * lockette.user.create.chest and lockette.admin.create.chest, so changing a node changes which
     * granted permissions apply.
     */
    LockType(@NotNull final String node, final boolean container) {
        this.node = node;
        this.container = container;
    }

    /**
     * Whether it holds items; {@code false} for doors and trap doors.
     */
    public boolean isContainer() {
        return container;
    }

    /**
     * Permission to make a protection of this sort.
     */
    @NotNull
    public String getUserPermission() {
        return "lockette.user.create." + node;
    }

    /** Admin permission for making a protection of this sort. */
    @NotNull
    public String getAdminPermission() {
        return "lockette.admin.create." + node;
    }

}
