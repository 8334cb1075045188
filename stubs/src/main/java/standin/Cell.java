// Stand-in for the server, for this project: what the world keeps for one block.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/** A block's type and state, and for signs and containers their tile entity. */
public final class Cell {
    public final int x;
    public final int y;
    public final int z;
    public Material type = Material.AIR;
    public Data data = Data.create(Material.AIR);
    /** A sign's four lines, null for any other block. */
    public String[] lines;
    public DyeColor color = DyeColor.BLACK;
    /** Persistent data, null for a block with no tile entity. */
    public Map<NamespacedKey, Object> pdc;
    /** A container's items, null for any other block. */
    public List<ItemStack> items;
    public byte legacyData;
    /** The redstone power the block receives. */
    public int power;

    public Cell(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static boolean isSign(Material m) {
        return m.name().endsWith("_SIGN") || m == Material.WALL_SIGN;
    }

    public static boolean isContainer(Material m) {
        String n = m.name();
        return n.endsWith("CHEST") || n.endsWith("SHULKER_BOX") || n.endsWith("FURNACE") || n.equals("BARREL")
                || n.equals("SMOKER") || n.equals("HOPPER") || n.equals("DISPENSER") || n.equals("DROPPER")
                || n.equals("BREWING_STAND");
    }

    /** Sets the block data; a new type gets a fresh tile entity, as a replaced block does. */
    public void set(Data d) {
        if (d.getMaterial() != type) {
            type = d.getMaterial();
            lines = isSign(type) ? new String[] {"", "", "", ""} : null;
            color = DyeColor.BLACK;
            items = isContainer(type) ? new ArrayList<>() : null;
            // Only signs and containers get persistent data here, while in the game other
            // tile-entity blocks such as banners, beacons and spawners hold it too.
            pdc = lines != null || items != null ? new LinkedHashMap<>() : null;
            legacyData = 0;
        }
        data = d.clone();
    }
}
