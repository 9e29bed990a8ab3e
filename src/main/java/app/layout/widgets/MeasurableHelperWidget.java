/*
 * Adds sizing state to a helper widget: padding, margins with their left/right resolution, a
 * measured size and one reusable measure request. Subclasses implement measure and report their
 * result through setMeasuredDimension. Children are sized either one at a time through
 * measureWidget or all at once through measureWithMeasurer; both take the measurer from a parent
 * that must be a WidgetContainer. updateConstraints marks every non-null child as being in a
 * virtual layout.
 */
package app.layout.widgets;

import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;

import java.util.HashSet;

public abstract class MeasurableHelperWidget extends HelperWidget
{

    public int marginLeft;
    public int marginRight;
    /**
     * One request object is refilled for every measurement, so its result fields hold only the
     * last measured widget's values until the next call.
     */
    public BasicMeasure.a_2 measureRequest;
    /**
     * Filled lazily by measureWidget from the parent and null until then.
     */
    public BasicMeasure.Measurer measurer;
    public int measuredHeight;
    public int measuredWidth;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int resolvedLeft;
    public int resolvedRight;
    public boolean rtl;

    public MeasurableHelperWidget()
    {
        paddingLeft = 0;
        paddingRight = 0;
        paddingTop = 0;
        paddingBottom = 0;
        marginLeft = 0;
        marginRight = 0;
        resolvedLeft = 0;
        resolvedRight = 0;
        rtl = false;
        measuredWidth = 0;
        measuredHeight = 0;
        measureRequest = new BasicMeasure.a_2();
        measurer = null;
    }

    /**
     * Returns true as soon as any of the first childCount children is in the set, and false for an
     * empty helper.
     */
    public boolean containsAny(HashSet hashset)
    {
        for(int i = 0; i < childCount; i++)
            if(hashset.contains(children[i]))
                return true;

        return false;
    }

    public int getMeasuredHeight()
    {
        return measuredHeight;
    }

    public int getMeasuredWidth()
    {
        return measuredWidth;
    }

    public int getPaddingLeft()
    {
        return paddingLeft;
    }

    public int getPaddingRight()
    {
        return paddingRight;
    }

    public int getResolvedLeft()
    {
        return resolvedLeft;
    }

    public int getResolvedRight()
    {
        return resolvedRight;
    }

    public boolean getRtl()
    {
        return rtl;
    }

    public abstract void measure(int i, int j, int k, 
            int l);

    /**
     * Reads the parent's measurer only while none is cached, and returns without touching the
     * widget if neither exists. The behaviors go into request fields a and b and the sizes into c
     * and d. After the call, e, f, h and g are copied to the widget's width, height, baseline and
     * baseline flag.
     */
    public void measureWidget(LayoutWidget layoutwidget, LayoutWidget.DimensionBehavior horizontalBehavior, int width, LayoutWidget.DimensionBehavior verticalBehavior, int height)
    {
        if(measurer == null && getParent() != null)
            measurer = ((WidgetContainer)getParent()).getMeasurer();
        if(measurer == null)
            return;
        BasicMeasure.a_2 request = measureRequest;
        request.a = horizontalBehavior;
        request.b = verticalBehavior;
        request.c = width;
        request.d = height;
        measurer.measure(layoutwidget, request);
        layoutwidget.setWidth(measureRequest.e);
        layoutwidget.setHeight(measureRequest.f);
        layoutwidget.setBaseline(measureRequest.h);
        layoutwidget.setHasBaseline(measureRequest.g);
    }

    /**
     * Measures every non-null, non-guideline child with the parent's measurer, which is not cached
     * here, and returns false only when there is no such measurer. A child is skipped when both
     * axes are MATCH_CONSTRAINT and neither matchConstraintDefault value is 1. Otherwise any
     * MATCH_CONSTRAINT axis is measured as WRAP_CONTENT with the child's current size as the hint,
     * and only width, height and the baseline flag are copied back.
     */
    public boolean measureWithMeasurer()
    {
        LayoutWidget parentWidget = parent;
        BasicMeasure.Measurer containerMeasurer;
        if(parentWidget != null)
            containerMeasurer = ((WidgetContainer)parentWidget).getMeasurer();
        else
            containerMeasurer = null;
        if(containerMeasurer == null)
            return false;
        for(int i = 0; i < childCount; i++)
        {
            LayoutWidget child = children[i];
            if(child != null && !(child instanceof GuidelineWidget))
            {
                LayoutWidget.DimensionBehavior horizontal = child.getDimensionBehaviour(0);
                LayoutWidget.DimensionBehavior vertical = child.getDimensionBehaviour(1);
                if(horizontal != LayoutWidget.DimensionBehavior.MATCH_CONSTRAINT || child.matchConstraintDefaultWidth == 1 || vertical != LayoutWidget.DimensionBehavior.MATCH_CONSTRAINT || child.matchConstraintDefaultHeight == 1)
                {
                    if(horizontal == LayoutWidget.DimensionBehavior.MATCH_CONSTRAINT)
                        horizontal = LayoutWidget.DimensionBehavior.WRAP_CONTENT;
                    if(vertical == LayoutWidget.DimensionBehavior.MATCH_CONSTRAINT)
                        vertical = LayoutWidget.DimensionBehavior.WRAP_CONTENT;
                    BasicMeasure.a_2 request = measureRequest;
                    request.a = horizontal;
                    request.b = vertical;
                    request.c = child.getWidth();
                    measureRequest.d = child.getHeight();
                    containerMeasurer.measure(child, measureRequest);
                    child.setWidth(measureRequest.e);
                    child.setHeight(measureRequest.f);
                    child.setHasBaseline(measureRequest.g);
                }
            }
        }

        return true;
    }

    @Override
    public void updateConstraints(WidgetContainer widgetcontainer)
    {
        notifyChildrenChanged();
    }

    /**
     * Leaves the resolved values unchanged when neither margin is positive. Otherwise a true flag
     * swaps sides, so marginLeft 8 and marginRight 0 give resolvedLeft 0 and resolvedRight 8,
     * while a false flag copies them straight across.
     */
    public void resolvePadding(boolean flag)
    {
        if(marginLeft <= 0 && marginRight <= 0)
            return;
        if(flag)
        {
            resolvedLeft = marginRight;
            resolvedRight = marginLeft;
            return;
        } else
        {
            resolvedLeft = marginLeft;
            resolvedRight = marginRight;
            return;
        }
    }

    public void setMarginLeft(int i)
    {
        marginLeft = i;
        resolvedLeft = i;
        resolvedRight = i;
    }

    public void setMarginRight(int i)
    {
        marginRight = i;
    }

    public void setMeasuredDimension(int i, int j)
    {
        measuredWidth = i;
        measuredHeight = j;
    }

    /**
     * Sets all four paddings and both margins to one value but not the resolved margins, which
     * follow only after resolvePadding runs.
     */
    public void setPadding(int i)
    {
        paddingTop = i;
        paddingLeft = i;
        paddingBottom = i;
        paddingRight = i;
        marginLeft = i;
        marginRight = i;
    }

    public void setPaddingBottom(int i)
    {
        paddingBottom = i;
        resolvedRight = i;
    }

    public void setPaddingLeft(int i)
    {
        paddingLeft = i;
    }

    public void setPaddingRight(int i)
    {
        paddingRight = i;
    }

    public void setPaddingTop(int i)
    {
        paddingTop = i;
        resolvedLeft = i;
    }

    public void setRtl(boolean flag)
    {
        rtl = flag;
    }

    public void notifyChildrenChanged()
    {
        for(int i = 0; i < childCount; i++)
            if(children[i] != null)
                children[i].setInVirtualLayout(true);

    }
}
