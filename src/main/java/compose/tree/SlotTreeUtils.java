/*
 * Moves a slot cursor forward to a target group while keeping a Compose Applier's current node in
 * step, and counts nodes on the way. applyAndCountNodes first climbs with ascendToGroupEnd, which
 * may call applier.up() on each step. It then loops until Z() reaches the target, sometimes
 * calling applier.down() and resetting the count. The two other public methods only delegate.
 */
package compose.tree;

import androidx.compose.runtime.Applier;
import androidx.compose.runtime.b_2;
import androidx.compose.runtime.n_2;

import anchors.GroupAnchor;

public abstract class SlotTreeUtils {
    public static final int countNodesInRange(n_2 slots, GroupAnchor anchor, Applier applier) {
        return applyAndCountNodes(slots, anchor, applier);
    }

    public static final void moveUpToGroupEnd(n_2 slots, Applier applier, int groupStart) {
        ascendToGroupEnd(slots, applier, groupStart);
    }

    public static final int countChildNodes(n_2 slots) {
        int originalCurrent = slots.Z();
        int group = slots.a0();
        while (group >= 0 && !slots.p0(group)) {
            group = slots.C0(group);
        }
        int parent = group + 1;
        int nodeCount = 0;
        while (parent < originalCurrent) {
            // When k0 holds, the walk enters parent one index at a time and restarts the count at
            // a p0 group. Otherwise it jumps past parent by i0(parent), adding 1 for a p0 group or
            // A0(parent) for any other.
            if (slots.k0(originalCurrent, parent)) {
                if (slots.p0(parent)) {
                    nodeCount = 0;
                }
                parent++;
            } else {
                nodeCount += slots.p0(parent) ? 1 : slots.A0(parent);
                parent += slots.i0(parent);
            }
        }
        return nodeCount;
    }

    public static final int applyAndCountNodes(n_2 slots, GroupAnchor anchor, Applier applier) {
        int targetGroup = slots.E(anchor);
        int originalCurrent = slots.Z();
        // The checks passed to b_2.M compare Z() with the target before and after the walk. The
        // loop ends only once Z() is no longer below the target.
        b_2.M(originalCurrent < targetGroup);
        ascendToGroupEnd(slots, applier, targetGroup);
        int nodeCount = countChildNodes(slots);
        while (slots.Z() < targetGroup) {
            if (slots.j0(targetGroup)) {
                boolean isNode = slots.o0();
                if (isNode) {
                    applier.down(slots.y0(slots.Z()));
                    nodeCount = 0;
                }
                slots.e1();
            } else {
                nodeCount += slots.T0();
            }
        }
        b_2.M(slots.Z() == targetGroup);
        return nodeCount;
    }

    public static final void ascendToGroupEnd(n_2 slots, Applier applier, int index) {
        while (true) {
            if (!slots.l0(index)) {
                slots.U0();
                if (slots.p0(slots.a0())) {
                    applier.up();
                }
                slots.S();
            } else {
                return;
            }
        }
    }
}
