// Stand-in for Minecraft's DefaultAttributes: the attributes of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    /**
     * Player gets only max health and speed here; Minecraft gives it more attributes.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(EntityType.PLAYER,
            new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, 20.0D).m_22268_(Attributes.f_22279_, 0.1D).m_22265_()));

    private DefaultAttributes() {
    }

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("Entity " + type + " has no attributes");
        }
        return supplier;
    }
}
