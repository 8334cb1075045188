// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit;

/** The dye colours a sign's text can have. */
public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED,
    BLACK
}
