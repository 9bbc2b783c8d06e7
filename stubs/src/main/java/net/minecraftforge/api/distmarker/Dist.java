// Stand-in for Forge's Dist: the side being loaded.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
