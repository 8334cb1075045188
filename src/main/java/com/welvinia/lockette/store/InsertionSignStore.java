/*
 * Stores each owner line's LineRecord in the insertion of that line's text component on the sign's
 * tile entity, reaching server internals by reflection. The constructor resolves every class,
 * field and method once, and create turns any failure there into a logged warning and a null
 * result. Writes are staged in pending, keyed by block, and reach the sign only through update,
 * which saves the sign's state first and then applies the records. read prefers staged records
 * over the sign, and clear drops them without touching it.
 */
package com.welvinia.lockette.store;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the owner records on the signs themselves, in the insertion of each
 * line's text component, reached through the server's internals.
 *
 * <p>Records written to a sign are held per block until the sign is
 * updated, and only then put on the sign.
 */
public final class InsertionSignStore implements SignStore {
    private final Method getHandle;
    private final Method getTileEntity;
    private final Constructor<?> blockPosition;
    private final Class<?> tileEntitySign;
    private final Field lines;
    private final Method getChatModifier;
    private final Method getInsertion;
    private final Method setInsertion;
    private final Method markDirty;
    private final Map<String, LineRecord[]> pending = new ConcurrentHashMap<>();

    /**
     * Builds the store if the server's internals can be reached, and says
     * why not when they cannot.
     */
    @Nullable
    public static InsertionSignStore create(@NotNull final Plugin plugin) {
        try {
            return new InsertionSignStore();
        } catch (final Throwable t) {
            plugin.getLogger().warning("Cannot keep owners in the sign text"
                    + " on this server version (" + t + ").");
            return null;
        }
    }

    private InsertionSignStore() throws ReflectiveOperationException {
        // The last part of the server's package names its version, which
        // the internal classes' package shares.
        final String craft =
                Bukkit.getServer().getClass().getPackage().getName();
        final String version =
                craft.substring(craft.lastIndexOf('.') + 1);
        // Without a version suffix, the internal classes cannot be located by name. The
        // ClassNotFoundException thrown here ends in the null result of create.
        if (!version.startsWith("v1_")) {
            throw new ClassNotFoundException("unversioned server package "
                    + craft);
        }
        final String nms = "net.minecraft.server." + version + ".";

        final Class<?> craftWorld = Class.forName(craft + ".CraftWorld");
        this.getHandle = craftWorld.getMethod("getHandle");
        final Class<?> pos = Class.forName(nms + "BlockPosition");
        this.blockPosition =
                pos.getConstructor(int.class, int.class, int.class);
        // getTileEntity is looked up on whatever class the world handle returns, so it matches
        // this server's internal world type.
        this.getTileEntity = getHandle.getReturnType()
                .getMethod("getTileEntity", pos);
        this.tileEntitySign = Class.forName(nms + "TileEntitySign");
        final Class<?> component = Class.forName(nms + "IChatBaseComponent");
        Field found = null;
        // The lines array is found by type, not by name: the first declared field that is an array
        // of the text component type is taken.
        for (final Field f : this.tileEntitySign.getDeclaredFields()) {
            if (f.getType().isArray()
                    && f.getType().getComponentType() == component) {
                found = f;
                break;
            }
        }
        if (found == null) {
            throw new NoSuchFieldException("TileEntitySign lines");
        }
        found.setAccessible(true);
        this.lines = found;
        this.getChatModifier = component.getMethod("getChatModifier");
        final Class<?> modifier = this.getChatModifier.getReturnType();
        this.setInsertion = modifier.getMethod("setInsertion", String.class);
        this.getInsertion = findGetInsertion(modifier, this.setInsertion);
        this.markDirty =
                Class.forName(nms + "TileEntity").getMethod("update");
    }

    /**
     * Mappings name the insertion getter differently across versions, so
     * the method that returns the string is found by what it does: the
     * getter returns whatever the setter stored.
     */
    private static Method findGetInsertion(final Class<?> modifier,
            final Method setInsertion)
            throws ReflectiveOperationException {
        try {
            return modifier.getMethod("getInsertion");
        } catch (final NoSuchMethodException ignored) {
            final String probe = "lockette-probe";
            // In the fallback, each candidate is tried on a freshly built modifier that carries
            // the probe string. If the modifier has no public no-argument constructor, the
            // NoSuchMethodException escapes and construction fails.
            for (final Method m : modifier.getMethods()) {
                if (m.getParameterCount() == 0
                        && m.getReturnType() == String.class
                        && !m.getName().equals("toString")) {
                    final Object style = modifier.getConstructor().newInstance();
                    setInsertion.invoke(style, probe);
                    if (probe.equals(m.invoke(style))) {
                        return m;
                    }
                }
            }
            throw new NoSuchMethodException(
                    modifier.getName() + " insertion getter");
        }
    }

    private static String key(final Block block) {
        // Keys look like "world/10/64/-3", so different Sign states of the same block share one
        // entry.
        return block.getWorld().getName() + '/' + block.getX() + '/'
                + block.getY() + '/' + block.getZ();
    }

    @Nullable
    private Object[] components(final Block block)
            throws ReflectiveOperationException {
        final Object world = this.getHandle.invoke(block.getWorld());
        final Object te = this.getTileEntity.invoke(world,
                this.blockPosition.newInstance(block.getX(), block.getY(),
                        block.getZ()));
        if (te == null || !this.tileEntitySign.isInstance(te)) {
            return null;
        }
        return (Object[]) this.lines.get(te);
    }

    @Nullable
    private LineRecord readWorld(final Block block, final int line) {
        try {
            final Object[] components = components(block);
            // The line index goes straight into the component array. A missing component, or a
            // block that is not a sign, gives no record.
            if (components == null || components[line] == null) {
                return null;
            }
            final Object insertion = this.getInsertion.invoke(this
                    .getChatModifier.invoke(components[line]));
            return LineRecord.deserialize(
                    insertion == null ? null : insertion.toString());
        } catch (final ReflectiveOperationException ex) {
            return null;
        }
    }

    private void apply(final Block block, final LineRecord[] records) {
        try {
            final Object world = this.getHandle.invoke(block.getWorld());
            final Object te = this.getTileEntity.invoke(world,
                    this.blockPosition.newInstance(block.getX(), block.getY(),
                            block.getZ()));
            if (te == null || !this.tileEntitySign.isInstance(te)) {
                return;
            }
            final Object[] components =
                    (Object[]) this.lines.get(te);
            // A record is only kept on a line that still shows its name.
            final Sign sign = (Sign) block.getState();
            for (int i = 1; i < 4; i++) {
                if (components[i] == null) {
                    continue;
                }
                final LineRecord r = records[i];
                // A record whose name no longer matches the shown text is written as null, which
                // clears the insertion. For example, the record of a name that was replaced on the
                // sign is dropped.
                final String value =
                        (r != null && r.matches(sign.getLine(i)))
                                ? r.serialize() : null;
                this.setInsertion.invoke(
                        this.getChatModifier.invoke(components[i]), value);
            }
            this.markDirty.invoke(te);
        } catch (final ReflectiveOperationException | ClassCastException ex) {
            // The block is no longer a sign or its internals cannot be
            // reached; the records are dropped.
        }
    }

    @Override
    @Nullable
    public LineRecord read(@NotNull final Sign sign, final int line) {
        // Staged records take precedence, so a read after a write sees the written value before
        // update puts it on the sign.
        final LineRecord[] pendingRecords =
                this.pending.get(key(sign.getBlock()));
        if (pendingRecords != null) {
            return pendingRecords[line];
        }
        return readWorld(sign.getBlock(), line);
    }

    @Override
    public void write(@NotNull final Sign sign, final int line,
            @Nullable final LineRecord record) {
        final Block block = sign.getBlock();
        final LineRecord[] pendingRecords =
                this.pending.computeIfAbsent(key(block), k -> {
                    final LineRecord[] records = new LineRecord[4];
                    for (int i = 1; i < 4; i++) {
                        records[i] = readWorld(block, i);
                    }
                    return records;
                });
        pendingRecords[line] = record;
    }

    @Override
    public boolean update(@NotNull final Sign sign, final boolean force) {
        final Block block = sign.getBlock();
        // Removing the entry means each staged batch is applied at most once. With nothing staged,
        // the current records are read from the sign before the update so they can be put back
        // afterwards.
        LineRecord[] records = this.pending.remove(key(block));
        if (records == null) {
            records = new LineRecord[4];
            for (int i = 1; i < 4; i++) {
                records[i] = readWorld(block, i);
            }
        }
        // The state is written first and the records after, so the insertions go onto the text the
        // update has just put on the tile entity. The result reflects only sign.update, since a
        // failed apply is silent.
        final boolean done = sign.update(force, false);
        apply(block, records);
        return done;
    }

    @Override
    @NotNull
    public String getDescription() {
        return "on the signs (in the sign text)";
    }

    @Override
    public void clear(@NotNull final Block block) {
        // Staged records are discarded and the sign itself is left as it is.
        this.pending.remove(key(block));
    }
}
