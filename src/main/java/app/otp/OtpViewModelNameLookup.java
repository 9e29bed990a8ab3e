/*
 * Provides that view-model class name through Dagger's provider null check, which throws
 * NullPointerException when the value is null.
 */
package app.otp;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class OtpViewModelNameLookup implements Factory<String> {

    public static String getViewModelClassName() {
        return (String) Preconditions.checkNotNullFromProvides(OtpViewModelName.getClassName());
    }

}
