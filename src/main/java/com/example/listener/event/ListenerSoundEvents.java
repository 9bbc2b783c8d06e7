/*
 * Turns player actions on the server into noises that nearby listeners can hear. Each handler
 * picks a hearing range and a loud or quiet flag for its action. makeNoise then collects every
 * ListenerEntity inside a cube around the sound and calls hearSoundAt on each, leaving the
 * reaction to the entity. Starting to mine is quiet at 12, breaking is loud at 24, placing is
 * quiet at 16, jumping is loud at 16, and falls scale with their distance.
 */
package com.example.listener.event;

import com.example.listener.entity.ListenerEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "listener", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ListenerSoundEvents {
    private ListenerSoundEvents() {
    }

    // Starting to mine a block makes noise.
    @SubscribeEvent
    public static void onMiningStart(PlayerInteractEvent.LeftClickBlock event) {
        // Only the START action counts, so the other stages of the same click make no noise.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            return;
        }
        // Client-side firings fail this ServerLevel check and are ignored; the same pattern guards
        // every handler here.
        if (event.getLevel() instanceof ServerLevel level) {
            makeNoise(level, Vec3.m_82512_(event.getPos()), 12.0D, false);
        }
    }

    // Breaking a block makes noise.
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // A break already cancelled by an earlier handler makes no sound, and the place handler
        // below follows the same rule.
        if (event.isCanceled()) {
            return;
        }
        if (event.getLevel() instanceof ServerLevel level) {
            makeNoise(level, Vec3.m_82512_(event.getPos()), 24.0D, true);
        }
    }

    // Placing a block makes noise.
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled()) {
            return;
        }
        // Only players count, so blocks placed by other entities stay silent.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        if (event.getLevel() instanceof ServerLevel level) {
            makeNoise(level, Vec3.m_82512_(event.getPos()), 16.0D, false);
        }
    }

    // Jumping makes noise.
    @SubscribeEvent
    public static void onPlayerJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.m_9236_() instanceof ServerLevel level) {
            makeNoise(level, player.m_20182_(), 16.0D, true);
        }
    }

    // Falling makes noise.
    @SubscribeEvent
    public static void onPlayerFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.m_9236_() instanceof ServerLevel level) {
            // Example: a 5 block fall gives min(32, 12 + 10) = 22 and is loud; a 1 block fall
            // gives 14 and is quiet; any fall of 10 or more is capped at 32.
            double hearingRange = Math.min(32.0D, 12.0D + event.getDistance() * 2.0D);
            boolean loudFall = event.getDistance() >= 2.5F;
            makeNoise(level, player.m_20182_(), hearingRange, loudFall);
        }
    }

    private static void makeNoise(ServerLevel level, Vec3 soundPosition, double hearingRange, boolean loudSound) {
        // The area is an axis-aligned cube of half-width hearingRange, so a listener near a corner
        // can be up to about 1.73 times the range away. The range is passed on along with the
        // position.
        AABB searchArea = new AABB(
            soundPosition.f_82479_ - hearingRange,
            soundPosition.f_82480_ - hearingRange,
            soundPosition.f_82481_ - hearingRange,
            soundPosition.f_82479_ + hearingRange,
            soundPosition.f_82480_ + hearingRange,
            soundPosition.f_82481_ + hearingRange
        );

        for (ListenerEntity listener : level.m_45976_(ListenerEntity.class, searchArea)) {
            listener.hearSoundAt(soundPosition, hearingRange, loudSound);
        }
    }
}
