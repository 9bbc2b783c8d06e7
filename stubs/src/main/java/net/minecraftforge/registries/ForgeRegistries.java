// Stand-in for Forge's ForgeRegistries: the two registries that the mod fills.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;

public final class ForgeRegistries {
    public static final ForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>(Keys.SOUND_EVENTS);
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(Keys.ENTITY_TYPES);

    private ForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<ForgeRegistry<SoundEvent>> SOUND_EVENTS = ResourceKey.create("minecraft", "sound_event");
        public static final ResourceKey<ForgeRegistry<EntityType<?>>> ENTITY_TYPES = ResourceKey.create("minecraft", "entity_type");

        private Keys() {
        }
    }
}
