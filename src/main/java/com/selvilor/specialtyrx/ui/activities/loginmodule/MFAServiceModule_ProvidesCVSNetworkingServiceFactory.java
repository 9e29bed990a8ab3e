/*
 * Factory for a NetworkService. get() takes a Context from appContextProvider and calls
 * providesCVSNetworkingService on the MFAServiceModule instance the factory was built with. The
 * static helper wraps that call in a non-null check, so a module method that returns null throws
 * instead of injecting null. Each get() calls the module method again. Any reuse of the service
 * depends on the module itself or on scoping outside this factory.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule;

import android.content.Context;

import com.obvitro.android.sdk.cvssdk.network.NetworkService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Preconditions;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MFAServiceModule_ProvidesCVSNetworkingServiceFactory implements Factory<NetworkService> {
  /**
   * Kept as an instance because providesCVSNetworkingService is an instance method of the module.
   */
  private final MFAServiceModule module;

  private final Provider<Context> appContextProvider;

  public MFAServiceModule_ProvidesCVSNetworkingServiceFactory(MFAServiceModule module,
      Provider<Context> appContextProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public NetworkService get() {
    // The Context is fetched on each call and passed straight to the module method.
    return providesCVSNetworkingService(module, appContextProvider.get());
  }

  public static MFAServiceModule_ProvidesCVSNetworkingServiceFactory create(
      MFAServiceModule module, Provider<Context> appContextProvider) {
    return new MFAServiceModule_ProvidesCVSNetworkingServiceFactory(module, appContextProvider);
  }

  public static NetworkService providesCVSNetworkingService(MFAServiceModule instance,
      Context context) {
    return (NetworkService) Preconditions.checkNotNullFromProvides(instance.providesCVSNetworkingService(context));
  }
}
