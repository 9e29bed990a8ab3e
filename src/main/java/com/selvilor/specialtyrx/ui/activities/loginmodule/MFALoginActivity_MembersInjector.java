/*
 * Fills MFALoginActivity's enrollmentUseCase field. injectMembers() takes one EnrollmentUseCase
 * from the provider and passes it to the static injectEnrollmentUseCase, which assigns the field
 * directly. create() builds an injector around a given provider.
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule;

import enrollment.EnrollmentUseCase;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class MFALoginActivity_MembersInjector implements MembersInjector<MFALoginActivity> {
  private final Provider<EnrollmentUseCase> enrollmentUseCaseProvider;

  public MFALoginActivity_MembersInjector(Provider<EnrollmentUseCase> enrollmentUseCaseProvider) {
    this.enrollmentUseCaseProvider = enrollmentUseCaseProvider;
  }

  public static MembersInjector<MFALoginActivity> create(
      Provider<EnrollmentUseCase> enrollmentUseCaseProvider) {
    return new MFALoginActivity_MembersInjector(enrollmentUseCaseProvider);
  }

  @Override
  public void injectMembers(MFALoginActivity instance) {
    // The provider is asked on every call, so injecting the same activity twice replaces the field
    // with whatever the provider returns at that time.
    injectEnrollmentUseCase(instance, enrollmentUseCaseProvider.get());
  }

  @InjectedFieldSignature("com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity.enrollmentUseCase")
  public static void injectEnrollmentUseCase(MFALoginActivity instance,
      EnrollmentUseCase enrollmentUseCase) {
    // This is a direct field write, so the field must be visible from this package and not
    // private.
    instance.enrollmentUseCase = enrollmentUseCase;
  }
}
