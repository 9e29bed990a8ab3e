/*
 * Dagger provider that asks OtpModule to create the OtpService for the given Context. A null
 * result makes checkNotNullFromProvides throw instead of being injected.
 */
package otp.di;

import android.content.Context;

import com.selvilor.specialtyrx.api.repository.otp.OtpService;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class OtpServiceProvider implements Factory {
    public static OtpService provideOtpService(OtpModule instance, Context context) {
        return (OtpService) Preconditions.checkNotNullFromProvides(instance.createService(context));
    }
}
