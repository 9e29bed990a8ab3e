/*
 * Builds column references qualified by relation alias R, so "name" becomes "R.name".
 */
package com.selvilor.specialtyrx;

import android.provider.BaseColumns;

public abstract class RelationColumns implements BaseColumns {
    public static String withRelationPrefix(String uncorrelatedColumn) {
        return "R." + uncorrelatedColumn;
    }

}
