/*
 * Builds a ViewModelProvider.Factory for use inside a composable. When the owner has a default
 * factory, that factory and the Context read from the composition go to
 * ViewModelFactoryResolver.create. Any other owner yields null, so callers must accept a null
 * factory.
 */
package compose.viewmodel;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import factory.ViewModelFactoryResolver;

public abstract class ViewModelFactories {
    public static final ViewModelProvider.Factory createFactory(ViewModelStoreOwner owner, Composer $composer, int $changed) {
        $composer.x(1770922558);
        // The Context is read from the composition only on the branch where the owner implements
        // HasDefaultViewModelProviderFactory.
        ViewModelProvider.Factory viewModelResolve = owner instanceof HasDefaultViewModelProviderFactory ? ViewModelFactoryResolver.create((Context) $composer.s(AndroidCompositionLocals_androidKt.g()), ((HasDefaultViewModelProviderFactory) owner).getDefaultViewModelProviderFactory()) : null;
        $composer.P();
        return viewModelResolve;
    }
}
