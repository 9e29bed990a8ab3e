/*
 * Lays out a helper whose first child fills it. addConstraints ties that child's four sides to
 * this widget's matching sides. measure sizes the helper from that child plus its margins and
 * paddings, within the limit given by each axis's mode.
 */
package app.layout.widgets;

import androidx.constraintlayout.core.LinearSystem;

public class WrapHelperWidget extends MeasurableHelperWidget
{

    public WrapHelperWidget()
    {
    }

    @Override
    public void addConstraints(LinearSystem linearsystem, boolean flag)
    {
        super.addConstraints(linearsystem, flag);
        if(childCount > 0)
        {
            // Only the first child is reset and anchored; any further children are left untouched.
            LayoutWidget child = children[0];
            child.resetAnchors();
            child.connect(WidgetAnchor.AnchorType.LEFT, this, WidgetAnchor.AnchorType.LEFT);
            child.connect(WidgetAnchor.AnchorType.RIGHT, this, WidgetAnchor.AnchorType.RIGHT);
            child.connect(WidgetAnchor.AnchorType.TOP, this, WidgetAnchor.AnchorType.TOP);
            child.connect(WidgetAnchor.AnchorType.BOTTOM, this, WidgetAnchor.AnchorType.BOTTOM);
        }
    }

    @Override
    public void measure(int i, int j, int k, 
            int l)
    {
        // Width content is resolvedLeft plus resolvedRight plus the first child's width, and
        // height content is paddingLeft plus paddingRight plus its height, each raised to the
        // minimum size. For example, resolved 4 and 4, paddings 2 and 2 and a 100 by 50 child give
        // 108 by 54.
        int i1 = getResolvedLeft();
        int j1 = getResolvedRight();
        int k1 = getPaddingLeft();
        int l1 = getPaddingRight();
        int i2 = i1 + j1;
        j1 = k1 + l1;
        k1 = i2;
        i1 = j1;
        if(childCount > 0)
        {
            k1 = i2 + children[0].getWidth();
            i1 = j1 + children[0].getHeight();
        }
        k1 = Math.max(getMinWidth(), k1);
        i1 = Math.max(getMinHeight(), i1);
        // Mode 0x40000000 takes the given size, 0x80000000 takes the smaller of content and given
        // size (108 against 80 gives 80), 0 takes the content size, and any other mode gives 0.
        if(i == 0x40000000)
            i = j;
        else
        if(i == 0x80000000)
            i = Math.min(k1, j);
        else
        if(i == 0)
            i = k1;
        else
            i = 0;
        if(k == 0x40000000)
            j = l;
        else
        if(k == 0x80000000)
            j = Math.min(i1, l);
        else
        if(k == 0)
            j = i1;
        else
            j = 0;
        setMeasuredDimension(i, j);
        setWidth(i);
        setHeight(j);
        boolean flag;
        if(childCount > 0)
            flag = true;
        else
            flag = false;
        setRtl(flag);
    }
}
