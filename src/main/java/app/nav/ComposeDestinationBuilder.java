/*
 * Collects a route, a four-argument content function and five optional animation functions, then
 * produces a ComposeNavigator.ComposeDestination that carries them. The base DestinationBuilder
 * drives construction: build() calls createDestination(), which wraps the navigator and the
 * content, and the transitions are copied onto the result afterwards. Setters therefore take
 * effect only if they run before build().
 */
package app.nav;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import navgraph.DestinationBuilder;

public final class ComposeDestinationBuilder extends DestinationBuilder {
    public Function1 enterTransition;

    public final Function4 content;

    public Function1 exitTransition;

    public final ComposeNavigator navigator;

    public Function1 popEnterTransition;

    public Function1 popExitTransition;

    public Function1 sizeTransform;

    /**
     * The navigator goes to the superclass and is also kept here, because createDestination()
     * needs it to construct the destination.
     */
    public ComposeDestinationBuilder(ComposeNavigator navigator, String route, Function4 content) {
        super(navigator, route);
        this.navigator = navigator;
        this.content = content;
    }

    @Override // navgraph.DestinationBuilder
    public ComposeNavigator.ComposeDestination build() {
        // The cast holds because createDestination() below always returns a ComposeDestination.
        // Transitions that were never set are copied across as null.
        ComposeNavigator.ComposeDestination composeDestination = (ComposeNavigator.ComposeDestination) super.build();
        composeDestination.setEnterTransition(this.enterTransition);
        composeDestination.setExitTransition(this.exitTransition);
        composeDestination.setPopEnterTransition(this.popEnterTransition);
        composeDestination.setPopExitTransition(this.popExitTransition);
        composeDestination.setSizeTransform(this.sizeTransform);
        return composeDestination;
    }

    @Override // navgraph.DestinationBuilder
    public ComposeNavigator.ComposeDestination createDestination() {
        return new ComposeNavigator.ComposeDestination(this.navigator, this.content);
    }

    public final void setEnterTransition(Function1 function1) {
        this.enterTransition = function1;
    }

    public final void setExitTransition(Function1 function1) {
        this.exitTransition = function1;
    }

    public final void setPopEnterTransition(Function1 function1) {
        this.popEnterTransition = function1;
    }

    public final void setPopExitTransition(Function1 function1) {
        this.popExitTransition = function1;
    }

    public final void setSizeTransform(Function1 function1) {
        this.sizeTransform = function1;
    }
}
