// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.block;

import org.bukkit.DyeColor;

import standin.Cell;

/** A snapshot of a sign: four lines, a colour and persistent data. */
public class Sign extends TileState {
    private final String[] lines = {"", "", "", ""};
    private DyeColor color = DyeColor.BLACK;

    Sign(Block block) {
        super(block);
        Cell c = block.cell(false);
        if (c != null && c.lines != null) {
            System.arraycopy(c.lines, 0, lines, 0, 4);
            color = c.color;
        }
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }

    public String[] getLines() {
        return lines.clone();
    }

    public DyeColor getColor() {
        return color;
    }

    public void setColor(DyeColor color) {
        this.color = color;
    }

    @Override
    void writeTo(Cell cell) {
        super.writeTo(cell);
        // Lines and colour are dropped when the stored record has no lines, unlike Bukkit, where
        // update() saves a sign's text.
        if (cell.lines != null) {
            System.arraycopy(lines, 0, cell.lines, 0, 4);
            cell.color = color;
        }
    }
}
