/*
 * Builds MFAComponentRepository through its constructor for the Dagger graph. get() asks the
 * ApiService provider for a value and hands it to newInstance, which create() callers and direct
 * callers can also use.
 */
package com.obvitro.android.sdk.mfacomponent.repository;

import com.obvitro.android.sdk.mfacomponent.api.ApiService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MFAComponentRepository_Factory implements Factory<MFAComponentRepository> {
  private final Provider<ApiService> apiServiceProvider;

  public MFAComponentRepository_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public MFAComponentRepository get() {
    // No null check is made here; the provider's value goes straight into the constructor.
    return newInstance(apiServiceProvider.get());
  }

  public static MFAComponentRepository_Factory create(Provider<ApiService> apiServiceProvider) {
    return new MFAComponentRepository_Factory(apiServiceProvider);
  }

  public static MFAComponentRepository newInstance(ApiService apiService) {
    return new MFAComponentRepository(apiService);
  }
}
