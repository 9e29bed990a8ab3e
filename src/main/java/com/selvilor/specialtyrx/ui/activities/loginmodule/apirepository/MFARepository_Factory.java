/*
 * Builds MFARepository objects by asking the held provider for an MFAService and passing it to the
 * constructor; newInstance builds one from a given service.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.apirepository;

import javax.inject.Provider;

public final class MFARepository_Factory implements Provider<MFARepository> {
  private final Provider<MFAService> mfaServiceProvider;

  public MFARepository_Factory(Provider<MFAService> mfaServiceProvider) {
    this.mfaServiceProvider = mfaServiceProvider;
  }

  @Override
  public MFARepository get() {
    // Nothing is cached: each call makes a new repository.
    return newInstance(mfaServiceProvider.get());
  }

  public static MFARepository_Factory create(Provider<MFAService> mfaServiceProvider) {
    return new MFARepository_Factory(mfaServiceProvider);
  }

  public static MFARepository newInstance(MFAService mfaService) {
    return new MFARepository(mfaService);
  }
}
