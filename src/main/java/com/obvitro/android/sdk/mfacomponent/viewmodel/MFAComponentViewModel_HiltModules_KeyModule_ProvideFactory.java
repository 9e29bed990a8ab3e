/*
 * Supplies the view model key string from KeyModule.provide() to the graph and rejects null
 * through checkNotNullFromProvides.
 */
package com.obvitro.android.sdk.mfacomponent.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MFAComponentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MFAComponentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MFAComponentViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder idiom: INSTANCE is built on first access to InstanceHolder, so create() lazily returns
   * one shared, stateless factory without locking.
   */
  public static final class InstanceHolder {
    private static final MFAComponentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MFAComponentViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
