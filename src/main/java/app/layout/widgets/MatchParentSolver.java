/*
 * Static helpers for the layout solver. applyMatchParent fixes a child's edges to positions
 * computed from the container's size and the child's margins, working only on its arguments.
 * containsFlags tests whether a bit mask is fully contained in a value.
 */
package app.layout.widgets;

import androidx.constraintlayout.core.LinearSystem;

public abstract class MatchParentSolver
{

    public static boolean flags[] = new boolean[3];

    public MatchParentSolver()
    {
    }

    // Pins a MATCH_PARENT child to the container's edges when the container is not WRAP_CONTENT.
    public static void applyMatchParent(WidgetContainer widgetcontainer, LinearSystem linearsystem, LayoutWidget layoutwidget)
    {
        // Both resolutions start at -1, so an axis skipped below keeps -1 rather than a value left
        // from an earlier pass.
        layoutwidget.horizontalResolution = -1;
        layoutwidget.verticalResolution = -1;
        if(widgetcontainer.dimensionBehaviors[0] != LayoutWidget.DimensionBehavior.WRAP_CONTENT && layoutwidget.dimensionBehaviors[0] == LayoutWidget.DimensionBehavior.MATCH_PARENT)
        {
            // Example: container width 300, left margin 16 and right margin 20 give left 16 and
            // right 280. These numbers go to f with the anchors' variables from q, and then to
            // setHorizontalBounds.
            int i = layoutwidget.left.margin;
            int j = widgetcontainer.getWidth() - layoutwidget.right.margin;
            layoutwidget.left.solverVariable = linearsystem.q(layoutwidget.left);
            layoutwidget.right.solverVariable = linearsystem.q(layoutwidget.right);
            linearsystem.f(layoutwidget.left.solverVariable, i);
            linearsystem.f(layoutwidget.right.solverVariable, j);
            layoutwidget.horizontalResolution = 2;
            layoutwidget.setHorizontalBounds(i, j);
        }
        if(widgetcontainer.dimensionBehaviors[1] != LayoutWidget.DimensionBehavior.WRAP_CONTENT && layoutwidget.dimensionBehaviors[1] == LayoutWidget.DimensionBehavior.MATCH_PARENT)
        {
            int k = layoutwidget.top.margin;
            int l = widgetcontainer.getHeight() - layoutwidget.bottom.margin;
            layoutwidget.top.solverVariable = linearsystem.q(layoutwidget.top);
            layoutwidget.bottom.solverVariable = linearsystem.q(layoutwidget.bottom);
            linearsystem.f(layoutwidget.top.solverVariable, k);
            linearsystem.f(layoutwidget.bottom.solverVariable, l);
            // A baseline is fixed too, at top plus baselineDistance, when that distance is
            // positive or the visibility is 8. For example, top 10 and distance 12 put it at 22.
            if(layoutwidget.baselineDistance > 0 || layoutwidget.getVisibility() == 8)
            {
                layoutwidget.baseline.solverVariable = linearsystem.q(layoutwidget.baseline);
                linearsystem.f(layoutwidget.baseline.solverVariable, k + layoutwidget.baselineDistance);
            }
            layoutwidget.verticalResolution = 2;
            layoutwidget.setVerticalBounds(k, l);
        }
    }

    /**
     * True only when every bit of j is set in i. With i 0b101, j 0b100 gives true and j 0b110
     * gives false; a j of 0 is always true.
     */
    public static final boolean containsFlags(int i, int j)
    {
        return (i & j) == j;
    }
}
