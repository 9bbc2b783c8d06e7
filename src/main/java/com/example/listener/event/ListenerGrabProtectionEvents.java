/*
 * Makes a player immune to attacks from everything except the listener that is holding them. On
 * each LivingAttackEvent aimed at a player, it searches nearby for a listener that passes m_6084_,
 * is grabbing and is holding that player. It then cancels the attack unless that listener appears
 * as either entity of the damage source. Players no listener holds are left alone.
 */
package com.example.listener.event;

import com.example.listener.entity.ListenerEntity;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "listener", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ListenerGrabProtectionEvents {
    private static final double SEARCH_RADIUS = 8.0D;

    private ListenerGrabProtectionEvents() {
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // Returns early when f_46443_ is set on the player's level, so the search and the cancel
        // happen on one side only.
        if (player.m_9236_().f_46443_) {
            return;
        }

        ListenerEntity holder = findHoldingListener(player);
        if (holder == null) {
            return;
        }

        // Both entities of the source are checked, so the hit goes through when the holder appears
        // as either one.
        if (event.getSource().m_7639_() == holder || event.getSource().m_7640_() == holder) {
            return;
        }

        event.setCanceled(true);
    }

    private static ListenerEntity findHoldingListener(Player player) {
        // The search box comes from the player's bounding box and SEARCH_RADIUS; a holding
        // listener outside it is not found, and the attack then goes ahead.
        AABB searchBox = player.m_20191_().m_82400_(SEARCH_RADIUS);
        List<ListenerEntity> listeners = player.m_9236_().m_6443_(
            ListenerEntity.class,
            searchBox,
            listener -> listener.m_6084_() && listener.isGrabbing() && listener.isHoldingPlayer(player)
        );
        if (listeners.isEmpty()) {
            return null;
        }
        // If several listeners claim the same player, the first one in the returned list wins and
        // only its attacks get through.
        return listeners.get(0);
    }
}
