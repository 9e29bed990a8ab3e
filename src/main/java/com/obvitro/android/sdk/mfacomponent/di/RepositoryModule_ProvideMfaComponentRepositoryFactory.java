/*
 * Builds an MFAComponentRepository for the dependency graph by pulling an ApiService from its
 * provider and passing it to the RepositoryModule.INSTANCE provision method. The instance get()
 * path and the static create and provide helpers all go through that one route, so a null result
 * from the module is rejected in one place.
 */
package com.obvitro.android.sdk.mfacomponent.di;

import com.obvitro.android.sdk.mfacomponent.api.ApiService;
import com.obvitro.android.sdk.mfacomponent.repository.MFAComponentRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Preconditions;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RepositoryModule_ProvideMfaComponentRepositoryFactory implements Factory<MFAComponentRepository> {
  private final Provider<ApiService> apiServiceProvider;

  public RepositoryModule_ProvideMfaComponentRepositoryFactory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public MFAComponentRepository get() {
    // A new ApiService is requested on each get(); whether it is shared depends on how that
    // provider is scoped.
    return provideMfaComponentRepository(apiServiceProvider.get());
  }

  public static RepositoryModule_ProvideMfaComponentRepositoryFactory create(
      Provider<ApiService> apiServiceProvider) {
    return new RepositoryModule_ProvideMfaComponentRepositoryFactory(apiServiceProvider);
  }

  public static MFAComponentRepository provideMfaComponentRepository(ApiService apiService) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a missing repository fails here and not at first use.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideMfaComponentRepository(apiService));
  }
}
