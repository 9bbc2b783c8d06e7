// Stand-in for Minecraft's SynchedEntityData: values that an entity defines once, then sets and reads.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

    /**
     * The owner is ignored and one counter serves all classes; Minecraft numbers ids per class.
     */
    public static <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement());
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.putIfAbsent(key, value) != null) {
            throw new IllegalArgumentException("Duplicate id value for " + key.getId());
        }
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_135370_(key);
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown data key " + key.getId());
        }
        return (T) values.get(key);
    }
}
