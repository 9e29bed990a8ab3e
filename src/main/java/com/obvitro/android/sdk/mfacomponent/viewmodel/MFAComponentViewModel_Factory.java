/*
 * Creates MFAComponentViewModel instances for the dependency graph from a provider of
 * MFAComponentRepository. get() pulls a repository and delegates to newInstance, which calls the
 * constructor directly. create() only wraps a provider and does no work until get() is called.
 */
package com.obvitro.android.sdk.mfacomponent.viewmodel;

import com.obvitro.android.sdk.mfacomponent.repository.MFAComponentRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MFAComponentViewModel_Factory implements Factory<MFAComponentViewModel> {
  private final Provider<MFAComponentRepository> mfaComponentRepositoryProvider;

  public MFAComponentViewModel_Factory(
      Provider<MFAComponentRepository> mfaComponentRepositoryProvider) {
    this.mfaComponentRepositoryProvider = mfaComponentRepositoryProvider;
  }

  @Override
  public MFAComponentViewModel get() {
    // Each call builds a new view model; whether the repository it receives is shared depends on
    // that provider's scope.
    return newInstance(mfaComponentRepositoryProvider.get());
  }

  public static MFAComponentViewModel_Factory create(
      Provider<MFAComponentRepository> mfaComponentRepositoryProvider) {
    return new MFAComponentViewModel_Factory(mfaComponentRepositoryProvider);
  }

  public static MFAComponentViewModel newInstance(MFAComponentRepository mfaComponentRepository) {
    return new MFAComponentViewModel(mfaComponentRepository);
  }
}
