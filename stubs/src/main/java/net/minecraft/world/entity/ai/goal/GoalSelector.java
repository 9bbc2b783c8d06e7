// Stand-in for Minecraft's GoalSelector: runs goals by priority; a goal takes its flags from lower-priority ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(wrapped -> wrapped.priority));
    }

    public void tick() {
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running && !wrapped.goal.m_8045_()) {
                stop(wrapped);
            }
        }
        for (WrappedGoal wrapped : goals) {
            // Unlike Minecraft, a running goal is displaced even when it reports itself not
            // interruptible, and no flags can be disabled.
            if (wrapped.running || goals.stream().anyMatch(other -> other.running && other.priority <= wrapped.priority
                    && shareFlags(other, wrapped)) || !wrapped.goal.m_8036_()) {
                continue;
            }
            goals.stream().filter(other -> other.running && shareFlags(other, wrapped)).forEach(this::stop);
            wrapped.running = true;
            wrapped.goal.m_8056_();
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.running) {
                wrapped.goal.m_8037_();
            }
        }
    }

    private static boolean shareFlags(WrappedGoal first, WrappedGoal second) {
        return !Collections.disjoint(first.goal.getFlags(), second.goal.getFlags());
    }

    private void stop(WrappedGoal wrapped) {
        wrapped.running = false;
        wrapped.goal.m_8041_();
    }

    private static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
