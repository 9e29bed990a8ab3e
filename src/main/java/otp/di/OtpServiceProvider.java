package otp.di;

import android.content.Context;

import com.selvilor.specialtyrx.api.repository.otp.OtpService;

import dagger.internal.Factory;

import checks.ProvisionChecks;

public abstract class OtpServiceProvider implements Factory {
    public static OtpService provideOtpService(OtpModule instance, Context context) {
        return (OtpService) ProvisionChecks.checkNotNullProvided(instance.createService(context));
    }
}
