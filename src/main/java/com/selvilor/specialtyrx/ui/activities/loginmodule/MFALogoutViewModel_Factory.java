/*
 * Builds MFALogoutViewModel instances. get() takes a LoginRepository from the provider and passes
 * it to the static newInstance, which calls the constructor. create() wraps a provider in a new
 * factory.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule;

import com.selvilor.specialtyrx.api.repository.login.LoginRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MFALogoutViewModel_Factory implements Factory<MFALogoutViewModel> {
  private final Provider<LoginRepository> mfaRepositoryProvider;

  public MFALogoutViewModel_Factory(Provider<LoginRepository> mfaRepositoryProvider) {
    this.mfaRepositoryProvider = mfaRepositoryProvider;
  }

  @Override
  public MFALogoutViewModel get() {
    // Nothing is cached here; each get() builds a new view model with a repository fetched at that
    // moment.
    return newInstance(mfaRepositoryProvider.get());
  }

  public static MFALogoutViewModel_Factory create(
      Provider<LoginRepository> mfaRepositoryProvider) {
    return new MFALogoutViewModel_Factory(mfaRepositoryProvider);
  }

  public static MFALogoutViewModel newInstance(LoginRepository mfaRepository) {
    return new MFALogoutViewModel(mfaRepository);
  }
}
