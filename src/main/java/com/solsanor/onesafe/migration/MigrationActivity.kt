/*
 * Runs the data migration flow as a Compose navigation graph with two screens, an information
 * screen and the migration screen, which both get the same MigrationViewModel. The start screen is
 * picked once from the view model's migration data state. When the data is fully migratable, the
 * flow skips straight to the migration screen. Back navigation pops the stack and closes the
 * activity once nothing is left to pop.
 */
package com.solsanor.onesafe.migration

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.solsanor.onesafe.core.LBActivity
import studio.solsanor.onesafe.commonui.animation.slideHorizontalEnterTransition
import studio.solsanor.onesafe.commonui.animation.slideHorizontalExitTransition
import studio.solsanor.onesafe.commonui.animation.slideHorizontalPopEnterTransition
import studio.solsanor.onesafe.commonui.animation.slideHorizontalPopExitTransition
import studio.solsanor.onesafe.ui.theme.OSTheme
import studio.solsanor.onesafe.utils.oSDefaultEnableEdgeToEdge

class MigrationActivity : LBActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        oSDefaultEnableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Decor no longer fits system windows, so the composed content must handle the system bar
        // insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            val viewModel: MigrationViewModel = viewModel()
            val navController = rememberNavController()
            // popBackStack returns false when only the start destination is on the stack, so going
            // back from the first screen finishes the activity instead of leaving an empty host.
            val navigateBack: () -> Unit = {
                if (!navController.popBackStack()) {
                    finish()
                }
            }

            // The constant key means the effect runs once when this content enters composition,
            // not on every recomposition.
            LaunchedEffect(null) {
                Firebase.crashlytics.setCustomKey(
                    "migration_started",
                    true,
                )
            }

            // For example, a Full state starts on "migration", and any other state starts on
            // "migration_info".
            val startDestination = if (viewModel.uiState.value.migrationDataState == MigrationUiState.MigrationDataState.Full) {
                "migration"
            } else {
                "migration_info"
            }

            OSTheme(darkTheme = isDarkTheme(), false) {
                NavHost(
                    navController = navController,
                    startDestination = startDestination,
                    enterTransition = slideHorizontalEnterTransition,
                    exitTransition = slideHorizontalExitTransition,
                    popEnterTransition = slideHorizontalPopEnterTransition,
                    popExitTransition = slideHorizontalPopExitTransition,
                ) {
                    // The same view model instance is passed to both routes, so the information
                    // screen and the migration screen share one state.
                    composable("migration_info") {
                        MigrationInformationRoute(
                            navigateBack = navigateBack,
                            navigateMigration = { navController.navigate("migration") },
                            viewModel = viewModel,
                        )
                    }
                    composable("migration") {
                        MigrationRoute(
                            navigateBack = navigateBack,
                            finishMigration = { finish() },
                            viewModel = viewModel,
                        )
                    }
                }
            }
        }
    }
}
