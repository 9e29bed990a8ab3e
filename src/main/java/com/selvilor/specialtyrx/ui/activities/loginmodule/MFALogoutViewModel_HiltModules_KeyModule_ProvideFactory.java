/*
 * Factory for the MFALogoutViewModel key string. get() and provide() return KeyModule.provide()
 * after a non-null check that throws on null. create() always returns the single instance held by
 * InstanceHolder, since the factory carries no state.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MFALogoutViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MFALogoutViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provide() {
    return (String) Preconditions.checkNotNullFromProvides(MFALogoutViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * INSTANCE is created when InstanceHolder is first initialized, on the first create() call. The
   * same object is returned afterwards.
   */
  public static final class InstanceHolder {
    private static final MFALogoutViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MFALogoutViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }

    public static MFALogoutViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
      return INSTANCE;
    }
  }
}
