/*
 * Declares the mod's sound events by id and registers them when the mod bus fires RegisterEvent
 * for sounds. Each id is built once by id() and reused by both a RegistryObject handle created up
 * front and the registration lambda, so every handle resolves to the event registered under the
 * same key. getMineAmbientCount and getMineAmbient let callers pick one of the five mine ambient
 * sounds by index, and their get() calls work only after registration has run.
 */
package com.example.listener.registry;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * The annotation subscribes the class to the mod event bus, so registerSounds is called without
 * any manual listener wiring.
 */
@Mod.EventBusSubscriber(modid = "listener", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModSounds {
    /**
     * Each id is shared between a handle field below and registerSounds; adding a sound needs all
     * three pieces, or its handle never resolves.
     */
    private static final ResourceLocation QTE_PRESS_ID = id("qte_press");
    private static final ResourceLocation GRAB_ESCAPE_ID = id("grab_escape");
    private static final ResourceLocation EXECUTE_WARNING_ID = id("execute_warning");
    private static final ResourceLocation GRAB_EXECUTE_ID = id("grab_execute");
    private static final ResourceLocation LISTENER_BITE_ID = id("listener_bite");
    private static final ResourceLocation LISTENER_GRUNT_ID = id("listener_grunt");
    private static final ResourceLocation LISTENER_ROAR_ID = id("listener_roar");
        private static final ResourceLocation LISTENER_CHASE_MUSIC_ID = id("listener_chase_music");
        private static final ResourceLocation LISTENER_CHASE_SCREECH_ID = id("listener_chase_screech");
    private static final ResourceLocation MINE_AMBIENT_BREATH_ID = id("mine_ambient_breath");
    private static final ResourceLocation MINE_AMBIENT_DEEP_ROAR_ID = id("mine_ambient_deep_roar");
    private static final ResourceLocation MINE_AMBIENT_HORROR_ID = id("mine_ambient_horror");
    private static final ResourceLocation MINE_AMBIENT_RUNNING_1_ID = id("mine_ambient_running_1");
    private static final ResourceLocation MINE_AMBIENT_RUNNING_2_ID = id("mine_ambient_running_2");

    /**
     * RegistryObject.create only names the key to look up later; it registers nothing itself.
     */
    public static final RegistryObject<SoundEvent> QTE_PRESS = RegistryObject.create(QTE_PRESS_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> GRAB_ESCAPE = RegistryObject.create(GRAB_ESCAPE_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> EXECUTE_WARNING = RegistryObject.create(EXECUTE_WARNING_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> GRAB_EXECUTE = RegistryObject.create(GRAB_EXECUTE_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> LISTENER_BITE = RegistryObject.create(LISTENER_BITE_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> LISTENER_GRUNT = RegistryObject.create(LISTENER_GRUNT_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> LISTENER_ROAR = RegistryObject.create(LISTENER_ROAR_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> LISTENER_CHASE_MUSIC = RegistryObject.create(LISTENER_CHASE_MUSIC_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> LISTENER_CHASE_SCREECH = RegistryObject.create(LISTENER_CHASE_SCREECH_ID, ForgeRegistries.SOUND_EVENTS);

    public static final RegistryObject<SoundEvent> MINE_AMBIENT_BREATH = RegistryObject.create(MINE_AMBIENT_BREATH_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> MINE_AMBIENT_DEEP_ROAR = RegistryObject.create(MINE_AMBIENT_DEEP_ROAR_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> MINE_AMBIENT_HORROR = RegistryObject.create(MINE_AMBIENT_HORROR_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> MINE_AMBIENT_RUNNING_1 = RegistryObject.create(MINE_AMBIENT_RUNNING_1_ID, ForgeRegistries.SOUND_EVENTS);
    public static final RegistryObject<SoundEvent> MINE_AMBIENT_RUNNING_2 = RegistryObject.create(MINE_AMBIENT_RUNNING_2_ID, ForgeRegistries.SOUND_EVENTS);

    /**
     * Builds an id in the "listener" namespace; requireNonNull makes a null result fail at once
     * during class initialisation instead of later at lookup.
     */
    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("listener", path));
    }

    private ModSounds() {
    }

    /**
     * RegisterEvent fires once per registry; event.register runs the lambda only for the
     * sound-event registry, so the other registries pass through untouched.
     */
    @SubscribeEvent
    public static void registerSounds(RegisterEvent event) {
        event.register(ForgeRegistries.Keys.SOUND_EVENTS, helper -> {
            // Each sound event is created from its own id, so the sound name and its registry key
            // always match.
            helper.register(QTE_PRESS_ID, SoundEvent.m_262824_(QTE_PRESS_ID));
            helper.register(GRAB_ESCAPE_ID, SoundEvent.m_262824_(GRAB_ESCAPE_ID));
            helper.register(EXECUTE_WARNING_ID, SoundEvent.m_262824_(EXECUTE_WARNING_ID));
            helper.register(GRAB_EXECUTE_ID, SoundEvent.m_262824_(GRAB_EXECUTE_ID));
            helper.register(LISTENER_BITE_ID, SoundEvent.m_262824_(LISTENER_BITE_ID));
            helper.register(LISTENER_GRUNT_ID, SoundEvent.m_262824_(LISTENER_GRUNT_ID));
            helper.register(LISTENER_ROAR_ID, SoundEvent.m_262824_(LISTENER_ROAR_ID));
            helper.register(LISTENER_CHASE_MUSIC_ID, SoundEvent.m_262824_(LISTENER_CHASE_MUSIC_ID));
            helper.register(LISTENER_CHASE_SCREECH_ID, SoundEvent.m_262824_(LISTENER_CHASE_SCREECH_ID));
            helper.register(MINE_AMBIENT_BREATH_ID, SoundEvent.m_262824_(MINE_AMBIENT_BREATH_ID));
            helper.register(MINE_AMBIENT_DEEP_ROAR_ID, SoundEvent.m_262824_(MINE_AMBIENT_DEEP_ROAR_ID));
            helper.register(MINE_AMBIENT_HORROR_ID, SoundEvent.m_262824_(MINE_AMBIENT_HORROR_ID));
            helper.register(MINE_AMBIENT_RUNNING_1_ID, SoundEvent.m_262824_(MINE_AMBIENT_RUNNING_1_ID));
            helper.register(MINE_AMBIENT_RUNNING_2_ID, SoundEvent.m_262824_(MINE_AMBIENT_RUNNING_2_ID));
        });
    }

    /**
     * Matches the five sounds getMineAmbient maps to indexes 0 to 4; a caller drawing a random
     * index in [0, count) can reach each of them. Keep the two in step when adding a sound.
     */
    public static int getMineAmbientCount() {
        return 5;
    }

    /**
     * Maps 0 to 4 to the five mine ambient sounds; any other index, negative or too large, falls
     * to default, so index 7 or -1 also yields MINE_AMBIENT_RUNNING_2. Call only after
     * registration, since get() on an unfilled handle fails.
     */
    public static SoundEvent getMineAmbient(int index) {
        return switch (index) {
            case 0 -> MINE_AMBIENT_BREATH.get();
            case 1 -> MINE_AMBIENT_DEEP_ROAR.get();
            case 2 -> MINE_AMBIENT_HORROR.get();
            case 3 -> MINE_AMBIENT_RUNNING_1.get();
            default -> MINE_AMBIENT_RUNNING_2.get();
        };
    }
}
