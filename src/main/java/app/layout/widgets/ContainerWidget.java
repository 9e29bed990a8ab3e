/*
 * Holds an ordered list of child widgets and keeps each child's parent link in step with that
 * list. addToSystem registers the container first and then each child, in list order, into the
 * same cache, and reset empties the list before the base reset runs.
 */
package app.layout.widgets;

import androidx.constraintlayout.core.Cache;

import java.util.ArrayList;

public abstract class ContainerWidget extends LayoutWidget
{

    public ArrayList children;

    public ContainerWidget()
    {
        children = new ArrayList();
    }

    /**
     * The widget is appended first and only then detached from any earlier parent, whose
     * removeChild also resets it; the parent link is set to this container last of all.
     */
    public void addChild(LayoutWidget widget)
    {
        children.add(widget);
        if(widget.getParent() != null)
            ((ContainerWidget)widget.getParent()).removeChild(widget);
        widget.setParent(this);
    }

    @Override
    public void addToSystem(Cache cache)
    {
        super.addToSystem(cache);
        int j = children.size();
        for(int i = 0; i < j; i++)
            ((LayoutWidget)children.get(i)).addToSystem(cache);

    }

    public void clearChildren()
    {
        children.clear();
    }

    /**
     * Returns the live list, so changes made through it change this container's children.
     */
    public ArrayList getChildren()
    {
        return children;
    }

    public abstract void measureChildren();

    public void removeChild(LayoutWidget widget)
    {
        children.remove(widget);
        widget.reset();
    }

    @Override
    public void reset()
    {
        children.clear();
        super.reset();
    }
}
