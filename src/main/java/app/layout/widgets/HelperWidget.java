/*
 * Keeps a growable array of referenced widgets that a helper acts on; adding a widget here does
 * not change its parent. add fills the array, copyFrom rebuilds it through a map from source
 * widgets to their copies, and applyChildren and getMarginByOrientation read only the first
 * childCount slots.
 */
package app.layout.widgets;

import androidx.constraintlayout.core.widgets.Helper;
import androidx.constraintlayout.core.widgets.analyzer.Grouping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import grouping.WidgetListener;

public class HelperWidget extends LayoutWidget
    implements Helper
{

    /**
     * Only the first childCount slots hold widgets; the array starts with 4 slots and doubles when
     * full, so a fifth add grows it to 8.
     */
    public LayoutWidget children[];
    public int childCount;

    public HelperWidget()
    {
        children = new LayoutWidget[4];
        childCount = 0;
    }

    @Override
    public void add(LayoutWidget widget)
    {
        // Self-references and nulls are dropped, so copyFrom silently loses any child that has no
        // entry in its map.
        if(this == widget || widget == null)
            return;
        if(childCount + 1 > children.length)
            children = Arrays.copyOf(children, children.length * 2);
        children[childCount] = widget;
        childCount = childCount + 1;
    }

    /**
     * The listener sees every child before any dependents are searched, and i and arraylist are
     * passed to Grouping.findDependents unchanged for each child.
     */
    public void applyChildren(ArrayList arraylist, int i, WidgetListener widgetlistener)
    {
        for(int j = 0; j < childCount; j++)
            widgetlistener.apply(children[j]);

        for(int k = 0; k < childCount; k++)
            Grouping.findDependents(children[k], i, arraylist, widgetlistener);

    }

    @Override
    public void copyFrom(LayoutWidget layoutwidget, HashMap hashmap)
    {
        super.copyFrom(layoutwidget, hashmap);
        HelperWidget helper = (HelperWidget)layoutwidget;
        childCount = 0;
        int i = 0;
        for(int j = helper.childCount; i < j; i++)
            add((LayoutWidget)hashmap.get(helper.children[i]));

    }

    /**
     * Orientation 0 reads horizontalMargin and 1 reads verticalMargin; the first child whose value
     * isn't -1 wins, and -1 is returned when no child has one or for any other orientation.
     */
    public int getMarginByOrientation(int i)
    {
        for(int j = 0; j < childCount; j++)
        {
            LayoutWidget layoutwidget = children[j];
            if(i == 0 && layoutwidget.horizontalMargin != -1)
                return layoutwidget.horizontalMargin;
            if(i == 1 && layoutwidget.verticalMargin != -1)
                return layoutwidget.verticalMargin;
        }

        return -1;
    }

    @Override
    public void removeAllIds()
    {
        // Capacity is kept; only the count and the slot contents are cleared.
        childCount = 0;
        Arrays.fill(children, null);
    }

    @Override
    public void updateConstraints(WidgetContainer widgetcontainer)
    {
    }
}
