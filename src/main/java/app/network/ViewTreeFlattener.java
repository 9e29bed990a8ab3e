/*
 * Flattens a view hierarchy into a list in breadth-first order. A FIFO queue starts with the root;
 * each view taken from it is appended, and a ViewGroup's children are queued in index order. The
 * root therefore comes first, and each level follows the one above it.
 */
package app.network;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ViewTreeFlattener {
    /**
     * A null root yields a list holding one null entry, because LinkedList accepts null and the
     * instanceof check is false for it.
     */
    public static List collectViews(View root) {
        List views = new ArrayList();
        LinkedList toVisit = new LinkedList();
        toVisit.add(root);

        while (!toVisit.isEmpty()) {
            View v = (View) toVisit.remove();
            views.add(v);
            if (v instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup)v;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    toVisit.add(viewGroup.getChildAt(i));
                }
            }
        }

        return views;
    }
}
