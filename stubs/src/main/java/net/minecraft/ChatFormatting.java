// Stand-in for Minecraft's ChatFormatting: the colours that the mod gives its messages.
package net.minecraft;

public enum ChatFormatting {
    GREEN,
    YELLOW,
    RED
}
