/*
 * Forwards every ActionMode.Callback2 event to an ActionModeDelegate, which handles menu creation,
 * preparation and item clicks and supplies the content bounds. The destroy event reaches the
 * delegate without the mode.
 */
package app.actionmode;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.geometry.ContentBounds;

public final class ActionModeCallbackWrapper extends ActionMode.Callback2 {
    public final ActionModeDelegate delegate;

    public ActionModeCallbackWrapper(ActionModeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return this.delegate.onActionItemClicked(mode, item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return this.delegate.onCreateActionMode(mode, menu);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        delegate.onDestroyActionMode();
    }

    @Override
    public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
        ContentBounds bounds = delegate.getContentRect();
        if (outRect != null) {
            // The int casts drop any fractional part, so a left of 10.7 and a right of 99.9 give a
            // Rect that spans 10 to 99.
            outRect.set((int) bounds.getLeft(), (int) bounds.getTop(), (int) bounds.getRight(), (int) bounds.getBottom());
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return delegate.onPrepareActionMode(mode, menu);
    }
}
