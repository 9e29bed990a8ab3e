package repository;

import com.selvilor.specialtyrx.api.repository.updatepassword.UpdateProfileService;

import dagger.internal.Preconditions;

public final class RepositoryModuleFactory {
  public static UpdateProfileService provideUpdateProfileService(RepositoryModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideUpdateProfileService());
  }
}
