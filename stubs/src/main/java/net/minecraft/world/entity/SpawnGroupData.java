// Stand-in for Minecraft's SpawnGroupData: what finalizeSpawn passes on.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
