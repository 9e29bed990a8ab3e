package touchid;

import android.content.Context;

import com.selvilor.specialtyrx.api.repository.touchid.TouchIDService;

import dagger.internal.Preconditions;

/**
 * Provision of TouchIDService for the application graph; a null from the module fails here.
 */
public final class TouchIdServiceProvider {
    private TouchIdServiceProvider() {
    }

    public static TouchIDService provideTouchIdService(TouchIdModule instance, Context context) {
        return Preconditions.checkNotNullFromProvides(instance.createService(context));
    }
}
