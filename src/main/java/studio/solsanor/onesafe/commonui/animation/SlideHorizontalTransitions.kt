/*
 * Navigation transitions of the app's screens: a new screen slides in from the end while the
 * current one slides out to the start, and the reverse when going back.
 */
package studio.solsanor.onesafe.commonui.animation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

/** Forward navigation: the new screen comes from the end. */
val slideHorizontalEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start)
}

/** Forward navigation: the current screen leaves to the start. */
val slideHorizontalExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Start)
}

/** Back navigation: the previous screen comes back from the start. */
val slideHorizontalPopEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
    slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.End)
}

/** Back navigation: the current screen leaves to the end. */
val slideHorizontalPopExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
    slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End)
}
