/*
 * Builds LoginViewModel instances for Dagger. get() pulls one LoginRepository, one
 * ProfileRepository and one TouchIDRepository from the three providers. It passes them in that
 * order to the static newInstance, which calls the LoginViewModel constructor. create() is the
 * static way to build the factory from providers. newInstance can be called directly when the
 * repositories are already at hand. The factory keeps no view model of its own.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule;

import com.selvilor.specialtyrx.api.repository.login.LoginRepository;
import com.selvilor.specialtyrx.api.repository.profile.ProfileRepository;
import com.selvilor.specialtyrx.api.repository.touchid.TouchIDRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * Supplies a LoginRepository despite its mfa name; its value becomes the first constructor
   * argument.
   */
  private final Provider<LoginRepository> mfaRepositoryProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<TouchIDRepository> touchIdRepositoryProvider;

  public LoginViewModel_Factory(Provider<LoginRepository> mfaRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<TouchIDRepository> touchIdRepositoryProvider) {
    this.mfaRepositoryProvider = mfaRepositoryProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.touchIdRepositoryProvider = touchIdRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    // Each call asks every provider again. Whether repositories are shared or fresh depends on how
    // those providers are scoped.
    return newInstance(mfaRepositoryProvider.get(), profileRepositoryProvider.get(), touchIdRepositoryProvider.get());
  }

  public static LoginViewModel_Factory create(
      Provider<LoginRepository> mfaRepositoryProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<TouchIDRepository> touchIdRepositoryProvider) {
    return new LoginViewModel_Factory(mfaRepositoryProvider, profileRepositoryProvider, touchIdRepositoryProvider);
  }

  public static LoginViewModel newInstance(LoginRepository mfaRepository,
      ProfileRepository profileRepository, TouchIDRepository touchIdRepository) {
    return new LoginViewModel(mfaRepository, profileRepository, touchIdRepository);
  }
}
