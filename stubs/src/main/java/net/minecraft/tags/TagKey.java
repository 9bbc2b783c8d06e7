// Stand-in for Minecraft's TagKey: a named group of blocks.
package net.minecraft.tags;

public record TagKey<T>(String name) {
}
