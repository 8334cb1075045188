package com.welvinia.lockette.compat.modern;

import com.welvinia.lockette.store.LineRecord;
import com.welvinia.lockette.store.SignStore;

import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps line owners in the signs' persistent data.
 * <p>
 * Kept in this separate class so the persistent-data classes are only loaded
 * when {@link ModernBlockAccess} has found them.
 */
public final class PdcSignStore implements SignStore {

    /**
     * Slot 0 stays null, so line must be 1 to 3. Keys are "line1" with "line1_name", up to
     * "line3".
     */
    private final NamespacedKey[] uuidKeys = new NamespacedKey[4];
    private final NamespacedKey[] nameKeys = new NamespacedKey[4];

    public PdcSignStore(final Plugin plugin) {
        // Keys for lines 1 to 3.
        for (int i = 1; i < 4; i++) {
            uuidKeys[i] = new NamespacedKey(plugin, "line" + i);
            nameKeys[i] = new NamespacedKey(plugin, "line" + i + "_name");
        }
    }

    @Override
    public @Nullable LineRecord read(final @NotNull Sign sign, final int line) {
        PersistentDataContainer pdc = sign.getPersistentDataContainer();
        String uuid = pdc.get(uuidKeys[line], PersistentDataType.STRING);
        String name = pdc.get(nameKeys[line], PersistentDataType.STRING);
        // An owner needs both entries. If either one is missing, the line has no owner.
        if (uuid == null || name == null) {
            return null;
        }
        try {
            return new LineRecord(name, UUID.fromString(uuid));
        } catch (IllegalArgumentException e) {
            // Not a valid UUID: no owner.
            return null;
        }
    }

    @Override
    public void write(final @NotNull Sign sign, final int line, final @Nullable LineRecord record) {
        // Edits this state's container only; they reach the world once the sign state is updated.
        PersistentDataContainer pdc = sign.getPersistentDataContainer();
        // A null record removes both entries, so they never stay half set.
        if (record == null) {
            pdc.remove(uuidKeys[line]);
            pdc.remove(nameKeys[line]);
        } else {
            pdc.set(uuidKeys[line], PersistentDataType.STRING, record.getUuid().toString());
            pdc.set(nameKeys[line], PersistentDataType.STRING, record.getName());
        }
    }

    @Override
    public @NotNull String getDescription() {
        return "on the signs (persistent data)";
    }

    /**
     * Nothing kept apart from the sign, so removing the sign removes its data.
     */
    @Override
    public void clear(final @NotNull Block block) {
        // Nothing to do: the data is stored on the sign itself.
    }
}
