/*
 * Exposes one resource id as a constant of this class, copied from the generated R class when the
 * class is loaded.
 */
package app.lifecycle.ids;

import com.selvilor.specialtyrx.R;

public abstract class ViewIds
{

    public static final int view_tree_view_model_store_owner;

    static 
    {
        view_tree_view_model_store_owner = R.id.view_tree_view_model_store_owner;
    }

    public ViewIds()
    {
    }
}
