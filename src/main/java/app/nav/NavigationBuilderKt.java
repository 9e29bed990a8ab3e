/*
 * Registers composable screens on a GraphBuilder. Each entry point looks up the ComposeNavigator
 * from the graph's provider and wraps it in a ComposeDestinationBuilder. It then feeds in the
 * named arguments and deep links, sets the transition functions and hands the builder to the
 * graph. The $default variants take a bit mask of omitted parameters, substitute defaults and
 * forward to the full methods. addDestination differs from addComposable only in having no size
 * transform.
 */
package app.nav;

import java.util.Iterator;
import java.util.List;

import androidx.navigation.f_2;

import kotlin.collections.r_2;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import navgraph.GraphBuilder;
import navgraph.NamedArgument;

public abstract class NavigationBuilderKt {
    public static final void addComposable(GraphBuilder graphBuilder, String route, List<NamedArgument> arguments, List<f_2> deepLinks, Function1 enterTransition, Function1 exitTransition, Function1 popEnterTransition, Function1 popExitTransition, Function1 sizeTransform, Function4 content) {
        // The provider must already hold a ComposeNavigator; the cast relies on getNavigator
        // returning that type for ComposeNavigator.class.
        ComposeDestinationBuilder composeDestinationBuilder = new ComposeDestinationBuilder((ComposeNavigator) graphBuilder.getProvider().getNavigator(ComposeNavigator.class), route, content);
        Iterator<NamedArgument> it = arguments.iterator();
        while (it.hasNext()) {
            NamedArgument next = it.next();
            // Arguments are added in list order under their own names; an empty list adds none.
            composeDestinationBuilder.addArgument(next.getName(), next.getArgument());
        }
        Iterator<f_2> it2 = deepLinks.iterator();
        while (it2.hasNext()) {
            composeDestinationBuilder.addDeepLink(it2.next());
        }
        composeDestinationBuilder.setEnterTransition(enterTransition);
        composeDestinationBuilder.setExitTransition(exitTransition);
        composeDestinationBuilder.setPopEnterTransition(popEnterTransition);
        composeDestinationBuilder.setPopExitTransition(popExitTransition);
        composeDestinationBuilder.setSizeTransform(sizeTransform);
        // The builder is handed over only after every argument, deep link and transition has been
        // set, so the graph always receives the full configuration.
        graphBuilder.addDestination(composeDestinationBuilder);
    }

    public static final void addDestination(GraphBuilder graphBuilder, String route, List<NamedArgument> arguments, List<f_2> deepLinks, Function1 enterTransition, Function1 exitTransition, Function1 popEnterTransition, Function1 popExitTransition, Function4 content) {
        ComposeDestinationBuilder composeDestinationBuilder = new ComposeDestinationBuilder((ComposeNavigator) graphBuilder.getProvider().getNavigator(ComposeNavigator.class), route, content);
        Iterator<NamedArgument> it = arguments.iterator();
        while (it.hasNext()) {
            NamedArgument next = it.next();
            composeDestinationBuilder.addArgument(next.getName(), next.getArgument());
        }
        Iterator<f_2> it2 = deepLinks.iterator();
        while (it2.hasNext()) {
            composeDestinationBuilder.addDeepLink(it2.next());
        }
        composeDestinationBuilder.setEnterTransition(enterTransition);
        composeDestinationBuilder.setExitTransition(exitTransition);
        composeDestinationBuilder.setPopEnterTransition(popEnterTransition);
        composeDestinationBuilder.setPopExitTransition(popExitTransition);
        graphBuilder.addDestination(composeDestinationBuilder);
    }

    /**
     * Each set bit in mask marks a parameter the caller left out: 2 arguments, 4 deep links, 8
     * enter, 16 exit, 32 pop enter, 64 pop exit, 128 size transform. Bit 1 is never tested here,
     * and marker is not read.
     */
    public static void addComposable$default(GraphBuilder graphBuilder, String route, List arguments, List deepLinks, Function1 enterTransition, Function1 exitTransition, Function1 popEnterTransition, Function1 popExitTransition, Function1 sizeTransform, Function4 content, int mask, Object marker) {
        Function1 enter;
        List argumentList = (mask & 2) != 0 ? r_2.k() : arguments;
        List deepLinkList = (mask & 4) != 0 ? r_2.k() : deepLinks;
        Function1 exit = null;
        if ((mask & 8) != 0) {
            enter = null;
        } else {
            enter = enterTransition;
        }
        if ((mask & 16) == 0) {
            exit = exitTransition;
        }
        // Omitted pop transitions fall back to the resolved enter and exit values, not to null.
        // With bit 32 set and an enter function supplied, pop-enter equals enter; with bits 8 and
        // 32 both set, both are null. Only the size transform defaults straight to null.
        addComposable(graphBuilder, route, argumentList, deepLinkList, enter, exit, (mask & 32) != 0 ? enter : popEnterTransition, (mask & 64) != 0 ? exit : popExitTransition, (mask & 128) != 0 ? null : sizeTransform, content);
    }

    public static void addDestination$default(GraphBuilder graphBuilder, String route, List arguments, List deepLinks, Function1 enterTransition, Function1 exitTransition, Function1 popEnterTransition, Function1 popExitTransition, Function4 content, int mask, Object marker) {
        Function1 enter;
        List argumentList = (mask & 2) != 0 ? r_2.k() : arguments;
        List deepLinkList = (mask & 4) != 0 ? r_2.k() : deepLinks;
        Function1 exit = null;
        if ((mask & 8) != 0) {
            enter = null;
        } else {
            enter = enterTransition;
        }
        if ((mask & 16) == 0) {
            exit = exitTransition;
        }
        // Uses the same defaulting as addComposable$default, minus bit 128, since there is no size
        // transform to pass.
        addDestination(graphBuilder, route, argumentList, deepLinkList, enter, exit, (mask & 32) != 0 ? enter : popEnterTransition, (mask & 64) != 0 ? exit : popExitTransition, content);
    }
}
