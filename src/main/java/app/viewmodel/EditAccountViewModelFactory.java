/*
 * Dagger factory class whose static method returns the edit-account view model's class name from
 * ViewModelClassNames, throwing a NullPointerException if that name is null.
 */
package app.viewmodel;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class EditAccountViewModelFactory implements Factory {
    public static String resolveClassName() {
        return (String) Preconditions.checkNotNull(ViewModelClassNames.getEditAccountViewModelName());
    }
}
