// Stand-in for Forge's InputEvent: a key, and an attack or use key mapping.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key;
        private final int action;

        public Key(int key, int action) {
            this.key = key;
            this.action = action;
        }

        public int getKey() {
            return key;
        }

        public int getAction() {
            return action;
        }
    }

    /**
     * Only an attack flag; Forge's event also tells use from pick-block and carries the hand.
     */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final boolean attack;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(boolean attack) {
            this.attack = attack;
        }

        public boolean isAttack() {
            return attack;
        }

        public boolean shouldSwingHand() {
            return swingHand;
        }

        public void setSwingHand(boolean swingHand) {
            this.swingHand = swingHand;
        }
    }
}
