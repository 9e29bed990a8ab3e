/*
 * Builds column references qualified by table alias A, e.g. "id" becomes "A.id".
 */
package com.selvilor.specialtyrx;

import android.provider.BaseColumns;

public abstract class AliasColumns implements BaseColumns  {
    public static String withAliasPrefix(String uncorrelatedColumn) {
        return "A." + uncorrelatedColumn;
    }
}
