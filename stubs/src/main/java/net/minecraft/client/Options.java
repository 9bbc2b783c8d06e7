// Stand-in for Minecraft's Options: the F1 hide-GUI toggle.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
}
