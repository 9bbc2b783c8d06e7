// Stand-in for Minecraft's EntityDataSerializers: the types that the mod synchs.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>();

    private EntityDataSerializers() {
    }
}
