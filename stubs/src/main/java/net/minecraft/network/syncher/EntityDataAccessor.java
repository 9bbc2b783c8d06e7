// Stand-in for Minecraft's EntityDataAccessor: the key of one synched value.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;

    EntityDataAccessor(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
