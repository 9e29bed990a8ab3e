/*
 * Factory for an MFAService. get() takes a Context from contextProvider and calls
 * providesMFAService on the stored MFAServiceModule. The static helper rejects a null result with
 * a non-null check that throws. No instance is cached, so every get() calls the module method
 * again. Any reuse of the service depends on the module or on scoping outside this factory.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule;

import android.content.Context;

import com.selvilor.specialtyrx.api.repository.login.MFAService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Preconditions;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MFAServiceModule_ProvidesMFAServiceFactory implements Factory<MFAService> {
  /**
   * Kept as an instance because providesMFAService is an instance method of the module.
   */
  private final MFAServiceModule module;

  private final Provider<Context> contextProvider;

  public MFAServiceModule_ProvidesMFAServiceFactory(MFAServiceModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MFAService get() {
    // The Context is fetched fresh on each call before the module method runs.
    return providesMFAService(module, contextProvider.get());
  }

  public static MFAServiceModule_ProvidesMFAServiceFactory create(MFAServiceModule module,
      Provider<Context> contextProvider) {
    return new MFAServiceModule_ProvidesMFAServiceFactory(module, contextProvider);
  }

  public static MFAService providesMFAService(MFAServiceModule instance, Context context) {
    return (MFAService) Preconditions.checkNotNullFromProvides(instance.providesMFAService(context));
  }
}
