package repository;

import android.content.Context;

import com.selvilor.specialtyrx.api.repository.profile.ProfileService;

import dagger.internal.Preconditions;

public final class RepositoryContextFactory {
  public static ProfileService provideProfileService(RepositoryModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideProfileService(context));
  }
}
