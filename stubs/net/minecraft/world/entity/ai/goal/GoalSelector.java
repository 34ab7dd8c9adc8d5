// Stand-in for the game's GoalSelector (plain host stub).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Runs goals by priority (lower first); a running goal blocks later ones that share a flag. */
public class GoalSelector {
    /**
     * No flags can be disabled here, unlike the game's selector, which can lock out whole control
     * types.
     */
    private final List<Entry> entries = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        for (Entry e : entries) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.running = false;
                e.goal.stop();
            }
        }
        for (Entry e : entries) {
            if (e.running || !canStart(e) || !e.goal.canUse()) continue;
            for (Entry other : entries) {
                if (other.running && sharesFlag(e, other)) {
                    other.running = false;
                    other.goal.stop();
                }
            }
            e.running = true;
            e.goal.start();
        }
        for (Entry e : entries) if (e.running) e.goal.tick();
    }

    private boolean canStart(Entry candidate) {
        for (Entry other : entries) {
            if (!other.running || other == candidate || !sharesFlag(candidate, other)) continue;
            if (other.priority <= candidate.priority || !other.goal.isInterruptable()) return false;
        }
        return true;
    }

    private static boolean sharesFlag(Entry a, Entry b) {
        for (Goal.Flag flag : a.goal.getFlags()) if (b.goal.getFlags().contains(flag)) return true;
        return false;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
