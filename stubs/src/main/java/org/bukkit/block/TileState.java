// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

import standin.Cell;

/** A snapshot of a block that carries persistent data. */
public class TileState extends BlockState implements PersistentDataHolder {
    private final PersistentDataContainer pdc;

    TileState(Block block) {
        super(block);
        Cell c = block.cell(false);
        this.pdc = new PersistentDataContainer(c == null ? null : c.pdc);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return pdc;
    }

    @Override
    void writeTo(Cell cell) {
        cell.pdc = pdc.copy();
    }
}
